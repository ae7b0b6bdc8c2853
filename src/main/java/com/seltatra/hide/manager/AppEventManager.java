package com.seltatra.hide.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows apps being installed on or removed from the phone, which hides or unhides a guest's
 * copy there, and has the guests read again.
 */
public class AppEventManager {
    private static final AppEventManager INSTANCE = new AppEventManager();

    private boolean registered;

    public static AppEventManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GuestDataManager.getInstance().reload();
            }
        }, filter);
    }
}
