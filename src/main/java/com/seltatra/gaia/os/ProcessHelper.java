/*
 * Holds the step that ends the current process on demand, deferred through the main thread's
 * queue.
 */
package com.seltatra.gaia.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public final class ProcessHelper {
    private ProcessHelper() {
    }

    /**
     * Ends this process once the main thread has handled what is queued, so a screen that asks
     * for it first finishes and hands on its result. Android starts the process again for the
     * next component it needs, and that process runs with the permissions granted since.
     */
    public static void restartProcess() {
        // Posting rather than killing at once lets messages already queued on the main thread run
        // first. When called from the main thread, it also returns to the caller before the kill.
        new Handler(Looper.getMainLooper()).post(() -> Process.killProcess(Process.myPid()));
    }
}
