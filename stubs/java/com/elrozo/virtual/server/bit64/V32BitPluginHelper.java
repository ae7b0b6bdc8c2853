package com.elrozo.virtual.server.bit64;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VirtualCore engine's 32-bit addon bridge (not part of this project). The addon
 * runs no tasks here.
 */
public class V32BitPluginHelper {
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        return new ArrayList<>();
    }
}
