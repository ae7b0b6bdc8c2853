/*
 * Every broadcast this receiver gets wakes the keep-alive service, tagged with the intent's action
 * or the string "null" when there is none. It then asks MainProcessPullAliveService to pull the
 * main process if its interval has passed.
 */
package com.zenberia.multispace.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenberia.multispace.service.SuperBoostService;
import com.zenberia.multispace.service.alive.MainProcessPullAliveService;

/**
 * Screen, unlock and power events wake the keep-alive service and pull the main process up (at
 * most once in 10 seconds).
 */
public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SuperBoostService.wake(context, String.valueOf(intent.getAction()));
        MainProcessPullAliveService.pullIfIntervalPassed(context);
    }
}
