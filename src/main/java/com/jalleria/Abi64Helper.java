/*
 * Starts the hosting process through two static entry points. onCreate runs app setup, then starts
 * the Gaia client with a bug reporter and a host delegate, timing each phase with one
 * PerformanceTimer. init first registers a fixed package as a dependency with the activity manager
 * through a reflected call, when the device needs it, and then initializes the hider application.
 * Failures in onCreate are reported along with the process type instead of being thrown, and a
 * failure in the dependency step is only logged.
 */
package com.jalleria;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.seltatra.bugreport.commons.BugReporter;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PerformanceTimer;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.client.core.ExceptionListener;
import com.seltatra.gaia.client.core.GaiaClient;
import com.seltatra.gaia.client.report.ExceptionReporter;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.reflect.mirror.android.app.ActivityManagerMirror;
import com.seltatra.hide.HiderApplication;
import com.seltatra.hide.host.HostAppDelegate;
import com.seltatra.hide.setup.AppSetup;

import lib.common.device.compat.DeviceCompat;

public class Abi64Helper {
    public static final String TAG = GaiaConstants.tag(Abi64Helper.class);


    public static void onCreate(Application app) {
        PerformanceTimer timeMeasurer = new PerformanceTimer("onCreate");
        timeMeasurer.start();
        Logger.debug(TAG, "Gaia process onCreate begin");

        try {
            AppSetup.initialize(app);
            // The lap after setup and the stop at the end log two summaries, so setup time can be
            // told apart from the whole onCreate.
            Logger.info(TAG, "onCreate performance ", timeMeasurer.lap("Preferences.init Analytics.init").summary());
            GaiaClient gaia = GaiaClient.getInstance();

            BugReporter bugReporter = lib.common.bugreport.setup.BugReporterFactory.create(app);
            // The exception listener and start callback do nothing, so start-up problems only
            // surface through the catch below.
            gaia.setExceptionListener(new ExceptionListener() {
                @Override
                public void onException(String message, Exception throwable) {
                }
            });
            gaia.start(app, bugReporter, new HostAppDelegate(),
                    new GaiaClient.StartCallback() {
                        @Override
                        public void onStarted() {
                        }
                    });
        } catch (Throwable e) {
            // Catching Throwable, not just Exception, keeps even Errors from escaping onCreate;
            // the report carries the process type name so it shows which process failed.
            Bundle params = new Bundle();
            params.putString("PROCESS_TYPE", ClientProcess.get().getProcessType().name());
            ExceptionReporter.getInstance().report(e, "APPLICATION_ONCREATE_EXCEPTION", params);
        }

        Logger.info(TAG, "onCreate performance ", timeMeasurer.stop().summary());
    }


    public static void init(Context context) {
        // Register the host package as a dependency with the activity manager
        try {
            // The dependency is registered only when DeviceCompat asks for it, and any reflection
            // failure is caught here, so HiderApplication.initialize below still runs.
            if (DeviceCompat.shouldAddPackageDependency()) {
                IInterface am = com.seltatra.gaia.reflect.local.android.app.service.ActivityManagerRef.getService();
                Logger.info(TAG, "ams:", am);
                ActivityManagerMirror.addPackageDependency.ref().call(am, "com.tencent.mmn");
            }
        } catch (Throwable e) {
            Logger.error(TAG, "addPackageDependency exception.", e);
        }
        HiderApplication.initialize(context);
    }


}
