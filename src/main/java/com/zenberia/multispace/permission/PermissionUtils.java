/*
 * Picks the runtime permission to ask for by SDK level and checks whether permissions are granted.
 * It also remembers whether the permission guide was clicked. It reads result maps keyed by
 * permission to choose what follows a denial: the settings wording, a retry, or stopping the
 * process.
 */
package com.zenberia.multispace.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.zenberia.framework.utils.permission.PermissionChecker;
import com.zenberia.multispace.R;
import com.zenberia.multispace.util.pref.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The runtime permissions multispace asks for: storage for the clones' files (up to Android 12),
 * notifications for the foreground service (from Android 13). Results are 0 granted, -1 denied,
 * -2 denied for good.
 */
public class PermissionUtils {

    private static final String KEY_GUIDE_CLICKED = "key_permission_guide_clicked";

    public static final List<String> requiredPermissions = new ArrayList<>();

    static {
        // API 33 is Android 13: from there only notifications are requested, and below it only
        // storage.
        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static boolean hasAllPermissions(String[] permissions) {
        for (String p : permissions) {
            if (!PermissionChecker.isGranted(p)) return false;
        }
        // An empty array gives true.
        return true;
    }

    /** The user went through the guide, so the system prompt may be shown. */
    public static boolean canRequestAgain(String[] permissions) {
        // Reads the flag that recordGuideClick stores under the same key; it stays false until the
        // guide has been clicked once.
        return SharedPrefs.getBoolean(KEY_GUIDE_CLICKED, false);
    }

    public static void recordGuideClick() {
        SharedPrefs.put(KEY_GUIDE_CLICKED, true);
    }

    /** Some permission can only be granted in the system settings now. */
    public static boolean needsSettings(Map<String, Integer> results) {
        // Any permission at -2 means the system will no longer prompt: a map with storage at -1
        // and notifications at -2 gives true.
        return results != null && results.containsValue(-2);
    }

    /** The clones can't keep their files without storage, so the app stops when it is denied. */
    public static boolean shouldKillProcess(Map<String, Integer> results) {
        Integer storage = results == null ? null : results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only a storage entry counts: storage at -1 gives true, while a map without storage gives
        // false, as is usual from Android 13, where storage is not requested.
        return storage != null && storage != 0;
    }

    public static PermissionDialogText buildDialogText(Context context, Map<String, Integer> results) {
        PermissionDialogText text = new PermissionDialogText();
        boolean settings = needsSettings(results);
        // Uses the settings wording when something is denied for good, otherwise the plain denial;
        // the negative button likewise either opens settings or retries.
        text.message = context.getString(settings ? R.string.permission_settings_msg : R.string.permission_denied_msg);
        text.positiveText = context.getString(R.string.permission_continue);
        text.negativeText = context.getString(settings ? R.string.permission_open_settings : R.string.permission_retry);
        return text;
    }
}
