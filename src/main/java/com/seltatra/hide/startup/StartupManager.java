/*
 * Runs the app's start tasks once per process. The flag on the single instance makes every later
 * init call a no-op.
 */
package com.seltatra.hide.startup;

import android.app.Activity;

import com.seltatra.gaia.client.prefs.AppPrefs;
import com.seltatra.hide.util.AppSwitchHelper;

/**
 * The start tasks of the app, run once per process from the splash screen: the stored
 * hide-from-recents choice takes effect on the app's tasks.
 */
public class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();

    /**
     * Set before the work runs and never cleared, so a second splash screen in the same process
     * does nothing.
     */
    private boolean started;

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        // Only mode 1 hides the tasks; any other stored value shows them again.
        AppSwitchHelper.apply(activity, AppPrefs.getInstance().getHideRecentMode() == 1);
    }
}
