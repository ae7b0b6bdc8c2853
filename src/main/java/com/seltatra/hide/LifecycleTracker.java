/*
 * Tracks the app's screens and guards them with the PIN lock. Screens call attach and detach and
 * report onResumed and onPaused themselves, and the first attach registers this singleton for the
 * application's callbacks, which count the started screens. The locked flag joins the two paths:
 * it is set on the first attach and whenever the count falls to zero, and the next onResumed
 * either asks for the PIN or, with protection off, clears it. Jobs from runWhenOpen wait until the
 * screen resumes unlocked or the PIN is accepted.
 */
package com.seltatra.hide;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.seltatra.hide.util.PositionStore;

import lib.core.app.manager.ProtectionManager;

import shared.base.lock.app.AppLifecycleAds;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Follows the app's screens from attach (onCreate) to detach (onDestroy), and which one is in
 * front between onResumed and onPaused. It also keeps the PIN protection: while protection is on,
 * a screen that comes to the front after the app was opened or left hides its content and asks
 * for the PIN; the right PIN shows it, and the app stays open until none of its screens is started.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    /**
     * Screens between attach and detach. Weak keys let a screen that is never detached be
     * collected.
     */
    private final Set<Activity> attached = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Screens whose PIN question is queued or showing, so a repeated resume doesn't ask twice.
     */
    private final Set<Activity> asking = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * Holds at most one pending job per screen; a later runWhenOpen replaces the earlier one.
     */
    private final Map<Activity, Runnable> whenOpen = new WeakHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity front;
    private Application app;
    private int started;
    private boolean locked;

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The first screen of the app opens it, locked: the app's screens are counted from then on.
     */
    public void attach(Activity activity) {
        // Only a new application registers the callbacks, so they are added once per application.
        // Since attach runs from onCreate, before onStart, this screen's own start is still
        // counted.
        if (app != activity.getApplication()) {
            app = activity.getApplication();
            app.registerActivityLifecycleCallbacks(this);
            started = 0;
            locked = true;
        }
        attached.add(activity);
    }

    /**
     * Runs the job once the screen is in front with the app open: after its next onResumed, or,
     * while the PIN is asked there, once the right PIN is given.
     */
    public void runWhenOpen(Activity activity, Runnable job) {
        whenOpen.put(activity, job);
    }

    private void opened(Activity activity) {
        // Removing the job makes it run at most once. Posting it makes it run after the current
        // callback returns.
        Runnable job = whenOpen.remove(activity);
        if (job != null) {
            main.post(job);
        }
    }

    /**
     * True when an attached screen comes to the front with this call while an app-open ad has
     * loaded (AppLifecycleAds), which the next bind of a screen shows.
     */
    public boolean onResumed(Activity activity) {
        if (locked) {
            if (PositionStore.isProtectOn()) {
                // Locked stays true here, so the job does not run below; it waits for the PIN.
                askPin(activity);
            } else {
                locked = false;
            }
        }
        if (!locked) {
            opened(activity);
        }
        // A screen that isn't attached, or is already in front, returns false, so only a change of
        // front screen can report a loaded ad.
        if (!attached.contains(activity) || front == activity) {
            return false;
        }
        front = activity;
        return AppLifecycleAds.getInstance().getController().isLoaded();
    }

    /**
     * The content stays hidden until the PIN is given. The question waits for this call to end,
     * so a screen that finishes as it resumes (the splash screen) asks nothing.
     */
    private void askPin(final Activity activity) {
        final View content = activity.findViewById(android.R.id.content);
        // The content is hidden on every locked resume, before the duplicate check, so a screen
        // that resumes again while its question is pending stays covered.
        content.setVisibility(View.INVISIBLE);
        if (!asking.add(activity)) {
            return;
        }
        // Posting asks the question after this resume returns. By then a screen that finished as
        // it resumed reports isFinishing and is only dropped from asking.
        main.post(() -> {
            if (activity.isFinishing()) {
                asking.remove(activity);
                return;
            }
            ProtectionManager.getInstance().showPinCheck(activity, () -> {
                // Runs once the PIN is accepted: the whole app unlocks, this screen shows its
                // content again, and its waiting job runs.
                locked = false;
                asking.remove(activity);
                content.setVisibility(View.VISIBLE);
                opened(activity);
            });
        });
    }

    public void onPaused(Activity activity) {
        if (front == activity) {
            front = null;
        }
    }

    public void detach(Activity activity) {
        // Clears front first, so a detached screen is never left as front.
        onPaused(activity);
        attached.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    /**
     * The app is left when its last started screen stops, other than to be made again (rotation).
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // The count is clamped at zero, because screens started before registration can still
        // report a stop. Example: with one screen, pressing Home takes the count from 1 to 0 and
        // sets locked, so the next onResumed asks for the PIN. A rotation takes the count to 0 as
        // well but keeps the app unlocked.
        started = Math.max(0, started - 1);
        if (started == 0 && !activity.isChangingConfigurations()) {
            locked = true;
        }
    }

    /**
     * The remaining callbacks are required by the interface. Resume and pause arrive through
     * onResumed and onPaused instead.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
