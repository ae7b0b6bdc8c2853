/*
 * Reveals the rating bar at construction and, on every star change, relabels and enables the
 * positive button through showChoice.
 */
package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenberia.multispace.R;

/**
 * Asks for a rating: four or five stars submit to the store, fewer offer feedback. The button
 * waits for a star.
 */
public class RatingDialog extends BaseDialog {

    private final TextView submit;
    private final RatingBar rating;

    public RatingDialog(Context context) {
        super(context, R.string.rating_msg);
        submit = findViewById(R.id.dialog_positive);
        rating = findViewById(R.id.dialog_rating);
        rating.setVisibility(View.VISIBLE);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                showChoice(stars);
            }
        });
    }

    private void showChoice(float stars) {
        // For example, 3.5 stars show the feedback label, 4 show submit, and 0 leaves the button
        // disabled.
        submit.setText(stars >= 4 ? R.string.submit : R.string.feedback_title);
        submit.setEnabled(stars > 0);
    }

    public void setOnSubmitClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_positive, R.string.submit, listener);
        // showPart resets the label to submit, so showChoice runs afterwards to match the current
        // stars; with no star yet, the button ends up disabled.
        showChoice(rating.getRating());
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_close, R.string.close, listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_negative, R.string.later, listener);
    }
}
