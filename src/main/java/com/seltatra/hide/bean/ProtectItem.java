package com.seltatra.hide.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tencent.mmn.R;

/**
 * The lock tile, which turns the PIN protection on or off.
 */
public class ProtectItem implements LauncherItem {
    public final String name;
    public final Drawable icon;

    public ProtectItem(Context context) {
        name = context.getString(R.string.menu_item_protect_off);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_protect);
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
