/*
 * Builds every dialog on the dialog_confirm layout with no title bar and a message from a string
 * resource. Subclasses reveal the buttons, inputs and bars they need through showPart, which makes
 * a view visible and sets its text and click listener.
 */
package com.zenberia.multispace.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenberia.multispace.R;

/** The app's dialogs share one layout: a message, optional parts, and two buttons. */
abstract class BaseDialog extends Dialog {

    BaseDialog(Context context, int messageId) {
        super(context);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setMessage(getContext().getString(messageId));
    }

    void setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
    }

    /** Shows a part of the layout with its text and click listener. */
    <T extends TextView> T showPart(int id, int textId, View.OnClickListener listener) {
        T view = findViewById(id);
        view.setVisibility(View.VISIBLE);
        view.setText(textId);
        view.setOnClickListener(listener);
        return view;
    }
}
