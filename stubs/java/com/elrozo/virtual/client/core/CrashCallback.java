package com.elrozo.virtual.client.core;

/** Stand-in for the VirtualCore engine's crash callback (not part of this project). */
public interface CrashCallback {
    /** A crash the engine caught. */
    void handleException(Throwable error);

    /** An uncaught crash on a thread. */
    void handleUncaughtException(Thread thread, Throwable error);
}
