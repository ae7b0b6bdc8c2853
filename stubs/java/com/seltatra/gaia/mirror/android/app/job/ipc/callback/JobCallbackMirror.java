/*
 * Stand-in for the gaia engine's mirror of the hidden IJobCallback (README, "Stand-ins"): the
 * calls a job service makes back to the scheduler. A failed binder call is thrown unchecked.
 */
package com.seltatra.gaia.mirror.android.app.job.ipc.callback;

import android.app.job.IJobCallback;
import android.app.job.JobWorkItem;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public final class JobCallbackMirror {
    private JobCallbackMirror() {
    }

    public static IInterface asInterface(IBinder binder) {
        return IJobCallback.Stub.asInterface(binder);
    }

    public static void acknowledgeStartMessage(IInterface callback, int jobId, boolean ongoing) {
        try {
            ((IJobCallback) callback).acknowledgeStartMessage(jobId, ongoing);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public static void acknowledgeStopMessage(IInterface callback, int jobId, boolean reschedule) {
        try {
            ((IJobCallback) callback).acknowledgeStopMessage(jobId, reschedule);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public static void jobFinished(IInterface callback, int jobId, boolean reschedule) {
        try {
            ((IJobCallback) callback).jobFinished(jobId, reschedule);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public static JobWorkItem dequeueWork(IInterface callback, int jobId) {
        try {
            return ((IJobCallback) callback).dequeueWork(jobId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean completeWork(IInterface callback, int jobId, int workId) {
        try {
            return ((IJobCallback) callback).completeWork(jobId, workId);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
