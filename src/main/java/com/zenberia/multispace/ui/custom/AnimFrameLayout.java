/*
 * Detects taps outside the layout's content child and reports them through a DismissListener. On
 * ACTION_DOWN it reads the second child's bounds into a reused Rect; if the touch misses them, it
 * claims the gesture and sets touchedOutside. When that gesture ends outside the same bounds, it
 * calls the listener. Touches that land on the content fall through to the normal FrameLayout
 * handling.
 */
package com.zenberia.multispace.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AnimFrameLayout extends FrameLayout {

    private View childView;
    /**
     * Reused buffer for the content child's bounds, refreshed on each ACTION_DOWN so hit tests use
     * where the child sits at that moment.
     */
    private Rect childHitRect;
    private DismissListener dismissListener;
    /**
     * Set when a gesture starts outside the content child; while true, up and cancel events are
     * consumed here.
     */
    private boolean touchedOutside;

    public interface DismissListener {
        void dismiss();
    }

    public AnimFrameLayout(Context context) {
        super(context);
        initRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRect();
    }

    private void initRect() {
        childHitRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the second child is the content; touches outside it dismiss the layout
                childView = getChildAt(1);
                // getChildAt(1) needs at least two children. The hit rect is in this layout's
                // coordinates, the same frame as event.getX and getY, so no offset is applied.
                childView.getHitRect(childHitRect);
                if (!isTouchInside((int) event.getX(), (int) event.getY())) {
                    touchedOutside = true;
                    // Returning true claims the gesture, so the matching ACTION_UP or
                    // ACTION_CANCEL is delivered to this view.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedOutside) {
                    // Dismissal also needs the release outside: with content at
                    // (100,200)-(500,600), a down at (50,50) and an up at (300,400) is consumed
                    // without calling dismiss.
                    if (!isTouchInside((int) event.getX(), (int) event.getY())) {
                        if (dismissListener != null)
                            dismissListener.dismiss();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    private boolean isTouchInside(int x, int y) {
        return childHitRect.contains(x, y);
    }
}
