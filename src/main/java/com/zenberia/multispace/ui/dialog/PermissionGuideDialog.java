/*
 * Shows the consent message with terms, privacy and start buttons, each forwarding to one Callback
 * method; setCallback wires all three at once.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zenberia.multispace.R;

/** The first-run consent: terms, privacy policy and the start button. */
public class PermissionGuideDialog extends BaseDialog {

    public interface Callback {
        void onTermsClick();

        void onPrivacyPolicyClick();

        void onStartButtonClick();
    }

    public PermissionGuideDialog(Context context) {
        super(context, R.string.permission_guide_msg);
        // Not cancelable, so back presses and outside taps cannot close it; only the callback's
        // code can dismiss it.
        setCancelable(false);
    }

    /**
     * None of the clicks dismisses the dialog, so terms or privacy can be opened while it stays
     * up.
     */
    public void setCallback(final Callback callback) {
        showPart(R.id.dialog_terms, R.string.term_of_server, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTermsClick();
            }
        });
        showPart(R.id.dialog_privacy, R.string.privacy_policy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPrivacyPolicyClick();
            }
        });
        showPart(R.id.dialog_positive, R.string.start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onStartButtonClick();
            }
        });
    }
}
