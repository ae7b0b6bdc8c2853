/*
 * The "+" tile, with its label and icon from the app's resources; GuestAdapter.addItem puts each
 * new app just before it.
 */
package com.seltatra.hide.bean;

import android.content.Context;

import com.tencent.mmn.R;

/**
 * The "+" tile that opens the app picker. It stays last in the grid.
 */
public class AddGuestItem extends FixedItem {
    public AddGuestItem(Context context) {
        super(context, R.string.add_guest_item, R.drawable.ic_add_guest);
    }
}
