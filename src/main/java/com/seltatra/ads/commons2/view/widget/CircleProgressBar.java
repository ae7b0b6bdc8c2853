/*
 * A custom View that draws circular progress in one of three styles, a ring of radial ticks, a
 * filled pie or a stroked arc, with formatted text in the centre. The constructor reads XML
 * attributes and sets up the paints. onSizeChanged then computes centre, radius and bounds and
 * builds the gradient shader, so the shader depends on the laid-out size. onDraw rotates the
 * canvas by startDegree for the shapes only and draws the text unrotated. Setters update fields or
 * paints and invalidate. Only progress survives instance-state save and restore.
 */
package com.seltatra.ads.commons2.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.seltatra.ads.commons2.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A circular progress bar, drawn as a ring of lines, a pie or an arc.
 */

public class CircleProgressBar extends View {

    public static final float DEFAULT_LINE_WIDTH = 4f;
    public static final float DEFAULT_TEXT_SIZE = 11f;
    public static final float DEFAULT_STROKE_WIDTH = 1f;
    public static final int DEFAULT_START_DEGREE = -90;
    public static final int DEFAULT_LINE_COUNT = 45;
    public static final int DEFAULT_MAX = 100;
    /**
     * The square around the largest circle that fits the view, inset by half the stroke width so
     * strokes stay inside the view.
     */
    public final RectF bounds = new RectF();
    public final Rect textBounds = new Rect();
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every style and the default text use the fraction progress / max.
     */
    public int max = DEFAULT_MAX;
    public int progress;
    public int startDegree;
    /**
     * Number of ticks; used only by the ring style.
     */
    public int lineCount;
    public float lineWidth;
    public float textSize;
    public float strokeWidth;
    public int startColor;
    public int endColor;
    public int textColor;
    public int backgroundColor;

    /**
     * Set in onSizeChanged; zero until the view has a size.
     */
    public float centerX;
    public float centerY;
    public float radius;
    public int shaderType;
    public int style;
    public Paint.Cap strokeCap;
    public ProgressFormatter formatter = new PercentFormatter();
    /**
     * When true, background is painted only where progress is not; otherwise it is painted under
     * the whole circle and progress drawn on top.
     */
    public boolean drawBackgroundOutsideProgress;
    public static final String DEFAULT_COLOR = "#fff2a670";
    public static final String DEFAULT_BACKGROUND_COLOR = "#ffe3e3e5";
    public static final float FULL_CIRCLE_DEGREES = 360f;
    public static final float QUARTER_DEGREES = FULL_CIRCLE_DEGREES / 4f;
    public static final int STYLE_RING = 0;
    public static final int STYLE_PIE = 1;
    /**
     * Equals 2; drawStyled and the shader code compare against these codes directly.
     */
    public static final int STYLE_ARC = STYLE_PIE + 1;
    public static final int SHADER_LINEAR = 0;
    public static final int SHADER_RADIAL = 1;
    public static final int SHADER_SWEEP = 2;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Ticks run from innerR to outerR at angle -radian*i; since y subtracts r*sin(-θ), they
     * advance clockwise on screen from the 3 o'clock position, before the startDegree rotation.
     * With 45 lines each step is 8 degrees.
     */
    private void drawLines(Canvas canvas) {
        float radian = (float) (2 * Math.PI / lineCount);
        float outerR = radius;
        float innerR = outerR - lineWidth;

        // Truncates: progress 50 of 100 with 45 lines lights 22 ticks, and 99 of 100 lights only
        // 44, so the last tick needs full progress.
        int curLineCount = (int) ((float) progress / max * lineCount);

        for (int i = 0; i < lineCount; i++) {
            float x0 = centerX + innerR * (float) Math.cos(-radian * i);
            float y0 = centerY - innerR * (float) Math.sin(-radian * i);

            float x1 = centerX + outerR * (float) Math.cos(-radian * i);
            float y1 = centerY - outerR * (float) Math.sin(-radian * i);

            if (drawBackgroundOutsideProgress) {
                if (i >= curLineCount) {
                    canvas.drawLine(x0, y0, x1, y1, backgroundPaint);
                }
            } else {
                canvas.drawLine(x0, y0, x1, y1, backgroundPaint);
            }

            if (i < curLineCount) {
                canvas.drawLine(x0, y0, x1, y1, progressPaint);
            }
        }

    }

