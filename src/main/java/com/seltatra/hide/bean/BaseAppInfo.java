/*
 * An app tile built from the engine's GuestAppInfo, which keeps only the package name and apk
 * path. It answers two questions from that data: whether the guest's apk is the phone's own
 * installed copy, and whether its native libraries need an ABI the current process can't load.
 * Both answers are computed again on each call.
 */
package com.seltatra.hide.bean;

import android.content.pm.PackageManager;
import android.os.Build;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.remote.GuestAppInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An app imported into the gaia engine, with what its engine record tells.
 */
public abstract class BaseAppInfo extends AppInfo {
    public static final String SOURCE_SYSTEM = "system";
    public static final String SOURCE_APK = "apk";

    public final String packageName;
    public final String apkPath;

    public BaseAppInfo(GuestAppInfo guestAppInfo) {
        packageName = guestAppInfo.getApkInfo().pkgName;
        apkPath = guestAppInfo.getApkInfo().apkPath;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    /**
     * SOURCE_SYSTEM when the guest was read from the phone's installed copy, else SOURCE_APK.
     */
    public String getSourceType() {
        try {
            // Asks the package manager of ClientProcess where the package is installed on the
            // phone.
            String installed = ClientProcess.getInstance().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            // Only an exact path match counts as system; a package installed elsewhere, or not
            // installed at all, gives SOURCE_APK.
            return installed != null && installed.equals(apkPath) ? SOURCE_SYSTEM : SOURCE_APK;
        } catch (PackageManager.NameNotFoundException e) {
            return SOURCE_APK;
        }
    }

    /**
     * True when the apk holds native code only for ABIs this process can't load, so the guest has
     * to run in the helper app. An apk without native code runs anywhere.
     */
    public boolean needsAbiUpdate() {
        Set<String> apkAbis = new HashSet<>();
        try (ZipFile zip = new ZipFile(apkPath)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                // Example: "lib/arm64-v8a/libx.so" splits into three parts and adds "arm64-v8a".
                // "lib/x.so" has only two parts and is skipped.
                String[] parts = entries.nextElement().getName().split("/");
                if (parts.length > 2 && parts[0].equals("lib")) {
                    apkAbis.add(parts[1]);
                }
            }
        } catch (IOException e) {
            // An apk that can't be opened is treated as needing no update.
            return false;
        }
        if (apkAbis.isEmpty()) {
            return false;
        }
        // The ABI list depends on whether the engine runs 32-bit. Example: an apk with only
        // armeabi-v7a libraries in a process whose list is just arm64-v8a has no match, so the
        // result is true.
        String[] processAbis = GaiaConstants.is32Bit() ? Build.SUPPORTED_32_BIT_ABIS : Build.SUPPORTED_64_BIT_ABIS;
        for (String abi : processAbis) {
            if (apkAbis.contains(abi)) {
                return false;
            }
        }
        return true;
    }
}
