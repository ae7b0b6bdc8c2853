/*
 * Registers, once per application, a receiver for package install and removal broadcasts. Every
 * such event, for any package, makes GuestDataManager read the guests again, since that changes
 * whether a guest's copy exists on the phone.
 */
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

    private Context registeredWith;

    public static AppEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Listens once per application.
     */
    public void register(Activity activity) {
        // The application context is compared, so later activities of the same application skip
        // registering again.
        Context application = activity.getApplicationContext();
        if (application == registeredWith) {
            return;
        }
        registeredWith = application;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package broadcasts carry a package: data URI, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GuestDataManager.getInstance().reload();
            }
        }, filter);
    }
}
