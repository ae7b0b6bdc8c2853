/*
 * Confirms hiding a guest. It closes the tips popup and the activity's shared dialog, then passes
 * the activity and the guest's package name to AppHider.hideApp.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;

import shared.base.core.util.AppHider;

public class HideConfirmListener implements DialogInterface.OnClickListener {
    public final HideToggleListener toggle;

    public HideConfirmListener(HideToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        toggle.tipsPopup.dismiss();
        MainActivity.getDialog(toggle.activity).dismiss();
        AppHider.hideApp(toggle.activity, toggle.guest.getPackageName());
    }
}
