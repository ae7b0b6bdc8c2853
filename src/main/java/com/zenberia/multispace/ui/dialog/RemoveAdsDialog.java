/*
 * Shows the remove-ads message with a subscribe button and a close button, each wired by the
 * caller; the dialog itself starts no purchase.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zenberia.multispace.R;

/** Offers the no-ads subscription. */
public class RemoveAdsDialog extends BaseDialog {

    public RemoveAdsDialog(Context context) {
        super(context, R.string.remove_ads_msg);
    }

    public void setOnSubscribeClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_positive, R.string.subscribe, listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_close, R.string.close, listener);
    }
}
