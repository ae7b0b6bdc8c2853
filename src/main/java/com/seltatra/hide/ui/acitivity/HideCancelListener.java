/*
 * Dismisses the activity's shared current dialog when the hide prompt's cancel button is pressed,
 * and leaves the tips popup as it is.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;

public  class HideCancelListener implements DialogInterface.OnClickListener {
    public final HideToggleListener toggle;

    public HideCancelListener(HideToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getDialog(toggle.activity).dismiss();
    }
}
