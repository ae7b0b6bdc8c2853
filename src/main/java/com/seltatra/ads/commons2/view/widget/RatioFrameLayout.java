/*
 * A FrameLayout whose width/height ratio lets one exactly measured dimension fix the other. The
 * ratio comes from the layout_ratio attribute or setRatio. A ratio of zero, the default, leaves
 * measurement unchanged.
 */
package com.seltatra.ads.commons2.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.seltatra.ads.commons2.R;

/**
 * A FrameLayout that derives one dimension from the other using a width/height ratio.
 */
public class RatioFrameLayout extends FrameLayout {
    /**
     * Tolerance used by floatsEqual to treat the ratio as zero.
     */
    public static final float EPSILON = 0.001f;

    public float ratio = 0.0f;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ratio = a.getFloat(R.styleable.RatioFrameLayout_layout_ratio, 0.0f);
        a.recycle();
    }

    public static boolean floatsEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * Padding is removed before applying the ratio and added back after, and the result is rounded
     * to the nearest pixel. For example, an exact width of 300 with 10 px padding each side and
     * ratio 1.5 gives content 280, then 280/1.5 + 0.5 ≈ 187, plus vertical padding. If both or
     * neither dimension is exact, the specs pass through unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY &&
                !floatsEqual(ratio, 0.0f)) {
            // Width has been specified exactly and height hasn't
            heightSize = (int) (widthSize / ratio + 0.5f) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY
                && heightMode == MeasureSpec.EXACTLY &&
                !floatsEqual(ratio, 0.0f)) {
            // Height has been specified and width hasn't.
            widthSize = (int) (heightSize * ratio + 0.5f) + getPaddingLeft() + getPaddingRight();
            widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the ratio for width/height.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
