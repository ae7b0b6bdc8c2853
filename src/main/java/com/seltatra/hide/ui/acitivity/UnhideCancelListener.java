/*
 * Dismisses the activity's shared current dialog when the unhide prompt's cancel button is
 * pressed, and leaves the tips popup as it is.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;

public class UnhideCancelListener implements DialogInterface.OnClickListener {
    public final HideToggleListener toggle;

    public UnhideCancelListener(HideToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getDialog(toggle.activity).dismiss();
    }
}
