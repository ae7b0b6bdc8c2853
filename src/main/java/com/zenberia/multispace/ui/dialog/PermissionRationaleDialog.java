/*
 * A dialog with one retry button that back presses and outside taps cannot close, so the listener
 * decides when it goes away.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zenberia.multispace.R;

/** Tells why the permissions are needed before the system is asked again. */
public class PermissionRationaleDialog extends BaseDialog {

    public PermissionRationaleDialog(Context context) {
        super(context, R.string.permission_denied_msg);
        setCancelable(false);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        showPart(R.id.dialog_positive, R.string.permission_retry, listener);
    }
}
