package com.seltatra.hide.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tencent.mmn.R;

/**
 * The "+" tile that opens the app picker. It stays last in the grid.
 */
public class AddGuestItem implements LauncherItem {
    public final String name;
    public final Drawable icon;

    public AddGuestItem(Context context) {
        name = context.getString(R.string.add_guest_item);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_add_guest);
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
