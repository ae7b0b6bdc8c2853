/*
 * Runs the runtime-permission flow for subclasses. checkPermissions either calls
 * onPermissionsReady, shows the guide dialog, or starts requestPermissionsWithCallback. That
 * method records each permission's current state in permissionResults and then finishes at once,
 * asks the system, or shows the guide or deny dialog. onRequestPermissionsResult records the
 * answers and either delivers them or offers a retry dialog. finishPermissionRequest hands the map
 * to the stored callback once and then clears both. isRequesting keeps a second system request
 * from starting while one is open.
 */
package com.zenberia.multispace.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.framework.utils.permission.PermissionChecker;
import com.zenberia.multispace.R;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.permission.PermissionDialogText;
import com.zenberia.multispace.permission.PermissionUtils;
import com.zenberia.multispace.ui.activity.WebActivity;
import com.zenberia.multispace.ui.dialog.PermissionGuideDialog;
import com.zenberia.multispace.ui.dialog.PermissionRationaleDialog;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePermissionActivity extends BaseActivity implements PermissionGuideDialog.Callback {

    /**
     * onRequestPermissionsResult ignores every other request code.
     */
    protected static final int REQUEST_CODE_PERMISSIONS = 1000;

    /**
     * Set by checkPermissions; onStartButtonClick reads it, so the guide's start button relies on
     * checkPermissions having run first.
     */
    protected String[] pendingPermissions;
    /**
     * Maps each permission to 0, -1 or -2. A new map is made for each request, and it is cleared
     * and nulled when the result is delivered.
     */
    protected Map<String, Integer> permissionResults;
    protected PermissionResultCallback permissionCallback;

    /**
     * This class only ever sets it to true: when a dialog is shown or a system request starts.
     */
    protected boolean guideShowing;

    public PermissionGuideDialog guideDialog;
    private PermissionRationaleDialog permissionDenyDialog;
    private AlertDialog requestDialog;


    /**
     * Cleared only when a result with REQUEST_CODE_PERMISSIONS arrives.
     */
    private boolean isRequesting;

    private void showRequestDialog(final String[] permissions) {
        PermissionDialogText text = PermissionUtils.buildDialogText(this, permissionResults);
        // A dialog that is not showing is built again, so its text and buttons match this round's
        // results.
        if (requestDialog == null || !requestDialog.isShowing()) {
            requestDialog = new AlertDialog.Builder(this, R.style.RequestPermissionDialogTheme)
                    .setMessage(text.message)
                    .setPositiveButton(text.positiveText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ends the request with the current results, even if some
                                    // permissions are still denied.
                                    finishPermissionRequest();
                                }
                            })
                    .setNegativeButton(text.negativeText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the results call for the settings screen, it opens the
                                    // app's settings and delivers the results. Otherwise it asks
                                    // the system again for the same permissions.
                                    if(PermissionUtils.needsSettings(permissionResults)) {
                                        PermissionChecker.openAppSettings(BasePermissionActivity.this);
                                        finishPermissionRequest();
                                        return;
                                    }
                                    requestPermissions(permissions);
                                }
                            })
                    .setCancelable(false)
                    .create();
        }
        // Skips showing on a finishing or destroyed activity and avoids showing the dialog twice.
        if (isFinishing() || getDestroyed() || requestDialog == null || requestDialog.isShowing()) {
            return;
        }
        requestDialog.show();
    }


    private void finishPermissionRequest() {
        // With no callback this does nothing, so a second call after delivery has no effect.
        if (permissionCallback == null) {
            return;
        }
        this.permissionCallback.onResult(permissionResults);
        this.permissionCallback = null;
        if(this.permissionResults != null) {
            // The map is cleared right after onResult returns, so a callback that keeps the map
            // reference later sees it empty.
            this.permissionResults.clear();
            this.permissionResults = null;
        }
    }

    protected void checkPermissions(boolean popDialog) {
        // Below API 23, permissions are granted at install time, so the activity is ready at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> required = PermissionUtils.requiredPermissions;
            pendingPermissions = required.toArray(new String[required.size()]);

            if (PermissionUtils.hasAllPermissions(pendingPermissions)) {
                // Even with every permission granted, the guide dialog is shown unless
                // canRequestAgain holds or the app has been updated.
                if (PermissionUtils.canRequestAgain(pendingPermissions) || AppInstallState.hasUpdated()) {
                    onPermissionsReady();
                } else {
                    showGuideDialog();
                }
            } else {
                requestPermissionsWithCallback(pendingPermissions, popDialog, new PermissionResultCallback() {
                    @Override
                    public void onResult(Map<String, Integer> permissionResults) {
                        if(PermissionUtils.shouldKillProcess(permissionResults)) {
                            finish();
                            // finish runs first and then the process is killed, so nothing after
                            // this point runs.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else {
                            onPermissionsReady();
                        }
                    }
                });
            }
        } else {
            onPermissionsReady();
        }
    }

    protected abstract void onPermissionsReady();

    protected void showGuideDialog() {
        // Built once and reused, with this activity receiving its button callbacks.
        if (guideDialog == null) {
            guideDialog = new PermissionGuideDialog(this);
            guideDialog.setCallback(this);
        }
        if (isFinishing() || getDestroyed() || guideDialog == null || guideDialog.isShowing()) {
            return;
        }
        guideDialog.show();
        StatisticsManager.getInstance().sendStatistics("START_GUILD", "start_guild_show", false);
        guideShowing = true;
    }

    @Override
    public void onTermsClick() {
        StatisticsManager.getInstance().sendStatistics("START_GUILD", "click_term_of_server", false);
        startActivity(WebActivity.createIntent(WebActivity.URL_AGREEMENT,
                getResources().getString(R.string.term_of_server)));
    }

    @Override
    public void onPrivacyPolicyClick() {
        StatisticsManager.getInstance().sendStatistics("START_GUILD", "click_privacy_policy", false);
        startActivity(WebActivity.createIntent(WebActivity.URL_POLICY,
                getResources().getString(R.string.privacy_policy)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only dialogs that are showing are dismissed and dropped; a hidden dialog keeps its
        // reference.
        if (permissionDenyDialog != null && permissionDenyDialog.isShowing()) {
            permissionDenyDialog.dismiss();
            permissionDenyDialog = null;
        }
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
            requestDialog = null;
        }
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.info("MainActivity", "onRequestPermissionsResult " + isRequesting);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            isRequesting = false;

            // Empty arrays mean the request was interrupted, so the whole check starts again with
            // popDialog set to true.
            if (permissions.length == 0 || grantResults.length == 0) {
                checkPermissions(true);
                return;
            }

            // If every permission is granted the results are delivered; otherwise the retry dialog
            // is shown with the permissions just asked for.
            if (recordRequestResults(this, permissions, grantResults)) {
                finishPermissionRequest();
            } else {
                showRequestDialog(permissions);
            }
        }
    }

    public interface PermissionResultCallback {
        void onResult(Map<String, Integer> permissionResults);
    }

    public void requestPermissions(String[] permissions) {
        // A call made while a system request is still open is dropped.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        guideShowing = true;
        AppPrefs.setPendingFlag(true);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    public void requestPermissionsWithCallback(final String[] permissions, boolean popDialog, PermissionResultCallback callback) {
        // Returns without storing the callback while any of the three dialogs is showing, so this
        // call's callback is never invoked.
        if (guideDialog != null && guideDialog.isShowing()) {
            return;
        }
        if (permissionDenyDialog != null && permissionDenyDialog.isShowing()) {
            return;
        }
        if (requestDialog != null && requestDialog.isShowing()) {
            return;
        }
        permissionCallback = callback;
        permissionResults = new HashMap<>(permissions.length);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = recordInitialStates(permissions);

            if (!allGranted) {
                // If the permissions can still be asked for, the system request starts. Otherwise
                // popDialog chooses between the guide dialog (false) and the deny dialog (true).
                if (PermissionUtils.canRequestAgain(permissions)) {
                    requestPermissions(permissions);
                } else {
                    if (!popDialog) {
                        showGuideDialog();
                    } else {
                        showDenyDialog(permissions);
                    }
                }
            } else {
                // Everything is already granted, so the callback gets a map in which every value
                // is 0.
                finishPermissionRequest();
            }
        } else {
            // Below API 23 the callback receives the new map while it is still empty.
            finishPermissionRequest();
        }
    }

    private void showDenyDialog(final String[] permissions)  {
        if (permissionDenyDialog == null) {
            // The deny dialog and its listener are built on the first call and reused afterwards.
            permissionDenyDialog = new PermissionRationaleDialog(this);
            permissionDenyDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is recorded and the dialog dismissed before the system request
                    // starts.
                    PermissionUtils.recordGuideClick();
                    if (permissionDenyDialog.isShowing()) {
                        permissionDenyDialog.dismiss();
                    }
                    requestPermissions(permissions);
                }
            });
        }
        if (isFinishing() || getDestroyed() || permissionDenyDialog == null || permissionDenyDialog.isShowing()) {
            return;
        }
        permissionDenyDialog.show();
        guideShowing = true;
        AppPrefs.setPendingFlag(true);
    }


    @Override
    public void onStartButtonClick() {
        // Records the click and the privacy-policy flag, then either reports ready or asks the
        // system for the pending permissions.
        StatisticsManager.getInstance().sendStatistics("START_GUILD", "start_button_click", false);
        PermissionUtils.recordGuideClick();
        AppPrefs.setShowPrivacyPolicy(true);
        if (guideDialog.isShowing()) {
            guideDialog.dismiss();
        }

        if (PermissionUtils.hasAllPermissions(pendingPermissions)) {
            onPermissionsReady();
        } else {
            requestPermissions(pendingPermissions);
        }
    }

    /**
     * Writes only 0 or -1 because no rationale check is made here. For example, with a granted and
     * b not granted it stores {a:0, b:-1} and returns false.
     */
    public boolean recordInitialStates(String[] permissions) {
        boolean allGranted = true;

        for (String p : permissions) {
            if (PermissionChecker.isGranted(p)) {
                permissionResults.put(p, 0);
            } else {
                permissionResults.put(p, -1);
                allGranted = false;
            }
        }
        return allGranted;
    }

    /**
     * Returns true only if every answer was PERMISSION_GRANTED (0). For example, results [0, -1]
     * where b shows no rationale give {a:0, b:-2} and return false.
     */
    public boolean recordRequestResults(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean all = true;

        // 0 granted, -1 denied but can be asked again, -2 denied for good
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            Log.d("basic", "result: " + result);
            if (result == PackageManager.PERMISSION_GRANTED) {
                permissionResults.put(permission, 0);
            } else {
                // After a denial, a false rationale result means the system will no longer show
                // its prompt, so the permission is stored as -2.
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                permissionResults.put(permission, shouldShow ? -1 : -2);
                all = false;
            }
        }
        return all;
    }
}
