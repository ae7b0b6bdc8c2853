/*
 * Checks runtime permissions, asks the user for the missing ones and reports back through a
 * callback. A PermissionRequester checks its list and, when something is not granted, opens this
 * app's system settings page. When it is built from an ActivityIntentRequest, it starts that
 * request's screen instead. Either way, the caller's activity must pass its onActivityResult
 * values to handleResult, which answers the callback once with the permissions still denied.
 */
package com.seltatra.gaia.helper.compat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionCompat {
    private PermissionCompat() {
    }

    public interface PermissionCallback {
        /**
         * deniedPerms holds the permissions still not granted; empty when all are.
         */
        void onResult(int requestCode, String[] deniedPerms);
    }

    public static String[] getUngrantedPermissions(Context context, String[] permissions) {
        List<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            // A permission counts as ungranted whenever the check does not return
            // PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        // The result keeps the input order, and an empty input gives an empty array.
        return ungranted.toArray(new String[0]);
    }

    /**
     * A screen that asks for permissions itself and returns the ones denied under
     * "rlt_permissions_denied".
     */
    public static class ActivityIntentRequest {
        private final Intent intent;

        public ActivityIntentRequest(Intent intent) {
            this.intent = intent;
        }
    }

    public static PermissionRequester createRequester(String... permissions) {
        return new PermissionRequester(permissions);
    }

    /**
     * Answers at once when every permission is granted. Otherwise it opens this app's page in the
     * system settings, where the user grants them, and answers when that page returns its result
     * (the activity hands it on through handleResult).
     */
    public static class PermissionRequester {
        private final String[] permissions;
        private Context context;
        private int requestCode;
        private PermissionCallback callback;
        private ActivityIntentRequest intentRequest;

        public PermissionRequester(String[] permissions) {
            this.permissions = permissions;
        }

        /**
         * Asks through the request's screen and answers with the permissions it returns denied.
         */
        public PermissionRequester(ActivityIntentRequest request) {
            this(new String[0]);
            this.intentRequest = request;
        }

        public void request(Activity activity, int requestCode, PermissionCallback callback) {
            // Only the request code and callback are kept on this path, and context stays unset,
            // because the denied list comes from the result intent.
            if (intentRequest != null) {
                this.requestCode = requestCode;
                this.callback = callback;
                activity.startActivityForResult(intentRequest.intent, requestCode);
                return;
            }
            // The permissions are checked once before leaving the app, so a request whose
            // permissions are all granted answers at once with an empty array and starts nothing.
            String[] ungranted = getUngrantedPermissions(activity, permissions);
            if (ungranted.length == 0) {
                callback.onResult(requestCode, ungranted);
                return;
            }
            // handleResult needs a context to check again later, and the application context is
            // kept rather than the activity.
            this.context = activity.getApplicationContext();
            this.requestCode = requestCode;
            this.callback = callback;
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
        }

        public void handleResult(int requestCode, int resultCode, Intent data) {
            // A result with a different request code, or one that arrives with no request pending,
            // is ignored.
            if (callback == null || requestCode != this.requestCode) {
                return;
            }
            PermissionCallback pending = callback;
            // The callback is cleared before answering, so a repeated result for the same code
            // gets no second answer.
            callback = null;
            if (intentRequest != null) {
                String[] denied = data == null ? null : data.getStringArrayExtra("rlt_permissions_denied");
                // A missing result intent or a missing extra reads as nothing denied.
                pending.onResult(requestCode, denied == null ? new String[0] : denied);
                return;
            }
            // The settings page returns no list, so the permissions are checked again to see what
            // the user granted there.
            pending.onResult(requestCode, getUngrantedPermissions(context, permissions));
        }
    }
}
