/*
 * Runs guest apps' scheduled jobs through a host-side job service. The system binds
 * GuestJobServiceProxy, which hands out the binder of one ProxyJobService shared by the process.
 * For each job the system starts, ProxyJobService looks up the owning guest in
 * GaiaJobSchedulerService, binds the guest's own job service and keeps a JobSession in sSessions
 * under the host job id. The guest gets cloned parameters that carry its own job id and a
 * JobCallbackBinder in place of the system callback, and JobCallbackHook rewrites the ids in the
 * calls the guest sends back before they reach the system. Locks are always taken session first,
 * then sSessions.
 */
package com.seltatra.gaia.client.stub;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.binder.StubBinder;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.client.core.HookInstaller;
import com.seltatra.gaia.client.hook.base.InterfaceHook;
import com.seltatra.gaia.client.hook.base.InterfaceProxy;
import com.seltatra.gaia.client.hook.base.MethodHook;
import com.seltatra.gaia.client.hook.patch.job.JobPatch;
import com.seltatra.gaia.helper.collection.IntKeyMap;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.mirror.android.app.job.ipc.callback.JobCallbackMirror;
import com.seltatra.gaia.mirror.android.app.job.ipc.service.JobServiceMirror;
import com.seltatra.gaia.mirror.framework.android.app.job.JobParametersMirror;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.server.job.GaiaJobSchedulerService;
import com.seltatra.gaia.server.pm.ParcelUtils;

