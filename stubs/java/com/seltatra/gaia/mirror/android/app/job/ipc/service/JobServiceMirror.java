/*
 * Stand-in for the gaia engine's mirror of the hidden IJobService (README, "Stand-ins"): the
 * calls the scheduler makes to a job service. A failed binder call is thrown unchecked.
 */
package com.seltatra.gaia.mirror.android.app.job.ipc.service;

import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public final class JobServiceMirror {
    private JobServiceMirror() {
    }

    public static IInterface asInterface(IBinder binder) {
        return IJobService.Stub.asInterface(binder);
    }

    public static void startJob(IInterface service, JobParameters params) {
        try {
            ((IJobService) service).startJob(params);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public static void stopJob(IInterface service, JobParameters params) {
        try {
            ((IJobService) service).stopJob(params);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
