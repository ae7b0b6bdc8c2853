/*
 * The lock tile, built from the protect-off string and the protect icon of the app's resources.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.tencent.mmn.R;

/**
 * The lock tile, which turns the PIN protection on or off.
 */
public class ProtectItem extends FixedItem {
    public ProtectItem(Context context) {
        super(context, R.string.menu_item_protect_off, R.drawable.ic_protect);
    }
}
