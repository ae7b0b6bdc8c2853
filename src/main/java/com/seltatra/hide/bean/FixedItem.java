/*
 * Base for the app's own tiles. The name and icon are resolved once, at construction, from the
 * given context's resources, and the tile can't be dragged.
 */
package com.seltatra.hide.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A tile of the app's own, with a fixed name and icon; it stays in place.
 */
public abstract class FixedItem implements LauncherItem {
    public final String name;
    public final Drawable icon;

    public FixedItem(Context context, int nameRes, int iconRes) {
        name = context.getString(nameRes);
        icon = ContextCompat.getDrawable(context, iconRes);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }
}
