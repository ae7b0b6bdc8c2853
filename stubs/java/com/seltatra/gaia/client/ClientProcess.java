/*
 * Stand-in for the gaia engine's per-process client (README, "Stand-ins"): it gives the engine's
 * callers this process's context and package manager. The engine itself is not in this build.
 */
package com.seltatra.gaia.client;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IInterface;

public class ClientProcess {
    private static final ClientProcess INSTANCE = new ClientProcess();

    public static ClientProcess getInstance() {
        return INSTANCE;
    }

    /**
     * The application of this process. No Application class starts the engine in this app, so
     * the process is asked for it.
     */
    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    public PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    /**
     * The host app's context. No guest code runs in this app, so it is the application of this
     * process too.
     */
    public Context getHostContext() {
        return getContext();
    }

    public PackageManager getHostPackageManager() {
        return getHostContext().getPackageManager();
    }

    public String getProcessName() {
        return ActivityThread.currentProcessName();
    }

    /**
     * The engine marks a guest process that it is ending; no engine ends this one.
     */
    public boolean isDying() {
        return false;
    }

    /**
     * This process's application thread, which the system talks to.
     */
    public IInterface getAppThread() {
        return ActivityThread.currentActivityThread().getApplicationThread();
    }
}
