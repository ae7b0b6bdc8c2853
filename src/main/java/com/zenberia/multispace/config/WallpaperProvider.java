/*
 * Keeps one cached bitmap of the current wallpaper, filled by refresh and read through
 * getCachedBitmap. needsRefresh stays true until a refresh has produced a bitmap, and
 * wallpaperReady follows the same state.
 */
package com.zenberia.multispace.config;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.zenberia.multispace.application.SuperBoostApplication;

/** The phone's wallpaper as a bitmap for window backgrounds. */
public class WallpaperProvider {

    private static final WallpaperProvider instance = new WallpaperProvider();

    public boolean wallpaperReady;
    private Bitmap cached;

    public static WallpaperProvider getInstance() {
        return instance;
    }

    public Bitmap getCachedBitmap() {
        return cached;
    }

    public boolean needsRefresh() {
        return cached == null;
    }

    /** Reads the current wallpaper; it stays unread when the system refuses it. */
    public void refresh() {
        try {
            cached = toBitmap(WallpaperManager.getInstance(SuperBoostApplication.getContext()).getDrawable());
        } catch (RuntimeException e) {
            cached = null;
        }
        wallpaperReady = cached != null;
    }

    /** The system's built-in wallpaper. */
    public Bitmap getDefaultBitmap() {
        // Not cached: each call draws a new bitmap.
        return toBitmap(WallpaperManager.getInstance(SuperBoostApplication.getContext()).getBuiltInDrawable());
    }

    private static Bitmap toBitmap(Drawable d) {
        // A drawable with no intrinsic size, such as a plain color, gives null instead of a
        // zero-size bitmap, which createBitmap would reject.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }
}
