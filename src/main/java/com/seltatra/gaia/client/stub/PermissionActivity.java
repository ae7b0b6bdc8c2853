/*
 * Translucent activity started by explicit intents from its own static factories, where the
 * ordinal in the modeInt extra picks one of three jobs in onCreate. TRANSLUCENT_PERMS asks for the
 * ungranted part of a passed permission array and reports any denied names back under
 * rlt_permissions_denied. INIT_PROCESS calls a provider through the host context and quits.
 * OBSERVE_NOTIFICATION opens the notification-access settings and quits at once. The paths end in
 * finish with RESULT_OK, except a back press, which sets RESULT_CANCELED.
 */
package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.LayoutIds;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.helper.compat.PermissionCompat;
import com.seltatra.gaia.helper.utils.Logger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import shared.lib.core.provider.ProviderCall;
import shared.lib.core.utils.ArrayUtils;

public class PermissionActivity extends Activity {

    public static final String TAG = GaiaConstants.tagOf(PermissionActivity.class);

    /**
     * Holds a Mode ordinal, so reordering the Mode constants changes what already-built intents
     * mean.
     */
    public static final String EXTRA_MODE = "modeInt";

    /**
     * @see #createTranslucentPermsIntent(String[], boolean)
     */
    public static final String EXTRA_NEED_REQUEST_PERMISSION = "need_request_permission";

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    public static final int REQUEST_CODE = 743;

    /**
     * Modes travel as ordinals 0 to 2; onCreate maps any ordinal outside that range straight to
     * finishOk.
     */
    public enum Mode {
        /**
         * Request Runtime Permissions
         *
         * @see #createTranslucentPermsIntent(String[], boolean)
         * @see #EXTRA_NEED_REQUEST_PERMISSION
         */
        TRANSLUCENT_PERMS,
        /**
         * Initialize the process of helper32 without caring any permission
         *
         * @see #createInitProcessIntent()
         */
        INIT_PROCESS,

        /**
         * Request Notification-Access Permissions
         */
        OBSERVE_NOTIFICATION
    }

