/*
 * Sends Runnables either to one shared cached thread pool or to one Handler on the main looper.
 * runOnUiThread, postDelayed and cancel all use that same Handler.
 */
package com.zenberia.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on a shared background pool or on the main thread. */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * In a cached pool, idle threads are reused and new ones are created without a limit, so long
     * tasks do not hold up later ones.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable task) {
        pool.execute(task);
    }

    /** Runs at once when called on the main thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }

    /** Drops a task posted with postDelayed that has not run yet. */
    public static void cancel(Runnable task) {
        // Matches by Runnable identity and drops every pending post of that object on this
        // Handler, including posts from runOnUiThread. A new lambda instance never matches an
        // earlier one.
        mainHandler.removeCallbacks(task);
    }
}
