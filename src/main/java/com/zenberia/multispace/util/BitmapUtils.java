/*
 * Shrinks large bitmaps in proportion, keeping their aspect ratio.
 */
package com.zenberia.multispace.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    private static final int MAX_BYTES = 1024 * 1024;

    /** Scales a bitmap down until it takes less than 1 MiB. */
    public static Bitmap compress(Bitmap bitmap) {
        // The byte count grows with the square of the scale, so the square root is taken and 0.9
        // adds a margin. Example: a 2000×2000 bitmap at 4 bytes per pixel gives a scale of about
        // 0.23, so the result is 460×460, about 846 KB.
        double scale = Math.sqrt((double) MAX_BYTES / bitmap.getByteCount()) * 0.9;
        if (scale >= 1) return bitmap;
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
