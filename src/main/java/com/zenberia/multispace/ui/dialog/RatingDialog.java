package com.zenberia.multispace.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenberia.multispace.R;

/** Asks for a rating: four or five stars submit to the store, fewer offer feedback. */
public class RatingDialog extends BaseDialog {

    private final TextView submit;

    public RatingDialog(Context context) {
        super(context, R.string.rating_msg);
        submit = findViewById(R.id.dialog_positive);
        RatingBar rating = findViewById(R.id.dialog_rating);
        rating.setVisibility(View.VISIBLE);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float stars, boolean fromUser) {
                submit.setText(stars >= 4 ? R.string.submit : R.string.feedback_title);
            }
        });
    }

    public void setOnSubmitClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_positive, R.string.submit, listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_close, R.string.close, listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        showPart(R.id.dialog_negative, R.string.later, listener);
    }
}