    /**
     * Any style code other than pie or arc falls through to the ring of ticks.
     */
    private void drawStyled(Canvas canvas) {
        switch (style) {
            case STYLE_PIE:
                drawPieStyle(canvas);
                break;
            case STYLE_ARC:
                drawArcStyle(canvas);
                break;
            default:
                drawLines(canvas);
        }
    }

    /**
     * Size and colour are applied on each draw, so the text setters only store fields. Horizontal
     * centring comes from the CENTER alignment set in initPaints; adding half the text height to
     * centerY puts the glyphs' middle roughly on the centre.
     */
    private void drawText(Canvas canvas) {
        if (formatter == null) {
            return;
        }

        CharSequence text = formatter.format(progress, max);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.getTextBounds(String.valueOf(text), 0, text.length(), textBounds);
        canvas.drawText(text, 0, text.length(), centerX, centerY + textBounds.height() / 2, textPaint);
    }

    /**
     * drawArc measures 0 degrees at 3 o'clock going clockwise, and onDraw has already rotated by
     * startDegree (-90 by default), so progress starts at 12 o'clock. Progress 25 of 100 sweeps 0
     * to 90; the outside background then starts at 90 and sweeps 270.
     */
    private void drawArcStyle(Canvas canvas) {
        if (drawBackgroundOutsideProgress) {
            float startAngle = progress * FULL_CIRCLE_DEGREES / max;
            float sweepAngle = FULL_CIRCLE_DEGREES - startAngle;

            canvas.drawArc(bounds, startAngle, sweepAngle, false, backgroundPaint);
        } else {
            canvas.drawArc(bounds, 0, FULL_CIRCLE_DEGREES, false, backgroundPaint);
        }
        canvas.drawArc(bounds, 0, progress * FULL_CIRCLE_DEGREES / max, false, progressPaint);
    }

    /**
     * Same angles as the arc style, but useCenter true draws wedges, which the FILL paint style
     * from initPaints fills solid.
     */
    private void drawPieStyle(Canvas canvas) {
        if (drawBackgroundOutsideProgress) {
            float startAngle = progress * FULL_CIRCLE_DEGREES / max;
            float sweepAngle = FULL_CIRCLE_DEGREES - startAngle;

            canvas.drawArc(bounds, startAngle, sweepAngle, true, backgroundPaint);
        } else {
            canvas.drawArc(bounds, 0, FULL_CIRCLE_DEGREES, true, backgroundPaint);
        }
        canvas.drawArc(bounds, 0, progress * FULL_CIRCLE_DEGREES / max, true, progressPaint);
    }

