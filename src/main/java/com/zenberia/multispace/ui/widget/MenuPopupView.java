/*
 * Builds a column of four text rows from the titles array, each of which reports its own index to
 * the listener when clicked.
 */
package com.zenberia.multispace.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberia.multispace.R;

/** The top menu: feedback, rate us, privacy policy, terms of service, in this order. */
public class MenuPopupView extends LinearLayout {

    public interface MenuListener {
        void onMenuDismissed();

        void onMenuItemClick(int index);
    }

    private MenuListener listener;

    public MenuPopupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        // Row indexes follow this array: 0 feedback, 1 rate us, 2 privacy policy, 3 terms. The
        // listener's handling must keep the same order.
        int[] titles = {R.string.feedback_title, R.string.rate_us, R.string.privacy_policy, R.string.term_of_server};
        for (int i = 0; i < titles.length; i++) {
            TextView row = new TextView(context);
            row.setText(titles[i]);
            row.setPadding(48, 32, 48, 32);
            // A final copy is needed because the loop variable cannot be captured; each row keeps
            // its own index.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before setListener are ignored.
                    if (listener != null) listener.onMenuItemClick(index);
                }
            });
            addView(row);
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }
}
