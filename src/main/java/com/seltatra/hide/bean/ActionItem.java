/*
 * Base for grid tiles that run their own action when tapped, given the activity and the tapped
 * view; such tiles can never be dragged.
 */
package com.seltatra.hide.bean;

import android.app.Activity;
import android.view.View;

/**
 * A tile that does something of its own when tapped.
 */
public abstract class ActionItem implements LauncherItem {
    public abstract void perform(Activity activity, View anchor);

    @Override
    public boolean isDraggable() {
        return false;
    }
}
