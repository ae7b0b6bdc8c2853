/*
 * Tests that the stub slots are declared with their manifest attributes and run their own code:
 * activity stubs log at launch, and a provider slot answers the process-init call.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.server.GaiaGuestContentProviderProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuestSlotsTest {

    @Test
    public void slotsAreDeclaredAndRunTheirOwnCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The theme comes from the dialog slot's manifest entry.
        assertEquals(android.R.style.Theme_Dialog,
                pm.getActivityInfo(new ComponentName(app, GuestDialogStub.Guest250.class), 0).getThemeResource());
        ProviderInfo slot = pm.getProviderInfo(new ComponentName(app, GuestInitializerProvider.Guest63.class), 0);
        // The authority ends with the slot's class name.
        assertEquals("com.tencent.mmn.gaia.stub.Guest63", slot.authority);
        // The guest content provider proxy must not be exported.
        assertFalse(pm.getProviderInfo(new ComponentName(app, GaiaGuestContentProviderProxy.class), 0).exported);

        Robolectric.buildActivity(GuestActivityStub.Guest0.class).setup();
        Robolectric.buildActivity(GuestDialogStub.Guest200.class).setup();
        // Each stub logs once under TAG at launch, so two launches give two entries.
        assertEquals(2, ShadowLog.getLogsForTag(GuestActivityStub.TAG).size());

        Uri provider = Uri.parse("content://com.tencent.mmn.gaia.stub.Guest200");
        // Only the init method returns a bundle, holding the client process's app thread binder;
        // any other method returns null.
        Bundle answer = app.getContentResolver().call(provider, "_GAIA|_init_process_", null, null);
        assertSame(ClientProcess.getInstance().getAppThread().asBinder(), answer.getBinder("GaiaKey@_process_client_"));
        assertNull(app.getContentResolver().call(provider, "other", null, null));
    }
}
