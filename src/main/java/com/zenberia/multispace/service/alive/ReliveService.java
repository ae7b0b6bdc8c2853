/*
 * Handles every job KeepAliveHelper schedules. Each job turns its id into a "jobSchedule_for_"
 * source name, wakes SuperBoostService with it and finishes at once. The id constants are shared
 * with KeepAliveHelper's scheduling switch.
 */
package com.zenberia.multispace.service.alive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.zenberia.multispace.service.SuperBoostService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReliveService extends JobService {

    public static final int jobPeriodic = 1;
    public static final int jobCharging = 2;
    public static final int jobIdle = 3;
    public static final int jobNetwork = 4;
    public static final int jobRestart = 5;
    private static final String logPrefix = "jobSchedule_for_";


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String wakedFrom = describeJob(jobParameters);
        SuperBoostService.wake(this, wakedFrom);
        // wake only starts a service, so the work is done here. The job is finished without a
        // reschedule and false reports that nothing is still running.
        jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks for no reschedule when the system stops the job.
        return false;
    }


    private String describeJob(JobParameters params) {
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append(logPrefix);
        // For example, id 3 gives "jobSchedule_for_idle". An unknown id leaves only the prefix,
        // which is still non-empty, so wake does not throw.
        switch (params.getJobId()) {
            case jobCharging:
                descBuilder.append("charging");
                break;
            case jobIdle:
                descBuilder.append("idle");
                break;
            case jobNetwork:
                descBuilder.append("network");
                break;
            case jobPeriodic:
                descBuilder.append("periodic");
                break;
            case jobRestart:
                descBuilder.append("restart_service");
                break;
        }
        return descBuilder.toString();
    }


}
