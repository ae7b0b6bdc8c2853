/*
 * Starts a service whose onCreate initializes the ad SDK in the process that hosts it. After
 * splash init startPull uses a foreground start with the notification flag; before it, a plain
 * start without one. pullIfIntervalPassed throttles pulls to one per 10 s through the static
 * lastPullTime, which onDestroy resets so the next pull after a stop goes through at once.
 */
package com.zenberia.multispace.service.alive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.va.VaManager;
import com.elrozo.virtual.client.stub.HiddenForeNotification;

public class MainProcessPullAliveService extends Service {

    private static final String logTag = "MainProcessPullAliveService";
    private static final String keyShowNotification = "key_show_notification";
    private static final int minPullIntervalMs = 10 * 1000;
    /**
     * Static, so the throttle holds across service instances. 0 means no pull has been recorded.
     */
    private static long lastPullTime = 0;
    private boolean firstStart = true;


    public static void startPull(Context context) {
        if (!AppPrefs.isSplashInit()) {
            launchService(context);
            return;
        }

        Intent pullIntent = buildPullIntent(context, true);

        ContextCompat.startForegroundService(context, pullIntent);
    }


    public static void pullIfIntervalPassed(Context context) {
        if (context == null) {
            return;
        }
        // isPullDue records the time when it passes, so the interval is used up even if the start
        // below fails. For example, with calls at 0 s, 4 s and 10 s, the second is dropped and the
        // third runs.
        if (!isPullDue()) {
            return;
        }
        startPull(context);
    }


    @NonNull
    private static Intent buildPullIntent(Context context, boolean showNotification) {
        Intent startIntent = new Intent(context, MainProcessPullAliveService.class);
        Bundle body = new Bundle();
        body.putBoolean(keyShowNotification, showNotification);
        startIntent.putExtras(body);
        return startIntent;
    }


    public MainProcessPullAliveService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(logTag, "onCreate");
        AdMgr.getInstance().initSdk(getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the stamp lets the next pullIfIntervalPassed start the service without waiting.
        lastPullTime = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(logTag, "onStartCommand");
        showForegroundNotification(intent);
        if (firstStart) {
            firstStart = false;
        }
        // The base implementation returns START_STICKY for current target SDKs, so the service is
        // recreated after a kill, possibly with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    public static void launchService(Context ctx) {
        Intent launchIntent = buildPullIntent(ctx, false);
        try {
            // A plain start; failures such as a background-start IllegalStateException are only
            // printed.
            ctx.startService(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Allows at most one pull per interval
    private static boolean isPullDue() {
        long nowMs = System.currentTimeMillis();
        if (nowMs - lastPullTime < minPullIntervalMs) {
            return false;
        }
        lastPullTime = nowMs;
        return true;
    }

    private void showForegroundNotification(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean show = intent.getBooleanExtra(keyShowNotification, false);
        if (!show) {
            return;
        }
        // Bound only on API 26+, the versions where ContextCompat used startForegroundService;
        // older versions got a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HiddenForeNotification.bindHiddenForeground(this, VaManager.getInstance().getConfig());
        }
    }
}
