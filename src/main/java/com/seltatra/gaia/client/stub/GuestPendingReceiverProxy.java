/*
 * Receives broadcasts fired by pending intents created on behalf of guests, unwraps the guest's
 * intent and virtual user id, and resends it through GaiaActivityManagerService for that user.
 */
package com.seltatra.gaia.client.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.report.CrashReporter;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.remote.PendingIntentData;
import com.seltatra.gaia.server.am.GaiaActivityManagerService;

public class GuestPendingReceiverProxy extends BroadcastReceiver {
    public static final String TAG = GaiaConstants.tagOf(GuestPendingReceiverProxy.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Logger.debug(TAG, "onReceive() with intent: %s", intent);

            PendingIntentData pendingIntentWrapper = new PendingIntentData(intent);
            Intent realIntent = pendingIntentWrapper.intent;
            if (realIntent != null) {
                // Alarm deliveries put the count on the outer intent, so it is copied onto the
                // guest intent; -1 marks an absent count, which is not copied.
                int currAlarmCount = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, -1);
                if (currAlarmCount != -1)
                    realIntent.putExtra(Intent.EXTRA_ALARM_COUNT, currAlarmCount);

                GaiaActivityManagerService.get().sendBroadcast(realIntent, pendingIntentWrapper.userId);
            }

        } catch (Throwable e) {
            // Failures are logged and reported instead of rethrown, so the receiver never crashes
            // the host process.
            Logger.error(TAG, "send broadcast exception: ", e);
            CrashReporter.get().reportPackage(e, "", "", "PendingReceiver", null);
        }
    }
}
