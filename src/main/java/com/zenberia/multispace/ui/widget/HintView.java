/*
 * Shows either a spinner alone (LOADING) or a message with a button (NETWORK_ERROR), stacked in a
 * centred vertical column.
 */
package com.zenberia.multispace.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Covers a page while it loads, or tells that loading failed and offers a retry. */
public class HintView extends LinearLayout {

    public enum State { LOADING, NETWORK_ERROR }

    private final ProgressBar progress;
    private final TextView message;
    private final Button action;

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        action = new Button(context);
        addView(progress);
        addView(message);
        addView(action);
    }

    public void show(State state) {
        show(state, null, null);
    }

    /**
     * The texts are set even while loading, when they are hidden. The one-argument show passes
     * null, which clears both texts.
     */
    public void show(State state, String text, String actionText) {
        boolean loading = state == State.LOADING;
        progress.setVisibility(loading ? VISIBLE : GONE);
        message.setVisibility(loading ? GONE : VISIBLE);
        action.setVisibility(loading ? GONE : VISIBLE);
        message.setText(text);
        action.setText(actionText);
    }

    /**
     * The listener is on the button only, which is visible only in the error state.
     */
    public void setErrorListener(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }
}
