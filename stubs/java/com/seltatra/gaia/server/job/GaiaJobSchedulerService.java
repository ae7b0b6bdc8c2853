/*
 * Stand-in for the gaia engine's job scheduler service (README, "Stand-ins"). The engine is not in
 * this build. This stand-in keeps the job table that GuestJobServiceProxy reads: for each host job
 * id, the guest's package, virtual uid, own job id and job service. It does not hand jobs on to
 * the phone's JobScheduler.
 */
package com.seltatra.gaia.server.job;

import android.app.job.JobInfo;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class GaiaJobSchedulerService {
    private static final GaiaJobSchedulerService INSTANCE = new GaiaJobSchedulerService();

    private final Map<Integer, Map.Entry<JobId, JobConfig>> jobs = new HashMap<>();
    private int lastHostId;

    public static GaiaJobSchedulerService get() {
        return INSTANCE;
    }

    /**
     * Records a guest's job under a new host job id, and returns that id.
     */
    public synchronized int schedule(String packageName, int vuid, JobInfo job) {
        int hostId = ++lastHostId;
        jobs.put(hostId, new AbstractMap.SimpleImmutableEntry<>(new JobId(packageName, vuid, job.getId()),
                new JobConfig(job.getService().getClassName())));
        return hostId;
    }

    /**
     * The host id of the job that a guest knows by this id; an id that no guest job has stays
     * as it is.
     */
    public synchronized int toHostJobId(int id) {
        for (Map.Entry<Integer, Map.Entry<JobId, JobConfig>> job : jobs.entrySet()) {
            if (job.getValue().getKey().jobIdGuest == id) {
                return job.getKey();
            }
        }
        return id;
    }

    public synchronized Map.Entry<JobId, JobConfig> getJobEntry(int hostId) {
        return jobs.get(hostId);
    }

    public static class JobId {
        public final String packageName;
        public final int vuid;
        public final int jobIdGuest;

        public JobId(String packageName, int vuid, int jobIdGuest) {
            this.packageName = packageName;
            this.vuid = vuid;
            this.jobIdGuest = jobIdGuest;
        }
    }

    public static class JobConfig {
        public final String serviceName;

        public JobConfig(String serviceName) {
            this.serviceName = serviceName;
        }
    }
}
