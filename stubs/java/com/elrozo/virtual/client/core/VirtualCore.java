package com.elrozo.virtual.client.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.elrozo.virtual.VirtualConstants;
import com.elrozo.virtual.client.env.VirtualRuntime;
import com.elrozo.virtual.client.stub.ShortcutHandleActivity;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Stand-in for the VirtualCore app-virtualization engine, which is not part of this project. No
 * guest code runs here: it keeps its own records (package, version, APK path, user ids) in
 * files/virtual/packages.json, "installs" from a real APK path or an installed package read with
 * PackageManager, "launches" a clone by starting the real app's launch intent, and makes home-screen
 * shortcuts through ShortcutManager. Process kinds come from the process name.
 */
public class VirtualCore {

    /** Shortcut customiser: the icon and the label of a shortcut. */
    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap icon);

        String getName(String defLabel);
    }

    /** installPackage flag: update a package that is already installed. */
    public static final int UPDATE_IF_EXISTS = 4;
    private static final int RECORD_VERSION = 1;
    private static final VirtualCore instance = new VirtualCore();

    private Context context;
    private SettingConfig config;
    private String processName;
    private JSONObject records;

    public static VirtualCore get() {
        return instance;
    }

    /** Binds the engine to the host context. */
    public void startup(Context base, SettingConfig settings) {
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
        config = settings;
        processName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        if (processName == null || processName.isEmpty()) processName = base.getPackageName();
        records = null;
    }

    /** Called in onCreate: reads the records. */
    public void initialize() {
        records();
    }

    /** The crash callback of guest and server processes: no guest code runs here, so none is reported. */
    public void setCrashCallback(CrashCallback handler) {
    }

    /** The engine's server process. */
    public boolean isServerProcess() {
        return (hostPackage() + ":x").equals(processName);
    }

    /** A guest (virtual app) process. */
    public boolean isVAppProcess() {
        return processName != null && processName.startsWith(hostPackage() + ":p");
    }

    /** The host's main process. */
    public boolean isMainProcess() {
        return hostPackage().equals(processName);
    }

    public Context getContext() {
        return context;
    }

    /** The real PackageManager of the device. */
    public PackageManager getUnHookPackageManager() {
        return context.getPackageManager();
    }

    /** pkg is installed in the virtual space. */
    public synchronized boolean isAppInstalled(String pkg) {
        return pkg != null && records().has(pkg);
    }

    public synchronized PackageSetting getPackageSetting(String pkg) {
        JSONObject r = records().optJSONObject(pkg);
        if (r == null) return null;
        PackageSetting ps = new PackageSetting();
        ps.version = r.optInt("record", 0);
        ps.appMode = r.optInt("mode", 0);
        ps.is64bit = r.optBoolean("is64", false);
        return ps;
    }

    /** User ids that have a clone of pkg. */
    public synchronized int[] getPackageInstalledUsers(String pkg) {
        JSONObject r = records().optJSONObject(pkg);
        JSONArray users = r == null ? new JSONArray() : r.optJSONArray("users");
        int[] ids = new int[users.length()];
        for (int i = 0; i < ids.length; i++) ids[i] = users.optInt(i);
        return ids;
    }

    /** The launch intent of a clone, null when pkg is not installed or has no launcher screen. */
    public Intent getLaunchIntent(String pkg, int userId) {
        // userId is ignored, so every clone of pkg gets the device app's own launch intent and
        // opens that one installed app.
        if (!isAppInstalled(pkg)) return null;
        return getUnHookPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** Installs from an APK path (or a package name); flag 4 updates an installed package. */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        // Of flags, only UPDATE_IF_EXISTS is read, and nothing is copied into a virtual space: the
        // record keeps only the APK path, version code and bitness, with user 0 for a new package.
        InstallResult result = new InstallResult();
        PackageInfo info = readPackage(apkPath);
        if (info == null) return result;
        JSONObject r = records().optJSONObject(info.packageName);
        try {
            if (r == null) {
                r = new JSONObject().put("users", new JSONArray().put(0));
                records.put(info.packageName, r);
            } else if ((flags & UPDATE_IF_EXISTS) == 0) {
                result.isSuccess = true;
                return result;
            }
            r.put("record", RECORD_VERSION).put("mode", 0).put("is64", VirtualRuntime.is64bit())
                    .put("version", info.versionCode).put("path", info.applicationInfo.sourceDir);
            result.isSuccess = save();
        } catch (Exception e) {
            result.isSuccess = false;
        }
        return result;
    }

    /** True when pkg ships only 32-bit native code and this runtime is 64-bit. */
    public boolean needs32BitPlugin(String pkg) {
        try {
            String libDir = getUnHookPackageManager().getApplicationInfo(pkg, 0).nativeLibraryDir;
            return VirtualRuntime.is64bit() && libDir != null && (libDir.endsWith("/arm") || libDir.endsWith("/x86"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The 32-bit addon is installed on the device. */
    public boolean is32BitPluginInstalled() {
        try {
            getUnHookPackageManager().getPackageInfo(VirtualConstants.addonPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** No guest process runs in this stand-in, so there is nothing to stop. */
    public void killApp(String pkg, int userId) {
    }

    /** Adds userId to the users of an installed pkg. */
    public synchronized void installPackageAsUser(String pkg, int userId) {
        JSONObject r = records().optJSONObject(pkg);
        if (r == null) return;
        JSONArray users = r.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optInt(i) == userId) return;
        }
        users.put(userId);
        save();
    }

    /** Uninstalls pkg for every user. */
    public synchronized void uninstallPackage(String pkg) {
        // Only the record is removed; the app on the device and its data stay as they are.
        records().remove(pkg);
        save();
    }

    /** A pinned shortcut that opens the clone from the home screen. */
    public boolean createShortcut(int userId, String pkg, Intent extra, OnEmitShortcutListener listener) {
        // extra is ignored here and in the two shortcut methods below.
        ShortcutInfoCompat shortcut = buildShortcut(userId, pkg, listener);
        return shortcut != null && ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    /** Pinned shortcuts can only be disabled. */
    public boolean removeShortcut(int userId, String pkg, Intent extra, OnEmitShortcutListener listener) {
        if (Build.VERSION.SDK_INT < 25) return false;
        context.getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList(shortcutId(userId, pkg)));
        return true;
    }

    /** Updates the label and icon of an existing shortcut. */
    public boolean updateShortcut(int userId, String pkg, Intent extra, OnEmitShortcutListener listener) {
        ShortcutInfoCompat shortcut = buildShortcut(userId, pkg, listener);
        if (shortcut == null || Build.VERSION.SDK_INT < 25) return false;
        ShortcutInfo info = shortcut.toShortcutInfo();
        return context.getSystemService(ShortcutManager.class).updateShortcuts(Collections.singletonList(info));
    }

    /** The version code recorded at install. */
    public synchronized int installedVersion(String pkg) {
        JSONObject r = records().optJSONObject(pkg);
        return r == null ? 0 : r.optInt("version");
    }

    /** The smallest user id that has no clone of pkg yet. */
    public synchronized int nextUserId(String pkg) {
        int[] users = getPackageInstalledUsers(pkg);
        for (int id = 0; ; id++) {
            boolean used = false;
            for (int u : users) used |= u == id;
            if (!used) return id;
        }
    }

    private ShortcutInfoCompat buildShortcut(int userId, String pkg, OnEmitShortcutListener listener) {
        PackageManager pm = getUnHookPackageManager();
        Intent launch = getLaunchIntent(pkg, userId);
        if (launch == null) return null;
        try {
            ApplicationInfo app = pm.getApplicationInfo(pkg, 0);
            Bitmap icon = listener.getIcon(toBitmap(app.loadIcon(pm)));
            String label = listener.getName(String.valueOf(app.loadLabel(pm)));
            Intent open = new Intent(Intent.ACTION_MAIN)
                    .setClass(context, ShortcutHandleActivity.class)
                    .putExtra(ShortcutHandleActivity.EXTRA_LAUNCH_URI, launch.setPackage(pkg).toUri(0))
                    .putExtra(ShortcutHandleActivity.EXTRA_USER_ID, userId);
            return new ShortcutInfoCompat.Builder(context, shortcutId(userId, pkg))
                    .setShortLabel(label).setIcon(IconCompat.createWithBitmap(icon)).setIntent(open).build();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String shortcutId(int userId, String pkg) {
        return pkg + "@" + userId;
    }

    private static Bitmap toBitmap(Drawable d) {
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    private PackageInfo readPackage(String apkPath) {
        if (apkPath == null) return null;
        PackageManager pm = getUnHookPackageManager();
        if (new File(apkPath).isFile()) {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info != null) {
                info.applicationInfo.sourceDir = apkPath;
                return info;
            }
        }
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (apkPath.equals(info.packageName) || (info.applicationInfo != null && apkPath.equals(info.applicationInfo.sourceDir))) {
                return info;
            }
        }
        return null;
    }

    private String hostPackage() {
        return config != null ? config.getHostPackageName() : context.getPackageName();
    }

    private File recordsFile() {
        return new File(context.getFilesDir(), "virtual/packages.json");
    }

    private JSONObject records() {
        if (records == null) {
            try (FileInputStream in = new FileInputStream(recordsFile())) {
                byte[] data = new byte[(int) recordsFile().length()];
                int n = in.read(data);
                records = new JSONObject(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8));
            } catch (Exception e) {
                records = new JSONObject();
            }
        }
        return records;
    }

    private boolean save() {
        File file = recordsFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
