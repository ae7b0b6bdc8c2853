/*
 * Tests the two proxies that a guest's PendingIntent fires in the host. The receiver proxy resends
 * the wrapped broadcast for its user. The service proxy starts the wrapped service only once the
 * app has been imported into the engine.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.seltatra.gaia.core.GaiaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GuestPendingProxiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The proxy's intent as the engine puts it in a guest's PendingIntent (PendingIntentData).
     */
    private Intent wrapped(Class<?> proxy, Intent guest, int userId, boolean foreground) {
        // The extras carry the guest intent, its user id and the foreground flag, under the keys
        // the proxies read.
        return new Intent(app, proxy).putExtra("GaiaKey@_intent_", guest)
                .putExtra("GaiaKey@_vuser_id_", userId).putExtra("GaiaKey@_foreground_", foreground);
    }

    @Test
    public void receiverResendsTheWrappedBroadcastForItsUser() {
        Intent alarm = new Intent("com.guest.app.ALARM").setPackage("com.guest.app");
        // The alarm count is put on the wrapper, not on the guest intent, so the test proves the
        // proxy copies it across.
        Intent wrapper = wrapped(GuestPendingReceiverProxy.class, alarm, 3, false).putExtra(Intent.EXTRA_ALARM_COUNT, 2);
        app.sendBroadcast(wrapper);
        shadowOf(Looper.getMainLooper()).idle();

        // The wrapper broadcast is recorded as well, so the resent one is found by the guest's
        // action.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.guest.app.ALARM".equals(i.getAction())).findFirst().get();
        assertEquals(3, sent.getIntExtra("GaiaKey@_vuser_id_", -1));
        assertEquals(2, sent.getIntExtra(Intent.EXTRA_ALARM_COUNT, -1));
    }

    @Test
    public void serviceProxyStartsTheResolvedServiceOfAnImportedApp() {
        PackageInfo guest = new PackageInfo();
        guest.packageName = "com.guest.app";
        // Installed only in the system package manager, not in the engine.
        shadowOf(app.getPackageManager()).installPackage(guest);
        ComponentName sync = new ComponentName("com.guest.app", "com.guest.app.SyncService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(sync);
        Intent wrapper = wrapped(GuestPendingServiceProxy.class, new Intent().setComponent(sync), 0, true);

        shadowOf(app).clearStartedServices();  // the Application's own start wakes its service
        ServiceController<GuestPendingServiceProxy> notImported = Robolectric.buildService(GuestPendingServiceProxy.class, wrapper);
        // Start id 1. Because the app is not yet imported, the proxy starts nothing and stops
        // itself.
        notImported.create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(notImported.get()).isStoppedBySelf());

        // Imports the system install, after which the same wrapper starts the guest's service.
        assertTrue(GaiaEngine.getInstance().installFromSystem("com.guest.app").isSuccess());
        Robolectric.buildService(GuestPendingServiceProxy.class, wrapper).create().startCommand(0, 2);
        assertEquals(sync, shadowOf(app).getNextStartedService().getComponent());
    }
}
