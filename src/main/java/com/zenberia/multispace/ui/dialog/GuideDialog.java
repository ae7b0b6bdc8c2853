/*
 * Shows the guide message with a single start button; handling its click, including closing the
 * dialog, is left to the listener.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zenberia.multispace.R;

/** First-open tutorial of the home screen. */
public class GuideDialog extends BaseDialog {

    public GuideDialog(Context context) {
        super(context, R.string.guide_msg);
    }

    public void setOnStartListener(View.OnClickListener listener) {
        showPart(R.id.dialog_positive, R.string.start, listener);
    }
}
