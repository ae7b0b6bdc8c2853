/*
 * A task built on Ill111I1Ill_2 with the given executor. When lIIIl11ll11() runs, it calls
 * uploader.Ill111I1Ill(), then logs "Starting upload from DelayedRunnable", then calls
 * uploader.IlIl1I111IIII.lIlIlIIllI(), in that order.
 */
package com.google.android.gms.measurement.internal;

final class UploadDelayedRunnable extends Ill111I1Ill_2 {

    /**
     * A reference to the owner.
     */
    final Il1IIl1I11Il uploader;

    UploadDelayedRunnable(Il1IIl1I11Il uploader, ll11lIl1I1ll taskExecutor) {
        super(taskExecutor);
        this.uploader = uploader;
    }

    @Override
    public final void lIIIl11ll11() {
        uploader.Ill111I1Ill();
        uploader.lIIIl11ll11_4.Il1llll111().IIIl11I1IlI11().lIIIl11ll11("Starting upload from DelayedRunnable");
        uploader.IlIl1I111IIII.lIlIlIIllI();
    }
}
