/*
 * Shows the delete message with yes and cancel buttons. setListener reveals both buttons and
 * forwards their clicks to a ConfirmListener.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zenberia.multispace.R;

/** Asks before a clone is deleted. */
public class DeleteConfirmDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public DeleteConfirmDialog(Context context) {
        super(context, R.string.delete_confirm_msg);
    }

    /**
     * Neither click dismisses the dialog; the listener has to do that.
     */
    public void setListener(final ConfirmListener listener) {
        showPart(R.id.dialog_positive, R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        showPart(R.id.dialog_negative, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }
}
