/*
 * Tests three modes of PermissionActivity, each chosen by the extras its factory intent carries.
 * Translucent mode requests only the missing permissions and returns the denials. Notification
 * mode opens the listener settings, or shows a toast when nothing can open them. Init-process mode
 * finishes at once.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static PermissionActivity start(Intent made) {
        // the modes' intents name this app's or the helper's component; the extras choose the mode
        return Robolectric.buildActivity(PermissionActivity.class, new Intent().putExtras(made)).setup().get();
    }

    @Test
    public void translucentModeAsksForTheMissingOnesAndFinishesWithTheDenials() {
        // RECORD_AUDIO is granted beforehand, so only CAMERA should be requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity activity = start(PermissionActivity.createTranslucentPermsIntent(
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, false));
        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);

        // The denial is delivered by hand with the activity's own request code.
        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // Denials still finish with RESULT_OK; the denied permissions are returned in the result
        // extra.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadow.getResultIntent().getStringArrayExtra("rlt_permissions_denied"));
    }

    @Test
    public void notificationModeOpensItsSettingsOrSaysThereAreNone() {
        PermissionActivity activity = start(PermissionActivity.createObserveNotificationIntent());
        // The first run starts the settings action and finishes.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // Robolectric now refuses activities that nothing resolves, so opening the settings fails.
        // The mode shows a toast and still returns RESULT_OK.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = start(PermissionActivity.createObserveNotificationIntent());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void initProcessModeFinishesWithoutTheHelper() {
        // With no helper present, this mode finishes at once with RESULT_OK.
        PermissionActivity activity = start(PermissionActivity.createInitProcessIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
