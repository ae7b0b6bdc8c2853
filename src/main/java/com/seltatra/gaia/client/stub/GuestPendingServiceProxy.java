/*
 * Starts a guest service on behalf of a pending intent. The wrapped intent is unwrapped, resolved
 * to a concrete service, started in the foreground or the background, and this service then stops
 * itself at once. It never serves binds.
 */
package com.seltatra.gaia.client.stub;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.client.report.CrashReporter;
import com.seltatra.gaia.client.support.PackageFlags;
import com.seltatra.gaia.helper.utils.ComponentUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.PkgUtils;
import com.seltatra.gaia.remote.PendingIntentData;
import com.seltatra.gaia.server.pm.GaiaPackageManagerService;

import common.lib.base.util.VersionUtils;

public class GuestPendingServiceProxy extends Service {
    public static final String TAG = GaiaConstants.tagOf(GuestPendingServiceProxy.class);

    @SuppressLint("WrongConstant")
    private ServiceInfo resolveServiceInfo(Intent intent, int userId) {
        ResolveInfo info = GaiaPackageManagerService.get().resolveService(intent, intent.getType(), PackageFlags.RESOLVE_FLAGS, userId);
        if (info != null) {
            return info.serviceInfo;
        } else {
            info = ClientProcess.getInstance().getPackageManager().resolveService(intent, PackageFlags.RESOLVE_FLAGS);
            if (info != null && info.serviceInfo != null && PkgUtils.isSystemApp(info.serviceInfo.
                    applicationInfo)) {
                return info.serviceInfo;
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug(TAG, "onStartCommand() startId=%s with intent: %s", startId, intent);

        if (intent != null) {
            // restart the service as a guest
            PendingIntentData pendingServiceWrapper = new PendingIntentData(intent);

            Intent realIntent = pendingServiceWrapper.intent;
            if (realIntent != null) {
                ServiceInfo realServiceInfo = resolveServiceInfo(realIntent, pendingServiceWrapper.userId);
                if (realServiceInfo != null) {
                    // Makes the intent explicit, so it is started at the resolved component and
                    // not matched again.
                    realIntent.setComponent(ComponentUtils.toComponentName(realServiceInfo));

                    try {
                        // Foreground starts exist only from O on; earlier releases, or
                        // non-foreground requests, use a plain startService.
                        if (pendingServiceWrapper.foreground  && VersionUtils.isAtLeastO()) {
                            ClientProcess.getInstance().getContext().startForegroundService(realIntent);
                        } else {
                            ClientProcess.getInstance().getContext().startService(realIntent);
                        }
                    } catch (Throwable e) {
                        Logger.error(TAG, "start service exception: ", e);

                        CrashReporter.get().reportPackage(e, "", "", "PendingService", null);

                        // ignore the exception
                    }
                }
            }
        }


        // Stops only if startId is the latest start, so overlapping requests are not cut short;
        // START_NOT_STICKY keeps the system from restarting this service with a null intent after
        // it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
