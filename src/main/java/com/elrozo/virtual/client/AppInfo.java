/*
 * Plain mutable record of a package name, APK path, process name and user id.
 */
package com.elrozo.virtual.client;

public class AppInfo {
    public String apkPath;
    public String packageName;
    public String processName;
    public String userId;

    /**
     * Takes the package name before the APK path, unlike the field order.
     */
    public AppInfo(String packageName, String apkPath, String processName, String userId) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.processName = processName;
        this.userId = userId;
    }
}
