/*
 * Keeps the bookkeeping of guest processes, activities with their tasks, and services with their
 * connections, and assigns and persists virtual pids (vpids) per user and process name. Three
 * ReentrantReadWriteLocks split the state: processLock covers the process indexes and slot
 * counters, activityLock covers the activity and task maps, and serviceLock covers service records
 * and connections. Public methods take the lock they need, while the ...Locked variants expect the
 * caller to hold it. Vpids come from two VpidPool instances that init builds from PidDist records
 * read from the pid-dist directory: normal 0..63 and mirror 200..250. queryGuestProcessVpid2
 * allocates from a pool and checks for clashes with registered processes, and getAvailableSlots
 * reports remaining capacity from counters kept by addProcess and removeProcess; the pool fields
 * stay null until init runs.
 */
package com.seltatra.gaia.server.am;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.g0;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.ToStringHelper;
import com.seltatra.gaia.client.stub.ServiceConnectionStub;
import com.seltatra.gaia.helper.ParcelFileStore;
import com.seltatra.gaia.helper.collection.ArrayMapG;
import com.seltatra.gaia.helper.collection.SparseArrayG;
import com.seltatra.gaia.helper.interfaces.ParcelableG;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ParceledListSliceG;
import com.seltatra.gaia.os.ProcessHelper;
import com.seltatra.gaia.remote.GaiaTaskInfo;
import com.seltatra.gaia.remote.GuestProcessInfo;