import common.lib.base.util.ArrayHelper;
import common.lib.base.util.VersionUtils;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A plain Service whose only job is to expose ProxyJobService; onCreate must run before onBind,
 * because onBind dereferences the static proxy.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GuestJobServiceProxy extends Service {
    public static final String TAG = GaiaConstants.tagOf(GuestJobServiceProxy.class);
    /**
     * Static, so it outlives each service instance: it is built by the first onCreate and reused
     * by every later instance in the process.
     */
    public static ProxyJobService jobServiceProxy;

    /**
     * Keyed by host job id and guarded by its own monitor; onStartJob refuses a second session for
     * an id that is already present.
     */
    public static final IntKeyMap<JobSession> sSessions = new IntKeyMap<>();

    /**
     * Guest ids arrive on callbacks and host ids key sSessions, so every lookup from the guest
     * side goes through this mapping first.
     */
    public static int toHostJobId(int id) {
        return GaiaJobSchedulerService.get().toHostJobId(id);
    }

    /**
     * Takes the id as the guest sent it; if no session matches the mapped id, the acknowledgement
     * is dropped without error.
     */
    public static void markStartAcknowledged(int id) {
        int hostId = toHostJobId(id);
        JobSession session;
        synchronized (sSessions) {
            session = sSessions.get(hostId);
        }
        // Marked outside the map's lock: cleanup takes the session's lock and then the map's.
        if (session != null) {
            session.setStartAcknowledged();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The returned binder is the job service binder of ProxyJobService, so start and stop
        // requests from the system land in its onStartJob and onStopJob.
        return jobServiceProxy.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()");
        // Installed on every create, not only the first, before the proxy that depends on the
        // patched job classes is built.
        HookInstaller.get().install(JobPatch.class);
        if (jobServiceProxy == null) {
            jobServiceProxy = new ProxyJobService();
            // ProxyJobService is not created by the framework, so it is given a base context by
            // hand; the context must be attached before superCreate runs JobService.onCreate.
            jobServiceProxy.attachBase(ClientProcess.getInstance().getContext());
            jobServiceProxy.superCreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "GuestJobServiceProxy onStartCommand: startId=%s, flags=%s, intent=%s", startId, flags, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Host-side JobService that starts a JobSession bound to the guest's job service for each job.
     */
    public final class ProxyJobService extends JobService {

        /**
         * Exposes the protected attachBaseContext so the enclosing service can wire up this
         * hand-made instance.
         */
        private void attachBase(Context newBase) {
            super.attachBaseContext(newBase);
        }

        private void superCreate() {
            super.onCreate();
        }

        @Override
        public boolean onStartJob(JobParameters params) {
            // The id the system uses is the host-side id; the guest's own id is looked up from the
            // scheduler entry below.
            int gassistId = params.getJobId();
            // The system's callback binder sits in a hidden field of JobParameters and is read by
            // reflection.
            IBinder callbackBinder = (IBinder) JobParametersMirror.Fields.binder().get(params);
            Map.Entry<GaiaJobSchedulerService.JobId, GaiaJobSchedulerService.JobConfig> jobEntry =
                    GaiaJobSchedulerService.get().getJobEntry(gassistId);
            if (jobEntry == null) {
                Logger.warn(TAG, "job(id=%d) not found", gassistId);
                // Returning false tells the system no work is running for this job.
                return false;
            }
            GaiaJobSchedulerService.JobId jobId = jobEntry.getKey();
            GaiaJobSchedulerService.JobConfig config = jobEntry.getValue();
            // The check and the later put share one lock, so two concurrent starts for one id
            // cannot both create a session.
            synchronized (sSessions) {
                JobSession session = sSessions.get(gassistId);
                if (session != null) {
                    Logger.warn(TAG, "job(id=%d) session already exists", gassistId);
                    return false;
                } else {
                    Logger.info(TAG, "job(id=%d) create session", gassistId);
                }
                JobCallbackBinder callback = JobCallbackHook.asInterface(callbackBinder);
                // The guest receives a copy, and the system's callback binder is cleared from the
                // host params. The copy points to the stub binder and carries jobIdGuest, so the
                // guest only ever sees its own id, and the ids it reports back are mapped to the
                // host id by the callback hooks.
                JobParameters guestParams = ParcelUtils.cloneJobParameters(params);
                JobParametersMirror.Fields.binder().set(params, null);
                JobParametersMirror.Fields.binder().set(guestParams, callback.getBinder());
                JobParametersMirror.Fields.jobId().set(guestParams, jobId.jobIdGuest);
                session = new JobSession(gassistId, guestParams, callback);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(jobId.packageName, config.serviceName));
                // Passes the guest's virtual user id to the bound service side in an extra.
                intent.putExtra("GaiaKey@_vuser_id_", GaiaUserHandle.getVuserId(jobId.vuid));

                boolean success;
                try {
                    Logger.debug(TAG, "job session bindService with intent: %s", intent);
                    // The session itself is the ServiceConnection; BIND_AUTO_CREATE starts the
                    // guest's service if it is not running.
                    success = ClientProcess.getInstance().getContext().bindService(intent, session, BIND_AUTO_CREATE);
                } catch (Throwable e) {
                    Logger.exception(TAG, e);
                    success = false;
                }
                if (success) {
                    Logger.info(TAG, "job session bindService success for job(%d)", gassistId);
                    sSessions.put(gassistId, session);
                    // Bound from here on, so a stop before the guest service connects unbinds.
                    session.bound = true;
                    // True tells the system the job keeps running until jobFinished is reported
                    // through the callback.
                    return true;
                } else {
                    Logger.warn(TAG, "job session bindService failure, cancel job(%d)", gassistId);
                    // Nothing is bound yet and startAcknowledged is false, so this only drops the
                    // map entry.
                    session.cleanup();
                    return false;
                }
            }
        }

        @Override
        public boolean onStopJob(JobParameters params) {

            // Stops are keyed by host id, the same key onStartJob stored under.
            int gassistId = params.getJobId();
            JobSession session;
            synchronized (sSessions) {
                session = sSessions.get(gassistId);
            }
            // Cleaned up outside the map's lock: cleanup takes the session's lock and then the
            // map's, as a guest's death does on a binder thread.
            if (session != null) {
                Logger.info(TAG, "job session real stop job(%d)", gassistId);
                session.cleanup();
            }
            // False asks the system not to reschedule the stopped job.
            return false;
        }


    }

    /**
     * Connection and state for one running job. Its flags are read and written under the session's
     * own monitor, and it removes itself from sSessions on cleanup.
     */
    public final class JobSession implements ServiceConnection {
        /**
         * Host job id, which is both the sSessions key and the id used on the system callback.
         */
        public int jobId;
        /**
         * The guest-facing copy of the parameters, carrying the guest id and the stub callback
         * binder.
         */
        public JobParameters params;
        /**
         * The guest's job service interface; null until connected, and cleared again if the guest
         * process dies.
         */
        public IInterface service;
        public JobCallbackBinder callback;
        public boolean bound;
        public boolean startAcknowledged;
        public boolean stopSent;

        public JobSession(int jobId, JobParameters params, JobCallbackBinder binder) {
            this.jobId = jobId;
            this.params = params;
            this.callback = binder;
            bound = false;
            startAcknowledged = false;
            stopSent = false;
        }

        private synchronized void setStartAcknowledged() {
            startAcknowledged = true;
        }

        /**
         * Used when startJob could not be delivered to the guest. It reports to the system
         * directly through the unhooked base interface with the host id, so no mapping applies,
         * and it acknowledges the start first if the guest never did. The finally block ends the
         * session even if the callback throws.
         */
        private synchronized void forceFinishJob() {
            try {
                if (!startAcknowledged) {

                    JobCallbackMirror.acknowledgeStartMessage(callback.getBaseInterface(), jobId, false);
                }
                JobCallbackMirror.jobFinished(callback.getBaseInterface(), jobId, false);
            } catch (RemoteException e) {
                Logger.error(TAG, "forceFinishJob", e);
            } finally {
                cleanup();
            }
        }

        /**
         * Safe to call repeatedly: bound is cleared before unbinding, stopSent gates stopJob, and
         * removing an absent key changes nothing.
         */
        private synchronized void cleanup() {
            if (bound) {
                bound = false;
                ClientProcess.getInstance().getContext().unbindService(this);
            }
            try {
                // stopJob reaches the guest at most once, and only after it acknowledged the
                // start. Without the stopSent flag, repeated cleanup calls would stop the job
                // again.
                if (startAcknowledged && !stopSent) {
                    stopSent = true;
                    if (service != null)
                        JobServiceMirror.stopJob(service, params);
                }

                // Nested inside the session monitor; every other path takes sSessions alone or in
                // this same order, which keeps the two locks from deadlocking.
                synchronized (sSessions) {
                    sSessions.remove(jobId);
                }
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder clientJobServiceBinder) {
            synchronized (this) {
                // Also set here, so a connection that arrives through any path is unbound by
                // cleanup.
                bound = true;
            }

            Logger.debug(TAG, "job(%s) onServiceConnected: name=%s, service=%s", jobId, className, clientJobServiceBinder);
            try {
                service = JobServiceMirror.asInterface(clientJobServiceBinder);
                if (service == null) {
                    Logger.warn(TAG, "job(%d) session connected failed", jobId);
                    // A binder that does not yield the job service interface ends the session
                    // without sending startJob.
                    cleanup();
                    return;
                }
                // link the death of the serviceBinder
                clientJobServiceBinder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        clientJobServiceBinder.unlinkToDeath(this, 0);
                        // Clearing service first means cleanup sends no stopJob to the dead
                        // process, even if the start was acknowledged.
                        service = null;
                        cleanup();
                    }
                }, 0);
            } catch (Exception e) {
                Logger.error(TAG, "job(" + jobId + ") IJobService.Stub.asInterface:" + e.getMessage(), e);
                cleanup();
                return;
            }

            try {
                Logger.verbose(TAG, "to call clientJobService.startJob");
                // Sends the guest-facing params; the guest then answers through the stub binder,
                // whose acknowledgeStartMessage sets startAcknowledged.
                JobServiceMirror.startJob(service, params);
            } catch (Exception e) {
                Logger.error(TAG, "job(" + jobId + ") session onServiceConnected startJob failed:" + e.getMessage(), e);
                // The system is still waiting on this job, so it is told the job finished instead
                // of being left to time out.
                forceFinishJob();

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "job(%s) onServiceDisconnected: name=%s", jobId, className);
            // Ends the session when the guest's service goes away without its binder dying first.
            cleanup();
        }
    }

    /**
     * Intercepts calls on the system's job callback interface so that guest job ids are turned
     * into host ids before forwarding.
     */
    public static class JobCallbackHook extends InterfaceHook<IInterface> {
        public static JobCallbackHook instance = null;

        public JobCallbackHook(IInterface base) {
            super(base);
        }

        public static JobCallbackBinder asInterface(IBinder service) {
            return wrapBinder(service);
        }

        /**
         * Each call wraps a new system callback binder, but the hook is created once, from the
         * first base interface.
         */
        public static JobCallbackBinder wrapBinder(IBinder binder) {
            IInterface base = JobCallbackMirror.asInterface(binder);
            // One hook instance is built from the first base interface and shared by every later
            // JobCallbackBinder.
            if (instance == null) {
                instance = new JobCallbackHook(base);
            }

            JobCallbackBinder callback = new JobCallbackBinder(binder, base);
            callback.setHook(instance);
            return callback;
        }

        @Override
        public void onBindHooks() {
            addHook(new AckStartMessageHook());
            addHook(new AckStopMessageHook());
            addHook(new DequeueWorkHook());
            addHook(new CompleteWorkHook());
            addHook(new JobFinishedHook());
        }

        // Maps the first int argument (the job id) before forwarding the call.
        public static abstract class BinderMethodHook extends MethodHook {

            @Override
            public Object call(Object who, Method method, Object... args) throws Throwable {
                // If no int argument is found, the call is forwarded unchanged. For
                // completeWork(id, workId), only id is mapped and workId passes through as given.
                int idx = ArrayHelper.indexOfFirst(args, int.class);
                if (idx >= 0) {
                    int guestId = (Integer) args[idx];
                    args[idx] = toHostJobId(guestId);
                }
                // Invokes the real method on the target object with the rewritten arguments and
                // returns its result as is.
                return method.invoke(who, args);
            }

        }

        public static class AckStartMessageHook extends BinderMethodHook {

            @Override
            public String getMethodName() {
                return "acknowledgeStartMessage";
            }

            @Override
            public Object call(Object who, Method method, Object... args) throws Throwable {
                // Reads args[0] before super.call rewrites it in place, so markStartAcknowledged
                // gets the id as the guest sent it and maps it itself; swapping these two lines would
                // map the id twice.
                markStartAcknowledged((Integer) args[0]);
                return super.call(who, method, args);
            }

        }

        public static class AckStopMessageHook extends BinderMethodHook {
            @Override
            public String getMethodName() {
                return "acknowledgeStopMessage";
            }
        }

        public static class DequeueWorkHook extends BinderMethodHook {
            @Override
            public String getMethodName() {
                return "dequeueWork";
            }
        }

        public static class CompleteWorkHook extends BinderMethodHook {
            @Override
            public String getMethodName() {
                return "completeWork";
            }
        }

        public static class JobFinishedHook extends BinderMethodHook {
            @Override
            public String getMethodName() {
                return "jobFinished";
            }
        }
    }

    /**
     * Stands between the guest and the system callback. binderStub is the binder handed to the
     * guest, and it decodes each incoming transaction into a call on the hooked proxy interface,
     * which then reaches the system object.
     */
    public static class JobCallbackBinder extends InterfaceProxy<IInterface> {
        public StubBinder binderStub;
        public JobCallbackBinder(IBinder binder, IInterface base) {
            super(base);

            // Built over the original system binder and the hooked proxy interface, so
            // transactions it handles flow through the hooks.
            binderStub = new StubBinder(binder, getProxyInterface()) {
                @Override
                public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    // From O on, the callback has five transaction codes; before O it has three.
                    // For example, code 3 reaches handleDequeueWork on O and later but
                    // handleJobFinished on earlier releases. An unknown code returns false.
                    if (VersionUtils.isAtLeastO()) {
                        return dispatchAllCodes(code, data, reply, flags);
                    } else {
                        return dispatchBasicCodes(code, data, reply, flags);
                    }
                }
            };
        }

        /**
         * Codes one to five in order: acknowledge start, acknowledge stop, dequeue work, complete
         * work, job finished.
         */
        private boolean dispatchAllCodes(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    handleAckStart(data, reply);
                    break;
                }
                case 2: {
                    handleAckStop(data, reply);
                    break;
                }
                case 3: {
                    handleDequeueWork(data, reply);
                    break;
                }
                case 4: {
                    handleCompleteWork(data, reply);
                    break;
                }
                case 5: {
                    handleJobFinished(data, reply);
                    break;
                }
                default:
                    return false;
            }

            return true;
        }

        /**
         * The three codes that exist before O: acknowledge start, acknowledge stop, job finished.
         */
        private boolean dispatchBasicCodes(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    handleAckStart(data, reply);
                    break;
                }
                case 2: {
                    handleAckStop(data, reply);
                    break;
                }
                case 3: {
                    handleJobFinished(data, reply);
                    break;
                }
                default:
                    return false;
            }

            return true;
        }

        private Binder getBinder() {
            return binderStub;
        }

        /**
         * Each handler reads the request header and then the arguments in the order the callback
         * interface writes them; reading out of order would misparse the parcel.
         */
        private void handleAckStart(Parcel data, Parcel reply) throws RemoteException {
            binderStub.readRequestHeader(data);

            int id = ParcelUtils.readInt(data);
            boolean needsReschedule = ParcelUtils.readBoolean(data);
            // Called on the proxy interface, so the hook maps the guest id and marks the session
            // acknowledged.
            JobCallbackMirror.acknowledgeStartMessage(getProxyInterface(), id, needsReschedule);

            binderStub.writeReplyHeader(reply);
        }

        private void handleAckStop(Parcel data, Parcel reply) throws RemoteException {
            binderStub.readRequestHeader(data);

            int id = ParcelUtils.readInt(data);
            boolean needsReschedule = ParcelUtils.readBoolean(data);
            JobCallbackMirror.acknowledgeStopMessage(getProxyInterface(), id, needsReschedule);

            binderStub.writeReplyHeader(reply);
        }

        @TargetApi(Build.VERSION_CODES.O)
        private void handleDequeueWork(Parcel data, Parcel reply) throws RemoteException {
            binderStub.readRequestHeader(data);

            int id = ParcelUtils.readInt(data);
            JobWorkItem item = JobCallbackMirror.dequeueWork(getProxyInterface(), id);

            // The reply header is written before the payload, so the item follows it in the reply.
            binderStub.writeReplyHeader(reply);

            ParcelUtils.writeJobWorkItem(reply, item);
        }

        private void handleCompleteWork(Parcel data, Parcel reply) throws RemoteException {
            binderStub.readRequestHeader(data);

            int id = ParcelUtils.readInt(data);
            int workId = ParcelUtils.readInt(data);
            boolean result = JobCallbackMirror.completeWork(getProxyInterface(), id, workId);

            binderStub.writeReplyHeader(reply);

            // The completeWork result from the system is returned to the guest after the reply
            // header.
            ParcelUtils.writeBoolean(reply, result);
        }

        private void handleJobFinished(Parcel data, Parcel reply) throws RemoteException {
            binderStub.readRequestHeader(data);

            int id = ParcelUtils.readInt(data);
            boolean needsReschedule = ParcelUtils.readBoolean(data);
            JobCallbackMirror.jobFinished(getProxyInterface(), id, needsReschedule);

            binderStub.writeReplyHeader(reply);
        }


    }
}
