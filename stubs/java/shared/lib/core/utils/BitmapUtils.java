package shared.lib.core.utils;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's shared library (README, "Stand-ins").
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The bitmap itself if it takes at most maxBytes, else a copy scaled down to fit.
     */
    public static Bitmap limitSize(Bitmap bitmap, int maxBytes) {
        int bytes = bitmap.getByteCount();
        if (bytes <= maxBytes) {
            return bitmap;
        }
        double scale = Math.sqrt((double) maxBytes / bytes);
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
