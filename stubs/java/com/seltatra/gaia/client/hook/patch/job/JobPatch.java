/*
 * Stand-in for the gaia engine's patch of a guest's JobScheduler service (README, "Stand-ins"),
 * which hands a guest's jobs to GaiaJobSchedulerService. No guest code runs in this app, so
 * there is no service to patch, and HookInstaller leaves it alone.
 */
package com.seltatra.gaia.client.hook.patch.job;

public final class JobPatch {
    private JobPatch() {
    }
}
