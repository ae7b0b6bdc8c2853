/*
 * Image frame that clips an inner image view to rounded corners through a CardView in its inflated
 * layout. init first lets the base inflate the body, then looks up the image and card views,
 * applies the background, image and scale type attributes, and sets the corner radius from the
 * declared layout size.
 */
package com.seltatra.commons.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.seltatra.commons.R;

/**
 * using CardView
 */
public class RoundImageLayout extends FromLayoutFileLayout {

	public CardView maskView;

	public AppCompatImageView innerImageView;

	/**
	 * Indexed directly by the roundImageLayoutScaleType integer, so this order decides what each
	 * value selects; for example 6 selects CENTER_CROP.
	 */
	public static final ScaleType[] SCALE_TYPES = {ScaleType.MATRIX,
	        ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER,
	        ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP,
	        ScaleType.CENTER_INSIDE};

	public RoundImageLayout (@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageLayout (@NonNull Context context, @Nullable AttributeSet attrs
	        , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void init (@NonNull Context context, @NonNull AttributeSet attrs) {
		super.init(context, attrs);

		// Found only after super.init, because these views come from the inflated layout.
		innerImageView = findViewById(R.id.iv_inner);
		maskView = findViewById(R.id.cv_mask);

		Resources.Theme ta = context.getTheme();
		TypedArray cfg = ta.obtainStyledAttributes(attrs,
				R.styleable.RoundImageLayout, 0, 0);

		Drawable bgDrawable =
				cfg.getDrawable(R.styleable.RoundImageLayout_backgroundDrawable);
		if (bgDrawable != null) {
			innerImageView.setBackgroundDrawable(bgDrawable);
		}

		Drawable img =
				cfg.getDrawable(R.styleable.RoundImageLayout_roundImageLayoutImage);
		if (img != null) {
			innerImageView.setImageDrawable(img);
		}

		// Reads the framework layout_width and layout_height from the same attribute set, which
		// the RoundImageLayout styleable does not cover.
		TypedArray sizeTa = context.getTheme()
				.obtainStyledAttributes(attrs,
						new int[]{android.R.attr.layout_width,
								android.R.attr.layout_height}, 0, 0);

		int scaleTypeIndex =
				cfg.getInt(R.styleable.RoundImageLayout_roundImageLayoutScaleType
						, -1);
		cfg.recycle();

		// -1 is the default when the attribute is not set, leaving the layout's own scale type in
		// place.
		if (scaleTypeIndex != -1) {
			innerImageView.setScaleType(SCALE_TYPES[scaleTypeIndex]);
		}

		int width = sizeTa.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
		int height = sizeTa.getLayoutDimension(1, LayoutParams.WRAP_CONTENT);
		sizeTa.recycle();

		// Half the shorter declared side: for layout_width 100px and layout_height 60px the radius
		// is 30, which makes the short ends fully round.
		int radius = Math.min(width, height) / 2;
		maskView.setRadius(radius);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Outline providers exist only from API 21, so older versions skip copying the card's
			// outline to this frame.
			this.setOutlineProvider(maskView.getOutlineProvider());
		}
	}

	@Override
	public int getDefaultLayoutResId () {
		return R.layout.layout_round_image_layout;
	}

	public ImageView getInnerImageView () {
		return innerImageView;
	}
}
