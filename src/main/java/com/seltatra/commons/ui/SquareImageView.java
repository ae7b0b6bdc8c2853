/*
 * Image view that measures itself square, with both sides sized by the width constraints.
 */
package com.seltatra.commons.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

	public SquareImageView (Context context) {
		super(context);
	}

	public SquareImageView (Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView (Context context, @Nullable AttributeSet attrs
	        , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec too makes the height follow the width rule; an
		// exact 120px width gives a 120px height.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
