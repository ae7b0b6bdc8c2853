/*
 * Settings row with a switch, inflated from its own default layout; setChecked, the change
 * listener and setEnabled all act on the switch found during init.
 */
package com.seltatra.commons.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.seltatra.commons.R;

public class SettingEntrySwitchLayout extends SettingEntryLayout {

    /**
     * Declared without an initializer, so the value set by init, which runs inside the superclass
     * constructor, is not cleared afterwards.
     */
    public SwitchCompat switchView;

    public SettingEntrySwitchLayout (@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingEntrySwitchLayout (
            @NonNull
                    Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init (
            @NonNull
                    Context context, @NonNull AttributeSet attrs) {
        super.init(context, attrs);
        switchView = findViewById(R.id.setting_entry_switch);

    }

    @Override
    public int getDefaultLayoutResId () {
        return R.layout.layout_setting_entry_switch;
    }

    public void setChecked (boolean checked) {
        // If a listener is already attached, SwitchCompat calls it when this changes the state, so
        // setting the initial value before attaching the listener avoids a callback.
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener (CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled (boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }
}
