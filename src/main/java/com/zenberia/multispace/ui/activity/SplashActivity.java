/*
 * Runs the first-launch flow: each open is reported, and if the splash flag is already set the
 * screen forwards straight to MainActivity and closes. Otherwise the splash layout is shown, and
 * the flow continues in one of two ways. It either proceeds at once, or waits for the first window
 * focus, shows a loading view and initializes ads 400 ms later. Either path ends in hideLoading,
 * which starts the permission check from the base activity. Its onPermissionsReady callback then
 * shows the guide dialog or opens AddAppActivity in first-run mode. The started flag keeps the
 * delayed start from running more than once.
 */
package com.zenberia.multispace.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.MainActivity;
import com.zenberia.multispace.R;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.base.BasePermissionActivity;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.config.WallpaperProvider;
import com.zenberia.multispace.report.DailyReporter;
import com.zenberia.multispace.util.statistics.StatisticsManager;

public class SplashActivity extends BasePermissionActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Wait after the first window focus before ads are initialized, so the loading view is drawn
     * first.
     */
    private static final long SPLASH_DELAY_MS = 400L;

    LinearLayout loadingLayout;

    /**
     * Set either in onCreate when no delay is needed or on the first focus gain, so later focus
     * changes do nothing.
     */
    private boolean started;

    private void applyWallpaper() {
        Bitmap bitmap = null;
        if (WallpaperProvider.getInstance().wallpaperReady) {
            Logger.d(TAG, "getWallpaper ok");
            bitmap = WallpaperProvider.getInstance().getCachedBitmap();
        } else {
            Logger.d(TAG, "getWallpaper not ok");
            bitmap = WallpaperProvider.getInstance().getDefaultBitmap();
        }
        Window window = getWindow();
        if (window != null && bitmap != null) {
            Logger.d(TAG, "show wall paper");
            window.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Returns early once the SDK is up, so a repeated call neither initializes again nor shows a
     * second interstitial; the elapsed milliseconds are only logged.
     */
    private void initAds() {
        if (AdMgr.getInstance().isInitialized()) {
            return;
        }

        Logger.d(TAG, "initAds start");
        long time = System.currentTimeMillis();

        AdMgr.getInstance().initSdk(getApplicationContext());
        AdMgr.getInstance().showInsertAds(SuperBoostApplication.getContext());

        time = System.currentTimeMillis() - time;
        Logger.d(TAG, "initAds end " + time);
    }

    /**
     * With ads already initialized, only the interstitial is shown; otherwise the loading view
     * stays visible until the delayed task initializes ads and calls hideLoading.
     */
    private void startAfterDelay() {
        if (AdMgr.getInstance().isInitialized()) {
            AdMgr.getInstance().showInsertAds(SuperBoostApplication.getContext());
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAds();
                    hideLoading();
                }
            }, SPLASH_DELAY_MS);

        }

    }

    private void launchAddAppAndFinish() {
        AddAppActivity.start(this, AddAppActivity.MODE_FIRST_RUN);
        finish();
    }

    /**
     * Hiding the loading view is the single point that hands control to the permission flow.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        checkPermissions(false);
    }

    @Override
    protected void onPermissionsReady() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !AppPrefs.isShowPrivacyPolicy()) {
            showGuideDialog();
        } else {
            launchAddAppAndFinish();
        }
    }

    @Override
    public void onStartButtonClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onStartButtonClick();
        } else {
            AppPrefs.setShowPrivacyPolicy(true);
            StatisticsManager.getInstance().sendStatistics("START_GUILD",
                    "start_button_click", false);
            if (guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
            launchAddAppAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DailyReporter.getInstance().reportAppOpen();

        // already initialized: skip splash and go straight to the main screen
        if (AppPrefs.isSplashInit()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("key_first_init", false);
            startActivity(intent);
            finish();
            return;
        }


        setTheme(R.style.AppTheme_Main);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        loadingLayout = findViewById(R.id.layout_init_loading);

        // No delay is needed when ads are ready or the privacy policy has not been shown yet;
        // marking started stops onWindowFocusChanged from starting the delayed path too.
        if(AdMgr.getInstance().isInitialized()||!AppPrefs.isShowPrivacyPolicy()){
            started = true;
            hideLoading();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the existing instance restarts the permission check rather than the
        // splash sequence.
        checkPermissions(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && !started) {
            started = true;
            startAfterDelay();
        }
    }

}