import d.b.d.n.j0;
import d.b.d.n.z;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RunningData {
    public static final String TAG = GaiaConstants.makeTag(RunningData.class);

    public static final int FLAG_INVISIBLE = 1 << 0; // include invisible activity

    public static final int FLAG_STARTING = 1 << 1; // include starting(but not started) activity

    /**
     * Instance handed out by getInstance; all the maps, counters and pools below belong to this
     * object.
     */
    public static final RunningData INSTANCE = new RunningData();

    public static RunningData getInstance() {
        return INSTANCE;
    }

    /**
     * guards the process records
     */
    public final ReentrantReadWriteLock processLock = new ReentrantReadWriteLock();

    /**
     * running processes keyed by process name and vuid
     */
    public final UserScopedMap<String, ProcessRecordG> processesByName = new UserScopedMap<>();

    /**
     * running processes keyed by pid
     */
    public final SparseArrayG<ProcessRecordG> processesByVpid = new SparseArrayG<>();

    /**
     * running processes keyed by client binder
     */
    public final HashMap<IBinder, ProcessRecordG> processesByBinder = new HashMap<>();

    /**
     * Number of stored non-mirror records whose occupiesSlot is true; addProcessLocked raises it,
     * removeProcessLocked lowers it, and getAvailableSlots subtracts it from 64.
     */
    public int normalProcessCount = 0;

    /**
     * Same count for mirror records, subtracted from 51 in getAvailableSlots.
     */
    public int mirrorProcessCount = 0;

    /**
     * Guards activitiesByToken, activitiesByKey and taskRecords, and the task activity lists that
     * clearUnresponsiveLocked and removeActivityLocked edit.
     */
    public final ReentrantReadWriteLock activityLock = new ReentrantReadWriteLock();

    /**
     * activity records keyed by token
     */
    public final HashMap<IBinder, ActivityRecordG> activitiesByToken = new HashMap<>();

    /**
     * Every added activity lands here under its key, while activitiesByToken only receives records
     * with a non-null token.
     */
    public final HashMap<String, ActivityRecordG> activitiesByKey = new HashMap<>();

    /**
     * task records keyed by task id
     */
    public final SparseArrayG<TaskRecordG> taskRecords = new SparseArrayG<>();

    /**
     * Guards serviceRecords and connectionsByBinder, and the connection lists that
     * addServiceConnection and removeServiceConnection edit.
     */
    public final ReentrantReadWriteLock serviceLock = new ReentrantReadWriteLock();

    /**
     * service records keyed by component and user
     */
    public final UserScopedMap<ComponentName, ServiceRecordG> serviceRecords = new UserScopedMap<>();

    /**
     * Connection records grouped by the binder of their client connection; a binder's list is
     * created on its first add and dropped when its last record is removed.
     */
    public final ArrayMapG<IBinder, ArrayList<ConnectionRecordG>> connectionsByBinder = new ArrayMapG<>();

    // vpids 0..63
    public VpidPool normalVpidPool;

    // vpids 200..250
    public VpidPool mirrorVpidPool;

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs the onEnsureInitialized hook under the process write lock; getAvailableSlots and
     * queryGuestProcessVpid2 call this first, after releasing it, and only then take the read
     * lock.
     */
    private void ensureInitialized() {
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            onEnsureInitialized();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Empty body; it is reached only from ensureInitialized, with the process write lock held.
     */
    private void onEnsureInitialized() {

    }

    /**
     * Stores r under its name and vuid, first evicting any record already there: an old record
     * that does not equal r is killed, and in both cases removeProcessLocked undoes its slot
     * count, so the counters track exactly the stored records. Example: re-adding an equal
     * slot-holding record moves normalProcessCount down by one and back up by one. Expects
     * processLock's write lock, as addProcess holds it.
     */
    private void addProcessLocked(ProcessRecordG r) {
        ProcessRecordG rOld = processesByName.get(r.processName, r.vuid);
        if (rOld != null) {
            if (!r.equals(rOld)) {
                Logger.warn(TAG, "NEVER HAPPEN: %s changed to %s, vpid changed", rOld, r);
                rOld.kill();
            }
            removeProcessLocked(rOld);
        }
        processesByName.put(r.processName, r.vuid, r);
        // Only slot-holding records count against the pool capacities that getAvailableSlots
        // reports.
        if (r.occupiesSlot()) {
            if (r.isMirror())
                ++mirrorProcessCount;
            else
                ++normalProcessCount;
        }
    }

    /**
     * Removes the entry under r's name and vuid, but puts it back when the stored record has a
     * different pid, so removing a stale record never evicts a newer process with the same name;
     * counters drop only when the pids match.
     */
    private void removeProcessLocked(ProcessRecordG r) {
        ProcessRecordG r2 = processesByName.remove(r.processName, r.vuid);
        if (r2 != null) {
            // Example: if the stored record has pid 12 and r has pid 7, the stored record is
            // reinserted and both counters stay unchanged.
            if (r2.getPid() != r.getPid()) {
                processesByName.put(r2.processName, r2.vuid, r2);
            } else {
                if (r2.occupiesSlot()) {
                    if (r2.isMirror())
                        --mirrorProcessCount;
                    else
                        --normalProcessCount;
                }
            }
        }
    }

    /**
     * TASK RUNNING INFO MANAGEMENT
     **/

    public GaiaTaskInfo getRunningTaskInfo(int taskId) {
        // Builds task info from the task's base intent and its top active activity under flags 0,
        // so invisible and starting activities are ignored; it returns null for an unknown task
        // id, a task with no such activity, or a task without intent.
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            TaskRecordG r = findTaskLocked(taskId);
            if (r == null)
                return null;

            ActivityRecordG top = findTopActivityLocked(r, 0);
            if (top == null)
                return null;

            if (r.intent == null)
                return null;

            return new GaiaTaskInfo(r.taskId, r.intent, r.intent.getComponent(), top.component);
        } finally {
            lock.unlock();
        }
    }

    /**
     * ACTIVITY MANAGEMENT
     **/

    public TaskRecordG getTask(int taskId) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return findTaskLocked(taskId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Read-locked wrapper around findTaskByAffinityLocked.
     */
    public TaskRecordG getTaskByAffinity(String processAffinity, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            TaskRecordG t = findTaskByAffinityLocked(processAffinity, flags);
            return t;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Scans taskRecords from the last index to the first and returns the first task whose affinity
     * equals processAffinity and that still holds an activity passing isActivityStateActive with
     * these flags. processAffinity is dereferenced, so a null argument throws instead of matching.
     */
    public TaskRecordG findTaskByAffinityLocked(String processAffinity, int flags) {
        for (int i = taskRecords.size() - 1; i >= 0; --i) {
            TaskRecordG t = taskRecords.valueAt(i);
            if (processAffinity.equals(t.affinity) && hasActiveActivityLocked(t, flags))
                return t;
        }
        return null;
    }

    public TaskRecordG getTaskByIntent(Intent intent, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return findTaskByIntentLocked(intent, flags);
        } finally {
            lock.unlock();
        }
    }

    /**
     * find the top-most task whose intent has the same component
     */
    public TaskRecordG findTaskByIntentLocked(Intent intent, int flags) {
        // Same reverse scan as findTaskByAffinityLocked, but it matches the component of each
        // task's base intent through ComponentUtils.isSameComponent and skips tasks that have no
        // intent.
        for (int i = taskRecords.size() - 1; i >= 0; --i) {
            TaskRecordG t = taskRecords.valueAt(i);
            if (t.intent != null && ComponentUtils.isSameComponent(intent.getComponent(), t.intent.getComponent())
                    && hasActiveActivityLocked(t, flags)) {
                return t;
            }
        }

        return null;
    }

    public TaskRecordG findTaskLocked(int taskId) {
        return taskRecords.get(taskId);
    }

    public ReentrantReadWriteLock getActivityLock() {
        return activityLock;
    }

    public ActivityRecordG getTopActivity(TaskRecordG task, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return findTopActivityLocked(task, flags);
        } finally {
            lock.unlock();
        }
    }

    public ActivityRecordG getActivityBelow(TaskRecordG task, ActivityRecordG currentActivity, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return findActivityBelowLocked(task, currentActivity, flags);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The top activity is the below-search with nothing to skip.
     */
    public ActivityRecordG findTopActivityLocked(TaskRecordG task, int flags) {
        return findActivityBelowLocked(task, null, flags);
    }

    /**
     * Walks task.activities from its end, the most recently added, back to its start, skipping
     * currentActivity by identity, and returns the first record passing isActivityStateActive.
     * With currentActivity on top this yields the next active record down; with null it yields the
     * top. Callers must hold activityLock.
     */
    public ActivityRecordG findActivityBelowLocked(TaskRecordG task, ActivityRecordG currentActivity, int flags) {
        Iterator<ActivityRecordG> it = task.activities.descendingIterator();
        while (it.hasNext()) {
            ActivityRecordG r = it.next();
            if (r == currentActivity)
                continue;
            if (isActivityStateActive(r, flags))
                return r;
        }
        return null;
    }

    /**
     * Routes by range: vpids above 63 go to the mirror pool (200..250) and the rest to the normal
     * pool (0..63). Example: 210 goes to mirror and 5 goes to normal. Both pools are set by init,
     * so init must have run first.
     */
    public GuestProcessInfo getGuestProcessInfo(int vpid) {

        if (vpid > 63) {
            return VpidPool.getGuestProcessInfo(mirrorVpidPool, vpid);
        } else {
            return VpidPool.getGuestProcessInfo(normalVpidPool, vpid);
        }
    }

    /**
     * Builds one RunningServiceInfo for each service record whose process belongs to userId.
     * Records without a process, or whose process has another vuserId, are skipped.
     */
    public ParceledListSliceG<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum, int flags,
                                                                                     int userId) {
        Lock lock = serviceLock.readLock();
        lock.lock();
        try {
            List<ActivityManager.RunningServiceInfo> res = new ArrayList<>(serviceRecords.size());
            UserScopedMap.ValueIterator<ComponentName, ServiceRecordG> it = serviceRecords.valueIterator();
            while (it.hasNext()) {
                ServiceRecordG r = it.next();
                if (r.process == null)
                    continue;
                if (r.process.vuserId != userId) {
                    continue;
                }
                ActivityManager.RunningServiceInfo rsi = new ActivityManager.RunningServiceInfo();
                rsi.uid = r.process.vuid;
                rsi.pid = r.process.getPid();
                // Looks up the process by pid through getProcessByVpid, which takes processLock's
                // read lock while serviceLock's read lock is still held; process and clientPackage
                // stay unset when no record is found.
                ProcessRecordG process = getProcessByVpid(rsi.pid);
                if (process != null) {
                    rsi.process = process.processName;
                    rsi.clientPackage = process.packageName;
                }
                rsi.activeSince = r.activeSince;
                rsi.lastActivityTime = r.lastActivityTime;
                // Counts distinct connection binders, because connections groups the records into
                // one list per binder.
                rsi.clientCount = r.connections.size();
                rsi.service = ComponentUtils.toComponentName(r.serviceInfo);
                rsi.started = r.started;

                res.add(rsi);
            }

            ParceledListSliceG<ActivityManager.RunningServiceInfo> result = new ParceledListSliceG<>(res);
            return result;
        } finally {
            lock.unlock();
        }
    }

    public boolean isActivityRunning(ActivityRecordG r, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return isActivityRunningLocked(r, flags);
        } finally {
            lock.unlock();
        }
    }

    /**
     * A record detached from its task (task null, as removeActivityLocked and
     * clearUnresponsiveLocked leave it) never counts as running; any other record gets the plain
     * state test.
     */
    public boolean isActivityRunningLocked(ActivityRecordG r, int flags) {
        if (r.task == null) {
            return false;
        }

        return isActivityStateActive(r, flags);
    }

    public boolean isActivityActive(ActivityRecordG r, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return isActivityStateActive(r, flags);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Invisible records and STARTING records are excluded unless FLAG_INVISIBLE or FLAG_STARTING
     * is set, and STOPPING through DESTROYED states are excluded whatever the flags. Example: an
     * invisible STARTING record fails with flags 0 or 1 and passes with 3. The method reads only
     * record fields and takes no lock.
     */
    public boolean isActivityStateActive(ActivityRecordG r, int flags) {
        if ((flags & FLAG_INVISIBLE) == 0 && r.invisible) {
            return false;
        }
        if ((flags & FLAG_STARTING) == 0 && r.status == ActivityRecordG.Status.STARTING) {
            return false;
        }
        if (r.status == ActivityRecordG.Status.STOPPING || r.status == ActivityRecordG.Status.FINISHING
                || r.status == ActivityRecordG.Status.FINISHED || r.status == ActivityRecordG.Status.DESTROYING
                || r.status == ActivityRecordG.Status.DESTROYED) {
            return false;
        }

        return true;
    }

    public boolean hasActiveActivity(TaskRecordG task, int flags) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return hasActiveActivityLocked(task, flags);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true as soon as any activity in the task passes the state test; an empty task yields
     * false.
     */
    public boolean hasActiveActivityLocked(TaskRecordG task, int flags) {
        for (ActivityRecordG r : task.activities) {
            if (isActivityStateActive(r, flags))
                return true;
        }
        return false;
    }

    public void clearUnresponsive() {
        Lock lock = activityLock.writeLock();
        lock.lock();
        try {
            clearUnresponsiveLocked();
        } finally {
            lock.unlock();
        }

    }

    /**
     * Needs the activity write lock. It walks each task from the last index, drops every activity
     * whose isResponding is false, and then removes any task left with no activities, including
     * tasks that were already empty before this pass.
     */
    public void clearUnresponsiveLocked() {
        // release activity records whose process does not respond
        for (int i = taskRecords.size() - 1; i >= 0; --i) {
            TaskRecordG t = taskRecords.valueAt(i);
            for (Iterator<ActivityRecordG> it = t.activities.iterator(); it.hasNext(); ) {
                ActivityRecordG r = it.next();
                if (r.isResponding())
                    continue;

                Logger.info(TAG, "process not respond, release activity record: %s", r);

                // Clearing task first stops removeActivityLocked from removing r out of
                // t.activities behind the running iterator, which does that removal instead;
                // removeActivityLocked drops r from the token map.
                r.task = null;
                removeActivityLocked(r, null);
                it.remove();
            }
            if (t.activities.isEmpty()) {
                Logger.notice(TAG, "TaskRecord(affinity:" + t.affinity + ") is empty, will release");
                taskRecords.remove(t.taskId);
            }
        }

    }

    /**
     * Free slots are the pool size minus the slot-holding records: mirror 200..250 holds 51 vpids
     * and normal 0..63 holds 64. Example: with 10 normal slot-holding processes,
     * getAvailableSlots(false) returns 54.
     */
    public int getAvailableSlots(boolean isMirrorProcess) {
        ensureInitialized();
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            // pool sizes: mirror 200..250, normal 0..63
            if (isMirrorProcess) {
                return 51 - mirrorProcessCount;
            } else {
                return 64 - normalProcessCount;
            }
        } finally {
            lock.unlock();
        }
    }

    public void addActivity(ActivityRecordG activity) {
        Lock lock = activityLock.writeLock();
        lock.lock();
        try {
            addActivityLocked(activity);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Records without a token are reachable only by key; a later record with the same token or key
     * replaces the earlier one in that map.
     */
    public void addActivityLocked(ActivityRecordG activity) {
        if (activity.token != null)
            activitiesByToken.put(activity.token, activity);
        activitiesByKey.put(activity.key, activity);
    }

    public void removeActivity(ActivityRecordG r) {
        Lock lock = activityLock.writeLock();
        lock.lock();
        try {
            removeActivityLocked(r, null);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Collects and unlinks every token-indexed activity whose process has vuserId equal to userId,
     * and returns the removed records. Records with no process, and records that were never
     * indexed by token, are not visited.
     */
    public List<ActivityRecordG> removeActivitiesForUser(int userId) {
        List<ActivityRecordG> result;

        // remove activity records
        Lock lock = activityLock.writeLock();
        lock.lock();
        try {
            result = new LinkedList<>();
            Iterator<ActivityRecordG> it = activitiesByToken.values().iterator();
            while (it.hasNext()) {
                ActivityRecordG r = it.next();
                if (r.process == null)
                    continue;

                if (userId == r.process.vuserId) {
                    // Handing over the iterator makes removeActivityLocked remove r through it
                    // instead of through activitiesByToken.remove, which would break the ongoing
                    // HashMap iteration.
                    removeActivityLocked(r, it);
                    result.add(r);
                }
            }
        } finally {
            lock.unlock();
        }

        return result;
    }

    /**
     * When it is given, it must stand on r in activitiesByToken's values, because it.remove()
     * replaces the token-map removal. After that r leaves the key map and its task's list; a
     * record whose task is already null leaves the task lists untouched.
     */
    public void removeActivityLocked(ActivityRecordG r, Iterator<ActivityRecordG> it) {
        if (it != null)
            it.remove();
        else
            activitiesByToken.remove(r.token);
        activitiesByKey.remove(r.key);
        if (r.task != null) {
            r.task.activities.remove(r);
            r.task = null;
        }
    }

    public ActivityRecordG findActivity(Intent intent, ActivityInfo info, boolean compareIntentFilter) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return findActivityLocked(intent, info, compareIntentFilter);
        } finally {
            lock.unlock();
        }

    }

    public ActivityRecordG getActivityByToken(IBinder token) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return getActivityByTokenLocked(token);
        } finally {
            lock.unlock();
        }

    }

    public ActivityRecordG getActivityByKey(String key) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return getActivityByKeyLocked(key);
        } finally {
            lock.unlock();
        }

    }

    public ActivityRecordG findMatchingActivity(ActivityRecordG sourceRecord) {
        Lock lock = activityLock.readLock();
        lock.lock();
        try {
            return findMatchingActivityLocked(sourceRecord);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Scans tasks from the last index, looking at each task's top active activity under flags 0
     * and skipping tasks topped by a single-instance activity. A task whose base intent has the
     * source component, and whose data j0.a accepts against the source's, wins at once. Data is
     * taken only where ComponentUtils.hasDataToCompare allows it, otherwise it is null. If neither
     * side has data, the first task with an equal affinity is kept as a fallback, and a later
     * exact match still replaces it.
     */
    public ActivityRecordG findMatchingActivityLocked(ActivityRecordG sourceRecord) {
        String processAffinity = sourceRecord.affinity;
        ComponentName component = sourceRecord.component;

        boolean compareIntentData = ComponentUtils.hasDataToCompare(sourceRecord.intent);
        Uri sourceData = compareIntentData ? sourceRecord.intent.getData() : null;

        // search each other back-stacks
        ActivityRecordG fitActivity = null;
        for (int i = taskRecords.size() - 1; i >= 0; --i) {
            TaskRecordG t = taskRecords.valueAt(i);
            ActivityRecordG top = findTopActivityLocked(t, 0);
            if (top == null)
                continue;
            if (top.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                continue;
            }
            final Intent intent = t.intent;
            boolean otherCompareIntentData = ComponentUtils.hasDataToCompare(intent);
            Uri otherData = otherCompareIntentData ? intent.getData() : null;
            if (intent != null && intent.getComponent() != null && intent.getComponent().equals(component)
                    && j0.a(sourceData, otherData)) {
                fitActivity = top;
                break;
            }
            if (!compareIntentData && !otherCompareIntentData) {
                if (fitActivity == null && t.affinity != null && t.affinity.equals(processAffinity)) {
                    fitActivity = top;
                }
            }
        }

        return fitActivity;
    }

    /**
     * When the ActivityInfo has targetActivity set, the component is rebuilt from the package and
     * the resolved target class, so records of the target activity match. It then scans tasks from
     * the last index and each task's activities from the first added, and returns the first
     * running record that matches: by intent filterEquals when compareIntentFilter is set,
     * otherwise by component.
     */
    public ActivityRecordG findActivityLocked(Intent intent, ActivityInfo info, boolean compareIntentFilter) {
        // default compare by ComponentName method
        ComponentName component = intent.getComponent();
        if (info.targetActivity != null) {
            component = new ComponentName(info.packageName,
                    ComponentUtils.resolveClassName(info.packageName, info.targetActivity));
        }

        for (int i = taskRecords.size() - 1; i >= 0; --i) {
            TaskRecordG t = taskRecords.valueAt(i);
            for (ActivityRecordG r : t.activities) {
                // isActivityRunning takes activityLock's read lock again; ReentrantReadWriteLock
                // lets a thread that already holds the read or the write lock acquire it.
                if (!isActivityRunning(r, 0))
                    continue;

                if (compareIntentFilter) {
                    if (r.intent.filterEquals(intent))
                        return r;
                } else {
                    if (r.component.equals(component))
                        return r;
                }
            }
        }
        return null;
    }

    public ActivityRecordG getActivityByTokenLocked(IBinder token) {
        return activitiesByToken.get(token);
    }

    public ActivityRecordG getActivityByKeyLocked(String key) {
        return activitiesByKey.get(key);
    }

    /**
     * Indexes r three ways: by name and vuid, through addProcessLocked's eviction and counting,
     * then by pid and by client binder. getClient() is dereferenced unconditionally here, so r
     * needs a client when added.
     */
    public void addProcess(ProcessRecordG r) {
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            addProcessLocked(r);
            processesByVpid.put(r.getPid(), r);
            processesByBinder.put(r.getClient().asBinder(), r);
            Logger.debug(TAG, "ProcessRecord %s was added", r);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike addProcess, this tolerates a null client. The pid entry is removed even when
     * removeProcessLocked put a different record back under the name.
     */
    public void removeProcess(ProcessRecordG r) {
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            removeProcessLocked(r);
            processesByVpid.remove(r.getPid());
            if (r.getClient() != null)
                processesByBinder.remove(r.getClient().asBinder());
            Logger.trace(TAG, "ProcessRecord %s was removed", r);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same steps as removeProcess, but the record is found by pid; it returns the removed record,
     * or null with nothing changed when no record has that pid.
     */
    public ProcessRecordG removeProcessByVpid(int vpid) {
        Lock lock = processLock.writeLock();
        lock.lock();
        try {
            ProcessRecordG r = processesByVpid.get(vpid);
            if (r != null) {
                removeProcessLocked(r);
                processesByVpid.remove(r.getPid());
                if (r.getClient() != null)
                    processesByBinder.remove(r.getClient().asBinder());
                Logger.trace(TAG, "ProcessRecord %s was removed", r);
            }
            return r;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Empty body; procState and procName are ignored.
     */
    public void onProcessStateChanged(int procState, String procName) {
    }

    public ProcessRecordG getProcessByVpid(int vpid) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByVpid.get(vpid);
        } finally {
            lock.unlock();
        }
    }

    public ProcessRecordG getProcessByBinder(IBinder binder) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByBinder.get(binder);
        } finally {
            lock.unlock();
        }
    }

    public ProcessRecordG getProcessByName(String processName, int vuid) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            return processesByName.get(processName, vuid);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a new list built from the pid index; with visibleOnly set, records whose vpid is
     * negative are left out.
     */
    public List<ProcessRecordG> getProcesses(boolean visibleOnly) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            List<ProcessRecordG> list = new ArrayList<>();
            for (int i = 0; i < processesByVpid.size(); ++i) {
                ProcessRecordG r = processesByVpid.valueAt(i);
                if (!visibleOnly || r.vpid >= 0)
                    list.add(r);
            }
            return list;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Collects records whose pkgList contains the given string. A vuid of -1 disables the user
     * filter; any other value must equal the record's vuserId.
     */
    public List<ProcessRecordG> findProcessesByName(String processName, int vuid) {
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            List<ProcessRecordG> process = new ArrayList<>();
            UserScopedMap.ValueIterator<String, ProcessRecordG> it = processesByName.valueIterator();
            while (it.hasNext()) {
                ProcessRecordG r = it.next();

                if ((vuid != -1) && (r.vuserId != vuid)) {
                    continue;
                }

                if (r.pkgList.contains(processName)) {
                    process.add(r);
                }
            }
            return process;
        } finally {
            lock.unlock();
        }
    }

    public ReentrantReadWriteLock getProcessLock() {
        return processLock;
    }

    /**
     * Removes, through the iterator, every service record whose process has vuserId equal to
     * userId, and returns them; records with no process stay in the map.
     */
    public List<ServiceRecordG> removeServicesForUser(int userId) {
        List<ServiceRecordG> result = new LinkedList<>();

        // remove service records
        Lock lock = serviceLock.writeLock();
        lock.lock();
        try {
            UserScopedMap.ValueIterator<ComponentName, ServiceRecordG> it = serviceRecords.valueIterator();
            while (it.hasNext()) {
                ServiceRecordG r = it.next();
                if (r.process == null)
                    continue;

                if (userId == r.process.vuserId) {
                    result.add(r);
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }

        return result;
    }

    /**
     * Keys the record by the service's component and the virtual user id that GaiaUserHandle
     * derives from the service's application uid; findService and removeService derive the same
     * key.
     */
    public void addService(ServiceRecordG r) {
        Lock lock = serviceLock.writeLock();
        lock.lock();
        try {
            ComponentName cn = ComponentUtils.toComponentName(r.serviceInfo);
            serviceRecords.put(cn, GaiaUserHandle.getVuserId(r.serviceInfo.applicationInfo.uid), r);
        } finally {
            lock.unlock();
        }

    }

    public void removeServiceByName(ComponentName name, int userId) {
        Lock lock = serviceLock.writeLock();
        lock.lock();
        try {
            serviceRecords.remove(name, userId);
        } finally {
            lock.unlock();
        }

    }

    public void addTask(TaskRecordG r) {
        Lock lock = activityLock.writeLock();
        lock.lock();
        try {
            addTaskLocked(r);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Links r into up to five collections: the service's per-binder list, the binding's list, the
     * activity's list when r has an activity, the client process's list, and the global per-binder
     * list. Per-binder lists are created on first use, and removeServiceConnection undoes each
     * step.
     */
    public void addServiceConnection(ConnectionRecordG r) {
        Lock lock = serviceLock.writeLock();
        lock.lock();
        try {
            IBinder c = r.connection.asBinder();
            BindingRecordG b = r.binding;

            ServiceRecordG s = b.service;
            ArrayList<ConnectionRecordG> clist = s.connections.get(c);
            if (clist == null) {
                clist = new ArrayList<>();
                s.connections.put(c, clist);
            }
            clist.add(r);

            b.connections.add(r);

            if (r.activity != null)
                r.activity.connections.add(r);

            b.client.connections.add(r);

            ArrayList<ConnectionRecordG> alist = connectionsByBinder.get(c);
            if (alist == null) {
                alist = new ArrayList<>();
                connectionsByBinder.put(c, alist);
            }
            alist.add(r);
        } finally {
            lock.unlock();
        }
    }

    public void addTaskLocked(TaskRecordG r) {
        taskRecords.put(r.taskId, r);
    }

    /**
     * Takes no lock itself; removeServiceByName does, and the key is derived the same way
     * addService derives it.
     */
    public void removeService(ServiceRecordG r) {
        ComponentName cn = ComponentUtils.toComponentName(r.serviceInfo);
        removeServiceByName(cn, GaiaUserHandle.getVuserId(r.serviceInfo.applicationInfo.uid));
    }

    /**
     * Reverses addServiceConnection, dropping per-binder lists once they are empty and removing
     * the client from the intent binding's apps when the binding has no connections left. r stays
     * in the lists of sourceOrigActivity and sourceOrigProcess when they are r's own activity or
     * client.
     */
    public void removeServiceConnection(ConnectionRecordG r, ProcessRecordG sourceOrigProcess,
                                        ActivityRecordG sourceOrigActivity) {
        Lock lock = serviceLock.writeLock();
        lock.lock();
        try {
            IBinder c = r.connection.asBinder();
            BindingRecordG b = r.binding;

            ServiceRecordG s = b.service;
            ArrayList<ConnectionRecordG> clist = s.connections.get(c);
            if (clist != null) {
                clist.remove(r);
                if (clist.size() == 0) {
                    s.connections.remove(c);
                }
            }

            b.connections.remove(r);
            if (b.connections.size() == 0) {
                b.intentBinding.apps.remove(b.client);
            }

            if (r.activity != null && r.activity != sourceOrigActivity)
                r.activity.connections.remove(r);

            if (b.client != sourceOrigProcess)
                b.client.connections.remove(r);

            ArrayList<ConnectionRecordG> alist = connectionsByBinder.get(c);
            if (alist != null) {
                alist.remove(r);
                if (alist.size() == 0) {
                    connectionsByBinder.remove(c);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the stored list itself, or null when the binder has none; the lock is released
     * before the caller reads the list.
     */
    public ArrayList<ConnectionRecordG> getConnectionsFor(ServiceConnectionStub bind) {
        Lock lock = serviceLock.readLock();
        lock.lock();
        try {
            return connectionsByBinder.get(bind.asBinder());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds the component and virtual user id the same way addService keys records.
     */
    public ServiceRecordG findService(ServiceInfo serviceInfo, boolean serviceClassMatchOnly) {
        ComponentName name = ComponentUtils.toComponentName(serviceInfo);
        int vuid = GaiaUserHandle.getVuserId(serviceInfo.applicationInfo.uid);
        return findServiceRecord(name, vuid, serviceClassMatchOnly);
    }

    /**
     * A destroyed record is still returned when serviceClassMatchOnly is true; otherwise only
     * records not marked destroyed come back.
     */
    public ServiceRecordG findServiceRecord(ComponentName name, int vuid, boolean serviceClassMatchOnly) {
        Lock lock = serviceLock.readLock();
        lock.lock();
        try {
            ServiceRecordG p = serviceRecords.get(name, vuid);
            if (p == null) {
                return null;
            }

            if (!p.destroyed || serviceClassMatchOnly) {
                return p;
            } else {
                return null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Connects PidDist to ParcelFileStore: the header is written and checked as the HEADER chars,
     * and records go through PidDist's parcel code using the version found in the file.
     */
    public static class PidDistFile extends ParcelFileStore<PidDist> {
        public static final int FILE_VERSION = 3;
        public static final char[] HEADER = new char[]{'p', 'i', 'd', 'D', 'i', 's', 't'};
        /**
         * Version used by readRecord; it stays at CURRENT_VERSION unless onVersionConflict reports
         * a different file version.
         */
        public int fileVersion = PidDist.CURRENT_VERSION;

        public PidDistFile(File fileStore) {
            super(fileStore);
        }

        @Override
        public int getCurrentVersion() {
            return PidDist.CURRENT_VERSION;
        }

        @Override
        public void deleteFile() {
            FileUtils.delete(getFile());
        }

        /**
         * Stores the file's version and returns true, so the following readRecord parses with the
         * layout of that version through createFromParcelVersioned.
         */
        @Override
        public boolean onVersionConflict(int fileVersion, int currentVersion) {
            Logger.debug(TAG, "onVersionConflict fileVersion=%d vs currentVersion=%d",
                    fileVersion, currentVersion);
            this.fileVersion = fileVersion;
            return true;
        }

        @Override
        public boolean checkHeader(Parcel in) {
            // The header matches only when the char array read equals HEADER element by element.
            return Arrays.equals(in.createCharArray(), HEADER);
        }

        @Override
        public void writeHeader(Parcel out) {
            out.writeCharArray(HEADER);
        }

        @Override
        public PidDist readRecord(Parcel in) {
            return PidDist.CREATOR.createFromParcelVersioned(in, fileVersion);
        }

        @Override
        public void writeRecord(PidDist p, Parcel out) {
            p.writeToParcel(out, 0);
        }
    }

    /**
     * Reads one PidDist from each file in the pid-dist directory, skipping null reads, and sorts
     * them by lastAccessTS with the oldest first, following compareTo. Both pools are built from
     * the same sorted list, and each keeps only the records whose vpid lies in its range. It must
     * run before getGuestProcessInfo or queryGuestProcessVpid2, since both read the pool fields.
     */
    public void init() {
        // The pools are built from the records read before any I/O error, so they always exist.
        List<PidDist> pidDists = new LinkedList<>();
        try {
            File[] folder = ProcessHelper.getInstance().getPidDistDir().listFiles();
            // An IOException from any file ends the whole loop; records read before it are kept.
            for (File file : folder) {
                PidDist matrix = new PidDistFile(file).read();
                if (matrix != null) {
                    pidDists.add(matrix);
                }
            }
        } catch (IOException e) {
            Logger.exception(TAG, "RunningData.init() failed: " + e.getMessage(), e);
        }
        PidDist[] pidDistArr = pidDists.toArray(new PidDist[pidDists.size()]);
        Arrays.sort(pidDistArr);
        List<PidDist> pidDistSortedList = Arrays.asList(pidDistArr);
        normalVpidPool = new VpidPool(0, 63, pidDistSortedList);
        mirrorVpidPool = new VpidPool(200, 250, pidDistSortedList);
    }

    /**
     * Asks the chosen pool for a record for this vuid and process, then rejects the vpid with -1
     * if any process registered by binder already holds it under a different name or vuid. A
     * negative vpid from the pool is returned as it is. Example: the pool yields 12 and a record
     * of another process has vpid 12, so the result is -1.
     */
    public int queryGuestProcessVpid2(boolean isMirrorProcess, int vuid, String packageName,
                                      String processName) {
        ensureInitialized();
        Lock lock = processLock.readLock();
        lock.lock();
        try {
            PidDist pidDist = null;
            if (isMirrorProcess) {
                pidDist = VpidPool.queryPidDist(mirrorVpidPool, vuid, packageName, processName);
            } else {
                pidDist = VpidPool.queryPidDist(normalVpidPool, vuid, packageName, processName);
            }
            // allocatePidDist always returns the new record it built, so pidDist is non-null here.
            int vpid = pidDist.vpid;
            if (vpid < 0) {
                Logger.warn(TAG, "queryGuestProcessVpid(mirror:%s) not found vpid: %s",
                        isMirrorProcess, processName);
                return vpid;
            }

            // check if process is conflict
            for (ProcessRecordG processRecord : processesByBinder.values()) {
                if (processRecord.vpid != vpid)
                    continue;
                // The same name and vuid mean the same process, so a match here is not a conflict.
                if (processRecord.processName.equals(processName) && processRecord.vuid == vuid)
                    continue;
                Logger.error(TAG, "queryGuestProcessVpid(mirror:%s) process conflict: %s", isMirrorProcess,
                        processRecord);
                return -1;
            }

            return vpid;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Persisted assignment of a vpid to a vuid and process name pair; pools key it by uuid, and
     * sorting orders it by lastAccessTS.
     */
    public static class PidDist implements Parcelable, Comparable<PidDist> {

        public static final int CURRENT_VERSION = 3;
        /**
         * createFromParcel passes version -1, which the parcel constructor treats like version 1
         * or older; createFromParcelVersioned passes the version reported for the file.
         */
        public static final ParcelableG.VersionedCreator<PidDist> CREATOR = new ParcelableG.VersionedCreator<PidDist>() {
            @Override
            public PidDist createFromParcel(Parcel in) {
                return new PidDist(in, -1);
            }

            @Override
            public PidDist createFromParcelVersioned(Parcel in, int version) {
                return new PidDist(in, version);
            }

            @Override
            public PidDist[] newArray(int size) {
                return new PidDist[size];
            }
        };

        public int vuid;
        public int vpid;
        public String uuid; // built from virtual uid and process name
        public String packageName;
        public String processName;
        public long lastAccessTS;

        /**
         * Derives uuid from vuid and processName and stamps the current time.
         */
        public PidDist(int vuid, int vpid, final String packageName, final String processName) {
            this.vuid = vuid;
            this.vpid = vpid;
            this.uuid = genUuid(vuid, processName);
            this.packageName = packageName;
            this.processName = processName;
            this.lastAccessTS = System.currentTimeMillis();
        }

        /**
         * Layout by version: version 3 reads vuid, vpid, uuid, packageName, processName and the
         * timestamp; version 2 omits vuid and packageName, setting them to -1 and null; version 1
         * or lower also reads vpid and uuid but discards them as -1 and null. For version 3 the
         * read order must mirror writeToParcel.
         */
        public PidDist(Parcel in, final int curVersion) {
            if (curVersion >= 3) {
                vuid = in.readInt();
            } else {
                vuid = -1;
            }
            vpid = in.readInt();
            uuid = in.readString();
            if (curVersion <= 1) {
                vpid = -1;
                uuid = null;
            }
            if (curVersion >= 3) {
                packageName = in.readString();
            } else {
                packageName = null;
            }
            processName = in.readString();
            lastAccessTS = in.readLong();
        }

        /**
         * Example: vuid 10 and processName "p" give "10_p", so the same process name under two
         * vuids yields two keys.
         */
        public static String genUuid(int vuid, final String processName) {
            return vuid + "_" + processName;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            s.append("(");

            ToStringHelper.appendField(s, "vpid", vpid);
            ToStringHelper.appendField(s, "uuid", uuid);
            ToStringHelper.appendField(s, "processName", processName);
            ToStringHelper.appendField(s, "lastAccessTS", lastAccessTS);
            ToStringHelper.close(s);

            return s.toString();
        }

        /**
         * Orders by lastAccessTS ascending, so a sort puts the least recently accessed record
         * first; equal timestamps compare as 0.
         */
        @Override
        public int compareTo(@g0 PidDist another) {
            return (lastAccessTS > another.lastAccessTS ? 1 : (lastAccessTS < another.lastAccessTS ? -1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Always writes the version 3 layout, in the order the parcel constructor reads it for
         * version 3.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(vuid);
            dest.writeInt(vpid);
            dest.writeString(uuid);
            dest.writeString(packageName);
            dest.writeString(processName);
            dest.writeLong(lastAccessTS);
        }
    }

    /**
     * Holds a fixed vpid range plus the records in pidDists keyed by uuid; each vpid in range gets
     * a placeholder record unless a loaded record already claims it. Outside code reaches it
     * through the static helpers, which call synchronized instance methods.
     */
    public static class VpidPool {
        public LinkedHashSet<Integer> vpids;
        public z<String, PidDist> pidDists;

        /**
         * Example with range 0..63 and loaded records holding 3 and 7: vpids holds 0..63 in
         * ascending order, the other 62 vpids get placeholders under "fake_<vpid>" with vuid 0 and
         * a null package, added first, and then the loaded records are added under their own uuid
         * in list order. Records outside the range are ignored, and begin greater than end throws.
         */
        public VpidPool(int begin, int end, List<PidDist> pidDistList) {
            if (begin > end)
                throw new IllegalArgumentException("vpidMin(" + begin + ") > vpidMax(" + end + ")");
            vpids = new LinkedHashSet<>(end - begin + 1);
            for (int i = begin; i <= end; ++i) {
                vpids.add(i);
            }
            // The sizes passed here serve only as initial capacities.
            HashSet<Integer> usedVpids = new HashSet<>(end - begin + 1);
            pidDists = new z<>(end - begin + 1);
            for (PidDist s : pidDistList) {
                if (!vpids.contains(s.vpid))
                    continue;
                usedVpids.add(s.vpid);
            }
            for (Integer vpid : vpids) {
                if (usedVpids.contains(vpid)) {
                    continue;
                }
                String uuid = fakeUuid(vpid);
                pidDists.d(uuid, new PidDist(0, vpid, null, uuid));
            }
            for (PidDist s : pidDistList) {
                if (!vpids.contains(s.vpid))
                    continue;
                pidDists.d(s.uuid, s);
            }
        }

        public static GuestProcessInfo getGuestProcessInfo(VpidPool pool, int vpid) {
            return pool.findGuestProcessInfo(vpid);
        }

        public static PidDist queryPidDist(VpidPool pool, int vuid, final String packageName,
                                           final String processName) {
            return pool.allocatePidDist(vuid, packageName, processName);
        }

        /**
         * Builds the uuid for vuid and processName and does nothing if pidDists.c yields no record
         * for it, or yields one holding a different vpid; otherwise it hands a fresh record,
         * stamped now, to pidDists.d under that uuid.
         */
        private synchronized void updatePidDist(int vpid, int vuid, final String packageName,
                                                final String processName) {
            String uuid = PidDist.genUuid(vuid, processName);
            PidDist matrix = pidDists.c(uuid);
            if (matrix == null) {
                return;
            }
            if (vpid != matrix.vpid) {
                return;
            }
            PidDist updated = new PidDist(vuid, vpid, packageName, processName);
            updated.lastAccessTS = System.currentTimeMillis();
            pidDists.d(matrix.uuid, updated);
        }

        /**
         * Example: 5 gives "fake_5". genUuid output always starts with a digit or a minus sign, so
         * a placeholder key never equals a real one.
         */
        private String fakeUuid(int vpid) {
            return "fake_" + String.valueOf(vpid);
        }

        /**
         * Scans the records from pidDists.h() for the first with this vpid and returns null if
         * there is none, or if its vuid is negative, as for records loaded from version 2 or older
         * files. Placeholders have vuid 0, so they yield info with vuid 0.
         */
        private synchronized GuestProcessInfo findGuestProcessInfo(int vpid) {
            PidDist pidDist = null;
            for (PidDist pidDistTmp : pidDists.h()) {
                if (pidDistTmp.vpid == vpid) {
                    pidDist = pidDistTmp;
                    break;
                }
            }
            if (pidDist == null) {
                return null;
            }
            if (pidDist.vuid < 0) {
                return null;
            }
            GuestProcessInfo vprocessInfo = new GuestProcessInfo();
            vprocessInfo.packageName = pidDist.packageName;
            vprocessInfo.processName = pidDist.processName;
            vprocessInfo.vuid = pidDist.vuid;
            vprocessInfo.vpid = pidDist.vpid;
            return vprocessInfo;
        }

        /**
         * Builds a record for vuid and processName with vpid -1, hands it to pidDists.d under its
         * uuid, and copies the vpid from the record d returns. It then restamps package and time,
         * writes the record to the file ProcessHelper.getPidDistFile gives for that vpid, and
         * returns this new object. Being synchronized, concurrent calls on one pool run one at a
         * time.
         */
        private synchronized PidDist allocatePidDist(int vuid, final String packageName,
                                                     final String processName) {
            PidDist pidDistTmp = new PidDist(vuid, -1, packageName, processName);
            PidDist pidDist = pidDists.d(pidDistTmp.uuid, pidDistTmp);
            pidDistTmp.vpid = pidDist.vpid;
            pidDistTmp.packageName = packageName;
            pidDistTmp.lastAccessTS = System.currentTimeMillis();
            Logger.info(TAG, "queryPidDist revoke old pidDist%s to new pidDist%s", pidDist, pidDistTmp);
            PidDistFile pidDistFile = new PidDistFile(ProcessHelper.getPidDistFile(pidDistTmp.vpid));
            pidDistFile.write(pidDistTmp);
            return pidDistTmp;
        }

    }
}
