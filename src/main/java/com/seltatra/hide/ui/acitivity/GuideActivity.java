/*
 * Shows a guide screen whose button records in GuideHelper that the guide need not be shown, then
 * closes. Like the other activities, it reports attach, resume, pause and detach to
 * LifecycleTracker.
 */
package com.seltatra.hide.ui.acitivity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.LifecycleTracker;
import com.tencent.mmn.R;

import app.base.ui.guide.GuideHelper;

public class GuideActivity extends AppCompatActivity {
    public static final String TAG = GuideActivity.class.getSimpleName();

    public View guideButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleTracker.getInstance().attach(this);
        setContentView(R.layout.activity_guide_pin);
        guideButton = findViewById(R.id.button);
        // If the layout has no view with this id, no listener is set and the guide flag is not
        // changed from this screen.
        if (guideButton != null) {
            guideButton.setOnClickListener(v -> {
                Logger.v(TAG,"button onclick");
                // The flag is written before finish() so that it is stored even though the
                // activity is closing.
                GuideHelper.getInstance().setNeedShowGuide(this,false);
                finish();
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleTracker.getInstance().detach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LifecycleTracker.getInstance().onPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleTracker.getInstance().onResumed(this);
    }
}
