/*
 * Tests the guest permission-list screen in its two modes. In launch mode, the first test grants
 * RECORD_AUDIO so only CAMERA is listed, by its package-manager label. It then asks for CAMERA,
 * feeds a denial back through onRequestPermissionsResult and checks the result intent. It also
 * checks the settings dialog, the cancel on back press and the default description shown when no
 * text is passed. The both-mode test checks that the apply click first starts the helper package
 * for a result with every permission. Once the helper's denials return, the screen asks this app
 * for all of PERMS and keeps the denials in deniedPerms.
 */
package com.seltatra.gaia.client.stub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mmn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionListActivityTest {
    /**
     * Both tests ask for these two permissions in this order, and assertArrayEquals compares in
     * order, so reordering them breaks the helper and request checks.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void launchModeAsksForWhatIsMissingAndReturnsTheDenials() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting RECORD_AUDIO up front leaves CAMERA as the only missing permission, so the
        // list, the request and the denial each hold exactly one entry.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        camera.nonLocalizedLabel = "take pictures";
        // The registered PermissionInfo carries a nonLocalizedLabel, so the label the screen loads
        // for CAMERA is "take pictures" in both the list and the dialog.
        shadowOf(app.getPackageManager()).addPermissionInfo(camera);
        // The guest name is passed with spaces around it; the header check below expects "Guest",
        // so the screen trims it.
        Intent intent = PermissionListActivity.createLaunchIntent("com.guest.app", " Guest ", null, PERMS);
        PermissionListActivity activity = Robolectric.buildActivity(PermissionListActivity.class, intent).setup().get();

        assertEquals("Guest", ((TextView) activity.findViewById(R.id.tv_guest_name)).getText().toString());
        ListView list = activity.findViewById(R.id.lv_permissions);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("take pictures", list.getAdapter().getItem(0));

        activity.findViewById(R.id.tv_click_apply).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        // Robolectric records a permission request also as a started activity carrying
        // ACTION_REQUEST_PERMISSIONS, which is read here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // Calling the callback directly replays the system's answer, CAMERA denied, with the
        // request code the screen used.
        activity.onRequestPermissionsResult(PermissionListActivity.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial still ends with RESULT_OK: the denied names travel in the KEY_DENIED_PERMS
        // extra rather than in the result code.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadow.getResultIntent().getStringArrayExtra(PermissionListActivity.KEY_DENIED_PERMS));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("take pictures"));
        // no rationale left to show: granting goes through the app's settings
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's work is posted to the main looper, so it has to be idled before the
        // settings intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());

        // A later back press replaces the earlier RESULT_OK with RESULT_CANCELED and finishes the
        // screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertTrue(activity.isFinishing());

        // Both text arguments are null here, so the description view falls back to the
        // launcher_need_permission_decs string.
        intent = PermissionListActivity.createLaunchIntent("com.guest.app", null, null, PERMS);
        activity = Robolectric.buildActivity(PermissionListActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.launcher_need_permission_decs),
                ((TextView) activity.findViewById(R.id.tv_permission_decs)).getText().toString());
    }

    @Test
    public void bothModeAsksTheHelperFirstThenThisApp() {
        Intent intent = PermissionListActivity.createBothCmIntent("com.guest.app", null, null, PERMS);
        PermissionListActivity activity = Robolectric.buildActivity(PermissionListActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_click_apply).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // In this mode the apply click starts an activity for a result in the helper package,
        // handing it the whole PERMS array.
        ShadowActivity.IntentForResult helper = shadow.getNextStartedActivityForResult();
        assertEquals("com.tencent.mmn.helper32", helper.intent.getComponent().getPackageName());
        assertArrayEquals(PERMS, helper.intent.getStringArrayExtra(PermissionActivity.EXTRA_NEED_REQUEST_PERMISSION));

        Intent denied = new Intent().putExtra(PermissionListActivity.KEY_DENIED_PERMS, new String[]{Manifest.permission.CAMERA});
        // receiveResult delivers the helper's denials to the screen's result handler. The screen
        // then asks this app for all of PERMS, not only the denied CAMERA, and keeps the denials.
        shadow.receiveResult(helper.intent, Activity.RESULT_OK, denied);
        assertArrayEquals(PERMS, shadow.getLastRequestedPermission().requestedPermissions);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, activity.deniedPerms);
    }
}
