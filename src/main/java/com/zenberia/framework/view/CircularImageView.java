/*
 * Custom image view that paints an anti-aliased filled circle centred in its bounds. The radius
 * and fill colour come from XML attributes read in the constructor into one Paint that every
 * onDraw reuses. onMeasure sizes an unconstrained side to the diameter, and onDraw shrinks the
 * circle to fit the smaller side.
 */
package com.zenberia.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zenberia.framework.R;

public class CircularImageView extends LDImageView {
    /**
     * Radius in pixels from the radius attribute, default 0; at 0 or below onDraw paints nothing.
     */
    private float radius;
    private int fillColor;
    /**
     * Built once from fillColor in the constructor, so changing fillColor afterwards does not
     * change what is drawn.
     */
    private Paint fillPaint;

    public CircularImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            return;
        }

        // The centre uses integer halves of the measured size; e.g. radius 30 in a 100x40 view
        // gives centre (50, 20) and a drawn radius of min(60, 40)/2 = 20.
        canvas.drawCircle(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2,
                Math.min(radius * 2, Math.min(this.getMeasuredWidth(), this.getMeasuredHeight())) / 2,
                fillPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        // Without a size constraint the view is as large as the circle's diameter
        int width = (w != MeasureSpec.EXACTLY && w != MeasureSpec.AT_MOST) ? (int) (radius * 2) : wsize;
        int height = (h != MeasureSpec.EXACTLY && h != MeasureSpec.AT_MOST) ? (int) (radius * 2) : hsize;
        // AT_MOST is handled like EXACTLY and takes the whole offered size; only UNSPECIFIED uses
        // the diameter, e.g. radius 12.5 gives (int) 25.
        setMeasuredDimension(
                width,
                height
        );
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
        radius = typedArray.getDimension(R.styleable.CircularImageView_radius, 0);
        fillColor = typedArray.getColor(R.styleable.CircularImageView_fillColor, 0xFFFFFFFF);
        // The attributes must be recycled once read; the defaults are radius 0 and opaque white.
        typedArray.recycle();

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }
}
