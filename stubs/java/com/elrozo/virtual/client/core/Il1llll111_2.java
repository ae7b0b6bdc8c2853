package com.elrozo.virtual.client.core;

/** Stand-in for the VirtualCore engine's crash callback (not part of this project). */
public interface Il1llll111_2 {
    /** A crash the engine caught. */
    void lIIIl11ll11(Throwable error);

    /** An uncaught crash on a thread. */
    void lIIIl11ll11(Thread thread, Throwable error);
}
