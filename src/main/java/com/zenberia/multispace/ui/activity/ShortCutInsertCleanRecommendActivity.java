/*
 * Shows a full-screen promo image cached under "icon_popup_shortcut", with an ad button and a
 * close button. A boolean extra set by start() chooses between "enter" and "exit" statistics
 * events for both the show and the click. If the image is not cached, the activity finishes at
 * once without logging or counting. The ad button opens the recommended app for the same key, and
 * both buttons finish the activity.
 */
package com.zenberia.multispace.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zenberia.multispace.R;
import com.zenberia.multispace.ads.AdConfigHelper;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.util.RatingHelper;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.zenberia.multispace.util.inject.InjectView;
import com.zenberia.multispace.util.inject.ViewInjector;

public class ShortCutInsertCleanRecommendActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_ON_RESUME = "key_on_resume";
    @InjectView(R.id.iv_bg)
    ImageView backgroundView;
    @InjectView(R.id.iv_easy_clean_close)
    ImageView closeButton;
    @InjectView(R.id.btn_ad)
    Button adButton;
    private boolean isOnResume = false;

    private void setupViews() {
        adButton.setOnClickListener(this);
        // The listeners are set before the bitmap check, but a missing bitmap finishes the
        // activity anyway.
        closeButton.setOnClickListener(this);
        Bitmap bitmap = AdConfigHelper.loadCachedBitmap("icon_popup_shortcut");
        // No cached image means no show event and no change to the display count.
        if (bitmap == null) {
            finish();
            return;
        }
        backgroundView.setImageBitmap(bitmap);

        if (isOnResume) {
            StatisticsManager.getInstance().sendStatistics("RECOMMEND_CLEAN",
                    "recommend_clean_show_enter_shortcut", false);

        } else {
            StatisticsManager.getInstance().sendStatistics("RECOMMEND_CLEAN",
                    "recommend_clean_show_exit_shortcut", false);
        }
        // The display count goes up only after the image has actually been set.
        AppPrefs.incrementShortcutCleanAdShowCount();
    }

    public static void start(@NonNull Context context, boolean onResume) {
        Intent intent = new Intent();
        intent.setClass(context, ShortCutInsertCleanRecommendActivity.class);
        // NEW_TASK lets callers pass a non-Activity context. SINGLE_TOP reuses an instance already
        // on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_ON_RESUME, onResume);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ad:
                if (isOnResume) {
                    StatisticsManager.getInstance().sendStatistics("RECOMMEND_CLEAN",
                            "recommend_clean_click_enter_shortcut", false);
                } else {
                    StatisticsManager.getInstance().sendStatistics("RECOMMEND_CLEAN",
                            "recommend_clean_click_exit_shortcut", false);
                }

                // The same key as the image in setupViews, so the click opens what the picture
                // advertised.
                RatingHelper.openRecommendedApp(this, "icon_popup_shortcut");
                finish();
                break;
            case R.id.iv_easy_clean_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A missing extra reads as false, which selects the exit events.
        isOnResume = getIntent().getBooleanExtra(EXTRA_ON_RESUME, false);
        setContentView(R.layout.activity_shortcut_insert_easyclean_recommend);
        // The annotated fields are filled here and are null before this call, so setupViews must
        // come after it.
        ViewInjector.injectViews(this);
        setupViews();
    }
}
