/*
 * Converts dp to whole pixels using the display density, rounded to the nearest pixel. For
 * example, at density 2.75, 10 dp gives 27.5, which rounds to 28 px.
 */
package com.seltatra.ads.commons2.view.widget;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
