/*
 * Builds a vertical list of tappable rows, one for each mail app FeedbackRepository finds. The
 * dialog closes first and then reports the tapped channel to the listener.
 */
package com.zenberia.multispace.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Lets the user pick the mail app that sends the feedback. */
public class ChannelChooserDialog extends Dialog {

    public interface OnChannelSelectedListener {
        void onChannelSelected(FeedbackChannel channel);
    }

    private OnChannelSelectedListener listener;

    public ChannelChooserDialog(Context context) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Channels are queried once, when the dialog is built; if none are found, the dialog is
        // empty.
        for (final FeedbackChannel channel : FeedbackRepository.getInstance().getChannels()) {
            TextView row = new TextView(context);
            row.setText(channel.label);
            // The padding is in raw pixels, not dp.
            row.setPadding(48, 32, 48, 32);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener is read at tap time, so it may be set after construction; with
                    // no listener, a tap only closes the dialog.
                    if (listener != null) listener.onChannelSelected(channel);
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
        this.listener = listener;
    }
}
