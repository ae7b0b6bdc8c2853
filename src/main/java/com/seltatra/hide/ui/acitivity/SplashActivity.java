/*
 * Shows a fullscreen splash and launches MainActivity from it. onCreate decides from an intent
 * extra whether MainActivity may be started, then begins remote config and purchase loading, whose
 * callbacks set flags and call checkReadyToProceed; that gate waits for both flags plus adLoaded.
 * onResume reads adLoaded from LifecycleTracker, starts MainActivity at most once through the
 * mainActivityStarted guard and finishes straight away. A progress thread advances a bar and
 * status text until a delayed start is pending or progress reaches 100. Static helpers give the
 * anonymous callbacks and thread access to the activity's state.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.hide.LifecycleTracker;
import com.seltatra.hide.startup.StartupManager;
import com.seltatra.hide.util.ConfigStore;
import com.seltatra.hide.util.LogUtils;
import com.seltatra.remoteconfig.RemoteConfig;
import com.tencent.mmn.R;

import lib.core.app.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
  public static final String KEY_ORIGIN_INTENT = "key_origin_intent";
  /**
   * When this extra is true the splash finishes without starting MainActivity.
   */
  public static final String KEY_DONOT_START_MAIN_ACTIVITY = "KEY_DONOT_START_MAIN_ACTIVITY";
  public static final String KEY_SPLASH_TIME_OUT = "KEY_SPLASH_TIME_OUT";

  public static final String TAG = LogUtils.getTag(SplashActivity.class);

  /**
   * checkReadyToProceed acts only when remoteConfigDone, purchaseLoaded and adLoaded are all true.
   */
  public boolean remoteConfigDone = false;
  public boolean purchaseLoaded = false;
  public boolean adLoaded = false;
  /**
   * Set by postDelayedFinish and cleared by the next ready check; the progress thread stops
   * looping while it is true.
   */
  public boolean delayedStartPending = false;
  /**
   * Derived in onCreate from KEY_DONOT_START_MAIN_ACTIVITY, so it stays true when that extra is
   * absent.
   */
  public boolean startMainAfterAd = true;
  /**
   * Guard that makes startMainActivityAfterAd start MainActivity at most once.
   */
  public boolean mainActivityStarted = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LifecycleTracker.getInstance().attach(this);
    getWindow()
        .setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash_with_progress);
    Intent intent = getIntent();
    startMainAfterAd =
        !intent.getBooleanExtra(KEY_DONOT_START_MAIN_ACTIVITY, false);
    // Loading starts before StartupManager.init; the callbacks may arrive later and only set
    // flags.
    loadConfigAndPurchases();
    StartupManager.getInstance().init(this);
    Logger.info(TAG, "ENTER onCreate -----------------------------");
  }


  @Override
  public void onPause() {
    super.onPause();
    LifecycleTracker.getInstance().onPaused(this);
  }

  @Override
  public void onResume() {
    Logger.debug(TAG, "onResume");
    super.onResume();
    Logger.info(TAG, "ENTER onResume -----------------------------");
    // The tracker's resume result becomes adLoaded, the third flag the ready check needs.
    adLoaded = LifecycleTracker.getInstance().onResumed(this);
    // MainActivity is started if allowed and the splash finishes in this same resume, without
    // waiting for the readiness flags.
    startMainActivityAfterAd();
    finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LifecycleTracker.getInstance().detach(this);
  }

  private void startMainActivityAfterAd() {
    Log.d(
        TAG, "afterAd: startMainActivityAfterAd:" + startMainAfterAd + " this:"
            + this);
    // Both the intent extra and the one-shot guard must allow the start, so a second call after a
    // successful start does nothing.
    if (startMainAfterAd && !mainActivityStarted) {
      Intent mainIntent = new Intent(this, MainActivity.class);
      Logger.debug(TAG, "afterAd intent:" + mainIntent);
      startActivity(mainIntent);
      mainActivityStarted = true;
    }
  }

  private void postDelayedFinish() {
    // The delayed start is pending for the 150 ms of the post. mainActivityStarted keeps its value,
    // so the delayed callback does not start MainActivity a second time.
    delayedStartPending = true;
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        callFinishAndStartMain(SplashActivity.this);
      }
    }, 150);
  }

  private void launchMainWithAds(final boolean flagShowAds) {
    Intent i = new Intent(this, MainActivity.class);
    Logger.debug(TAG, "adLaunch intent:" + i);
    // Passes the flag under MainActivity's SHOW_ADS_FLAG key, then closes the splash.
    i.putExtra(MainActivity.SHOW_ADS_FLAG, flagShowAds);
    startActivity(i);
    finish();
  }

  private void checkReadyToProceed() {
    // Purchase loading sets purchaseLoaded on success and on failure alike, so a failed load still
    // lets this gate open.
    if (purchaseLoaded && remoteConfigDone
        && adLoaded) {
      // The first ready call schedules the delayed start, a second ready call while it is pending
      // clears the flag instead, and a third would schedule again.
      if (!delayedStartPending) {
        postDelayedFinish();
      } else {
        delayedStartPending = false;
      }
    }
  }

  private void finishAndStartMain() {
    // finish() only marks the activity to close, so the start below still runs with this context.
    finish();
    startMainActivityAfterAd();
  }

  private void startProgressAnimation() {
    final ProgressBar progressBar = findViewById(R.id.splash_progress);
    final TextView percentView = findViewById(R.id.splash_progress_percent);
    final TextView statusView = findViewById(R.id.splash_progress_status);

    final List<String> messages = new ArrayList<>();
    messages.add(getString(R.string.splash_progress_text_1));
    messages.add(getString(R.string.splash_progress_text_2));
    messages.add(getString(R.string.splash_progress_text_3));
    messages.add(getString(R.string.splash_progress_text_4));
    messages.add(getString(R.string.splash_progress_text_5));
    messages.add(getString(R.string.splash_progress_text_6));
    messages.add(getString(R.string.splash_progress_text_7));

    // With seven messages each covers 100 / 7 ≈ 14.29 percent of the bar.
    final float step = 100.0F / messages.size();

    // The timeout is in seconds with default 3, and spreading it over 100 ticks gives 3 * 1000 /
    // 100 = 30 ms per tick, about 3 s to reach 100.
    int time = ConfigStore.getInt(KEY_SPLASH_TIME_OUT, 3);
    int sleepTime = time * 1000 / 100;
    // Integer division makes this exactly 1, so progress moves one percent per tick.
    final float increment = 100/100;

    progressBar.setProgress(0);
    new Thread() {
      @Override
      public void run() {
        // The loop ends either when a delayed start is pending or when progress reaches 100, which
        // calls finishAndStartMain before breaking.
        while (!isDelayedStartPending(SplashActivity.this)) {
          final int process = progressBar.getProgress();
          Logger.debugInt(getLogTag(), "startUpdateSplashProgress process:", process);
          if (process < 100) {
            final float progressValue = process + increment;
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                progressBar.setProgress((int) progressValue);
                percentView.setText((int) progressValue + "%");
                // At 50 percent, 50 / 14.29 ≈ 3.5 gives index 3, the fourth message; at 100 the
                // index is 7 and is clamped to 6, the last message.
                final float floatIndex = progressValue / step;
                int statusIndex = (int) (floatIndex);
                Logger.debugFloats(getLogTag(), "startUpdateSplashProgress percent:",
                    progressValue, " floatIndex:", floatIndex, " currentStatusIndex\uff1a",
                    statusIndex);
                if (statusIndex >= messages.size()) {
                  statusIndex = messages.size() - 1;
                }
                String status = messages.get(statusIndex);
                statusView.setText(status);
              }
            });
            try {
              Thread.sleep(sleepTime);
            } catch (InterruptedException ex) {
              ex.printStackTrace();
            }
          } else {
            callFinishAndStartMain(SplashActivity.this);
            break;
          }
        }
      }
    }.start();
  }


  public void loadConfigAndPurchases() {
    // Resetting both flags first makes a repeat call wait for fresh callbacks before the gate can
    // open.
    remoteConfigDone = false;
    purchaseLoaded = false;

    RemoteConfig.getInstance().init(this, new RemoteConfig.Callback() {
      @Override
      public void onComplete() {
        remoteConfigDone = true;
        tryProceed(SplashActivity.this);
        Logger.debug(getLogTag(), "remote config init failed.");
      }
    });

    PurchaseManager.loadPurchases(this, new Runnable() {
      @Override
      public void run() {
        Logger.debug(getLogTag(), "load purchase succ");
        purchaseLoaded = true;
        tryProceed(SplashActivity.this);
      }
    }, new Runnable() {
      @Override
      public void run() {
        Logger.debug(getLogTag(), "load purchase fail");
        purchaseLoaded = true;
        tryProceed(SplashActivity.this);
      }
    });
  }

  /**
   * These static bridges let the anonymous callbacks and thread reach private methods and fields
   * through an explicit activity reference.
   */
  public static void tryProceed(SplashActivity activity) {
    activity.checkReadyToProceed();
  }

  public static String getLogTag() {
    return TAG;
  }

  /**
   * Each setter returns the value it just stored.
   */
  public static boolean setRemoteConfigDone(SplashActivity activity, boolean done) {
    activity.remoteConfigDone = done;
    return activity.remoteConfigDone;
  }

  public static boolean setPurchaseLoaded(SplashActivity activity, boolean loaded) {
    activity.purchaseLoaded = loaded;
    return activity.purchaseLoaded;
  }

  public static void callFinishAndStartMain(SplashActivity activity) {
    activity.finishAndStartMain();
  }

  public static boolean isDelayedStartPending(SplashActivity activity) {
    return activity.delayedStartPending;
  }

}
