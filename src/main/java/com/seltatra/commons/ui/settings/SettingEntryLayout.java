/*
 * Settings row built on FromLayoutFileLayout: init fills a title, an optional description and a
 * title-only mode from XML attributes, and later calls change the title, description and enabled
 * state on the same found views. Subclasses supply other layouts but rely on the same view ids
 * that init looks up.
 */
package com.seltatra.commons.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.seltatra.commons.R;
import com.seltatra.commons.ui.FromLayoutFileLayout;

public class SettingEntryLayout extends FromLayoutFileLayout {

	public TextView titleView;

	public AppCompatTextView descriptionView;

	public ImageView moreIcon;
	public boolean titleOnly = false;

	public SettingEntryLayout (@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingEntryLayout (@NonNull Context context, @Nullable AttributeSet attrs
	        , int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void init (@NonNull Context context, @NonNull AttributeSet attrs) {
		super.init(context, attrs);

		TypedArray cta = context.getTheme()
		        .obtainStyledAttributes(attrs, R.styleable.SettingEntryLayout,
		                0, 0);

		String title = cta.getString(R.styleable.SettingEntryLayout_title);
		// A missing title attribute shows as empty text rather than being passed on as null.
		if (title == null) {
			title = "";
		}

		titleView = findViewById(R.id.setting_entry_title);
		moreIcon = findViewById(R.id.iv_setting_entry_more);
		titleView.setText(title);

		String description = cta.getString(R.styleable.SettingEntryLayout_description);
		descriptionView =
		        findViewById(R.id.setting_entry_description);
		// A null description, as when the attribute is absent, hides the description view instead
		// of showing empty text.
		setDescription(description);

		titleOnly = cta.getBoolean(R.styleable.SettingEntryLayout_titleOnly, false);
		// Recycled after the last read, since the array must not be used once recycled.
		cta.recycle();
		if (titleOnly) {
			// titleOnly hides the whole setting_entry_other_part view with GONE, so it takes no
			// space.
			View otherPart = findViewById(R.id.setting_entry_other_part);
			otherPart.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置描述字符串和字体颜色
	 */
	public void setDescriptionWithColor (String description, int color) {
		// The color is applied only together with a non-null text; a null description just hides
		// the view and leaves its color as it was.
		if (description != null) {
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setTextColor(color);
		} else {
			descriptionView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getDefaultLayoutResId () {
		return R.layout.layout_setting_entry;
	}

	public String getTitle () {
		return titleView.getText()
		        .toString();
	}

	public void setTitle (String title) {
		titleView.setText(title);

	}

	public void setDescription (String description) {
		if (description != null) {
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setVisibility(View.GONE);
		}

	}

	@Override
	public void setEnabled (boolean enabled) {
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);

		// Guarded because a layout picked through fromLayout may have no view with this id, and
		// findViewById then returns null.
		if (moreIcon != null) {
			moreIcon.setEnabled(enabled);
		}

	}
}
