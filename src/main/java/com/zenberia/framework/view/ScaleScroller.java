/*
 * Platform Scroller whose startScroll multiplies each requested duration by a settable factor
 * before passing it on.
 */
package com.zenberia.framework.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaleScroller extends Scroller {

    /**
     * The default of 1 keeps durations unchanged; 2.0 turns 250 ms into 500, and 0.3 turns 250
     * into (int) 75.0 = 75.
     */
    private double scrollScale = 1;

    public ScaleScroller(Context context) {
        super(context);
    }

    public ScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollScale(double scale) {
        this.scrollScale = scale;
    }

    // Stretches or shortens the scroll duration by the configured factor
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollScale));
    }


}
