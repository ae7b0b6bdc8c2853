package com.seltatra.hide;

import android.app.Activity;

import shared.base.lock.app.AppLifecycleAds;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows the app's screens from attach (onCreate) to detach (onDestroy), and which one is in
 * front between onResumed and onPaused.
 */
public class LifecycleTracker {
    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    private final Set<Activity> attached = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Activity front;

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        attached.add(activity);
    }

    /**
     * True when an attached screen comes to the front with this call while an app-open ad has
     * loaded (AppLifecycleAds), which the next bind of a screen shows.
     */
    public boolean onResumed(Activity activity) {
        if (!attached.contains(activity) || front == activity) {
            return false;
        }
        front = activity;
        return AppLifecycleAds.getInstance().getController().isLoaded();
    }

    public void onPaused(Activity activity) {
        if (front == activity) {
            front = null;
        }
    }

    public void detach(Activity activity) {
        onPaused(activity);
        attached.remove(activity);
    }
}
