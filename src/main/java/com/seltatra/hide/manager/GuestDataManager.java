/*
 * Sits between the gaia engine and the one screen that shows the guests. register subscribes this
 * singleton to the engine, and each engine event is forwarded at once to the current callback.
 * reload instead posts a full read to the main thread and reports either the list or the failure.
 * setCallback replaces the earlier receiver, and a null callback drops everything.
 */
package com.seltatra.hide.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.server.observer.Observer;

import java.util.List;

/**
 * Bridges the gaia engine to whoever shows the guests: it listens to the engine once per process
 * and hands loads and changes to the one callback set now. With no callback, they are dropped.
 */
public class GuestDataManager implements Observer {
    /**
     * Extends Observer, so the receiver gets the same engine events as this manager, plus the
     * results of reload.
     */
    public interface Callback extends Observer {
        void onGuestsLoaded(List<GuestAppInfo> guests);

        void onLoadError(Throwable e);
    }

    private static final GuestDataManager INSTANCE = new GuestDataManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Callback callback;

    public static GuestDataManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        // Each call registers with the engine again.
        GaiaEngine.getInstance().registerObserver(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reads the guests from the engine once the events queued now are delivered.
     */
    public void reload() {
        // Posted to the main looper. The callback is read when the task runs, so one set after
        // reload was called still gets the result.
        main.post(() -> {
            // A local copy keeps one receiver for the whole task, even if setCallback runs
            // meanwhile.
            Callback target = callback;
            if (target == null) {
                return;
            }
            List<GuestAppInfo> guests;
            try {
                guests = GaiaEngine.getInstance().getAppInfos();
            } catch (Exception e) {
                target.onLoadError(e);
                return;
            }
            target.onGuestsLoaded(guests);
        });
    }

    @Override
    public void onAppAdded(GuestAppInfo info) {
        // Engine events are forwarded on the thread that delivers them, not posted to the main
        // thread as reload is.
        if (callback != null) {
            callback.onAppAdded(info);
        }
    }

    @Override
    public void onAppReplaced(GuestAppInfo info) {
        if (callback != null) {
            callback.onAppReplaced(info);
        }
    }

    @Override
    public void onAppRemoved(String pkgName) {
        if (callback != null) {
            callback.onAppRemoved(pkgName);
        }
    }

    @Override
    public void onAppStartProceed(AppProceedInfo info) {
        if (callback != null) {
            callback.onAppStartProceed(info);
        }
    }

    @Override
    public void onAppFinishProceed(AppProceedInfo info) {
        if (callback != null) {
            callback.onAppFinishProceed(info);
        }
    }
}
