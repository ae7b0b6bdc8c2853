/*
 * Builds a tooltip popup from a Builder. The constructor stacks the content and a rotated square
 * arrow in a vertical LinearLayout, with the arrow on the side that faces the anchor. It then
 * wraps the layout in a PopupWindow set up from the builder's flags. show places the window
 * relative to the anchor and then calls the show listener. A Builder must have an anchor and a
 * content view before build and show, because both are used without null checks.
 */
package com.seltatra.hide.ui.widgets.tips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A tooltip next to an anchor view: the content, and an arrow that points at the anchor. It shows
 * below the anchor, or above it with Gravity.TOP.
 */
public class TipsPopup {
    public interface OnShowListener {
        void onShow(TipsPopup popup);
    }

    public final PopupWindow window;
    public final View anchor;
    public final LinearLayout root;
    public final int gravity;
    public final OnShowListener onShowListener;

    private TipsPopup(Builder builder) {
        Context context = builder.context;
        anchor = builder.anchorView;
        gravity = builder.gravity;
        onShowListener = builder.onShowListener;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // The arrow is 12dp square; at density 3, for example, that is 36px.
        int arrowSize = Math.round(12 * context.getResources().getDisplayMetrics().density);
        View arrow = new View(context);
        arrow.setBackgroundColor(builder.arrowColor);
        // Rotating the square by 45° turns it into a diamond, so one corner points at the anchor.
        arrow.setRotation(45);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        // Half the arrow hides under the content, so it shows as a triangle.
        if (gravity == Gravity.TOP) {
            arrowParams.topMargin = -arrowSize / 2;
        } else {
            arrowParams.bottomMargin = -arrowSize / 2;
        }
        View content = builder.contentView;
        content.setBackgroundColor(builder.backgroundColor);
        // With TOP the arrow goes after the content, at the bottom edge facing the anchor below
        // it; otherwise it goes first, at the top edge.
        if (gravity == Gravity.TOP) {
            root.addView(content);
            root.addView(arrow, arrowParams);
        } else {
            root.addView(arrow, arrowParams);
            root.addView(content);
        }
        if (builder.dismissOnInsideTouch) {
            // This replaces any click listener the content view already had.
            content.setOnClickListener(v -> dismiss());
        }
        // The last argument makes the window focusable only when the popup is modal.
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.modal);
        // A transparent background leaves only the content and the arrow visible around the
        // window's edges.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(builder.dismissOnOutsideTouch);
        // A style of 0 turns the window animation off.
        window.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);
    }

    public void show() {
        if (gravity == Gravity.TOP) {
            // The window is not laid out yet, so the root is measured unconstrained to learn its
            // natural height.
            root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // showAsDropDown puts the popup's top at the anchor's bottom. Shifting it up by the
            // anchor height plus the popup height puts the popup's bottom at the anchor's top. For
            // example, an anchor 100px tall and a popup 80px tall give an offset of -180.
            window.showAsDropDown(anchor, 0, -anchor.getHeight() - root.getMeasuredHeight());
        } else {
            window.showAsDropDown(anchor);
        }
        if (onShowListener != null) {
            // The listener runs only after the window is on screen.
            onShowListener.onShow(this);
        }
    }

    public void dismiss() {
        window.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        /**
         * By default the popup shows below the anchor and closes on a touch inside or outside it.
         * The colours default to 0, which is fully transparent.
         */
        private int gravity = Gravity.BOTTOM;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private int arrowColor;
        private View contentView;
        private boolean animated;
        private boolean modal;
        private int backgroundColor;
        private OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder arrowColor(int color) {
            this.arrowColor = color;
            return this;
        }

        /**
         * textViewId names the content's text view for a text of the popup's own; the callers
         * here fill their content themselves and pass 0.
         */
        public Builder contentView(View contentView, int textViewId) {
            this.contentView = contentView;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * A modal popup takes the focus, so the screen under it gets no touches.
         */
        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder onShowListener(OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        public TipsPopup build() {
            return new TipsPopup(this);
        }
    }
}
