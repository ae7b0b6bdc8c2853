/*
 * Gathers strings, flags and component names used by the client layer, such as package and
 * activity names, broadcast action names, property keys and install mode values. Most are
 * compile-time constants. apacheLegacyJarPath is instead computed at class initialization by
 * probing the filesystem, so it reflects the device the class first loads on.
 */
package com.elrozo.virtual.client;

import android.content.ComponentName;

import com.elrozo.virtual.helper.utils.FileHelper;

public class ClientConstants {

    public static final String apkSuffix = ".apk";

    public static final String stopForegroundMarker = "_VA_|_stop_foreground_";

    public static final String chromePackage = "com.android.chrome";

    public static final String gmsUiPackage = "com.google.android.gms.ui";

    public static final String preAddAccountActivity = "com.google.android.gms.auth.uiflows.addaccount.PreAddAccountActivity";

    public static final String minuteMaidActivity = "com.google.android.gms.auth.uiflows.minutemaid.MinuteMaidActivity";

    public static final String appBrandActivity = "com.tencent.mm.plugin.appbrand.ui.AppBrandUI";

    public static final String licensingServiceName = "com.android.vending.licensing.ILicensingService";

    public static final String instagramPackage = "com.instagram.android";

    public static final String facebookPackage = "com.facebook.katana";

    public static final String messengerPackage = "com.facebook.orca";

    public static final String shareChatPackage = "in.mohalla.sharechat";

    public static final String whatsappPackage = "com.whatsapp";

    public static final String whatsappBusinessPackage = "com.whatsapp.w4b";

    public static final String lordsMobilePackage = "com.igg.android.lordsmobile";

    public static final String musicallyPackage = "com.zhiliaoapp.musically";

    /**
     * Distinct small codes, so 1 and 2 let callers tell auto from force install.
     */
    public static final int installModeAuto = 1;

    public static final int installModeForce = 2;

    public static final String apkInstallModeKey = "apk.install.mode";

    public static final String basePathKey = "base.apk.path";

    public static final String userIdKey = "user.id";

    public static final String channelGroupChatsKey = "channel_group_chats";

    public static final String individualChatDefaults = "individual_chat_defaults";

    /**
     * Custom broadcast action names live under the client's own package namespace rather than the
     * platform's.
     */
    public static final String packageAddedAction = "com.elrozo.virtual.client.pm.PACKAGE_ADDED";

    public static final String packageRemovedAction = "com.elrozo.virtual.client.pm.PACKAGE_REMOVED";

    public static final int defaultFlag = 0;

    public static final int defaultCode = 0;

    public static final String systemFrameworkDir = "/system/framework";

    /**
     * Combined with systemFrameworkDir to form the candidate jar paths, e.g. the non-boot
     * candidate becomes /system/framework/org.apache.http.legacy.jar.
     */
    public static final String apacheLegacyPackage = "org.apache.http.legacy";

    // Prefer the boot jar when it is present on the device
    public static String apacheLegacyJarPath = !FileHelper.fileExists(systemFrameworkDir + "/" + apacheLegacyPackage + ".boot.jar") ?
            systemFrameworkDir + "/" + apacheLegacyPackage + ".jar" : systemFrameworkDir + "/" + apacheLegacyPackage + ".boot.jar";

    /**
     * Absolute path on external storage ending in a slash, so file names can be appended directly.
     */
    public static final String copyApkDir = "/sdcard/zenberia/copyapk/";

    /**
     * Has the same value as installModeAuto.
     */
    public static final int installModeNormal = 1;

    public static final String trichromePackage = "com.google.android.trichromelibrary";

    public static final String kgoTag = "Kgo";

    /**
     * Built once at class initialization, so every use shares this single ComponentName naming the
     * licensing service.
     */
    public static final ComponentName licensingComponent = new ComponentName("com.android.vending", "com.google.android.finsky.services.LicensingService");
}
