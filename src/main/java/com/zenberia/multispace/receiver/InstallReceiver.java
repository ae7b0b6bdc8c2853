/*
 * Registers a receiver at runtime for the store's install referrer broadcast. When the broadcast
 * arrives, the receiver sends the referrer extra to statistics under app_info and
 * app_install_referrer. It then unregisters itself, so one registration reports at most once.
 */
package com.zenberia.multispace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.util.statistics.StatisticsManager;

/** Reports the store's install referrer once, after the first launch. */
public class InstallReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    public static void register() {
        Context context = SuperBoostApplication.getContext();
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_REFERRER);
        // From API 33, a receiver registered at runtime must declare whether it is exported. It is
        // exported here because the broadcast comes from another app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(new InstallReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new InstallReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsManager.getInstance().sendStatisticsWithParam("app_info", "app_install_referrer", intent.getStringExtra("referrer"), false);
        // Unregistering ends the one-shot report. A missing referrer extra is sent as null before
        // this happens.
        context.getApplicationContext().unregisterReceiver(this);
    }
}
