/*
 * Checks that stroke width changes reach both paints and the circle bounds, and that a shader type
 * set before layout is built at layout.
 */
package com.seltatra.ads.commons2.view.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    @Test
    public void aNewStrokeWidthReachesThePaintsAndInsetsTheCircleOnce() {
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
        bar.layout(0, 0, 100, 100);
        // Set twice with the same value, so a repeated call must not inset the circle again.
        bar.setProgressStrokeWidth(10);
        bar.setProgressStrokeWidth(10);
        assertEquals(10, bar.progressPaint.getStrokeWidth(), 0);
        assertEquals(10, bar.backgroundPaint.getStrokeWidth(), 0);
        // Half the stroke is inset on each side: 100 px with a 10 px stroke gives 5 to 95.
        assertEquals(new RectF(5, 5, 95, 95), bar.bounds);
    }

    @Test
    public void aRadialShaderCanBeChosenBeforeTheFirstLayout() {
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
        bar.setShader(CircleProgressBar.SHADER_RADIAL);
        bar.setProgressEndColor(Color.BLUE);
        bar.layout(0, 0, 100, 100);
        assertEquals(android.graphics.RadialGradient.class, bar.progressPaint.getShader().getClass());
    }
}
