package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;

import shared.base.core.util.PackageActions;

/**
 * Confirming closes the tips popup and the shared dialog, then passes the guest's package to
 * PackageActions.handlePackage.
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
        PackageActions.handlePackage(toggle.activity, toggle.guest.getPackageName(), true);
    }
}
