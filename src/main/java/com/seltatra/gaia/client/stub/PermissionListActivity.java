/*
 * Full-screen activity that shows a guest app's requested permissions as a list of labels and asks
 * for them when the apply text is tapped. onCreate reads the mode ordinal, the permission array
 * and the app package, name and icon extras. It then builds one of two layouts, taken by name from
 * the host package's resources. In LAUNCH mode the still-ungranted permissions are requested
 * directly in this package. In BOTH_CM mode PermissionActivity in the helper package asks first
 * through a PermissionCompat requester, and its result, routed through onActivityResult, triggers
 * a second request here.
 */
package com.seltatra.gaia.client.stub;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.helper.compat.PermissionCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.ProcessHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import shared.lib.core.utils.ArrayUtils;
import shared.lib.core.utils.BitmapUtils;

public class PermissionListActivity extends AppCompatActivity {

    public static final String TAG = GaiaConstants.tagOf(PermissionListActivity.class);

    /**
     * Uses the same key string as PermissionActivity.EXTRA_MODE but holds a
     * PermissionListActivity.Mode ordinal.
     */
    public static final String EXTRA_MODE = "modeInt";

    /**
     * @see #createLaunchIntent(String, String, Bitmap, String[])
     * @see #createBothCmIntent(String, String, Bitmap, String[])
     */
    public static final String EXTRA_NEED_REQUEST_PERMISSION = "need_request_permission";

    public static final String EXTRA_APP_PKGNAME = "app_pkgname";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_APP_ICON = "app_icon";

    /**
     * Same key string that PermissionActivity writes its denied permissions under.
     */
    public static final String KEY_DENIED_PERMS = "rlt_permissions_denied";

    /**
     * Same value as PermissionActivity.REQUEST_CODE; used for every runtime request this activity
     * makes itself, including the one from the rationale dialog.
     */
    public static final int REQUEST_CODE = 743;

    /**
     * Sent as ordinals: 0 is LAUNCH and 1 is BOTH_CM. Any other value makes onCreate finish with a
     * result at once.
     */
    public enum Mode {
        LAUNCH,
        BOTH_CM
    }

    /**
     * request permissions for an app
     *
     * @param guestPkgName package name of the app
     * @param guestName    name of the app
     * @param guestIcon    icon of the app
     * @param permissions  permissions want to request
     */
    public static Intent createLaunchIntent(@NonNull String guestPkgName, @Nullable String guestName, @Nullable Bitmap guestIcon, @NonNull String[] permissions) {
        // The icon extra is left out when the icon is null, which makes the layouts fall back to
        // host-side icons.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mmn", PermissionListActivity.class.getCanonicalName()));
        intent.putExtra(EXTRA_NEED_REQUEST_PERMISSION, permissions);
        intent.putExtra(EXTRA_MODE, Mode.LAUNCH.ordinal());
        intent.putExtra(EXTRA_APP_PKGNAME, guestPkgName);
        intent.putExtra(EXTRA_APP_NAME, guestName);
        if (guestIcon != null) {
            // The bitmap goes through BitmapUtils.limitSize with a limit of 256 * 1024 = 262144
            // before it is put in the extras.
            intent.putExtra(EXTRA_APP_ICON, BitmapUtils.limitSize(guestIcon, 256 * 1024));
        }
        return intent;
    }

    /**
     * request permissions for an app
     * (the permissions here are requested both in the helper32 package and in this one)
     */
    public static Intent createBothCmIntent(@NonNull String guestPkgName, @Nullable String guestName, @Nullable Bitmap guestIcon, @NonNull String[] permissions) {
        // Differs from createLaunchIntent only in the mode ordinal.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mmn", PermissionListActivity.class.getCanonicalName()));
        intent.putExtra(EXTRA_NEED_REQUEST_PERMISSION, permissions);
        intent.putExtra(EXTRA_MODE, Mode.BOTH_CM.ordinal());
        intent.putExtra(EXTRA_APP_PKGNAME, guestPkgName);
        intent.putExtra(EXTRA_APP_NAME, guestName);
        if (guestIcon != null) {
            intent.putExtra(EXTRA_APP_ICON, BitmapUtils.limitSize(guestIcon, 256 * 1024));
        }
        return intent;
    }