    /**
     * The cap attribute is an index into Paint.Cap.values(), with BUTT when unset. Dimension
     * defaults are converted from dp to pixels, and unset colours fall back to the parsed
     * constants.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        this.lineCount = ta.getInt(R.styleable.CircleProgressBar_line_count, DEFAULT_LINE_COUNT);
        this.style = ta.getInt(R.styleable.CircleProgressBar_style, STYLE_RING);
        this.shaderType = ta.getInt(R.styleable.CircleProgressBar_progress_shader, SHADER_LINEAR);
        this.strokeCap = ta.hasValue(R.styleable.CircleProgressBar_progress_stroke_cap)
                ? Paint.Cap.values()[ta.getInt(R.styleable.CircleProgressBar_progress_stroke_cap, 0)]
                : Paint.Cap.BUTT;

        this.lineWidth = ta.getDimensionPixelSize(
                R.styleable.CircleProgressBar_line_width, DensityUtils.dpToPx(getContext(), DEFAULT_LINE_WIDTH));
        this.textSize = ta.getDimensionPixelSize(
                R.styleable.CircleProgressBar_progress_text_size, DensityUtils.dpToPx(getContext(), DEFAULT_TEXT_SIZE));
        this.strokeWidth = ta.getDimensionPixelSize(
                R.styleable.CircleProgressBar_progress_stroke_width, DensityUtils.dpToPx(getContext(), DEFAULT_STROKE_WIDTH));
        this.startColor = ta.getColor(R.styleable.CircleProgressBar_progress_start_color, Color.parseColor(DEFAULT_COLOR));
        this.endColor = ta.getColor(R.styleable.CircleProgressBar_progress_end_color, Color.parseColor(DEFAULT_COLOR));
        this.textColor = ta.getColor(R.styleable.CircleProgressBar_progress_text_color, Color.parseColor(DEFAULT_COLOR));
        this.backgroundColor = ta.getColor(
                R.styleable.CircleProgressBar_progress_background_color, Color.parseColor(DEFAULT_BACKGROUND_COLOR));
        this.startDegree = ta.getInt(R.styleable.CircleProgressBar_progress_start_degree, DEFAULT_START_DEGREE);
        this.drawBackgroundOutsideProgress =
                ta.getBoolean(R.styleable.CircleProgressBar_drawBackgroundOutsideProgress, false);

        // The TypedArray must be recycled once all attributes are read.
        ta.recycle();
    }

    /**
     * Pie uses FILL and every other style STROKE; setStyle applies the same rule later.
     */
    private void initPaints() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        progressPaint.setStyle(style == STYLE_PIE ? Paint.Style.FILL : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(startColor);
        progressPaint.setStrokeCap(strokeCap);

        backgroundPaint.setStyle(style == STYLE_PIE ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeCap(strokeCap);
    }

    /**
     * A gradient is built only when the two colours differ; equal colours clear the shader and
     * paint one flat colour. Linear turns a top-to-bottom gradient a quarter turn about the
     * centre.
     */
    private void updateShader() {
        if (startColor != endColor) {
            Matrix matrix;
            Shader shader = null;
            switch (shaderType) {
                case SHADER_LINEAR:
                    shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                            startColor, endColor, Shader.TileMode.CLAMP);
                    matrix = new Matrix();
                    matrix.setRotate(QUARTER_DEGREES, centerX, centerY);
                    shader.setLocalMatrix(matrix);

                    break;
                case SHADER_RADIAL:
                    // RadialGradient rejects the zero radius of a view not yet laid out;
                    // onSizeChanged builds the shader then.
                    if (radius > 0) {
                        shader = new RadialGradient(centerX, centerY, radius,
                                startColor, endColor, Shader.TileMode.CLAMP);
                    }
                    break;
                case SHADER_SWEEP:
                    // Turns the sweep back by an angle derived from the stroke width, so a cap
                    // reaching behind 0 degrees does not pick up the end colour where the gradient
                    // wraps. Stroke 10 px at radius 100 gives 20/(π·100) ≈ 0.064 rad, about 3.6
                    // degrees. Butt caps on an arc need no shift.
                    float degrees = (float) -(
                            (strokeCap == Paint.Cap.BUTT && style == STYLE_ARC)
                                    ? 0
                                    : Math.toDegrees((float) (strokeWidth / Math.PI * 2 / radius)));

                    shader = new SweepGradient(centerX, centerY,
                            new int[]{startColor, endColor}, new float[]{0f, 1f});
                    matrix = new Matrix();
                    matrix.setRotate(degrees, centerX, centerY);
                    shader.setLocalMatrix(matrix);

                    break;
                default:
                    break;
            }
            progressPaint.setShader(shader);
        } else {
            progressPaint.setShader(null);
            progressPaint.setColor(startColor);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public int getStartDegree() {
        return startDegree;
    }

    public boolean isDrawBackgroundOutsideProgress() {
        return drawBackgroundOutsideProgress;
    }

    /**
     * The save, rotate and restore wrap only the shapes, so startDegree turns the drawing while
     * the text stays upright.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.rotate(startDegree, centerX, centerY);

        drawStyled(canvas);

        canvas.restore();

        drawText(canvas);
    }

    /**
     * The cast expects the SavedState from onSaveInstanceState. Only progress is restored; the
     * other settings come again from attributes and setters.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        SavedState savedState = new SavedState(state);
        savedState.progress = progress;
        return savedState;
    }

    /**
     * Integer halving truncates, so a width of 201 gives centerX 100. The shader is built before
     * the inset, so gradients span the full circle. Afterwards the bounds shrink by half the
     * stroke: 200×200 with stroke 4 gives bounds from 2 to 198.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(centerX, centerY);

        bounds.top = centerY - radius;
        bounds.bottom = centerY + radius;
        bounds.left = centerX - radius;
        bounds.right = centerX + radius;

        updateShader();

        bounds.inset(strokeWidth / 2f, strokeWidth / 2f);
    }

    /**
     * The cap is also read by updateShader when the sweep shader is next built.
     */
    public void setCap(Paint.Cap cap) {
        strokeCap = cap;
        progressPaint.setStrokeCap(cap);
        backgroundPaint.setStrokeCap(cap);

        invalidate();
    }

    public void setDrawBackgroundOutsideProgress(boolean drawBackgroundOutsideProgress) {
        this.drawBackgroundOutsideProgress = drawBackgroundOutsideProgress;
        invalidate();
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    /**
     * Used in every fraction; the current progress is left as it is.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Also called by onRestoreInstanceState to reapply the saved value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * The shader is rebuilt because it depends on both colours; making them equal switches to a
     * flat colour.
     */
    public void setProgressEndColor(int endColor) {
        this.endColor = endColor;

        updateShader();
        invalidate();
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setProgressStartColor(int startColor) {
        this.startColor = startColor;

        updateShader();
        invalidate();
    }

    /**
     * Going from 4 to 10 px shrinks the bounds by 3 px per side; a thinner stroke gives a negative
     * inset that enlarges them.
     */
    public void setProgressStrokeWidth(float strokeWidth) {
        // The bounds are inset by half the old width already, so only the difference is added.
        bounds.inset((strokeWidth - this.strokeWidth) / 2f, (strokeWidth - this.strokeWidth) / 2f);
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;

        invalidate();
    }

    public void setProgressTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setShader(int shaderType) {
        this.shaderType = shaderType;

        updateShader();
        invalidate();
    }

    public void setStartDegree(int startDegree) {
        this.startDegree = startDegree;
        invalidate();
    }

    /**
     * Keeps the same FILL-for-pie, STROKE-otherwise rule as initPaints so new shapes render
     * correctly.
     */
    public void setStyle(int style) {
        this.style = style;

        progressPaint.setStyle(style == STYLE_PIE ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStyle(this.style == STYLE_PIE ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShaderType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressStyle {
    }

    /**
     * Returning null or empty text suppresses the label, as does setting the formatter itself to
     * null.
     */
    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    public static final class PercentFormatter implements ProgressFormatter {
        public static final String PERCENT_FORMAT = "%d%%";

        /**
         * Truncates the percentage: progress 37 of 120 is 30.83, shown as "30%".
         */
        @Override
        public CharSequence format(int progress, int max) {
            return String.format(PERCENT_FORMAT, Integer.valueOf((int) ((float) progress / max * 100f)));
        }
    }

    /**
     * Parcels the superclass state followed by progress.
     */
    public static final class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int progress;

        /**
         * Reads progress after the superclass state, matching the order in writeToParcel.
         */
        public SavedState(Parcel in) {
            super(in);

            progress = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
        }
    }
}
