/*
 * Base for ad tiles, which can never be dragged.
 */
package com.seltatra.hide.bean;

/**
 * A tile that shows an ad card.
 */
public abstract class AdItem implements LauncherItem {
    @Override
    public boolean isDraggable() {
        return false;
    }
}