    /**
     * Null or empty input, or a throw from the request, ends the activity through
     * finishWithResult; otherwise the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissionsOrFinish(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            try {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
            } catch (Throwable e) {
                Logger.error(TAG, e);
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * whether the requested permissions contain any of {@link GaiaConstants#sensitivePermissions}
     */
    public boolean storagePermissionRequested = false;

    /**
     * Read from the intent in onCreate. A null appName makes the LAUNCH layout show a generic
     * description, and a null appIcon selects a fallback icon.
     */
    public String appName;
    public String appPackageName;
    public Bitmap appIcon;
    /**
     * Denied names delivered by the helper-package request in BOTH_CM mode; finishWithResult and
     * onPermissionsDenied add them to the result.
     */
    public String[] deniedPerms;
    /**
     * Only one rationale dialog is kept here; onDestroy dismisses it.
     */
    public AlertDialog mDialog;
    @Nullable
    public PermissionCompat.PermissionRequester permissionRequester;
    @Nullable
    public PermissionCompat.PermissionCallback permissionCallback;

    /**
     * 在获取权限提示框拒绝后再次弹框提示
     */
    private void showRationaleDialog(final String[] permissions) {
        // Collects the permissions the system will still prompt for. Below API 23 the list stays
        // empty, so the dialog links to app settings instead.
        List<String> permsForExplanation = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (this.shouldShowRequestPermissionRationale(permission)) {
                    permsForExplanation.add(permission);
                }
            }
        }
        // The dialog texts come from the host package's resources by name, not from this
        // activity's own.
        final Context hostContext = ClientProcess.getInstance().getHostContext();
        Resources resources = hostContext.getResources();
        ResourceHelper hostResHelper = new ResourceHelper(resources, "com.tencent.mmn");

        StringBuilder builder = new StringBuilder();
        builder.append(hostResHelper.getString("launcher_need_permission_decs"));
        builder.append("\n");
        builder.append(this.getPermissionLabels(permissions).toString());
        // If the system can still prompt for any denied permission, the positive button asks again
        // with the same request code, which loops back into onRequestPermissionsResult. If none
        // can, the positive button opens the app details settings.
        if (!permsForExplanation.isEmpty()) {
            // An earlier dialog still on screen is cancelled before the new one replaces the
            // field.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
            }
            mDialog = new AlertDialog.Builder(this)
                    .setTitle(hostResHelper.getString("permission_need_dialog_header"))
                    .setMessage(builder.toString())
                    .setPositiveButton(hostResHelper.getString("to_grant"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionListActivity.this, permissions, REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(hostResHelper.getString("deny"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishCancelled();
                        }
                    })
                    .create();
            mDialog.show();
        } else {
            mDialog = new AlertDialog.Builder(this)
                    .setTitle(hostResHelper.getString("permission_need_dialog_header"))
                    .setMessage(builder.toString())
                    .setPositiveButton(hostResHelper.getString("to_grant"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is not finished here, so it stays behind the settings
                            // screen.
                            openAppDetailsSettings();
                        }
                    })
                    .setNegativeButton(hostResHelper.getString("deny"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishCancelled();
                        }
                    })
                    .create();
            mDialog.show();
        }

    }

    /**
     * Permissions the package manager cannot resolve are skipped silently. The HashSet drops
     * duplicate labels and keeps no fixed order, so the list and dialog order can differ from the
     * input.
     */
    private Set<String> getPermissionLabels(String[] permissions) {
        PackageManager packageManager = this.getPackageManager();
        Set<String> labels = new HashSet<>();
        for (String perm : permissions) {
            try {
                PermissionInfo permissionInfo = packageManager.getPermissionInfo(perm, PackageManager.GET_META_DATA);
                String label = String.valueOf(permissionInfo.loadLabel(packageManager));
                labels.add(label);
            } catch (Throwable ignored) {
            }
        }
        return labels;
    }

    /**
     * opens the system details settings of this app
     */
    private void openAppDetailsSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets the package this activity runs in, not appPackageName.
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(intent);
    }

    /**
     * Request code for the helper-package request; the callback in setupBothCmView reacts only to
     * this code.
     */
    public final int REQUEST_CODE_PERMISSION_CONTENT = 744;

    private void setupBothCmView(Intent startedIntent, final String[] permissions) {
        // The helper32 PermissionActivity asks first (inHelper is true). When its result
        // arrives with code 744, this activity requests whatever is still ungranted in its own
        // package.
        final Intent intentForContentRequest = PermissionActivity.createTranslucentPermsIntent(permissions, true);
        this.permissionRequester = new PermissionCompat.PermissionRequester(new PermissionCompat.ActivityIntentRequest(intentForContentRequest));
        this.permissionCallback = new PermissionCompat.PermissionCallback() {
            @Override
            public void onResult(int requestCode, String[] deniedPerms) {
                // Stored before the code check so that a later finishWithResult or
                // onPermissionsDenied can merge these names into the result.
                PermissionListActivity.this.deniedPerms = deniedPerms;
                if (requestCode == REQUEST_CODE_PERMISSION_CONTENT) {
                    // Skipped when the activity is already finishing, for example after a back
                    // press.
                    if (!PermissionListActivity.this.isFinishing()) {
                        // Rechecks the full original array, so anything granted in the meantime is
                        // not asked again; if nothing is left, the activity finishes with a
                        // result.
                        String[] ungrantedPermissions = PermissionCompat.getUngrantedPermissions(PermissionListActivity.this, permissions);
                        PermissionListActivity.this.requestPermissionsOrFinish(ungrantedPermissions);
                    }
                }
            }
        };

        final Context launcherContext = ClientProcess.getInstance().getHostContext();
        Resources launcherRes = launcherContext.getResources();
        ResourceHelper hostResHelper = new ResourceHelper(launcherRes, "com.tencent.mmn");

        // Icons are looked up through the host package manager.
        PackageManager pm = ClientProcess.getInstance().getHostPackageManager();
        final View view = hostResHelper.inflateLayout(launcherContext, "activity_permission_host");
        this.setContentView(view);

        ImageView ivBack = (ImageView) hostResHelper.findViewByName(view, "iv_back");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishCancelled();
            }
        });

        ImageView launchIconIv = (ImageView) hostResHelper.findViewByName(view, "iv_launch_icon");
        ImageView helperIconIv = (ImageView) hostResHelper.findViewByName(view, "iv_helper_icon");
        // Without a guest icon, the host package and helper package icons are both shown. The
        // helper view is hidden when its package is not found or its icon is null. A failure
        // loading the host icon leaves that view as inflated.
        if (appIcon == null) {
            try {
                Drawable containerIcon = pm.getApplicationIcon("com.tencent.mmn");
                launchIconIv.setImageDrawable(containerIcon);
            } catch (Throwable e) {
            }
            try {
                Drawable helperIcon = pm.getApplicationIcon(GaiaConstants.HELPER_PKG);
                if (helperIcon != null) {
                    helperIconIv.setImageDrawable(helperIcon);
                } else {
                    helperIconIv.setVisibility(View.GONE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                helperIconIv.setVisibility(View.GONE);
            }
        } else {
            // With a guest icon, only that icon is shown.
            launchIconIv.setImageBitmap(appIcon);
            helperIconIv.setVisibility(View.GONE);
        }

        TextView applyTv = (TextView) hostResHelper.findViewByName(view, "tv_click_apply");
        applyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap starts a new helper-package request with code 744.
                permissionRequester.request(PermissionListActivity.this, REQUEST_CODE_PERMISSION_CONTENT, permissionCallback);
            }
        });

        ListView lvPermissions = (ListView) hostResHelper.findViewByName(view, "lv_permissions");
        // Lists the labels of all passed permissions, granted or not, unlike the LAUNCH layout.
        PermissionItemAdapter adapter = new PermissionItemAdapter(hostResHelper, this, android.R.layout.simple_list_item_1, this.getPermissionLabels(permissions).toArray(new String[0]));
        lvPermissions.setAdapter(adapter);
    }

    private void setupLaunchView(Intent startedIntent, final String[] permissions) {
        final Context launcherContext = ClientProcess.getInstance().getHostContext();
        Resources launcherRes = launcherContext.getResources();
        ResourceHelper hostResHelper = new ResourceHelper(launcherRes, "com.tencent.mmn");

        final View view = hostResHelper.inflateLayout(launcherContext, "activity_permission");
        this.setContentView(view);

        ImageView ivBack = (ImageView) hostResHelper.findViewByName(view, "iv_back");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishCancelled();
            }
        });

        ImageView guestIconIv = (ImageView) hostResHelper.findViewByName(view, "iv_guest_icon");
        TextView guestNameTv = (TextView) hostResHelper.findViewByName(view, "tv_guest_name");
        // Without a name, the description text is replaced by the generic need-permission string
        // and the name view keeps its layout text.
        if (this.appName == null) {
            TextView permissionDecsText = (TextView) hostResHelper.findViewByName(view, "tv_permission_decs");
            permissionDecsText.setText(hostResHelper.getString("launcher_need_permission_decs"));
        } else {
            guestNameTv.setText(this.appName.trim());
        }
        if (appIcon == null) {
            // The fallback icon is the host application's own icon.
            PackageManager pm = launcherContext.getPackageManager();
            ApplicationInfo info = launcherContext.getApplicationInfo();
            guestIconIv.setImageDrawable(info.loadIcon(pm));
        } else {
            guestIconIv.setImageBitmap(appIcon);
        }

        // Computed once at setup, so every tap reuses this snapshot; an empty result makes a tap
        // finish with a result right away.
        final String[] ungrantedPermissions = PermissionCompat.getUngrantedPermissions(this, permissions);

        TextView applyTv = (TextView) hostResHelper.findViewByName(view, "tv_click_apply");
        applyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionsOrFinish(ungrantedPermissions);
            }
        });

        ListView lvPermissions = (ListView) hostResHelper.findViewByName(view, "lv_permissions");
        PermissionItemAdapter permissionAdapter = new PermissionItemAdapter(hostResHelper, this, android.R.layout.simple_list_item_1, this.getPermissionLabels(ungrantedPermissions).toArray(new String[0]));
        lvPermissions.setAdapter(permissionAdapter);
    }

    /**
     * Rows are inflated by name from the host resources in getView, so the layout id passed to
     * super is not used for item views.
     */
    public static class PermissionItemAdapter extends ArrayAdapter<String> {

        public final ResourceHelper resHelper;

        public PermissionItemAdapter(ResourceHelper resHelper, Context context, @LayoutRes int resource, @NonNull String[] objects) {
            super(context, resource, objects);
            this.resHelper = resHelper;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String item = getItem(position);
            // convertView is not reused, so each call inflates a fresh row.
            View view = resHelper.inflateLayout(getContext(), "layout_permission_item");
            TextView textView = (TextView) resHelper.findViewByName(view, "tv_permission_name");
            textView.setText(item);
            return view;
        }
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * When sensitive permissions were part of the request, the process restart is called before
     * the result is set and finish runs. Denied names stored from the helper request go out under
     * KEY_DENIED_PERMS, still with RESULT_OK.
     */
    private void finishWithResult() {
        if (this.storagePermissionRequested) {
            ProcessHelper.restartProcess();
        }
        if (deniedPerms != null && deniedPerms.length > 0) {
            Intent data = new Intent();
            data.putExtra(KEY_DENIED_PERMS, this.deniedPerms);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Sets the result but does not finish; the rationale dialog decides what happens next, and its
     * deny button replaces the result with RESULT_CANCELED.
     */
    private void onPermissionsDenied(String[] deniedPerms) {
        if (deniedPerms == null || deniedPerms.length <= 0) {
            this.finishWithResult();
            return;
        }
        // The restart is called only when sensitive permissions were requested and none of them is
        // among the denied ones. For example, if a sensitive permission is granted but another one
        // is denied, the restart runs; if the sensitive one is denied, it does not.
        if (this.storagePermissionRequested && !ArrayUtils.containsAny(deniedPerms, GaiaConstants.sensitivePermissions)) {
            ProcessHelper.restartProcess();
        }
        Intent data = new Intent();
        // Merges this round's denials with those stored from the helper request.
        data.putExtra(KEY_DENIED_PERMS, ArrayUtils.concat(deniedPerms, this.deniedPerms));
        setResult(RESULT_OK, data);

        this.showRationaleDialog(deniedPerms);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only BOTH_CM mode sets a requester, so activity results are ignored in LAUNCH mode.
        if (permissionRequester != null) {
            permissionRequester.handleResult(requestCode, resultCode, data);
        }
    }

    @Override // Activity
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        this.finishCancelled();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Logger.info(TAG, "onCreate() with intent: %s", intent);
        int modeInt = intent.getIntExtra(EXTRA_MODE, -1);
        // A missing extra reads as -1, and out-of-range modes finish with RESULT_OK at once.
        if (modeInt < 0 || modeInt >= Mode.values().length) {
            this.finishWithResult();
            return;
        }
        Mode mode = Mode.values()[modeInt];
        String[] needRequestPermissions = intent.getStringArrayExtra(EXTRA_NEED_REQUEST_PERMISSION);
        // An empty list finishes with RESULT_OK before any of the app extras are read.
        if (ArrayUtils.isEmpty(needRequestPermissions)) {
            this.finishWithResult();
            return;
        }
        // The flag is set before the package check, but that check finishes through
        // finishCancelled, which ignores the flag.
        if (ArrayUtils.containsAny(needRequestPermissions, GaiaConstants.sensitivePermissions)) {
            this.storagePermissionRequested = true;
        }
        this.appPackageName = intent.getStringExtra(EXTRA_APP_PKGNAME);
        this.appName = intent.getStringExtra(EXTRA_APP_NAME);
        this.appIcon = intent.getParcelableExtra(EXTRA_APP_ICON);

        // A package name is required; without it the caller gets RESULT_CANCELED.
        if (this.appPackageName == null) {
            this.finishCancelled();
            return;
        }
        Logger.info(TAG, "prepared to request(%s) permissions: %s", mode, Arrays.asList(needRequestPermissions));

        switch (mode) {
            case BOTH_CM:
                this.setupBothCmView(intent, needRequestPermissions);
                break;
            case LAUNCH:
            // LAUNCH and any unmatched value share the launch layout.
            default:
                this.setupLaunchView(intent, needRequestPermissions);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // A dialog still showing would leak its window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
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
                    // grantResults matches permissions by index; for example, [A, B] with
                    // [GRANTED, DENIED] gives [B], which goes to onPermissionsDenied.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                String[] deniedPerms = deniedPermissions.toArray(new String[0]);
                if (deniedPerms.length <= 0) {
                    Logger.info(TAG, "all permission granted: %s", Arrays.asList(permissions));
                    this.finishWithResult();
                } else {
                    Logger.info(TAG, "some permission denied: %s", Arrays.asList(deniedPerms));
                    this.onPermissionsDenied(deniedPerms);
                }
                break;
            default:
                break;
        }
    }

}
