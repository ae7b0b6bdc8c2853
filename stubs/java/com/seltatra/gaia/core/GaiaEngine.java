/*
 * Stand-in for the gaia engine (README, "Stand-ins"). The engine that runs other apps inside this
 * one is not in this build. This stand-in keeps its own records of the imported ("guest") apps in
 * the app's files (files/gaia/apps.json), imports an app that is installed on the phone (reading
 * it with PackageManager), and launches a guest by starting the phone's own copy of the app: no
 * guest code runs in this app. Observers hear of every change on the main thread.
 */
package com.seltatra.gaia.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;
import android.util.Log;

import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.server.observer.Observer;
import com.seltatra.gaia.server.pm.PackageG;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GaiaEngine {
    /**
     * Results of launchApp.
     */
    public static final int LAUNCH_OK = 0;
    public static final int LAUNCH_NOT_IMPORTED = 1;
    public static final int LAUNCH_NOT_ON_PHONE = 2;

    private static final String TAG = "GaiaEngine";
    private static final GaiaEngine INSTANCE = new GaiaEngine();

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private interface Event {
        void send(Observer observer);
    }

    public static GaiaEngine getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return ClientProcess.getInstance().getContext();
    }

    public File getRecordsFile() {
        return new File(context().getFilesDir(), "gaia/apps.json");
    }

    public void registerObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private void notifyObservers(final Event event) {
        main.post(() -> {
            for (Observer observer : observers) {
                event.send(observer);
            }
        });
    }

    /**
     * Package name → {"apk": path, "launched": boolean}, in import order.
     */
    private synchronized JSONObject readRecords() throws IOException, JSONException {
        try {
            return new JSONObject(new String(new AtomicFile(getRecordsFile()).readFully(), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return new JSONObject();
        }
    }

    private synchronized void writeRecords(JSONObject records) throws IOException {
        getRecordsFile().getParentFile().mkdirs();
        AtomicFile file = new AtomicFile(getRecordsFile());
        FileOutputStream out = file.startWrite();
        try {
            out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }

    /**
     * A guest is in the right state while its apk can be read.
     */
    private GuestAppInfo toAppInfo(String pkgName, JSONObject record) {
        String apkPath = record.optString("apk");
        boolean readable = new File(apkPath).exists();
        return new GuestAppInfo(new ApkInfo(pkgName, apkPath), record.optBoolean("launched"),
                readable ? PackageG.StateCode.DEFAULT : PackageG.StateCode.PACKAGE_DAMAGED,
                readable ? null : "The app's files are gone: " + apkPath);
    }

    /**
     * Every imported app; throws when the records can't be read.
     */
    public List<GuestAppInfo> getAppInfos() throws IOException, JSONException {
        JSONObject records = readRecords();
        List<GuestAppInfo> infos = new ArrayList<>();
        for (Iterator<String> it = records.keys(); it.hasNext(); ) {
            String pkgName = it.next();
            infos.add(toAppInfo(pkgName, records.getJSONObject(pkgName)));
        }
        return infos;
    }

    /**
     * The imported app, or null when it is not imported or the records can't be read.
     */
    public GuestAppInfo getAppInfo(String pkgName) {
        try {
            JSONObject record = readRecords().optJSONObject(pkgName);
            return record == null ? null : toAppInfo(pkgName, record);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public AppProceedInfo installFromSystem(String pkgName) {
        return installFromPhone(new AppProceedInfo(AppProceedInfo.ACTION_INSTALL), pkgName);
    }

    /**
     * Reads an imported app again from the phone: the fix for a guest whose apk is gone.
     */
    public AppProceedInfo restart(String pkgName) {
        AppProceedInfo info = new AppProceedInfo(AppProceedInfo.ACTION_RESTART);
        if (getAppInfo(pkgName) == null) {
            return finish(info.make(AppProceedInfo.Code.REL_APP_NOT_EXIST, "imported package (" + pkgName + ") has not exist"));
        }
        return installFromPhone(info, pkgName);
    }

    private AppProceedInfo installFromPhone(AppProceedInfo info, String pkgName) {
        try {
            String apkPath = context().getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
            return install(info, pkgName, apkPath);
        } catch (PackageManager.NameNotFoundException e) {
            info.apkInfo = new ApkInfo(pkgName, null);
            return finish(info.make(AppProceedInfo.Code.REL_APP_NOT_EXIST, "package(" + pkgName + ") not exist in system"));
        }
    }

    private AppProceedInfo install(final AppProceedInfo info, String pkgName, String apkPath) {
        info.apkInfo = new ApkInfo(pkgName, apkPath);
        notifyObservers(observer -> observer.onAppStartProceed(info));
        try {
            JSONObject records = readRecords();
            final boolean replaced = records.has(pkgName);
            JSONObject record = new JSONObject().put("apk", apkPath)
                    .put("launched", replaced && records.getJSONObject(pkgName).optBoolean("launched"));
            records.put(pkgName, record);
            writeRecords(records);
            final GuestAppInfo guest = toAppInfo(pkgName, record);
            notifyObservers(observer -> {
                if (replaced) {
                    observer.onAppReplaced(guest);
                } else {
                    observer.onAppAdded(guest);
                }
            });
            info.make(AppProceedInfo.Code.SUCCESS, null);
        } catch (IOException | JSONException e) {
            info.make(AppProceedInfo.Code.FILE_OP_ERROR, e.toString());
        }
        return finish(info);
    }

    private AppProceedInfo finish(final AppProceedInfo info) {
        notifyObservers(observer -> observer.onAppFinishProceed(info));
        return info;
    }

    /**
     * Drops the record; false when the package was not imported or the records can't be written.
     */
    public boolean uninstallPackage(final String pkgName) {
        try {
            JSONObject records = readRecords();
            if (records.remove(pkgName) == null) {
                return false;
            }
            writeRecords(records);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "uninstall " + pkgName, e);
            return false;
        }
        notifyObservers(observer -> observer.onAppRemoved(pkgName));
        return true;
    }

    /**
     * The phone's launch intent of the app, in a task of its own; null when the phone has no
     * launchable copy.
     */
    public Intent getLaunchIntent(String pkgName) {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(pkgName);
        return intent == null ? null : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Starts an imported app and records its first launch.
     */
    public int launchApp(String pkgName) {
        try {
            JSONObject records = readRecords();
            JSONObject record = records.optJSONObject(pkgName);
            if (record == null) {
                return LAUNCH_NOT_IMPORTED;
            }
            Intent intent = getLaunchIntent(pkgName);
            if (intent == null) {
                return LAUNCH_NOT_ON_PHONE;
            }
            context().startActivity(intent);
            if (!record.optBoolean("launched")) {
                record.put("launched", true);
                writeRecords(records);
                final GuestAppInfo guest = toAppInfo(pkgName, record);
                notifyObservers(observer -> observer.onAppReplaced(guest));
            }
            return LAUNCH_OK;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "launch " + pkgName, e);
            return LAUNCH_NOT_IMPORTED;
        }
    }

    /**
     * Reads every imported app again from the phone.
     */
    public void reinstall() {
        try {
            for (GuestAppInfo info : getAppInfos()) {
                restart(info.getApkInfo().pkgName);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "reinstall", e);
        }
    }
}
