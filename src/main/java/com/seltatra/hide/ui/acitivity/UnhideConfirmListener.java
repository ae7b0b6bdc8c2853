package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;

import lib.core.commons.market.MarketUtils;

/**
 * Confirming closes the tips popup and the shared dialog, then passes the guest's package to
 * MarketUtils.openMarket.
 */
public class UnhideConfirmListener implements DialogInterface.OnClickListener {
    public final HideToggleListener toggle;

    public UnhideConfirmListener(HideToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        toggle.tipsPopup.dismiss();
        MainActivity.getDialog(toggle.activity).dismiss();
        MarketUtils.openMarket(toggle.activity, toggle.guest.getPackageName(), true);
    }
}
