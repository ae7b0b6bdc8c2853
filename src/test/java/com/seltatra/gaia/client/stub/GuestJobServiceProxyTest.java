/*
 * Tests the proxy job service that sits between the host's job scheduler and a guest app's own
 * JobService. A job is scheduled for the guest, which yields a host job id. The proxy, started
 * with that id, binds the guest service and runs the job there under the guest's id. A fake host
 * callback records what the proxy reports back. The tests cover id mapping, a stop that arrives
 * before the guest connects, unknown ids, and the locking order between a session and the session
 * map.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.seltatra.gaia.server.job.GaiaJobSchedulerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GuestJobServiceProxyTest {
    /** The guest's own job service: it asks for work and keeps the job running. */
    public static class GuestSyncService extends JobService {
        /**
         * Static so the test can read it after the guest has run; only the last test reads it.
         */
        static int seenJobId;

        @Override
        public boolean onStartJob(JobParameters params) {
            seenJobId = params.getJobId();
            // Asks the host for work through the job's callback, which the test records as a
            // dequeueWork entry.
            params.dequeueWork();
            // True keeps the job running on the guest side.
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return false;
        }
    }

    /**
     * Each entry is a method name followed by a space and the job id.
     */
    private final List<String> hostCalls = new ArrayList<>();
    /** Held here: a job service's binder keeps only a weak reference to it. */
    private JobService guest;

    /** The scheduler's side of a job: records each callback with the job id it names. */
    private IBinder hostCallback() {
        Binder binder = new Binder();
        IJobCallback callback = (IJobCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (p, m, args) -> {
                    // asBinder must return this binder so the interface round trip stays
                    // consistent. Every other call records its first argument, which is the job id
                    // in the calls these tests expect.
                    if (m.getName().equals("asBinder")) {
                        return binder;
                    }
                    hostCalls.add(m.getName() + " " + args[0]);
                    // False answers the boolean callbacks; null answers the rest, so dequeueWork
                    // hands out no work item.
                    return m.getReturnType() == boolean.class ? false : null;
                });
        // Attaching the proxy lets the callback's asInterface return it locally, with no
        // parceling.
        binder.attachInterface(callback, IJobCallback.class.getName());
        return binder;
    }

    private static JobParameters params(IBinder callback, int jobId) {
        // Only the callback and the job id matter to the proxy; every other field is null, false
        // or zero.
        return new JobParameters(callback, null, jobId, null, null, null, 0, false, false, false, null, null, null);
    }

    /** Schedules a guest job and starts it on the proxy, which binds the guest service; returns its host id. */
    private int startJob(int guestJobId) {
        ComponentName guestService = new ComponentName("com.guest.app", "com.guest.app.SyncService");
        int hostId = GaiaJobSchedulerService.get().schedule("com.guest.app", 100005,
                new JobInfo.Builder(guestJobId, guestService).setOverrideDeadline(0).build());
        guest = Robolectric.buildService(GuestSyncService.class).create().get();
        // bindService for the guest component now connects to the guest's real binder. startJob
        // never idles the main looper, so that connection has not arrived when it returns.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(guestService, guest.onBind(new Intent()));
        // Creating the service sets the static jobServiceProxy that the tests call directly.
        Robolectric.buildService(GuestJobServiceProxy.class).create();
        assertTrue(GuestJobServiceProxy.jobServiceProxy.onStartJob(params(hostCallback(), hostId)));
        return hostId;
    }

    @Test
    public void aJobStoppedBeforeItsGuestServiceConnectsIsUnbound() {
        int hostId = startJob(8);
        // At this point the bind is still pending, so stopping must unbind it and drop the
        // session.
        GuestJobServiceProxy.jobServiceProxy.onStopJob(params(hostCallback(), hostId));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNull(GuestJobServiceProxy.sSessions.get(hostId));
    }

    @Test
    public void aStopWaitingForTheSessionLeavesTheSessionMapFree() throws Exception {
        int hostId = startJob(9);
        // Taken before the stop, as the lock that the simulated binder thread will hold.
        Object session = GuestJobServiceProxy.sSessions.get(hostId);
        JobParameters stop = params(hostCallback(), hostId);
        Thread main = Thread.currentThread();
        boolean[] mapFree = new boolean[1];  // read when the probe has had its time
        CountDownLatch held = new CountDownLatch(1);
        // a guest's death on a binder thread: cleanup holds the session, then takes the map
        Thread binder = new Thread(() -> {
            synchronized (session) {
                held.countDown();
                while (main.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
                Thread probe = new Thread(() -> {
                    // The probe can take the map lock only if the main thread is not holding it
                    // while it waits for the session.
                    synchronized (GuestJobServiceProxy.sSessions) {
                        GuestJobServiceProxy.sSessions.size();
                    }
                });
                probe.start();
                try {
                    // The 2 s limit turns a held map lock into a failed test instead of a hang.
                    probe.join(2000);
                } catch (InterruptedException ignored) {
                }
                mapFree[0] = !probe.isAlive();
            }
        });
        binder.start();
        held.await();
        GuestJobServiceProxy.jobServiceProxy.onStopJob(stop);
        // Joining releases the main thread's stop and makes the probe's result visible before it
        // is read.
        binder.join();
        assertTrue(mapFree[0]);
    }

    @Test
    public void knownJobRunsOnTheGuestServiceWithIdsMappedAndUnknownJobFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName guestService = new ComponentName("com.guest.app", "com.guest.app.SyncService");
        int hostId = GaiaJobSchedulerService.get().schedule("com.guest.app", 100005,
                new JobInfo.Builder(7, guestService).setOverrideDeadline(0).build());
        guest = Robolectric.buildService(GuestSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(guestService, guest.onBind(new Intent()));

        // Goes through the binder and IJobService, the path a scheduler uses, instead of calling
        // jobServiceProxy directly.
        IBinder proxy = Robolectric.buildService(GuestJobServiceProxy.class).create().get().onBind(new Intent());
        IJobService scheduler = IJobService.Stub.asInterface(proxy);
        scheduler.startJob(params(hostCallback(), hostId));
        // Idling delivers the guest connection and runs the job on the guest.
        shadowOf(Looper.getMainLooper()).idle();

        // The guest sees its own id, 7, not the host id.
        assertEquals(7, GuestSyncService.seenJobId);
        // The guest's dequeueWork is forwarded under the host id before the start is acknowledged.
        assertEquals(List.of("dequeueWork " + hostId, "acknowledgeStartMessage " + hostId), hostCalls);
        assertTrue(GuestJobServiceProxy.sSessions.get(hostId).startAcknowledged);

        hostCalls.clear();
        // No session exists for 999: the host gets only an acknowledgement, and the guest is never
        // asked.
        scheduler.startJob(params(hostCallback(), 999));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("acknowledgeStartMessage 999"), hostCalls);
    }
}
