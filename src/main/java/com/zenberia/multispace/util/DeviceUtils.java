/*
 * Derives a device identifier from the platform's ANDROID_ID.
 */
package com.zenberia.multispace.util;

import android.provider.Settings;

import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.framework.utils.DigestUtil;

public class DeviceUtils {

    /** A stable id of this device: the digest of its ANDROID_ID. */
    public static String getMid() {
        String id = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is replaced by an empty string, so the digest is never given null.
        return DigestUtil.digest(id == null ? "" : id);
    }
}
