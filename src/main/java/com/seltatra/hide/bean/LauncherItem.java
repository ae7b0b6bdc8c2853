/*
 * The interface every home-grid tile implements: a name and icon to draw, and whether the tile may
 * be dragged.
 */
package com.seltatra.hide.bean;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home grid.
 */
public interface LauncherItem {
    String getName();

    Drawable getIcon();

    /**
     * Whether the tile can be dragged to another place or onto the delete/shortcut targets.
     */
    boolean isDraggable();
}
