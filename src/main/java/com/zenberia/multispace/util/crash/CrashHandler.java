/*
 * Saves crashes as separator-joined text in a crash directory and later turns that text into
 * report parameters, at most ten a day. register installs this object as the default handler in
 * selected processes. uncaughtException and recordCrash build a header, append a sanitized stack
 * trace, and writeReport stores it. reportSavedCrash runs on Wi-Fi and passes new content to
 * sendCrashReport. updateReportCount then moves the file to the reported copy and updates the
 * daily counters in SharedPrefs.
 */
package com.zenberia.multispace.util.crash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenberia.framework.utils.AppUtil;
import com.zenberia.framework.utils.DateUtils;
import com.zenberia.framework.utils.DigestUtil;
import com.zenberia.framework.utils.FileUtils;
import com.zenberia.framework.utils.NetworkUtil;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.framework.utils.permission.PermissionChecker;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.base.AppEnvironment;
import com.zenberia.multispace.util.DeviceUtils;
import com.zenberia.multispace.util.ProcessChecker;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.env.VirtualRuntime;

import java.io.File;

import report.ReportParams;

/**
 * crash handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String crashDirName = "crash";

    private static final String empty = "";

    /**
     * Number of reports sent within the current daily window.
     */
    private static final String reportCountKey = "report_crash_count";

    /**
     * Start time in milliseconds of the current daily window; 0 means no report has been sent yet.
     */
    private static final String lastReportTimeKey = "last_report_crash_time";

    private static final String reportFileName = "crash_report";

    /**
     * Copy of the last sent content, compared with the pending file so the same crash text is not
     * sent twice.
     */
    private static final String reportedFileName = "crash_reported";

    /**
     * Joins header fields and the trace; sendCrashReport splits on it and picks the layout from
     * the field count.
     */
    private static final String fieldSeparator = "===";

    private static final String logTag = "CrashHandler";

    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * True when no window exists or at least a day has passed since it started; otherwise true
     * only while the count is below 10, so a ninth report the same day passes and an eleventh does
     * not.
     */
    private static boolean shouldReport() {
        long lastTime = SharedPrefs.getLong(lastReportTimeKey, 0L);
        if (lastTime == 0) {
            return true;
        }
        if (DateUtils.daysSince(lastTime) > 0) {
            return true;
        }
        return SharedPrefs.getInt(reportCountKey, 0) < 10;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public static void reportSavedCrash() {
        if (!NetworkUtil.isWifiConnected()) {
            return;
        }
        if (!shouldReport()) {
            return;
        }
        File file = new File(getCrashDir(), reportFileName);
        String content = FileUtils.readText(file);
        String reportedContent = FileUtils.readText(new File(getCrashDir(), reportedFileName));
        // An empty file or one equal to the reported copy is deleted without sending.
        if (TextUtils.isEmpty(content) || TextUtils.equals(content, reportedContent)) {
            // nothing new to report
            FileUtils.delete(file);
            return;
        }
        sendCrashReport(content);
    }

    /**
     * Builds the report parameters from the saved crash content, then updates
     * lastReportTimeKey and reportCountKey.
     */
    @SuppressLint("DefaultLocale")
    private static void sendCrashReport(final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            String crashContent = content.trim();
            // The layout from uncaughtException splits into 3 fields (version, app name, trace),
            // for example "4===multispace===trace". The layout from recordCrash splits into 6,
            // adding the virtual app package, version and bit. Any other count, such as a trace
            // that contains the separator or an empty trace whose trailing field split drops,
            // keeps the defaults and treats the whole text as logcat.
            String[] fields = crashContent.split(fieldSeparator);
            String appVersion = "4";
            String appName = "multispace";
            String logcat = crashContent;
            String vapp_pkg = "";
            String vapp_version = "";
            String vapp_bit = "";
            if (fields.length == 3) {
                appVersion = fields[0];
                appName = fields[1];
                logcat = fields[2];
            } else if (fields.length == 6) {
                appVersion = fields[0];
                appName = fields[1];
                vapp_pkg = fields[2];
                vapp_version = fields[3];
                vapp_bit = fields[4];
                logcat = fields[5];
            }
            if (TextUtils.isEmpty(appName)) {
                appName = "";
            }
            // The token is a digest of the trace plus a fixed suffix, so identical traces give
            // identical tokens.
            String token = DigestUtil.digest(logcat + "YOUR_TOKEN_SALT");

            new ReportParams.Builder()
                    .add("APP_VERSION_CODE", appVersion)

                    .add("APP_VERSION_NAME", AppUtil.getVersionName())
                    .add("PHONE_MODEL", Build.MODEL)
                    .add("ANDROID_VERSION", Build.VERSION.RELEASE)
                    .add("BRAND", Build.BRAND)
                    .add("LOGCAT", logcat)
                    .add("MID", DeviceUtils.getMid())

                    .add("my_app_info", appName)
                    .add("appVer", appVersion)
                    .add("lang", AppEnvironment.language)
                    .add("area", "apse")
                    .add("pname", "sstart_guojiban")
                    .add("vapp_pkg", vapp_pkg)
                    .add("vapp_version", vapp_version)
                    .add("vapp_bit", vapp_bit)
                    .add("app_bit", VirtualRuntime.is64bit() ? "64" : "32")
                    .add("token", token)
                    .build();


            String getParams = "?" + "pname=sstart_guojiban" + "&"
                    + "token=" + token;
            // Counters and files are updated only when building the parameters did not throw. Any
            // failure is logged and swallowed so reporting never raises.
            updateReportCount();
        } catch (Throwable e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * update statistic data
     */
    private static void updateReportCount() {
        // The previous reported copy is deleted first so the pending file can be renamed onto its
        // name. If the rename fails, the pending file is deleted so it is not picked up again.
        File reported = new File(getCrashDir(), reportedFileName);
        //delete old report
        FileUtils.delete(reported);
        File report = new File(getCrashDir(), reportFileName);
        if (report.exists()) {
            if (!report.renameTo(reported)) {
                FileUtils.delete(report);
            }
        }
        long lastReportTime = SharedPrefs.getLong(lastReportTimeKey, 0L);
        // A missing or day-old window restarts at count 1 from now. Otherwise only the count grows
        // and the window start stays, for example 3 becomes 4.
        if (lastReportTime == 0
                || DateUtils.daysSince(lastReportTime) > 0) {
            SharedPrefs.putInt(reportCountKey, 1);
            SharedPrefs.putLong(lastReportTimeKey, System.currentTimeMillis());
        } else {
            SharedPrefs.putInt(reportCountKey, SharedPrefs.getInt(reportCountKey, 0) + 1);
        }
    }

    /**
     * Prefers the crash path on external storage, creating it if needed. It falls back to a
     * "crash" folder under the app's files dir, and returns null only when the files dir is null.
     */
    private static File getCrashDir() {
        File extCrash = new File(Environment.getExternalStorageDirectory(), AppEnvironment.StoragePaths.CRASH_DIR);
        if (extCrash.exists()) {
            return extCrash;
        }
        if (extCrash.mkdirs()) {
            return extCrash;
        }
        Context context = SuperBoostApplication.getInstance();
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            File dir = new File(filesDir.getAbsolutePath(), crashDirName);
            return FileUtils.ensureDir(dir);
        }
        return null;
    }

    /**
     * Writes the six-field layout. For example, versionCode 10 with package p, version v and bit
     * 64 gives "14===multispace===p===v===64===" followed by the trace.
     */
    public void recordCrash(Throwable ex, int versionCode, String vappPkg, String vappVersion, String vappBit) {
        Logger.log(logTag, "Crash Log BEGIN");
        Logger.log(logTag, ex);
        Logger.log(logTag, "Crash Log END");
        String version = (versionCode + 4) + fieldSeparator;
        // The literal is never empty, so the header always carries "multispace".
        if (TextUtils.isEmpty("multispace")) {
            version += "NULL";
        } else {
            version += "multispace";
        }
        version += fieldSeparator + vappPkg;
        version += fieldSeparator + vappVersion;
        version += fieldSeparator + vappBit;
        version += fieldSeparator;
        writeReport(version + formatThrowable(ex));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.log(logTag, "Crash Log BEGIN");
        Logger.log(logTag, ex);
        Logger.log(logTag, "Crash Log END");
        // Writes the three-field layout, for example "4===multispace===" followed by the trace.
        String version = "4" + fieldSeparator;
        if (TextUtils.isEmpty("multispace")) {
            version += "NULL";
        } else {
            version += "multispace";
        }
        version += fieldSeparator;
        writeReport(version + formatThrowable(ex));
        // The process ends right after the file is written, so the saved text is only sent by a
        // later reportSavedCrash call.
        System.exit(1);
    }

    /**
     * write logs to dir crash   @{@link CrashHandler#getCrashDir()}
     *
     * @param content fields joined by the separator, followed by the stack trace
     */
    private static void writeReport(String content) {
        // Without write permission nothing is stored and the crash is only logged.
        if (!hasStoragePermission()) {
            return;
        }
        File dir = getCrashDir();
        FileUtils.writeText(content, new File(dir, reportFileName));
    }

    private static boolean hasStoragePermission() {
        // Inside a virtual app process the check goes through the unhooked package manager for a
        // fixed package name, and a null manager counts as granted. Outside, the app's own
        // permission is checked.
        if (VirtualCore.get().isVAppProcess()) {
            PackageManager pm = VirtualCore.get().getUnHookPackageManager();
            if (pm != null) {
                int result = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.tencent.mmn");
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            if (!PermissionChecker.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
        }
        return true;
    }

    public void register() {
        // Only the main process, this app's server process or the virtual core server process get
        // the handler; other processes keep their current default.
        if (ProcessChecker.isMainProcess()
                || ProcessChecker.isServerProcess()
                || VirtualCore.get().isServerProcess()) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private String formatThrowable(Throwable e) {
        StringBuilder sw = new StringBuilder();
        // Walks the cause chain. For each throwable it writes its toString, then one line per
        // stack frame, skipping empty strings.
        while (e != null) {
            String s = e.toString();
            if (!TextUtils.isEmpty(s)) {
                sw.append(s);
                sw.append("\n");
            }
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                String es = element.toString();
                if (!TextUtils.isEmpty(es)) {
                    sw.append(es);
                    sw.append("\n");
                }
            }
            e = e.getCause();
        }

        //去掉可能出现的基本信息
        return sanitize(sw.toString());
    }

    /**
     * Replaces numeric pid/uid pairs, "user N" and "uid N" with fixed numbers, so the same crash
     * from different processes or users yields equal text for the duplicate check in
     * reportSavedCrash.
     */
    private String sanitize(String log) {
        if (TextUtils.isEmpty(log)) {
            return log;
        }

        //去掉 pid=数字, uid=数字 字符串
        log = log.replaceAll("pid=\\d+, uid=\\d+", "pid=1, uid=2");
        log = log.replaceAll("user \\d+", "user 3");
        log = log.replaceAll("uid \\d+", "uid 4");
        return log;
    }
}
