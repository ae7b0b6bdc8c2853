/*
 * Reveals a text input, filled through setAlias. Yes passes the typed name to the listener and
 * cancel calls onClose.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zenberia.multispace.R;

/** Edits the name of a clone; the caller closes it once the name is taken. */
public class RenameDialog extends BaseDialog {

    public interface RenameListener {
        void onConfirm(String alias);

        void onClose();
    }

    private final EditText input;

    public RenameDialog(Context context) {
        super(context, R.string.rename);
        input = findViewById(R.id.dialog_input);
        input.setVisibility(View.VISIBLE);
    }

    public void setAlias(String alias) {
        input.setText(alias);
    }

    public void setListener(final RenameListener listener) {
        showPart(R.id.dialog_positive, R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a name made only of spaces arrives as an empty string
                // and the listener decides what to do with it.
                listener.onConfirm(input.getText().toString().trim());
            }
        });
        showPart(R.id.dialog_negative, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
    }
}
