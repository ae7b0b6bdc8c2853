/*
 * getApplicationInfo finds the ApplicationInfo that getName and getIconDrawable read. It parses
 * the apk file once, caches the result and falls back to the installed package. Both readers share
 * the cache, which lives until releaseCached, so a changed file at apkPath is only seen after that
 * call. The public fields can be reassigned without clearing the cache.
 */
package com.seltatra.gaia.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.seltatra.gaia.client.ClientProcess;

/**
 * One apk of the engine: its package and the file it is read from. Name and icon come from the
 * apk, or, when the file can't be parsed, from the phone's installed package of that name.
 */
public class ApkInfo {
    public String pkgName;
    public String apkPath;

    /**
     * The parsed apk, kept until releaseCached.
     */
    private PackageInfo cached;

    public ApkInfo(String pkgName, String apkPath) {
        this.pkgName = pkgName;
        this.apkPath = apkPath;
    }

    private ApplicationInfo getApplicationInfo(PackageManager pm) {
        // A failed parse leaves cached null, so the archive is parsed again on the next call.
        if (cached == null && apkPath != null) {
            cached = pm.getPackageArchiveInfo(apkPath, 0);
            if (cached != null && cached.applicationInfo != null) {
                // Resources of an archive are read from these paths.
                cached.applicationInfo.sourceDir = apkPath;
                cached.applicationInfo.publicSourceDir = apkPath;
            }
        }
        if (cached != null && cached.applicationInfo != null) {
            return cached.applicationInfo;
        }
        try {
            // This is reached when there is no path or the parse gave no application. The result
            // is null when no package of that name is installed either.
            return pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's label, or its package name when neither the apk nor the phone knows it.
     */
    public String getName() {
        // getName uses ClientProcess's package manager, while getIconDrawable uses the caller's
        // context's one; both fill and read the same cache.
        PackageManager pm = ClientProcess.getInstance().getPackageManager();
        ApplicationInfo info = getApplicationInfo(pm);
        return info == null ? pkgName : info.loadLabel(pm).toString();
    }

    public Drawable getIconDrawable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = getApplicationInfo(pm);
        // When nothing is found, the system's default activity icon stands in.
        return info == null ? pm.getDefaultActivityIcon() : info.loadIcon(pm);
    }

    public void releaseCached() {
        cached = null;
    }
}