    /**
     * Targets this activity inside the fixed host package rather than the caller's package;
     * FLAG_ACTIVITY_NEW_TASK lets it be started from a non-activity context.
     */
    public static Intent createObserveNotificationIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mmn", PermissionActivity.class.getCanonicalName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MODE, Mode.OBSERVE_NOTIFICATION.ordinal());
        return intent;
    }

    /**
     * Same shape as the notification intent but aimed at the helper package; onCreate turns it
     * into initProcess.
     */
    public static Intent createInitProcessIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(GaiaConstants.HELPER_PKG, PermissionActivity.class.getCanonicalName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MODE, Mode.INIT_PROCESS.ordinal());
        return intent;
    }

    /**
     * request permissions by launch this activity with {@link #EXTRA_NEED_REQUEST_PERMISSION}
     *
     * @param permissions  permissions want to request
     * @param inHelper     if {@code true} the activity of the helper32 package is chosen,
     *                     otherwise the one of the main package
     */
    public static Intent createTranslucentPermsIntent(String[] permissions, boolean inHelper) {
        Intent intent = new Intent();
        // Unlike the other two factories, this one adds no FLAG_ACTIVITY_NEW_TASK.
        if (inHelper) {
            intent.setComponent(new ComponentName(GaiaConstants.HELPER_PKG, PermissionActivity.class.getCanonicalName()));
        } else {
            intent.setComponent(new ComponentName("com.tencent.mmn", PermissionActivity.class.getCanonicalName()));
        }
        intent.putExtra(EXTRA_MODE, Mode.TRANSLUCENT_PERMS.ordinal());
        intent.putExtra(EXTRA_NEED_REQUEST_PERMISSION, permissions);
        return intent;
    }

    /**
     * Null or empty input finishes at once with RESULT_OK. When the request is made, the activity
     * stays open until onRequestPermissionsResult. Any throwable from the request is logged and
     * also ends as RESULT_OK.
     */
    private void requestPermissions(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            try {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
            } catch (Throwable e) {
                Logger.error(TAG, e);
                finishOk();
            }
        } else {
            finishOk();
        }
    }

    /**
     * Tries the public notification-listener settings action first, then an explicit settings
     * component with a fragment extra. It returns false and shows a toast only when both starts
     * throw.
     */
    private boolean openNotificationAccessSettings() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // fall back to the settings component below
        }

        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
            intent.setComponent(cn);
            intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry! Your device is not supporting Notification-Manager!", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * handle {@link #EXTRA_NEED_REQUEST_PERMISSION}
     */
    private void handleTranslucentPermsIntent(Intent intent) {
        // A missing or empty array means there is nothing to ask, so the activity finishes OK
        // without prompting.
        String[] perms = intent.getStringArrayExtra(EXTRA_NEED_REQUEST_PERMISSION);
        if (ArrayUtils.isEmpty(perms)) {
            finishOk();
            return;
        }
        // Only permissions not yet granted go to the system dialog; for example, [CAMERA,
        // CONTACTS] with CAMERA already held asks for CONTACTS alone.
        String[] unGranted = PermissionCompat.getUngrantedPermissions(this, perms);
        if (ArrayUtils.isEmpty(unGranted)) {
            Logger.info(TAG, "to start activity request permission: %s; pkgName=%s; all granted, finish;", perms, getPackageName());
            finishOk();
        } else {
            this.requestPermissions(unGranted);
        }
    }

    /**
     * calls the provider of helper32 so that its process gets running
     *
     * @param intent
     */
    private void initProcess(Intent intent) {
        // The call goes through the host context to the provider named by this string, and its
        // return value is ignored.
        ProviderCall.call(ClientProcess.getInstance().getHostContext(),
                "com.tencent.mmn.helper32.gaia.service.GuestProcessTaskManagerProvider",
                ".ensure_helper_run_1", null, null);
        finishOk();
    }

    private void observeNotification(Intent intent) {
        // The boolean result is ignored; the activity finishes OK whether or not a settings screen
        // opened.
        this.openNotificationAccessSettings();
        //just request and finish
        finishOk();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Null or empty input falls back to a plain RESULT_OK. Otherwise the denied names go back
     * under rlt_permissions_denied, still with RESULT_OK, so callers must read the extra to see
     * denials.
     */
    private void finishWithDeniedPermissions(String[] deniedPerms) {
        if (deniedPerms == null || deniedPerms.length <= 0) {
            this.finishOk();
            return;
        }
        Intent data = new Intent();
        data.putExtra("rlt_permissions_denied", deniedPerms);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override // Activity
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        this.cancelAndFinish();
        super.onBackPressed();
    }

    @Override // Activity
    public void onCreate(Bundle savedInstanceState) {
        // The translucent theme is set before super.onCreate so the window is created with it.
        this.setTheme(LayoutIds.ThemeResources.ActivityThemeTranslucent);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Logger.info(TAG, "onCreate() with intent: %s", intent);

        // Reads -1 when the extra is absent; for example, 1 selects INIT_PROCESS, while 3 or -1
        // finish OK without doing any work.
        int modeInt = intent.getIntExtra(EXTRA_MODE, -1);
        if (modeInt >= 0 && modeInt < Mode.values().length) {
            Mode mode = Mode.values()[modeInt];
            switch (mode) {
                case INIT_PROCESS:
                    this.initProcess(intent);
                    break;
                case OBSERVE_NOTIFICATION:
                    this.observeNotification(intent);
                    break;
                default:
                    // TRANSLUCENT_PERMS is handled by this default branch.
                    this.handleTranslucentPermsIntent(intent);
            }
        } else {
            this.finishOk();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override // Activity
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                List<String> deniedPermissions = new LinkedList<>();
                for (int i = 0; i < permissions.length; i++) {
                    // grantResults lines up index by index with permissions; for example, [CAMERA,
                    // MIC] with [GRANTED, DENIED] yields [MIC].
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                String[] deniedPerms = deniedPermissions.toArray(new String[0]);
                if (deniedPerms.length <= 0) {
                    Logger.info(TAG, "all permission granted: %s", Arrays.asList(permissions));
                    this.finishOk();
                } else {
                    Logger.info(TAG, "some permission denied: %s", Arrays.asList(deniedPerms));
                    this.finishWithDeniedPermissions(deniedPerms);
                }
                break;
            default:
                break;
        }
    }
}
