/*
 * Stand-in for the gaia engine's activity manager service (README, "Stand-ins"). The engine that
 * delivers broadcasts to guests' receivers is not in this build; this stand-in sends the guest's
 * broadcast through the host's context, marked with the virtual user it is for.
 */
package com.seltatra.gaia.server.am;

import android.content.Intent;

import com.seltatra.gaia.client.ClientProcess;

public class GaiaActivityManagerService {
    private static final GaiaActivityManagerService INSTANCE = new GaiaActivityManagerService();

    public static GaiaActivityManagerService get() {
        return INSTANCE;
    }

    public void sendBroadcast(Intent intent, int userId) {
        ClientProcess.getInstance().getHostContext().sendBroadcast(new Intent(intent).putExtra("GaiaKey@_vuser_id_", userId));
    }
}
