/*
 * Walks this app's own tasks and finishes and removes those whose root activity is
 * VappLoadingActivity, leaving every other task alone.
 */
package com.zenberia.multispace.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.va.VappLoadingActivity;

/** Each clone launch leaves a loading task in the recent screens; the home screen clears them. */
public class RecentStateManager {

    private static final RecentStateManager instance = new RecentStateManager();

    public static RecentStateManager getInstance() {
        return instance;
    }

    public void clear() {
        ActivityManager am = (ActivityManager) SuperBoostApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only the tasks that belong to this app.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            // A base intent without an explicit component is kept.
            if (info.baseIntent.getComponent() != null
                    && VappLoadingActivity.class.getName().equals(info.baseIntent.getComponent().getClassName())) {
                task.finishAndRemoveTask();
            }
        }
    }
}
