/*
 * Stand-in for the gaia engine's mirror of the hidden IJobCallback (README, "Stand-ins"): the
 * calls a job service makes back to the scheduler. A failed binder call throws RemoteException.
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

    public static void acknowledgeStartMessage(IInterface callback, int jobId, boolean ongoing) throws RemoteException {
        ((IJobCallback) callback).acknowledgeStartMessage(jobId, ongoing);
    }

    public static void acknowledgeStopMessage(IInterface callback, int jobId, boolean reschedule) throws RemoteException {
        ((IJobCallback) callback).acknowledgeStopMessage(jobId, reschedule);
    }

    public static void jobFinished(IInterface callback, int jobId, boolean reschedule) throws RemoteException {
        ((IJobCallback) callback).jobFinished(jobId, reschedule);
    }

    public static JobWorkItem dequeueWork(IInterface callback, int jobId) throws RemoteException {
        return ((IJobCallback) callback).dequeueWork(jobId);
    }

    public static boolean completeWork(IInterface callback, int jobId, int workId) throws RemoteException {
        return ((IJobCallback) callback).completeWork(jobId, workId);
    }
}
