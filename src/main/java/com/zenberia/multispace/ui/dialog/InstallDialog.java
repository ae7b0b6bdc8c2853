/*
 * Holds the package the addon is for, so the install listener can read it back through
 * getPackageName. The caller wires the cancel and install buttons.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zenberia.multispace.R;

/** Asks to install the 32-bit addon that an app needs. */
public class InstallDialog extends BaseDialog {

    private String packageName;

    public InstallDialog(Context context) {
        super(context, R.string.install_addon_msg);
    }

    public void setCancelListener(View.OnClickListener listener) {
        showPart(R.id.dialog_negative, R.string.cancel, listener);
    }

    public void setInstallListener(View.OnClickListener listener) {
        showPart(R.id.dialog_positive, R.string.install, listener);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Replaces the constructor's unformatted message with the same string formatted with the app
     * name.
     */
    public void setMessage(String appName) {
        setMessage(getContext().getString(R.string.install_addon_msg, appName));
    }
}
