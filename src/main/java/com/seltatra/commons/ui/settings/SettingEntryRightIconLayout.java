/*
 * Settings row with an extra icon on the right, inflated from its own default layout. init adds to
 * the base setup by reading the icon attribute, and later calls find the icon view by id each time
 * rather than keeping a field.
 */
package com.seltatra.commons.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltatra.commons.R;

/**
 * 右侧带图标的 setting entry
 */
public class SettingEntryRightIconLayout extends SettingEntryLayout {

	public SettingEntryRightIconLayout (@NonNull Context context,
	        @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingEntryRightIconLayout (@NonNull Context context,
	        @Nullable AttributeSet attrs
	        , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void init (
	        @NonNull
	                Context context, @NonNull AttributeSet attrs) {
		super.init(context, attrs);
		// Looked up after super.init, once the base has inflated the layout.
		ImageView rightIcon = findViewById(R.id.setting_entry_right_ic);

		Resources.Theme theme = context.getTheme();
		TypedArray ta = theme.obtainStyledAttributes(attrs,
		        R.styleable.SettingEntryRightIconLayout, 0, 0);

		Drawable drawable =
		        ta.getDrawable(R.styleable.SettingEntryRightIconLayout_icon);
		ta.recycle();
		// Without an icon attribute the image from the layout file stays as it is.
		if (drawable != null) {
			rightIcon.setImageDrawable(drawable);
		}
	}

	@Override
	public int getDefaultLayoutResId () {
		return R.layout.layout_setting_entry_right_ic;
	}

	public void setDrawable (int resid) {
		ImageView rightIcon = findViewById(R.id.setting_entry_right_ic);
		rightIcon.setImageResource(resid);
	}

	public void setDrawable (Drawable drawable) {
		ImageView rightIcon = findViewById(R.id.setting_entry_right_ic);
		rightIcon.setImageDrawable(drawable);
	}

	@Override
	public void setEnabled (boolean enabled) {
		super.setEnabled(enabled);
		ImageView rightIcon = findViewById(R.id.setting_entry_right_ic);
		// Null when the inflated layout has no setting_entry_right_ic view; the base setEnabled
		// has already updated the title and more icon.
		if (rightIcon != null) {
			rightIcon.setEnabled(enabled);
		}
	}
}
