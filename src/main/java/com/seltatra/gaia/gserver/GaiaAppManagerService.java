/*
 * Installs, reinstalls and uninstalls guest packages inside the host, keeps an in-memory map of
 * the installed packages, and reports each change to remote observers. Installs start in
 * installPackage, installFromSystem, restart or startAllPackages and all pass through
 * proceedInstall, which takes an install permit and a per-package monitor before doInstall checks
 * the current state and runs installAppLocked. That method drives one InstallTask through
 * parsePackage, copyFiles, copyNativeLibraries, generateOatFiles and savePackage in that order,
 * and stops as soon as a step has ended the task through failWith. The packages map changes only
 * through the PackageManagerServiceG listener callbacks, under the write lock of pkgLock, which
 * also serializes every observer broadcast. Public entry points call ensureInitialized first, so
 * initSystem has loaded the app ids and scanned the stored packages before any request is served.
 */
package com.seltatra.gaia.gserver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.seltatra.commons.async.AsyncExecutors;
import com.seltatra.commons.exception.DiskNoSpaceException;
import com.seltatra.gaia.DependencyPolicy;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.PerfTimer;
import com.seltatra.gaia.R;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.client.core.HelperProcess;
import com.seltatra.gaia.client.framework.FrameworkApps;
import com.seltatra.gaia.client.report.CrashReporter;
import com.seltatra.gaia.client.stub.FileProviderHost;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat;
import com.seltatra.gaia.helper.compat.NativeLibraryHelperCompat.ABIHelper;
import com.seltatra.gaia.helper.compat.bit32bit64.FileCompat;
import com.seltatra.gaia.helper.compat.bit32bit64.MirrorRunnable;
import com.seltatra.gaia.helper.interfaces.Callback;
import com.seltatra.gaia.helper.io.GFile;
import com.seltatra.gaia.helper.utils.DexUtils;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.OatUtils;
import com.seltatra.gaia.helper.utils.PathUtils;
import com.seltatra.gaia.helper.utils.PkgUtils;
import com.seltatra.gaia.os.GaiaUserHandle;
import com.seltatra.gaia.os.ProcessHelper;
import com.seltatra.gaia.reflect.sys.content.pm.app.info.ApplicationInfoRef;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.gaia.remote.AppProceedInfo.Code;
import com.seltatra.gaia.remote.GInstallProgress;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.gaia.server.Gaia32bit64bitProvider;
import com.seltatra.gaia.server.GaiaServiceStub;
import com.seltatra.gaia.server.LazyService;
import com.seltatra.gaia.server.ServiceInfo;
import com.seltatra.gaia.server.am.AmsBootstrap;
import com.seltatra.gaia.server.am.AmsHelper;
import com.seltatra.gaia.server.am.VappIdHelper;
import com.seltatra.gaia.server.observer.Observer;
import com.seltatra.gaia.server.pm.GaiaUserManagerService;
import com.seltatra.gaia.server.pm.LibraryManagerService;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageManagerServiceG;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageSettingG;

import base.compat.os.build.OsVersion;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GaiaAppManagerService extends GaiaServiceStub.Stub implements PackageManagerServiceG.Listener {

    /**
     * Built from this class, and also used by the nested InstallTask through getTag, so install
     * logs from both share one tag.
     */
    public static final String TAG = GaiaConstants.makeTag(GaiaAppManagerService.class);

    /**
     * The single shared instance. The static helpers getInstance, notifyAppStartProceedStatic,
     * notifyAppFinishProceedStatic and getPackageManagerService give the nested static InstallTask
     * a way to reach it.
     */
    public static final GaiaAppManagerService INSTANCE = new GaiaAppManagerService();

    /**
     * Registers this service under the name "app", with initSystem as its start routine.
     * ensureInitialized calls ensureReady on this object before the public methods touch the
     * package map.
     */
    public static final ServiceInfo appService = new ServiceInfo("app", INSTANCE, INSTANCE::initSystem);

    /**
     * Allocates the app id that savePackage stores in the package settings. initSystem loads its
     * state before scanApps runs.
     */
    public static final VappIdHelper pkgHelper = new VappIdHelper();

    /**
     * Persistent package store. addPackage, updatePackage, removePackage and setPackageState write
     * through it, and its listener callbacks on this class keep the packages map in step.
     */
    public final PackageManagerServiceG pkgManager = PackageManagerServiceG.get();

    /**
     * 包操作同步锁，保护对 {@link #packages} 以及观察者列表的访问。
     */
    public ReentrantReadWriteLock pkgLock = new ReentrantReadWriteLock();
    /**
     * 包名-应用信息映射。
     */
    public final Map<String, PackageG> packages = new HashMap<>();

    /**
     * Remote observers. register, unregister and every beginBroadcast/finishBroadcast pair run
     * under the write lock of pkgLock, because a RemoteCallbackList allows only one broadcast in
     * progress at a time.
     */
    public RemoteCallbackList<Observer> observers = new RemoteCallbackList<>();

    /**
     * Limits how many installs run at once. proceedInstall holds a permit for the whole install,
     * including the time spent waiting for the per-package monitor.
     */
    public final Semaphore installSemaphore = new Semaphore(GaiaConstants.InstallConfig.maxConcurrent);

    /**
     * Set while this thread holds a permit, so a dependency's reinstall runs inside it.
     */
    private final ThreadLocal<Boolean> holdsInstallPermit = new ThreadLocal<>();

    /**
     * key-by package name; concurrent installs write it while an observer's registration reads it
     */
    public final Map<String, AppProceedInfo> proceedInfos = new ConcurrentHashMap<>();

    /**
     * package-level lock to ensure 1 task for 1 package at a time
     */
    public final Map<String, Object> installLocks = new HashMap<>();

    /**
     * key-by package name
     */
    public final ConcurrentMap<String, GInstallProgress> installProgresses = new ConcurrentHashMap<>();

    /**
     * Mutable state of one install run. The pipeline steps fill it in order, and a failure in any
     * step calls failWith, which sets isFinished; installAppLocked checks that flag after each
     * step. The static xxxOf helpers let the outer service reach the private members.
     */
    public static class InstallTask {
        public final ApkInfo apkInfo;
        public final ApkInfo sysApkInfo;
        /**
         * Result of computeInstallFlags. The bits read here: 2 cancels when the package is already
         * installed and healthy, 4 skips the installed-state checks, 8 marks a new package for
         * deletion on failure, 16 allows using the system apk as is, and 32 queues no dex files
         * for oat generation.
         */
        public final int flags;
        /**
         * Result object returned to the caller and filled by make on each outcome. It is also
         * published in proceedInfos, so an observer that registers during the install receives it.
         */
        public AppProceedInfo proceedInfo;

        /** used for notifying app installing progress event */
        public final GInstallProgress progress;

        /**
         * Lets failWith reach the package store through getPackageManagerService.
         */
        public GaiaAppManagerService service;

        /**
         * Starts as the apk being installed. parsePackage switches it to the system apk when the
         * classes must come from a pre-optimized system app.
         */
        public GFile apkFile;

        /**
         * Built in parsePackage from the apk's native libraries. failWith builds one from the host
         * ABIs when a failure happens before that point.
         */
        public ABIHelper abiHelper;

        /**
         * Chosen by getProviderUri from the package's supported ABIs. ChkInstallCopyLibraries is
         * started through it.
         */
        public Uri providerUri;

        /**
         * True only when providerUri equals MIRROR_URI. Path resolution, mkdirs, chmod, copy and
         * delete calls pass it, so they act on the mirror side instead of the local one.
         */
        public boolean useMirror;

        /**
         * Set by beginProceed. Decides whether the start and the finish of the task are broadcast
         * to observers.
         */
        public boolean isNotify;

        /**
         * Set by finishProceed. It stops the pipeline after a failed step and keeps finishProceed
         * from notifying observers a second time.
         */
        public boolean isFinished;

        /**
         * Stored by beginProceed; installAppLocked passes 0.
         */
        public int proceedFlags;

        /**
         * Resolved in parsePackage only after the old package files are deleted, on the mirror
         * side when useMirror is set.
         */
        public GFile appDir;

        /**
         * appDir plus "lib", plus the primary ABI directory name when OsVersion.hasAbiLibDir is
         * true.
         */
        public GFile libDir;

        /**
         * On an update this is the same object as oldPkg's settings. Any change made here
         * therefore also changes the stored package, even before savePackage runs.
         */
        public PackageSettingG settings;

        /**
         * Chooses the package that failWith persists: pkg when true, oldPkg when false. It starts
         * true for a new package, and parsePackage sets it once the old package files have been
         * deleted.
         */
        public boolean isNewState;

        /**
         * NEED_DELETE makes failWith skip persisting anything. The constructor or parsePackage
         * sets it for new packages under flag 8 and for ABI or helper failures.
         */
        public PackageG.State state;

        /** Information about the package implied by the manifest */
        public PackageG pkg;
        /** use for compat installing with an old package if exist */
        public PackageG oldPkg;

        /**
         * True only when the caller passed the same ApkInfo object as both apk and system apk,
         * flag 16 is set, and the system apk's native-library directories match the chosen ABIs.
         */
        public boolean useSystem;

        /**
         * Starts equal to useSystem. It is forced true when the classes come from a pre-optimized
         * system app, in which case the system apk is recorded as the source and nothing is
         * copied.
         */
        public boolean useSystemApk;

        /**
         * Starts equal to useSystem and is forced true together with useSystemApk. savePackage
         * stores it in the settings.
         */
        public boolean useSystemOat;

        /**
         * True when classes were extracted from a pre-optimized system app into a temporary file.
         * That file is then queued as a dex file for oat generation.
         */
        public boolean hasDexExt;

        /**
         * Path the base apk will have after the install: the target base apk, or the system apk
         * when useSystemApk is set. updateSrcPathsLocked records it only when it is valid.
         */
        public GFile srcFile;

        /**
         * The extracted classes file, resolved to the mirror side when useMirror is set, because
         * the file is moved there.
         */
        public GFile oatFile;

        /** 安装时需要拷贝的文件对 */
        public Map<String/* srcPath */, String/* targetPath */> copyPairs;

        /** files to copy in place to the mirror */
        public List<String> filesToCopy;

        /**
         * Total bytes queued in filesToCopy and copyPairs. copyFiles divides each file's share of
         * the progress range by this total.
         */
        public long totalCopySize;

        /**
         * Wall-clock milliseconds set by beginProceed. savePackage uses it as the install time and
         * the update time.
         */
        public long startTime;

        /**
         * Created by beginProceed. logStep reads lap times from it, so it must exist before any
         * step is logged.
         */
        public PerfTimer proceedLog;

        /**
         * Target paths of the split apks, in the order they are queued. savePackage stores them as
         * the package's splitCodePaths.
         */
        public List<String> srcSplitPaths;

        /**
         * Bytes of the dex-bearing source files. installAppLocked derives the time estimate for
         * the oat step from it.
         */
        public long dexSize;

        /**
         * Paths that generateOatFiles compiles. The list stays empty when useSystem or flag 32 is
         * set.
         */
        public List<String> dexFiles;

        public InstallTask(ApkInfo apkInfo, ApkInfo sysApkInfo,
                           int flags,
                           AppProceedInfo proceedInfo,
                           GInstallProgress progress,
                           GaiaAppManagerService service,
                           PackageG oldPkg) {
            this.apkInfo = apkInfo;
            this.sysApkInfo = sysApkInfo;
            this.flags = flags;
            this.proceedInfo = proceedInfo;
            this.progress = progress;

            this.service = service;

            this.oldPkg = oldPkg;
            // An update reuses the installed package's settings object, so later writes reach it
            // directly. A new install gets fresh settings.
            this.settings = oldPkg == null ? new PackageSettingG() : oldPkg.mPackageSettingG;

            this.isNewState = oldPkg == null;
            // a new package is marked for deletion on failure when flag 8 is set
            this.state = oldPkg == null && (flags & 8) != 0
                    ? PackageG.State.NEED_DELETE : PackageG.State.NEED_FIX;
        }

        /**
         * This accessor and the static ones below only forward to private members or fields, so
         * the outer service can use them without widening their access.
         */
        public static AppProceedInfo proceedInfoOf(InstallTask task) {
            return task.proceedInfo;
        }

        public static void beginProceedOf(InstallTask task, String tag, int proceedFlags, boolean isNotify) {
            task.beginProceed(tag, proceedFlags, isNotify);
        }

        public static long startTimeOf(InstallTask task) {
            return task.startTime;
        }

        public static void clearSrcPathsOf(InstallTask task) {
            task.clearSrcPaths();
        }

        public static void markDeleteStateOf(InstallTask task) {
            task.markDeleteState();
        }

        public static PackageSettingG settingsOf(InstallTask task) {
            return task.settings;
        }

        public static boolean isSameApkOf(InstallTask task, GFile otherApk) {
            return task.isSameApk(otherApk);
        }

        public static void markNewStateOf(InstallTask task) {
            task.markNewState();
        }

        public static void updateSrcPathsOf(InstallTask task) {
            task.updateSrcPathsLocked();
        }

        /**
         * True when any bit of flag is set in flags. For example, flags 0x30 with hasFlag(16)
         * gives 0x10 & 0x30 = 0x10, which is non-zero, so the result is true.
         */
        public boolean hasFlag(int flag){
            return (flag & flags) != 0;
        }

        /**
         * Sends the start notification before the fields are reset. It clears isFinished so the
         * pipeline runs again, and restarts the timer and the clock used for logging and for the
         * saved install times.
         */
        private void beginProceed(String tag, int proceedFlags, boolean isNotify) {
            if (isNotify) {
                GaiaAppManagerService.notifyAppStartProceedStatic(GaiaAppManagerService.getInstance(), proceedInfo);
            }
            this.isNotify = isNotify;
            this.isFinished = false;
            this.proceedFlags = proceedFlags;
            this.proceedLog = new PerfTimer(tag);
            this.startTime = System.currentTimeMillis();
            this.proceedLog.start();
        }

        /**
         * Matches either the path being installed or apkPathOrig, the mirror path of an apk that
         * reinstallOrStart copied out. A file at either path therefore counts as this task's apk.
         */
        private boolean isSameApk(@NonNull GFile otherApk){
            return otherApk.equals(new GFile(apkInfo.apkPath))
                    || (apkInfo.apkPathOrig != null && otherApk.equals(new GFile(apkInfo.apkPathOrig)));
        }

        public boolean isFinished(){
            return this.isFinished;
        }

        /**
         * Logs the time since the previous lap of proceedLog, so beginProceed must have run before
         * this is called.
         */
        public void logStep(String step) {
            Logger.log(GaiaAppManagerService.getTag(), proceedLog.lap(step).text());
        }

        /**
         * Sends the finish notification only on the first call for a notifying task. It always
         * marks the progress as ended.
         */
        private void finishProceed(){
            if (isNotify && !isFinished) {
                proceedInfo.setNotifiedFinish(true);
                GaiaAppManagerService.notifyAppFinishProceedStatic(GaiaAppManagerService.getInstance(), proceedInfo);
            }
            this.isFinished = true;
            this.progress.setProceedEnd(true);
        }

        private void markDeleteState() {
            this.state = PackageG.State.NEED_DELETE;
        }

        private void markNewState(){
            this.isNewState = true;
        }

        /**
         * Only the two helper codes keep their own state code. Every other code, including
         * DISK_NO_SPACE and SUCCESS, maps to INSTALL_ERROR.
         */
        public PackageG.StateCode toStateCode(Code code){
            switch (code){
                case HELPER_NO_INSTALL:
                    return PackageG.StateCode.HELPER_NO_INSTALL;
                case HELPER_NO_REL_START:
                    return PackageG.StateCode.HELPER_NO_REL_START;
            }
            return PackageG.StateCode.INSTALL_ERROR;
        }

        /**
         * Records the installed source paths only when srcFile is valid. srcSplitPaths must not be
         * null at that point; parsePackage sets both together before copyFiles calls this.
         */
        private void updateSrcPathsLocked(){
            if (srcFile.isValid()) {
                settings.srcPath = srcFile.getAbsolutePath();
                settings.splitSrcPaths = srcSplitPaths.toArray(new String[srcSplitPaths.size()]);
            }
        }

        /**
         * Clears the stored source paths only when they name this task's apk. A stored source that
         * points at some other apk is left as it is.
         */
        private void clearSrcPaths(){
            if (settings.srcPath != null && isSameApk(new GFile(settings.srcPath))) {
                settings.srcPath = null;
                settings.splitSrcPaths = null;
            }
        }

        /**
         * Sets SUCCESS on the shared proceed info and then notifies the finish through
         * finishProceed.
         */
        public void succeed(){
            Logger.noticef(GaiaAppManagerService.getTag(), "install package(%s) finished OK", proceedInfo.apkInfo.pkgName);
            proceedInfo.make(Code.SUCCESS, null);
            finishProceed();
        }

        /**
         * Persists the failed state so the stored entry reflects it, then records the code and
         * notifies the finish. The persisted code and message can be replaced when the save itself
         * fails.
         */
        public void failWith(Code code, String msg) {
            Logger.warnf(GaiaAppManagerService.getTag(), "install package(%s) failed: %s", proceedInfo.apkInfo.pkgName, msg);

            // the package info is persisted even on failure
            PackageG cu = isNewState ? pkg : oldPkg;
            // Nothing is persisted when there is no package to save, for example when parsing
            // failed, or when the task is marked NEED_DELETE.
            if (cu != null && state != PackageG.State.NEED_DELETE) {
                // For a new package, or once the old files are gone, the settings get the default
                // target paths that a successful install would use. For example, with hasAbiLibDir
                // true, libPath becomes appPath + "/lib/" + the primary ABI directory name;
                // otherwise it is appPath + "/lib".
                if (oldPkg == null || isNewState) {
                    if (abiHelper == null) {
                        abiHelper = new ABIHelper(GaiaConstants.getHostAbis());
                    }
                    settings.packageName = apkInfo.pkgName;

                    settings.appPath = ProcessHelper.getAppDir(apkInfo.pkgName).resolve(useMirror).getAbsolutePath();
                    settings.apkPath = ProcessHelper.getBaseApk(apkInfo.pkgName).resolve(useMirror).getAbsolutePath();
                    settings.libPath = settings.appPath
                            + File.separator + "lib" + (OsVersion.hasAbiLibDir() ? File.separator + abiHelper.getPrimaryAbiDirName() : "");
                    settings.dataPath = ProcessHelper.getDataDir(0, apkInfo.pkgName).resolve(useMirror).getAbsolutePath();
                    settings.dexFilePaths = new String[0];
                    settings.primaryAbi = abiHelper.getPrimaryAbi();
                    settings.supportedAbis = abiHelper.getSupportedAbis();
                    settings.secondaryAbi = abiHelper.getSecondaryAbi();
                    settings.runningAbi = settings.primaryAbi;
                    settings.useSystem = useSystem;
                }

                // The failure is stored on the package as its state code and message. toStateCode
                // narrows most codes to INSTALL_ERROR.
                cu.mPackageSettingG = settings;
                cu.stateCode = toStateCode(code);
                cu.stateMsg = msg;

                // If the save fails, the reported code and message are replaced: disk shortage
                // becomes DISK_NO_SPACE and any other I/O error becomes FILE_OP_ERROR. The caller
                // therefore sees the save error rather than the original cause.
                try {
                    getPackageManagerService(service).updatePackage(cu);
                } catch (IOException e) {
                    if (e instanceof DiskNoSpaceException) {
                        code = Code.DISK_NO_SPACE;
                        msg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                        Logger.error(GaiaAppManagerService.getTag(), msg, e);
                    } else {
                        code = Code.FILE_OP_ERROR;
                        msg = "Unable to save installing package temp info";
                        Logger.error(GaiaAppManagerService.getTag(), msg, e);
                    }
                }
            }

            proceedInfo.make(code, msg);
            finishProceed();
        }
    }

    /**
     * The semaphore caps parallel installs at InstallConfig.maxConcurrent. The permit is taken
     * before the per-package lock and released after it, so a task waiting for a busy package
     * still holds a permit. An interrupt while waiting returns PROCESS_INTERRUPTED without
     * registering any proceed info or progress. A thread that already holds a permit, one that
     * reinstalls a dependency, takes no second one.
     */
    private AppProceedInfo proceedInstall(AppProceedInfo proceedInfo,
                                          final ApkInfo apkInfo, final ApkInfo sysApkInfo,
                                          final int flags) {
        try {
            // A thread that already holds a permit is one that proceedInstall reached again
            // through installSystemApp and reinstallOrStart. Taking a second permit there could
            // wait forever once all permits are held by such outer tasks.
            boolean nested = holdsInstallPermit.get() != null;
            if (!nested) {
                installSemaphore.acquire();
                holdsInstallPermit.set(Boolean.TRUE);
            }
            try {
                // The monitor is per package name, so two installs of one package run one after
                // the other while different packages can run in parallel. Java monitors are
                // reentrant for the thread that holds them.
                synchronized (getPkgLock(apkInfo.pkgName)) {
                    return doInstall(proceedInfo, apkInfo, sysApkInfo, flags);
                }
            } finally {
                // Only the call that took the permit gives it back. The ThreadLocal is cleared
                // first so a pooled thread takes a fresh permit on its next install.
                if (!nested) {
                    holdsInstallPermit.remove();
                    installSemaphore.release();
                }
            }
        } catch (InterruptedException e) {
            return proceedInfo.make(Code.PROCESS_INTERRUPTED, "process was interrupted");
        }
    }

    private AppProceedInfo doInstall(AppProceedInfo proceedInfo,
                                     final ApkInfo apkInfo, final ApkInfo sysApkInfo,
                                     final int flags) {
        // Makes sure the apk's cached details are loaded before they are used.
        apkInfo.ensureCached();

        proceedInfo.setApkInfo(apkInfo);

        // check flags
        int realFlags = computeInstallFlags(apkInfo, flags);

        // The action records 1 when no package by that name is stored and 2 when one is being
        // updated.
        PackageG installedPkg = findPackage(apkInfo.pkgName);
        if (installedPkg == null) {
            proceedInfo.action = 1;
        } else {
            proceedInfo.action = 2;

            // A stored package whose name differs from the apk's package name fails the request
            // before any state changes.
            if (!installedPkg.packageName.equals(apkInfo.pkgName)) {
                String msg = ClientProcess.get().getString(R.string.proceed_err_inconsistent_pkg,
                        installedPkg.packageName, apkInfo.pkgName, apkInfo.apkPath);
                return proceedInfo
                        .make(Code.FAIL, msg);
            }

            // These checks apply only to a healthy stored package when flag 4 is clear.
            // reinstallOrStart passes flag 4, so reinstalls skip both. For example, an apk whose
            // version equals the stored one gives compareVersion 0, which is not negative, so the
            // result is UPDATE_NO_NEED.
            if (installedPkg.isRightState() && (realFlags & 4) == 0) {
                if ((realFlags & 2) != 0) {
                    return proceedInfo
                            .make(Code.CANCEL, "cancel updating due to TERMINATE_IF_EXIST");
                }
                long lastV = installedPkg.compareVersion(apkInfo.getPackageInfo());
                if (lastV >= 0) {
                    return proceedInfo
                            .make(Code.UPDATE_NO_NEED, "cancel updating due to version not newer");
                }
            }
        }

        // Published before the pipeline starts, so registerObserver can include this proceed info
        // while it is still running.
        this.putProceedInfo(apkInfo.pkgName, proceedInfo);

        // One progress object is kept per package and reused across installs; reset clears the
        // previous run's values. updateProgress merges remote updates into it by package name.
        GInstallProgress progress = installProgresses.get(apkInfo.pkgName);
        if (progress == null) {
            progress = new GInstallProgress();
            progress.setPkgName(apkInfo.pkgName);
            installProgresses.put(apkInfo.pkgName, progress);
        } else {
            progress.reset();
        }

        // Built with the flags from computeInstallFlags, not with the caller's raw flags.
        InstallTask task = new InstallTask(apkInfo, sysApkInfo, realFlags, proceedInfo, progress, this, installedPkg);

        // cleanup mess states
        if (installedPkg != null && installedPkg.isRightState()) {
            // A healthy stored entry is marked INSTALL_ERROR before the pipeline starts. Only
            // savePackage resets the state to DEFAULT, so an update that stops halfway leaves the
            // entry flagged.
            String msg = ClientProcess.get().getString(R.string.proceed_package_unfinished, installedPkg.packageName);
            PackageManagerServiceG.get().setPackageState(installedPkg, PackageG.StateCode.INSTALL_ERROR, msg);
        }

        // Any unexpected throwable becomes a FAIL through failWith, which persists the state and
        // notifies observers, and it is also sent to the crash reporter. The caller always gets
        // the proceed info back.
        try {
            installAppLocked(task, true);
        } catch (Throwable e) {
            String msg = ClientProcess.get().getString(R.string.proceed_package_unexpected_err_prefix, task.apkInfo.pkgName) + e.getMessage();
            task.failWith(Code.FAIL, msg);
            Logger.error(TAG, msg, e);
            CrashReporter.get().reportPackage(e, apkInfo.pkgName, ClientProcess.get().getProcessName(), "INSTALL_FAILED", null);
        }
        return InstallTask.proceedInfoOf(task);
    }

    private void installAppLocked(InstallTask task, boolean isNewInstall) {
        // isNewInstall decides whether observers see the start and finish of this task. doInstall
        // always passes true.
        InstallTask.beginProceedOf(task, "installAppLocked performance", 0, isNewInstall);
        // Each stage sets its progress range from start to end. The third argument is a time
        // estimate in milliseconds, as the estTime computation below shows.
        task.progress.setProgresses(0.F, 0.1F, 20000, true);
        Logger.logAll(TAG, "installAppLocked path: ", task.apkInfo.apkPath, " preferUseSystem:", task.hasFlag(16));

        // Prepare package info.
        parsePackage(task);
        // Every step ends the task through failWith on error. This check stops the pipeline there,
        // so later steps never see a half-prepared task.
        if (task.isFinished()) {
            return;
        }
        Logger.logf(TAG, "pkg:%s versionName:%s versionCode:%s", task.pkg.packageName, task.pkg.mVersionName, task.pkg.mVersionCode);
        task.logStep("install(" + task.apkInfo.pkgName + ") prepare OK using: ");
        task.progress.setProgresses(0.1F, 0.35F, 0, true);

        // Copy all the files to the device file system
        copyFiles(task, 0.1F, 0.35F);
        if (task.isFinished()) {
            return;
        }
        task.logStep("install(" + task.apkInfo.pkgName + ") copy files OK using: ");
        task.progress.setProgresses(0.35F, 0.4F, 10000, true);

        // Copy native libraries if needed
        copyNativeLibraries(task);
        if (task.isFinished()) {
            return;
        }
        task.logStep("install(" + task.apkInfo.pkgName + ") copy libraries OK using: ");
        // The oat step's estimate is dexSize divided by 600, with a floor of 60 s. For example,
        // 60,000,000 bytes of dex give 100,000 ms, while 12,000,000 bytes give 20,000 ms, which is
        // raised to 60,000.
        long estTime = task.dexSize / 600;
        if (estTime < 60000) {
            estTime = 60000; // set at least 60s
        }
        task.progress.setProgresses(0.4F, 0.9F, estTime, true);

        // Generate optimized files
        generateOatFiles(task);
        if (task.isFinished()) {
            return;
        }
        task.logStep("install(" + task.apkInfo.pkgName + ") generate oat-files OK using: ");
        task.progress.setProgresses(0.9F, 0.95F, 10000, true);

        savePackage(task);
        if (task.isFinished()) {
            return;
        }
        task.logStep("install(" + task.apkInfo.pkgName + ") save package OK using: ");
        task.progress.setProgresses(1.0F, 1.0F, 0L, true);

        // The added-package broadcast goes out only after the proceed info reports SUCCESS and
        // observers have been told the task finished.
        task.succeed();
        broadcastPackageAdded(task.apkInfo.pkgName);
    }

    /**
     * Used for dependencies from inside parsePackage. An already registered package goes through
     * reinstallOrStart, which runs inside the asking task's permit too. Otherwise the install takes only the per-package lock, not another
     * semaphore permit, and runs inside the permit of the task that asked for it.
     */
    private AppProceedInfo installSystemApp(String pkgName, int flags) {
        // A stored dependency goes through reinstallOrStart, whose proceedInstall finds this
        // thread's permit marker and takes no second permit.
        PackageG cu = findInstalledPackage(pkgName);
        if (cu != null) {
            return reinstallOrStart(cu);
        }

        // Action 1 marks a new install, as in installPackage.
        AppProceedInfo proceedInfo = new AppProceedInfo(1, -1);

        ApkInfo apkInfo = ApkInfo.getApkInfoSys(pkgName);
        if (apkInfo == null) {
            return proceedInfo.make(Code.APK_INVALID, "package(" + pkgName + ") not exist in system");
        }

        // Only the per-package monitor is taken here, not a permit, since the calling install
        // already holds one.
        synchronized (getPkgLock(pkgName)) {
            return doInstall(proceedInfo, apkInfo, apkInfo, flags);
        }
    }

    /**
     * Reads the map under the read lock. Returns null when no package by that name is stored.
     */
    private PackageG findPackage(String pkgName) {
        Lock lock = pkgLock.readLock();
        lock.lock();
        try {
            return packages.get(pkgName);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same lookup as findPackage, under the read lock.
     */
    private PackageG findInstalledPackage(String pkgName) {
        Lock lock = pkgLock.readLock();
        lock.lock();
        try {
            return packages.get(pkgName);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Creates the monitor on first use and keeps it for later calls, so every caller asking for
     * one name gets the same object. Entries are never removed from installLocks.
     */
    private Object getPkgLock(String pkgName) {
        synchronized (installLocks) {
            Object l = installLocks.get(pkgName);
            if (l == null) {
                l = new Object();
                installLocks.put(pkgName, l);
            }
            return l;
        }
    }

    /**
     * Entries stay in the map after the install ends; registerObserver reports only those still
     * proceeding.
     */
    private void putProceedInfo(String pkgName, AppProceedInfo proceedInfo) {
        proceedInfos.put(pkgName, proceedInfo);
    }

    /**
     * Passes this service as the listener, so packages found by the scan reach the onLivePackage
     * callbacks.
     */
    private void scanApps() {
        Logger.log(TAG, "scanApps start ");
        pkgManager.scanPackages(this);
        Logger.log(TAG, "scanApps over ");
    }

    /**
     * Removes the legacy app dir of a framework package.
     */
    private boolean migrateFrameworkFiles(AppProceedInfo proceedInfo, PackageSettingG ps) {
        // Deletes the legacy app directory of the package and reports success whatever the delete
        // did.
        GFile oldDataDir = ProcessHelper.getAppDir(ps.packageName).toLegacy();
        FileCompat.deleteAll(oldDataDir);
        return true;
    }

    /**
     * migrate all packages apk-files to launcher's specified place.
     */
    private boolean migrateAppToLauncher(AppProceedInfo proceedInfo, PackageSettingG ps) {
        try {
            GFile oldAppDir = ProcessHelper.getAppDir(ps.packageName).toLegacy();
            // Moves the legacy app directory to the local side, then rewrites the stored paths
            // that began with its old location.
            FileCompat.moveToLocal(oldAppDir, null);

            String oldDirPath = oldAppDir.getAbsolutePath();
            String newDirPath = oldAppDir.fromLegacy().getAbsolutePath();

            // Checked before apkPath is rewritten, so the comparison uses the old apk path. Only a
            // srcPath that named the base apk follows it to the new place.
            boolean srcPathIsBaseApk = ps.srcPath != null
                    && (new File(ps.srcPath)).equals(new File(ps.apkPath));
            ps.appPath = PathUtils.replacePrefix(ps.appPath, oldDirPath, newDirPath);
            ps.apkPath = PathUtils.replacePrefix(ps.apkPath, oldDirPath, newDirPath);
            ps.libPath = PathUtils.replacePrefix(ps.libPath, oldDirPath, newDirPath);
            if (srcPathIsBaseApk) {
                ps.srcPath = ps.apkPath;
            }

            PathUtils.replacePrefixes(ps.splitCodePaths, oldDirPath, newDirPath);
            PathUtils.replacePrefixes(ps.dexFilePaths, oldDirPath, newDirPath);

            Logger.log(TAG, "migrateAppToLauncher ps.appPath: " + ps.appPath);
            Logger.log(TAG, "migrateAppToLauncher ps.apkPath: " + ps.apkPath);
            Logger.log(TAG, "migrateAppToLauncher ps.libPath: " + ps.libPath);
            Logger.logArray(TAG, "migrateAppToLauncher ps.splitCodePaths: ", ps.splitCodePaths);
            Logger.logArray(TAG, "migrateAppToLauncher ps.dexFilePaths: ", ps.dexFilePaths);

            // migrated, persistent these info
            PackageManagerServiceG.get().saveSettings();
            return true;
        } catch (IOException e) {
            // A failure is stored in proceedInfo and signalled by returning false.
            // reinstallOrStart then returns that proceed info unchanged.
            if (e instanceof DiskNoSpaceException) {
                String errMsg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                Logger.error(TAG, errMsg, e);
                proceedInfo.make(AppProceedInfo.Code.DISK_NO_SPACE, errMsg);
            } else {
                String errMsg = "migrate apk-files for package(" + ps.packageName + ") failed: " + e.getMessage();
                Logger.error(TAG, errMsg, e);
                proceedInfo.make(AppProceedInfo.Code.FILE_OP_ERROR, errMsg);
            }
            return false;
        }
    }

    private boolean clearDataFiles(AppProceedInfo proceedInfo, PackageSettingG ps) {
        // Targets the legacy data, cache and code-cache directories of user 0 only.
        GFile oldDataDir = ProcessHelper.getDataDir(0, ps.packageName).toLegacy();
        GFile oldCacheDir = ProcessHelper.getCacheDir(0, ps.packageName).toLegacy();
        GFile oldCodeCacheDir = ProcessHelper.getCodeCacheDir(0, ps.packageName).toLegacy();

        // Deletes the legacy data outright and always returns true. parsePackage uses this for
        // framework apps in place of a migration.
        FileCompat.deleteAll(oldDataDir);
        FileCompat.deleteAll(oldCacheDir);
        FileCompat.deleteAll(oldCodeCacheDir);

        return true;
    }

    private boolean migrateDataToLauncher(AppProceedInfo proceedInfo, PackageSettingG ps) {
        try {
            GFile oldDataDir = ProcessHelper.getDataDir(0, ps.packageName).toLegacy();
            GFile oldCacheDir = ProcessHelper.getCacheDir(0, ps.packageName).toLegacy();
            GFile oldCodeCacheDir = ProcessHelper.getCodeCacheDir(0, ps.packageName).toLegacy();

            // Moves all three legacy directories to the local side. Only dataPath is rewritten
            // afterwards, since the settings hold no cache paths.
            FileCompat.moveToLocal(oldDataDir, null);
            FileCompat.moveToLocal(oldCacheDir, null);
            FileCompat.moveToLocal(oldCodeCacheDir, null);

            String oldDirPath = oldDataDir.getAbsolutePath();
            String newDirPath = oldDataDir.fromLegacy().getAbsolutePath();

            ps.dataPath = PathUtils.replacePrefix(ps.dataPath, oldDirPath, newDirPath);

            Logger.log(TAG, "migrateDataToLauncher ps.dataPath: " + ps.dataPath);

            // migrated, persistent these info
            PackageManagerServiceG.get().saveSettings();
            return true;
        } catch (IOException e) {
            // A failure is stored in proceedInfo and signalled by returning false. parsePackage
            // then fails the task with that code and message.
            if (e instanceof DiskNoSpaceException) {
                String errMsg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                Logger.error(TAG, errMsg, e);
                proceedInfo.make(AppProceedInfo.Code.DISK_NO_SPACE, errMsg);
            } else {
                String errMsg = "migrate data-files for package(" + ps.packageName + ") failed: " + e.getMessage();
                Logger.error(TAG, errMsg, e);
                proceedInfo.make(AppProceedInfo.Code.FILE_OP_ERROR, errMsg);
            }
            return false;
        }
    }

    private void notifyAppAdded(final PackageG pkg) {
        Logger.infof(TAG, "notifyAppAdded: %s", pkg.packageName);
        // Takes the write lock because beginBroadcast and finishBroadcast must not overlap with
        // another broadcast. The callback onLivePackageAdded already holds this lock, and a
        // ReentrantReadWriteLock write lock can be re-entered by the same thread.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            int n = observers.beginBroadcast();
            // Walks the items from the last to the first. A RemoteException from one observer is
            // logged and the remaining observers are still notified.
            while (n-- > 0) {
                try {
                    observers.getBroadcastItem(n)
                            .onAppAdded(pkg.getAppInfo());
                } catch (RemoteException e) {
                    Logger.exception(TAG, e);
                }
            }
            // Must pair with beginBroadcast, or the next broadcast on this list would fail.
            observers.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    private void notifyAppFinishProceed(final AppProceedInfo proceedInfo) {
        Logger.infof(TAG, "notifyAppFinishProceed: %s", proceedInfo);
        // Same write-lock broadcast pattern as notifyAppAdded. It is reached from
        // InstallTask.finishProceed and from uninstallPackageLocked.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            int n = observers.beginBroadcast();
            while (n-- > 0) {
                try {
                    observers.getBroadcastItem(n)
                            .onAppFinishProceed(proceedInfo);
                } catch (RemoteException e) {
                    Logger.exception(TAG, e);
                }
            }
            observers.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    private void notifyAppRemoved(final String pkgName) {
        Logger.infof(TAG, "notifyAppRemoved: %s", pkgName);
        // Same broadcast pattern. onLivePackageRemoved calls it while already holding the write
        // lock.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            int n = observers.beginBroadcast();
            while (n-- > 0) {
                try {
                    observers.getBroadcastItem(n)
                            .onAppRemoved(pkgName);
                } catch (RemoteException e) {
                    Logger.exception(TAG, e);
                }
            }
            observers.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    private void notifyAppReplaced(final PackageG pkg) {
        Logger.infof(TAG, "notifyAppReplaced: %s", pkg.packageName);
        // Same broadcast pattern. It sends the package's current app info to each observer.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            int n = observers.beginBroadcast();
            while (n-- > 0) {
                try {
                    observers.getBroadcastItem(n)
                            .onAppReplaced(pkg.getAppInfo());
                } catch (RemoteException e) {
                    Logger.exception(TAG, e);
                }
            }
            observers.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    private void notifyAppStartProceed(final AppProceedInfo proceedInfo) {
        Logger.infof(TAG, "notifyAppStartProceed: %s", proceedInfo);
        // Same broadcast pattern. It is reached from InstallTask.beginProceed and from
        // uninstallPackageLocked.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            int n = observers.beginBroadcast();
            while (n-- > 0) {
                try {
                    observers.getBroadcastItem(n)
                            .onAppStartProceed(proceedInfo);
                } catch (RemoteException e) {
                    Logger.exception(TAG, e);
                }
            }
            observers.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    private void asyncStartApp(final PackageG pkg) {
        // Runs on a background executor, so startAllPackages returns at once. Each run takes its
        // own install permit through proceedInstall.
        AsyncExecutors.get()
                .background()
                .execute(() -> reinstallOrStart(pkg));
    }

    @Override
    public void unHideGuest(String pkgName) {
        // Does nothing for an unknown package or one with no recorded source apk.
        ensureInitialized();

        PackageG pkg = findPackage(pkgName);
        if (pkg == null) {
            return;
        }

        PackageSettingG ps = pkg.mPackageSettingG;
        if (ps == null || ps.srcPath == null) {
            return;
        }

        // A package stored on the mirror side needs the helper process running before its files
        // are touched.
        if (ps.isInstalledInMirror()) {
            HelperProcess.start(true);
        }

        Logger.infof(TAG, "unHideGuest: srcPath=%s, splitSrcPaths=%s", ps.srcPath, ps.splitCodePaths);

        // install app again from its source apk
        if (ps.splitCodePaths == null || ps.splitCodePaths.length == 0) {
            PendingIntent intent = FileProviderHost.createInstallIntent(new GFile(ps.srcPath));
            Log.d(TAG, "startInstall: " + intent);
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.error(TAG, "unHideGuest failed: " + e.getMessage(), e);
            }
        } else {
            InstallThread t = new InstallThread(pkgName, ps.srcPath, ps.splitSrcPaths);
            t.start();
        }
    }

    private int computeInstallFlags(ApkInfo apkInfo, int flags) {
        // always prefer the system package if allowed
        flags = flags | 0x10;
        if (OsVersion.canSkipOat() && OsVersion.isOatSkipEnabled()) {
            flags = flags | 0x20;
        }
        return flags;
    }

    private GFile getInstallTmpDir() {
        // Scratch area under the root directory. reinstallOrStart copies apks there, and
        // initSystem deletes it at start-up.
        return new GFile(ProcessHelper.getRootDir(), ".install.tmp");
    }

    @NonNull
    private Uri getProviderUri(String pkgName, String[] abis) {
        // Helper framework apps choose by host bitness. On a 64-bit host the result is SECONDARY.
        // On a 32-bit host it is SECONDARY only when a mirror ABI exists and the helper package is
        // installed, and PRIMARY otherwise.
        if (FrameworkApps.isHelperFrameworkApp(pkgName)) {
            if (GaiaConstants.HOST_64BIT) {
                return Gaia32bit64bitProvider.SECONDARY_URI;
            } else {
                if (NativeLibraryHelperCompat.mirrorAbi != null
                        && ClientProcess.get()
                        .isAppInstalled(GaiaConstants.HELPER_PKG)) {
                    return Gaia32bit64bitProvider.SECONDARY_URI;
                }
                return Gaia32bit64bitProvider.PRIMARY_URI;
            }
        }

        // Other packages choose by their filtered ABIs. A 64-bit host gives PRIMARY when the ABIs
        // support 64-bit and SECONDARY otherwise. A 32-bit host gives SECONDARY when the ABIs
        // prefer 64-bit and PRIMARY otherwise.
        abis = NativeLibraryHelperCompat.filterAbis(abis);

        if (GaiaConstants.HOST_64BIT) {
            if (NativeLibraryHelperCompat.supports64Bit(abis)) {
                return Gaia32bit64bitProvider.PRIMARY_URI;
            }
            return Gaia32bit64bitProvider.SECONDARY_URI;
        }
        if (NativeLibraryHelperCompat.prefers64Bit(abis)) {
            return Gaia32bit64bitProvider.SECONDARY_URI;
        }
        return Gaia32bit64bitProvider.PRIMARY_URI;
    }

    private void copyFiles(InstallTask task, float startPrg, float endPrg) {
        // Each file gets a slice of the range in proportion to its size. For example, with range
        // 0.1 to 0.35 and 100 MB in total, a 40 MB file at position 0 maps to 0.1 to 0.2, and the
        // next 60 MB file maps to 0.2 to 0.35.
        float range = endPrg - startPrg;

        long pos = 0L;
        // files copied in place to the mirror
        for (String path : task.filesToCopy) {
            GFile srcFile = new GFile(path);
            long copySize = srcFile.length();

            float s = startPrg + pos * range / task.totalCopySize;
            float e = s + copySize * range / task.totalCopySize;
            try {
                // Files in filesToCopy already sit at their target path and are only copied across
                // to the mirror side.
                copyToMirror(srcFile, task.progress, s, e);
                pos += copySize;
            } catch (IOException e1) {
                // deleted the copied temporary files.
                FileCompat.delete(srcFile.toMirror(), true);
                if (e1 instanceof DiskNoSpaceException) {
                    String msg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                    Logger.error(TAG, msg, e1);

                    task.failWith(Code.DISK_NO_SPACE, msg);
                    return;
                }

                Logger.error(TAG, "Unable to copy the package file to mirror.", e1);
                task.failWith(Code.FILE_OP_ERROR, "Unable to copy the package file to mirror.");
                return;
            }
        }

        // files copied to their target paths
        for (Map.Entry<String, String> entry : task.copyPairs.entrySet()) {
            String srcPath = entry.getKey();
            String dstPath = entry.getValue();
            GFile srcFile = new GFile(srcPath);
            GFile dstFile = new GFile(dstPath);
            long copySize = srcFile.length();

            float s = startPrg + pos * range / task.totalCopySize;
            float e = s + copySize * range / task.totalCopySize;
            try {
                // Each entry is a source path mapped to its target path; the copy lands on the
                // mirror side when useMirror is set.
                copyFile(srcFile, dstFile, task.progress, s, e, task.useMirror);

                // The copied file is opened up to 0755 right after the copy.
                FileCompat.chmod(dstFile, 0755, false, task.useMirror);

                pos += copySize;
            } catch (IOException e1) {
                // deleted the copied temporary files.
                FileCompat.delete(task.srcFile, task.useMirror);
                if (e1 instanceof DiskNoSpaceException) {
                    String msg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                    Logger.error(TAG, msg, e1);

                    task.failWith(Code.DISK_NO_SPACE, msg);
                    return;
                }

                Logger.error(TAG, "Unable to copy the package file.", e1);
                task.failWith(Code.FILE_OP_ERROR, "Unable to copy the package file.");
                return;
            }
        }

        // Runs only after every copy has succeeded, so the settings never name a source that was
        // not fully copied.
        InstallTask.updateSrcPathsOf(task);

        Logger.infof(TAG, "srcPath: %s", InstallTask.settingsOf(task).srcPath);
    }

    private boolean checkLibrariesAbi(NativeLibDirs libs, ABIHelper abiHelper){
        // The single-pass loop lets each failed check break out to the shared false return. For
        // example, when the primary ABI directory exists but a secondary ABI is set and its
        // directory is missing, the result is false, and parsePackage then copies the apk instead
        // of using the system one.
        do {
            if (!libs.hasAbiDir(abiHelper.getPrimaryAbiDirName())) {
                break;
            }
            // if there has a secondary abi, it must also align with the app
            String subAbi = abiHelper.getSecondaryAbi();
            if (subAbi != null
                    && !libs.hasAbiDir(abiHelper.getSecondaryAbiDirName())) {
                break;
            }
            return true;
        } while (false);
        return false;
    }

    private void copyNativeLibraries(InstallTask task)  {
        // When the system apk is used as is, its own native libraries are used, so nothing is
        // copied.
        if (!task.useSystem) {
            ChkInstallCopyLibraries.exec(task);
        }
    }

    private void generateOatFiles(InstallTask task) {
        // Every dex file is compiled for the primary ABI only.
        String instructionSet = task.abiHelper.getPrimaryAbi();
        for (String dexFile : task.dexFiles) {
            File tmpDexFile = new File(dexFile);
            // make oat file
            String oatDir = OatUtils.getOatPath(tmpDexFile,
                    task.pkg.packageName, instructionSet);
            try {
                OatUtils.generateOat(tmpDexFile, oatDir, instructionSet, task.useMirror);
            } catch (Throwable e) {
                String msg = "generate optimized file(" + oatDir + ") failed: " + e.getMessage();
                Logger.error(TAG, msg, e);

                task.failWith(Code.OAT_GEN_FAIL, "Generate optimized apk failed.");

                Bundle crashInfo = new Bundle();
                crashInfo.putString("odex-path", oatDir);
                CrashReporter.get()
                        .reportPackage(e, task.pkg.packageName, "supervisor", "INSTALL", crashInfo);
                break;
            }

        }
    }

    private void parsePackage(InstallTask task) {
        // Cleared first so a failed parse leaves failWith with no package to persist.
        task.pkg = null;

        PackageG pkg;
        try {
            pkg = PackageParserG.parsePackage(task.apkInfo);
            task.pkg = pkg;
        } catch (Throwable e) {
            String errMsg = ClientProcess.get().getString(R.string.proceed_err_apk_parse_failed) + ": " + e.getMessage();
            // A parse failure also clears the stored source paths when they name this apk, so they
            // do not keep pointing at an apk that cannot be parsed.
            InstallTask.clearSrcPathsOf(task);
            task.failWith(Code.APK_INVALID, errMsg);
            Logger.error(TAG, errMsg, e);
            return;
        }

        if (pkg == null || pkg.packageName == null) {
            String msg = ClientProcess.get().getString(R.string.proceed_err_apk_parse_failed);
            InstallTask.clearSrcPathsOf(task);
            task.failWith(Code.APK_INVALID, msg);
            return;
        } else if (task.oldPkg != null && !pkg.packageName.equals(task.apkInfo.pkgName)) {
            String errMsg = ClientProcess.get()
                    .getString(R.string.proceed_err_inconsistent_pkg,
                            task.pkg.packageName, task.apkInfo.pkgName, task.apkInfo.apkPath);
            InstallTask.clearSrcPathsOf(task);
            task.failWith(Code.FAIL, errMsg);
            return;
        }

        Logger.infof(TAG, "parsePackage version=%s vs (%s)%s",
                ApplicationInfoRef.getVersion(task.pkg.applicationInfo),
                task.pkg.mVersionCodeMajor,
                task.pkg.mVersionCode);
        // Calculate the abi and set native library folder.
        task.apkFile = new GFile(task.apkInfo.apkPath);
        // Picks the primary, secondary and supported ABIs from the apk's native libraries. A
        // missing primary ABI means the host cannot run the app.
        task.abiHelper = NativeLibraryHelperCompat.getAbiHelper(task.apkInfo);

        if (task.abiHelper.getPrimaryAbi() == null) {
            String errMsg = ClientProcess.get()
                    .getString(R.string.proceed_err_no_support_abi,
                            Arrays.toString(task.abiHelper.getSupportedAbis()));

            // Marked NEED_DELETE so failWith persists nothing for this request.
            InstallTask.markDeleteStateOf(task);
            task.failWith(Code.FAIL, errMsg);
            return;
        }

        task.providerUri = getProviderUri(task.apkInfo.pkgName, task.abiHelper.getSupportedAbis());
        // The mirror path is taken only when the provider uri equals MIRROR_URI. It then needs the
        // helper app to be installed and the helper process to start.
        task.useMirror = task.providerUri.equals(Gaia32bit64bitProvider.MIRROR_URI);

        if (task.useMirror) {
            // First to check whether the helper exists.
            if (!ClientProcess.get()
                    .isAppInstalled("com.tencent.mmn.helper32")) {
                String errMsg = ClientProcess.get()
                        .getString(R.string.helper_32bit_forbid_in_google_play);

                // A missing helper app also marks the task NEED_DELETE, so failWith persists
                // nothing.
                InstallTask.markDeleteStateOf(task);
                task.failWith(Code.HELPER_FORBID_IN_STORE, errMsg);
                return;
            }
            HelperProcess.start(false);

            if (!HelperProcess.isStarted()) {
                String errMsg = ClientProcess.get().getString(R.string.proceed_err_helper_no_rel_start);
                // This failure is not marked for deletion, and toStateCode keeps its specific
                // state code HELPER_NO_REL_START.
                task.failWith(Code.HELPER_NO_REL_START, errMsg);
                return;
            }
        }
        Logger.infof(TAG, "installToMirror: %s", task.useMirror);

        if (task.oldPkg != null) {
            // For an update, data in the legacy location is handled first. Framework apps drop it,
            // while other apps migrate it and fail the task if that fails.
            GFile oldDataDir = new GFile(task.oldPkg.mPackageSettingG.dataPath);
            if (FrameworkApps.isFrameworkApp(task.apkInfo.pkgName)) {
                if (oldDataDir.isLegacy()) {
                    clearDataFiles(InstallTask.proceedInfoOf(task), InstallTask.settingsOf(task));
                }
            } else {
                if (oldDataDir.isLegacy()) {
                    boolean conver = migrateDataToLauncher(InstallTask.proceedInfoOf(task), task.oldPkg.mPackageSettingG);
                    if (!conver) {
                        task.failWith(InstallTask.proceedInfoOf(task).code, InstallTask.proceedInfoOf(task).msg);
                        return;
                    }
                }
                // When the new install side differs from the side that held the old data, the
                // data, cache and code-cache directories are moved across so the app keeps its
                // data.
                boolean installToMirrorOld = oldDataDir.isInMirror();
                if (task.useMirror != installToMirrorOld) {
                    // move the data between the old location and the new one
                    GFile newDataDir = ProcessHelper.getDataDir(0, task.apkInfo.pkgName);
                    GFile newCacheDir = ProcessHelper.getCacheDir(0, task.apkInfo.pkgName);
                    GFile newCodeCacheDir = ProcessHelper.getCodeCacheDir(0, task.apkInfo.pkgName);

                    try {
                        if (task.useMirror) {
                            FileCompat.moveToMirror(newDataDir, null);
                            FileCompat.moveToMirror(newCacheDir, null);
                            FileCompat.moveToMirror(newCodeCacheDir, null);
                        } else {
                            FileCompat.moveToLocal(newDataDir.toMirror(), null);
                            FileCompat.moveToLocal(newCacheDir.toMirror(), null);
                            FileCompat.moveToLocal(newCodeCacheDir.toMirror(), null);
                        }
                    } catch (IOException e) {
                        // Disk shortage is reported as DISK_NO_SPACE; any other move failure is
                        // reported as FILE_OP_ERROR.
                        if (e instanceof DiskNoSpaceException) {
                            String errMsg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                            Logger.error(TAG, errMsg, e);
                            task.failWith(AppProceedInfo.Code.DISK_NO_SPACE, errMsg);
                        } else {
                            Logger.error(TAG, "Unable to recover data for this app", e);
                            task.failWith(AppProceedInfo.Code.FILE_OP_ERROR, "Unable to recover data for this app");
                        }
                        return;
                    }
                }
            }
        }

        if (task.oldPkg != null) {
            // delete the old app files
            boolean existInMirror = task.oldPkg.mPackageSettingG.isInstalledInMirror();
            // The old base apk is resolved on the side the old package was installed on.
            GFile oldBaseApkFile = ProcessHelper
                    .getBaseApk(task.oldPkg.packageName)
                    .resolve(existInMirror);
            // only delete the file when it's not the apk being installed
            boolean isReallyDowngrade = InstallTask.isSameApkOf(task, oldBaseApkFile);
            // The old apk and its splits are deleted only when they are not the apk now being
            // installed. A reinstall from the same file would otherwise delete its own source.
            if (!isReallyDowngrade) {
                FileCompat.delete(oldBaseApkFile, existInMirror);
                if (null != task.oldPkg.splitCodePaths) {
                    for (String conPath : task.oldPkg.splitCodePaths) {
                        GFile oldSubApkFile = ProcessHelper
                                .getSplitApk(task.oldPkg.packageName, conPath)
                                .resolve(existInMirror);
                        FileCompat.delete(oldSubApkFile, existInMirror);
                    }
                }
            } else {
                Logger.infof(TAG, "actually reinstall, ignore delete old base apk file: %s",
                        oldBaseApkFile.getAbsolutePath());
            }

            // The old native libraries and oat directory are always removed, even when the apk
            // itself is kept.
            FileCompat.delete(new GFile(task.oldPkg.mPackageSettingG.libPath), existInMirror);
            FileCompat.delete(new GFile(task.oldPkg.mPackageSettingG.appPath, "oat"), existInMirror);
        }

        // Prepare all the paths.
        InstallTask.markNewStateOf(task);
        // From here on failWith persists the new package, since the old files are gone and the old
        // entry no longer matches them.
        task.appDir = ProcessHelper.getAppDir(task.pkg.packageName).resolve(task.useMirror);
        task.libDir = new GFile(task.appDir, "lib");
        if (OsVersion.hasAbiLibDir()) {
            task.libDir = new GFile(task.libDir, task.abiHelper.getPrimaryAbiDirName());
        }
        // Make them if necessary.
        try {
            // Both directories are created with mode 0755. A failure ends the task and is
            // reported.
            FileCompat.mkdirs(task.appDir, 0755, task.useMirror);

            FileCompat.mkdirs(task.libDir, 0755, task.useMirror);
        } catch (IOException e) {
            Logger.error(TAG, "mkdirs failed", e);
            task.failWith(Code.FILE_OP_ERROR, "mkdirs failed");
            CrashReporter.get().reportPackage(
                    new RuntimeException("mkdirs failed", e), task.pkg.packageName, "supervisor", "INSTALL_FAIL", null);
            return;
        }
        // Uses reference equality. installPackage substitutes the system ApkInfo object when the
        // paths match, and installFromSystem and reinstallOrStart pass one object for both
        // arguments.
        boolean forceUseSystemApp = task.sysApkInfo != null && task.apkInfo == task.sysApkInfo;
        task.useSystem = false | forceUseSystemApp;

        // computeInstallFlags sets flag 16 on every doInstall.
        task.useSystem &= task.hasFlag(16);
        Logger.logf(TAG, "useSystem[1]: %s", task.useSystem);
        NativeLibDirs sysLibs = null;
        // check abis
        if (task.useSystem) {
            // The system apk's library directories must cover the chosen ABIs. Otherwise the
            // install falls back to copying the apk.
            sysLibs = NativeLibDirs.of(task.apkFile);
            task.useSystem &= checkLibrariesAbi(sysLibs, task.abiHelper);
        }
        Logger.logf(TAG, "useSystem[2]: %s", task.useSystem);

        task.useSystemOat = task.useSystem;
        task.useSystemApk = task.useSystem;
        boolean preOB = OsVersion.hasAbiLibDir();
        // Checks the base apk and, when splitApk is set, its splits for dex code.
        boolean chkDexExist = DexUtils.hasDex(task.apkInfo.apkPath, task.apkInfo.splitApk);
        Logger.logf(TAG, "chkDexExist(%s): %s", task.apkInfo.pkgName, chkDexExist);
        task.hasDexExt = false;

        // no dex in the apk: take the classes from the system's pre-optimized app
        if (!chkDexExist && !task.useSystem) {
            // An apk without dex can only be installed using the classes of a system app of the
            // same package.
            if (task.sysApkInfo == null) {
                String errMsg = "Ask to install pre-optimized app(" + task.apkInfo
                        .pkgName + ") but system got none actually";
                task.failWith(Code.APK_INVALID, errMsg);
                CrashReporter.get().reportPackage(
                        new RuntimeException(errMsg), task.pkg.packageName, "supervisor", "INSTALL_PRE_BUILD", null);
                return;
            }

            // sysLibs already exists when the ABI check ran and failed, since that only happens
            // when apkInfo is the system ApkInfo.
            if (null == sysLibs) {
                sysLibs = NativeLibDirs.of(new File(task.sysApkInfo.apkPath));
            }

            // no code to run
            if (!sysLibs.hasClasses()) {
                String errMsg = "No classes found in any readable file for pre-optimized app(" + task.apkInfo
                        .pkgName + ").";
                task.failWith(Code.OAT_NO_READABLE, errMsg);
                CrashReporter.get().reportPackage(
                        new RuntimeException(errMsg), task.pkg.packageName, "supervisor", "INSTALL_PRE_BUILD", null);
                return;
            }

            // Extracting classes needs ABI library directories, which OsVersion.hasAbiLibDir
            // reports.
            if (!preOB) {
                // not supported
                String errMsg = "Can not get classes from any readable file for pre-optimized app(" + task.apkInfo
                        .pkgName + ").";
                task.failWith(Code.OAT_NO_READABLE, errMsg);
                CrashReporter.get().reportPackage(
                        new RuntimeException(errMsg), task.pkg.packageName, "supervisor", "INSTALL_PRE_BUILD", null);
                return;
            }

            // From here the system apk serves as both the apk and the oat source, so the base apk
            // is not copied.
            task.apkFile = new GFile(task.sysApkInfo.apkPath);
            task.useSystemApk = true;
            task.useSystemOat = true;

            // The temporary classes file is deleted and recreated before extraction.
            // extractClasses returns whether any classes were written.
            GFile tmpClasses = ProcessHelper.getTmpClassesFile(task.apkInfo.pkgName);
            FileUtils.deleteRecursive(tmpClasses);
            try {
                FileUtils.prepareFile(tmpClasses);
                task.hasDexExt = OatUtils.extractClasses(
                        tmpClasses.getAbsolutePath(), sysLibs.getClassFiles());
                // Resolved for the mirror before the move below, so oatFile names where the file
                // will end up.
                task.oatFile = tmpClasses.resolve(task.useMirror);
                // mode for all
                FileUtils.setMode(tmpClasses.getAbsolutePath(), 0755);
                if (task.useMirror) {
                    FileCompat.moveToMirror(tmpClasses, null);
                }
            } catch (DiskNoSpaceException e) {
                String errMsg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                Logger.error(TAG, errMsg, e);
                task.failWith(Code.DISK_NO_SPACE, errMsg);
                return;
            } catch (Throwable e) {
                String errMsg = "Failed to get classes from any readable file for pre-optimized app(" + task.apkInfo.pkgName + ").";
                Logger.error(TAG, errMsg, e);
                task.failWith(Code.FILE_OP_ERROR, errMsg);
                CrashReporter.get().reportPackage(
                        new RuntimeException(errMsg, e), task.pkg.packageName, "supervisor", "INSTALL_PRE_BUILD", null);
                return;
            }
        }

        // File list for copy
        task.srcFile = null;
        // Lists and totals are rebuilt on each parse, so a retried task starts clean.
        task.srcSplitPaths = null;
        task.filesToCopy = new LinkedList<>();
        task.copyPairs = new HashMap<>();
        task.totalCopySize = 0;
        // All the dex files for oat.
        task.dexFiles = new LinkedList<>();
        task.dexSize = 0;
        // The system apk is recorded as the source and nothing is copied. Split paths come
        // directly from the parsed package.
        if (task.useSystemApk) {
            task.srcFile = new GFile(task.apkFile.getAbsolutePath());
            if (null != task.pkg.splitCodePaths) {
                task.srcSplitPaths = Arrays.asList(task.pkg.splitCodePaths);
            } else {
                task.srcSplitPaths = new LinkedList<>();
            }
        } else {
            // copy the apk file to app dir
            {
                // The base apk's target path inside the app directory, on the mirror side when
                // useMirror is set.
                task.srcFile = ProcessHelper.getBaseApk(task.apkInfo.pkgName)
                        .resolve(task.useMirror);
                task.srcSplitPaths = new LinkedList<>();

                // the apk already sits at the target path, only its mirror copy is needed
                boolean baseFileNeedCopy = task.apkFile.toMirror().equals(task.srcFile);
                // True when the apk being installed is neither the target base apk nor the
                // original mirror path of it.
                boolean baseFileNeedCopyFrom = !InstallTask.isSameApkOf(task, task.srcFile);

                // There are three cases. An apk whose mirror path is the target is copied in place
                // to the mirror. An apk elsewhere is copied to the target. An apk already at the
                // target is not copied.
                if (baseFileNeedCopy) {
                    task.filesToCopy.add(task.apkFile.getAbsolutePath());
                    task.totalCopySize += task.apkFile.length();
                } else if (baseFileNeedCopyFrom) {
                    task.copyPairs.put(task.apkFile.getAbsolutePath(), task.srcFile.getAbsolutePath());
                    task.totalCopySize += task.apkFile.length();
                }

                // The dex file queued is the target base apk when the apk has dex, or else the
                // extracted classes file. dexSize counts the source sizes.
                if (!task.useSystem && !task.hasFlag(32)) {
                    if (chkDexExist) {
                        task.dexFiles.add(task.srcFile.getAbsolutePath());
                        task.dexSize += task.apkFile.length();
                    } else if (task.hasDexExt) {
                        task.dexFiles.add(task.oatFile.getAbsolutePath());
                        task.dexSize += task.oatFile.length();
                    }
                }

                if (null != task.pkg.splitCodePaths) {
                    // Missing files and directories are skipped. Each split is placed under its
                    // own file name and follows the same copy decision as the base apk.
                    for (String srcPath : task.pkg.splitCodePaths) {
                        File srcFile = new File(srcPath);
                        if (!srcFile.exists() || srcFile.isDirectory()) {
                            continue;
                        }

                        GFile tgtFile = ProcessHelper
                                .getSplitApk(task.apkInfo.pkgName, srcFile.getName())
                                .resolve(task.useMirror);
                        task.srcSplitPaths.add(tgtFile.getAbsolutePath());

                        if (baseFileNeedCopy) {
                            task.filesToCopy.add(srcPath);
                            task.totalCopySize += srcFile.length();
                        } else if (baseFileNeedCopyFrom) {
                            task.copyPairs.put(srcPath, tgtFile.getAbsolutePath());
                            task.totalCopySize += srcFile.length();
                        }

                        if (!task.useSystem) {
                            // A split is queued for oat generation only when it contains dex
                            // itself.
                            if (!task.hasFlag(32)
                                    && DexUtils.containsDex(srcFile)) {
                                task.dexFiles.add(tgtFile.getAbsolutePath());
                                task.dexSize += srcFile.length();
                            }
                        }
                    }
                }
            }
        }

        // Prepare use library
        if (null != task.pkg.usesLibraries) {
            // Every required library must install. Disk shortage fails the task with
            // DISK_NO_SPACE, and any other error fails it with USE_LIBRARY_INSTALL_FAIL.
            for (String libPkg : task.pkg.usesLibraries) {
                try {
                    LibraryManagerService.installLibrary(libPkg, task.useMirror);
                } catch (DiskNoSpaceException e) {
                    String msg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                    Logger.error(TAG, msg, e);
                    task.failWith(Code.DISK_NO_SPACE, msg);
                    return;
                } catch (Throwable e) {
                    String errMsg = "install used library(" + libPkg + ") failed";
                    Logger.error(TAG, errMsg, e);
                    task.failWith(Code.USE_LIBRARY_INSTALL_FAIL, errMsg);

                    CrashReporter.get().reportPackage(
                            new RuntimeException(errMsg, e), task.pkg.packageName, "supervisor", "INSTALL", null);
                    return;
                }
            }
        }

        if (null != task.pkg.usesLibrariesOptional) {
            // An optional library that fails to install, for any reason other than disk shortage,
            // is removed from the parsed package's list. The saved package then no longer lists
            // it.
            for (Iterator<String> iterator = task.pkg.usesLibrariesOptional.iterator(); iterator.hasNext(); ) {
                String libPkg = iterator.next();
                try {
                    LibraryManagerService.installLibrary(libPkg, task.useMirror);
                } catch (DiskNoSpaceException e) {
                    String msg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                    Logger.error(TAG, msg, e);
                    task.failWith(Code.DISK_NO_SPACE, msg);
                    return;
                } catch (Throwable e) {
                    String errMsg = "install used library(" + libPkg + ")(optional) failed";
                    Logger.warn(TAG, errMsg);
                    // 这个出问题，就从该依赖列表中删除吧
                    iterator.remove();
                }
            }
        }

        // install the relied packages from the system
        LinkedHashMap<String, PkgUtils.DependStatus> reliedPkgs = PkgUtils.getDependencies(task.pkg);
        // The map keeps the order the dependencies were listed in, so they are installed in that
        // order.
        if (reliedPkgs.size() > 0) {
            PackageManager pmSys = ClientProcess.get()
                    .getPackageManager();
            for (Map.Entry<String, PkgUtils.DependStatus> item : reliedPkgs.entrySet()) {
                String pkgName = item.getKey();
                PkgUtils.DependStatus status = item.getValue();

                // A dependency missing from the system fails the task only when it is MUST. An
                // optional one is logged and an install is still attempted below.
                try {
                    pmSys.getPackageInfo(pkgName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    String errMsg = "related app(" + pkgName + ") not exist in system";
                    if (status == PkgUtils.DependStatus.MUST) {
                        task.failWith(AppProceedInfo.Code.REL_APP_NOT_EXIST, errMsg);
                        return;
                    } else {
                        Logger.warn(TAG, errMsg + ", skip");
                    }
                }

                // A package that lists itself is skipped.
                if (pkgName.equalsIgnoreCase(task.pkg.packageName)) {
                    continue;
                }

                // Runs within this thread's install permit. The flags passed are 0, and
                // computeInstallFlags adds 16.
                AppProceedInfo localProceedInfo = installSystemApp(pkgName, 0);
                if (localProceedInfo.isFailed()) {
                    String errMsg = "related app(" + pkgName + ") install failed: " + localProceedInfo.msg;
                    if (status == PkgUtils.DependStatus.MUST) {
                        Logger.error(TAG, errMsg, new RuntimeException(errMsg));
                        // A failed MUST dependency on the DependencyPolicy skippable list is only
                        // logged, and the install goes on.
                        if (!DependencyPolicy.isSkippable(pkgName)) {
                            task.failWith(AppProceedInfo.Code.REL_APP_INSTALL_FAIL, errMsg);
                            return;
                        }
                    } else {
                        Logger.warn(TAG, errMsg + ", skip");
                    }
                }
            }
        }

        Logger.infof(TAG, "package(%s) useSystem=%s hasExtDex=%s installToMirror=%s, dexFiles=%s",
                task.pkg.packageName, task.useSystem, task.hasDexExt, task.useMirror, task.dexFiles);
    }

    private void savePackage(InstallTask task) {
        // The package's split code paths become the target paths rather than the paths it was
        // parsed from.
        task.pkg.splitCodePaths = task.srcSplitPaths.toArray(new String[task.srcSplitPaths.size()]);

        PackageSettingG ps = InstallTask.settingsOf(task);
        // An update keeps its first install time and changes only the update time. A new package
        // gets the same start time for both.
        if (task.oldPkg != null) {
            ps.lastUpdateTime = InstallTask.startTimeOf(task);
        } else {
            ps.firstInstallTime = InstallTask.startTimeOf(task);
            ps.lastUpdateTime = InstallTask.startTimeOf(task);
        }
        task.pkg.mPackageSettingG = ps;

        // prepare ext info
        ps.splitCodePaths = task.srcSplitPaths.toArray(new String[task.srcSplitPaths.size()]);
        ps.packageName = task.pkg.packageName;
        // The recorded paths are the ones prepared in parsePackage. dataPath is for user 0 on the
        // install side.
        ps.appPath = task.appDir.getAbsolutePath();
        ps.apkPath = task.srcFile.getAbsolutePath();
        ps.libPath = task.libDir.getAbsolutePath();
        ps.dataPath = ProcessHelper.getDataDir(0, ps.packageName)
                .resolve(task.useMirror)
                .getAbsolutePath();

        ps.primaryAbi = task.abiHelper.getPrimaryAbi();
        ps.supportedAbis = task.abiHelper.getSupportedAbis();
        ps.secondaryAbi = task.abiHelper.getSecondaryAbi();
        ps.runningAbi = ps.primaryAbi;

        // updates useSystem flags
        ps.useSystem = task.useSystem;

        // updates useSystemApk flags
        ps.useSystemApk = task.useSystemApk;

        // updates useSystemOat flags
        ps.useSystemOat = task.useSystemOat;

        // updates hasDexExt flags
        ps.hasDexExt = task.hasDexExt;

        // updates appId
        ps.appId = GaiaUserHandle.getVappId(pkgHelper.allocate(task.pkg));
        // updates dexFilePaths
        ps.dexFilePaths = new String[task.dexFiles.size()];
        // dexFilePaths was sized from dexFiles, so the index below fills it in the same order.
        ps.launchable = task.pkg.isLaunchable();
        int dexFilePathIndex = 0;
        for (String dexFilePath : task.dexFiles) {
            try {
                // Paths are stored in canonical form. A failure ends the task and is reported.
                ps.dexFilePaths[dexFilePathIndex++] = new File(dexFilePath).getCanonicalPath();
            } catch (IOException e) {
                String errMsg = "NEVER HAPPEN: " + "calc canonical path of file(" + dexFilePath + ") failed";
                Logger.error(TAG, errMsg, e);
                task.failWith(Code.FAIL, errMsg);
                CrashReporter.get().reportPackage(
                        new RuntimeException(errMsg, e), task.pkg.packageName, "supervisor", "INSTALL", null);
                return;
            }
        }

        try {
            // The state and flags are reset before saving, undoing the INSTALL_ERROR that
            // doInstall set on a healthy entry.
            task.pkg.state = PackageG.State.DEFAULT;
            task.pkg.stateCode = PackageG.StateCode.DEFAULT;
            task.pkg.stateMsg = null;
            task.pkg.clearStateFlags();
            // flag 2: the system holds a newer version
            if (task.sysApkInfo != null && task.pkg.compareVersion(task.sysApkInfo.getPackageInfo()) < 0) {
                task.pkg.setStateFlags(2);
            }
            // Disk shortage while saving is reported as DISK_NO_SPACE; any other I/O error is
            // reported as FILE_OP_ERROR.
            pkgManager.addPackage(task.pkg);
        } catch (IOException e) {
            if (e instanceof DiskNoSpaceException) {
                String msg = ClientProcess.get().getString(R.string.proceed_err_not_enough_space);
                Logger.error(TAG, msg, e);
                task.failWith(Code.DISK_NO_SPACE, msg);
            } else {
                Logger.error(TAG, "Unable to save installed package info.", e);
                task.failWith(Code.FILE_OP_ERROR, "Unable to save installed package info.");
            }
        }
    }

    private void copyFile(GFile srcFile, GFile dstFile,
                          final GInstallProgress progress,
                          final float progressStart, final float progressEnd,
                          boolean useMirror
    ) throws IOException {
        Logger.logf(TAG, "copy file '%s' to '%s'", srcFile.getAbsolutePath(), dstFile.getAbsolutePath());
        // The callback adds each copied chunk and maps the running total onto the range. For
        // example, start 0.1, end 0.2 and total 40 MB give 0.1 + 0.1 × 10/40 = 0.125 after 10 MB.
        final float range = progressEnd - progressStart;
        final long total = srcFile.length();

        FileCompat.copy(srcFile, dstFile,
                new Callback<Long>() {
                    public long pos = 0L;

                    @Override
                    public void call(Long copied) {
                        pos += copied;
                        final float cp = progressStart + range * pos / total;
                        progress.setProgress(cp);
                    }
                }, useMirror);
    }

    private void copyToMirror(GFile srcFile,
                              final GInstallProgress progress,
                              final float progressStart, final float progressEnd) throws IOException {
        Logger.logf(TAG, "copy to mirror: %s", srcFile.getAbsolutePath());

        // Same progress mapping as copyFile, for a copy in place to the mirror.
        final float range = progressEnd - progressStart;
        final long total = srcFile.length();

        FileCompat.copyToMirror(srcFile,
                new Callback<Long>() {
                    public long pos = 0L;

                    @Override
                    public void call(Long copied) {
                        pos += copied;
                        final float cp = progressStart + range * pos / total;
                        progress.setProgress(cp);
                    }
                });
    }

    /**
     * Reinstalls an imported package from the system, its mirror copy or its source apk.
     */
    private AppProceedInfo reinstallOrStart(PackageG cu) {
        PackageSettingG ps = cu.mPackageSettingG;
        // Action 2 marks an update, as in doInstall.
        final AppProceedInfo proceedInfo = new AppProceedInfo(2, -1);

        // Framework apps are always reinstalled from the system apk with flag 4, after their
        // legacy files are removed. They are cancelled when the system no longer has them.
        if (FrameworkApps.isFrameworkApp(ps.packageName)) {
            if (ps.isNeedMigrate()) {
                migrateFrameworkFiles(proceedInfo, ps);
            }

            ApkInfo sysApkInfo = ApkInfo.getApkInfoSys(ps.packageName);
            if (sysApkInfo == null) {
                return proceedInfo.make(Code.CANCEL, "framework app is not exist in system");
            }

            return proceedInstall(proceedInfo, sysApkInfo, sysApkInfo, 4);
        } else {
            // A non-framework app first moves its legacy apk files. Either a thrown error or a
            // false return ends the reinstall.
            if (ps.isNeedMigrate()) {
                boolean success = false;
                try {
                    success = migrateAppToLauncher(proceedInfo, ps);
                } catch (Throwable e) {
                    String errMsg = "migrateAppToLauncher failed: " + e.getMessage();
                    Logger.error(TAG, errMsg, e);
                    return proceedInfo.make(Code.FAIL, errMsg);
                }

                if (!success) {
                    return proceedInfo;
                }
            }

            PackageManager pm = ClientProcess.get().getPackageManager();
            PackageInfo sysPkg = null;
            // A NameNotFoundException just leaves sysPkg null, meaning the system does not have
            // the app.
            try {
                sysPkg = pm.getPackageInfo(ps.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // App is not installed in the system.
            }

            ApkInfo sysApkInfo = null;
            if (sysPkg != null) {
                String apkPath = PkgUtils.getApkPath(sysPkg.applicationInfo);
                boolean splitApk = PkgUtils.isSplitApk(sysPkg);
                // The system ApkInfo is built from the installed app's apk path and its split
                // flag.
                sysApkInfo = new ApkInfo(ps.packageName, apkPath, splitApk);
            }

            // A copy of the app in the system takes priority over the recorded source apk.
            if (sysApkInfo != null) {
                return proceedInstall(proceedInfo, sysApkInfo, sysApkInfo, 4);
            }

            if (ps.srcPath != null && (new GFile(ps.srcPath)).isValid()) {
                GFile installSrcApk = new GFile(ps.srcPath);
                // A source on the mirror side is copied out to the scratch directory and installed
                // from there. This needs the helper app and its process.
                if (installSrcApk.isInMirror()) { // recover from mirror
                    if (ClientProcess.get()
                            .isAppInstalled("com.tencent.mmn.helper32")) {
                        HelperProcess.start(false);

                        // The per-package scratch directory also serves as a busy marker. The
                        // finally block below deletes it, which ends the marker.
                        GFile tmpApkDir = new GFile(getInstallTmpDir(), ps.packageName);
                        // Checked and made under one lock, so two reinstalls can't both pass.
                        synchronized (installLocks) {
                            if (tmpApkDir.exists()) {
                                String msg = "another reinstall thread is running for pkg(" + ps.packageName + ")";
                                return proceedInfo
                                        .make(Code.CANCEL, msg);
                            }
                            try {
                                FileUtils.mkdirs(tmpApkDir);
                            } catch (IOException e) {
                                String msg = "create tmpApkDir(" + tmpApkDir.getAbsolutePath() + ") failed: " + e.getMessage();
                                Logger.error(TAG, msg, e);
                                return proceedInfo
                                        .make(Code.FILE_OP_ERROR, msg);
                            }
                        }

                        try {
                            // first copy all the apk files out
                            final String[] files = FileCompat.list(new GFile(ps.appPath), true);
                            List<String> apkFiles = new LinkedList<>();
                            String baseApkPath = null;
                            for (String fileName : files) {
                                if (fileName.endsWith(".apk")) {
                                    String path = new File(ps.appPath, fileName).getAbsolutePath();
                                    apkFiles.add(path);
                                    if (path.endsWith(File.separator + "base.apk")) {
                                        baseApkPath = path;
                                    }
                                }
                            }
                            if (baseApkPath != null && apkFiles.size() > 0) {
                                try {
                                    for (String apkFilePath : apkFiles) {
                                        String targetPath = new File(tmpApkDir, new File(apkFilePath).getName()).getAbsolutePath();
                                        // Each apk is copied through the mirror provider into the
                                        // scratch directory under its own file name.
                                        FileCompat.copyVia(
                                                Gaia32bit64bitProvider.MIRROR_URI,
                                                new GFile(apkFilePath),
                                                new GFile(targetPath),
                                                null);
                                    }

                                    ApkInfo apkInfo = ApkInfo.getApkInfo(
                                            new GFile(tmpApkDir, "base.apk").getAbsolutePath());
                                    if (apkInfo != null) {
                                        // Points apkPathOrig at the mirror base apk, so isSameApk
                                        // counts it as the apk being installed and parsePackage
                                        // does not delete it as an old file.
                                        apkInfo.apkPathOrig = baseApkPath;
                                        return proceedInstall(proceedInfo, apkInfo, sysApkInfo, 4);
                                    }
                                } catch (IOException e) {
                                    // fall through to the broken package handling
                                }
                            }
                        } catch (Throwable e) {
                            return proceedInfo.make(Code.FAIL, "reinstall failed: "
                                    + e.getMessage());
                        } finally {
                            // Runs after proceedInstall has returned, so the install has already
                            // copied what it needed from the scratch directory.
                            FileUtils.deleteRecursive(tmpApkDir);
                        }
                    }
                } else if (installSrcApk.exists() && installSrcApk.canRead()) {
                    ApkInfo newApk = ApkInfo.getApkInfo(installSrcApk.getAbsolutePath());
                    if (newApk != null) {
                        newApk.splitApk = PkgUtils.hasSplitApk(newApk.apkPath);
                        return proceedInstall(proceedInfo, newApk, sysApkInfo, 4);
                    }
                }

                // Every recovery path failed: the recorded source is cleared and the package is
                // marked damaged.
                String errorMsg = ClientProcess.get().getString(R.string.proceed_err_broken_package_none_system);
                ps.srcPath = null;
                ps.splitSrcPaths = null;
                PackageManagerServiceG.get().setPackageState(cu, PackageG.StateCode.PACKAGE_DAMAGED, errorMsg);
                if (sysApkInfo != null) {
                    return proceedInstall(proceedInfo, sysApkInfo, sysApkInfo, 4);
                }
                return proceedInfo
                        .make(Code.CANCEL, errorMsg);
            }

            // Reached when no source path is recorded or it is not valid. The package is marked
            // damaged and the request cancelled.
            String errorMsg = ClientProcess.get().getString(R.string.proceed_err_broken_package_none_system);
            PackageManagerServiceG.get().setPackageState(cu, PackageG.StateCode.PACKAGE_DAMAGED, errorMsg);
            return proceedInfo
                    .make(Code.CANCEL, errorMsg);
        }
    }


    private void uninstallPackageLocked(PackageSettingG ps, boolean doNotify) {
        Logger.logf(TAG, "uninstallPackageLocked with pkg(%s)", ps.packageName);
        // Action 3 marks an uninstall. The proceed info is published so observers that register
        // during the uninstall receive it.
        final AppProceedInfo proceedInfo = new AppProceedInfo(3, -1);
        proceedInfo.setApkInfo(new ApkInfo(ps.packageName, ps.apkPath, ps.splitCodePaths));
        putProceedInfo(ps.packageName, proceedInfo);
        if (doNotify) {
            notifyAppStartProceed(proceedInfo);
        }
        try {
            // A package stored on the mirror side needs the helper process running before its
            // files are removed.
            if (ps.isInstalledInMirror()) {
                HelperProcess.start(true);
            }
            pkgManager.removePackage(ps.packageName);
            Logger.logf(TAG, "uninstallPackageLocked saved pkg(%s) finished", ps.packageName);
            // The removal broadcast goes out only after the store has removed the package.
            broadcastPackageRemoved(ps.packageName);
            proceedInfo.success();
        } catch (Throwable e) {
            Logger.exception(TAG, e);
            proceedInfo.make(Code.FAIL, "Weired fail to uninstall package(" + ps.packageName + "): " + e.getMessage());
        } finally {
            // The finish notification is sent from finally, so observers see the end even when the
            // uninstall failed.
            if (doNotify) {
                notifyAppFinishProceed(proceedInfo);
            }
        }
    }

    private void broadcastPackageAdded(String pkgName){
        // Uses the standard package-added action with a package: data uri, sent to all virtual
        // users.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED);
        intent.setData(Uri.parse("package:" + pkgName));
        AmsHelper.get().broadcastIntent(intent, GaiaUserHandle.VUSER_ALL);
    }

    private void broadcastPackageRemoved(String pkgName){
        // Uses the standard package-removed action with a package: data uri, sent to all virtual
        // users.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED);
        intent.setData(Uri.parse("package:" + pkgName));
        AmsHelper.get().broadcastIntent(intent, GaiaUserHandle.VUSER_ALL);
    }

    private void initSystem() {
        Context ctx = ClientProcess.get().getContext();
        // App ids are loaded before the scan so that packages found later do not get ids that are
        // already taken.
        pkgHelper.load();
        try {
            // Leftover scratch files from an interrupted reinstall are removed. A failure here is
            // ignored so start-up goes on.
            FileUtils.deleteRecursive(getInstallTmpDir());
        } catch (Throwable ignore) {
        }

        GaiaUserManagerService.get().systemReady();
        LibraryManagerService.get().systemReady();

        AmsBootstrap.init(ctx);

        // The scan runs last, after the user, library and activity-manager parts are ready.
        scanApps();
    }

    public static GaiaAppManagerService getInstance() {
        return INSTANCE;
    }

    /**
     * Copies a package's native libraries on the side chosen by the task's provider uri. The task
     * is sent as a Parcelable, so every field it needs travels through writeToParcel.
     */
    public static class ChkInstallCopyLibraries extends MirrorRunnable {
        public static final String RESULT_MESSAGE = "result_message";

        public String pkgName;

        public GFile libDir;

        public ABIHelper abiHelper;

        public static void exec(InstallTask task) {
            ChkInstallCopyLibraries target = new ChkInstallCopyLibraries();
            target.pkgName = task.apkInfo.pkgName;
            target.libDir = task.libDir;
            target.abiHelper = task.abiHelper;
            // When files were queued for an in-place mirror copy, abiHelper is cleared so
            // onMirrorRun rebuilds it from the base apk at its target path.
            if (task.filesToCopy.size() > 0) {
                // resolve the abi helper again in the mirror process
                target.abiHelper = null;
            }
            // A negative start result means failure, and the message is taken from the result
            // bundle.
            if (target.start(task.providerUri) < 0) {
                final String msg = target.getResultBundle().getString(RESULT_MESSAGE);
                task.failWith(Code.FILE_OP_ERROR, msg);

                CrashReporter.get().reportPackage(
                        new RuntimeException(msg), task.pkg.packageName, "supervisor", "INSTALL_FAIL", null);
            }
        }

        @Override
        public void onMirrorRun() {
            // Rebuilds the ABI helper from the installed base apk when none was sent.
            if (abiHelper == null) {
                ApkInfo apkInfo = ApkInfo.getApkInfo(
                        ProcessHelper.getBaseApk(pkgName).getAbsolutePath());
                abiHelper = NativeLibraryHelperCompat.getAbiHelper(apkInfo);
            }
            // A negative result means the library copy failed. The code is passed back as the
            // result code together with the helper's error text.
            int res = abiHelper.copyNativeLibrary(libDir);
            if (res < 0) {
                setResultCode(res);
                getResultBundle().putString(RESULT_MESSAGE, "copy native library failed: " + abiHelper.getError());
                return;
            }

            try {
                FileUtils.chmod(libDir.getParent(), 0755);
                FileUtils.chmodRecursive(libDir.getAbsolutePath(), 0755, true);
            } catch (IOException e) {
                // res is the copy's non-negative result; the caller reads only a negative code as
                // a failure.
                setResultCode(-1);
                getResultBundle().putString(RESULT_MESSAGE, "copy libraries failed: " + e.getMessage());
                return;
            }
        }

        /**
         * Reads the fields in the order writeToParcel writes them. Changing one side requires the
         * same change on the other.
         */
        public ChkInstallCopyLibraries(Parcel in) {
            super(in);
            pkgName = in.readString();
            libDir = FileUtils.readGFile(in);
            abiHelper = (ABIHelper) in.readParcelable(ABIHelper.class.getClassLoader());
        }

        public ChkInstallCopyLibraries() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(pkgName);
            FileUtils.writeGFile(dest, libDir);
            dest.writeParcelable(abiHelper, flags);
        }

        public static final Parcelable.Creator<ChkInstallCopyLibraries> CREATOR = new Parcelable.Creator<ChkInstallCopyLibraries>() {
            @Override
            public ChkInstallCopyLibraries createFromParcel(Parcel in) {
                return new ChkInstallCopyLibraries(in);
            }

            @Override
            public ChkInstallCopyLibraries[] newArray(int size) {
                return new ChkInstallCopyLibraries[size];
            }
        };
    }

    @Override
    public int updateProgress(GInstallProgress progress) {
        // Merges a remote progress update into the stored object for that package. Updates for
        // unknown packages are dropped, and the result is always 0.
        GInstallProgress pp = installProgresses.get(progress.getPkgName());
        if (pp != null) {
            pp.updProgress(progress);
        }
        return 0;
    }

    @Override
    public void unregisterObserver(Observer observer) {
        Logger.infof(TAG, "unregisterObserver: %s", observer);
        // Takes the write lock so an unregister cannot happen during a broadcast.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            observers.unregister(observer);
        } catch (Throwable e) {
            Logger.exception(TAG, e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void registerObserver(Observer observer) {
        ensureInitialized();
        Logger.infof(TAG, "registerObserver: %s", observer);
        // Registers and sends the initial snapshot under the write lock, so no broadcast can slip
        // in between. The observer gets every stored package and only the proceed infos still
        // running.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            observers.register(observer);
            // 一次性加进去
            List<GuestAppInfo> infos = new LinkedList<>();
            for (PackageG pkg : packages.values()) {
                infos.add(pkg.getAppInfo());
            }
            List<AppProceedInfo> proceeds = new LinkedList<>();
            for (AppProceedInfo it : proceedInfos.values()) {
                if (!it.isProceeding()) {
                    continue;
                }
                proceeds.add(it);
            }
            observer.onInitialize(infos, proceeds);
        } catch (Throwable e) {
            Logger.exception(TAG, e);
        } finally {
            lock.unlock();
        }
    }

    public static void ensureInitialized(){
        // Blocks until the service is ready, so the package map is filled before it is read.
        getAppService().ensureReady();
    }

    public static void notifyAppFinishProceedStatic(GaiaAppManagerService ss, AppProceedInfo proceedInfo){
        ss.notifyAppFinishProceed(proceedInfo);
    }

    public static void notifyAppStartProceedStatic(GaiaAppManagerService ss, AppProceedInfo proceedInfo){
        ss.notifyAppStartProceed(proceedInfo);
    }

    public static LazyService getAppService(){
        return appService;
    }

    public static String getTag(){
        return TAG;
    }

    public static PackageManagerServiceG getPackageManagerService(GaiaAppManagerService it){
        return it.pkgManager;
    }

    @Override
    public void onLivePackageAdded(PackageG pkg) {
        Logger.logf(TAG, "onLivePackageAdded: %s", pkg.packageName);
        // Stores the package under its name. Observers are told only when the package is in a
        // healthy state.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            packages.put(pkg.packageName, pkg);
            if (pkg.isRightState()) {
                notifyAppAdded(pkg);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onLivePackageRemoved(String pkgName) {
        Logger.logf(TAG, "onLivePackageRemoved: %s", pkgName);
        // Removes the entry and tells observers while still holding the lock.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            packages.remove(pkgName);
            notifyAppRemoved(pkgName);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onLivePackageReplaced(PackageG pkg) {
        Logger.logf(TAG, "onLivePackageReplaced: %s", pkg.packageName);
        // Replaces the entry and always tells observers, whatever the package's state.
        Lock lock = pkgLock.writeLock();
        lock.lock();
        try {
            packages.put(pkg.packageName, pkg);
            notifyAppReplaced(pkg);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public AppProceedInfo installPackage(String apkPath, int flags) {
        ensureInitialized();
        // The checks run in order: path not null, exists, is a file, is readable, and yields apk
        // info. The first failing check returns APK_INVALID with its message.
        AppProceedInfo proceedInfo = new AppProceedInfo(1, -1);
        if (apkPath == null) {
            return proceedInfo.make(Code.APK_INVALID, "apkPath == NULL");
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return proceedInfo.make(Code.APK_INVALID, "apkPath not exist");
        }
        if (!file.isFile()) {
            return proceedInfo.make(Code.APK_INVALID, "apkPath is not file");
        }
        if (!file.canRead()) {
            return proceedInfo.make(Code.APK_INVALID, "apkFile not readable");
        }
        ApkInfo apkInfo = ApkInfo.getApkInfo(apkPath, false);
        if (apkInfo == null) {
            return proceedInfo.make(Code.APK_INVALID, "apkFile extract baseInfo failed");
        }
        ApkInfo sysApkInfo = ApkInfo.getApkInfoSys(apkInfo.pkgName);
        // When the apk is the system's own file, the system ApkInfo object is used, so
        // parsePackage may use the system apk as is.
        if (sysApkInfo != null && new File(apkInfo.apkPath).equals(new File(sysApkInfo.apkPath))) {
            apkInfo = sysApkInfo;
        } else {
            // Any other apk must contain dex code in its base apk or its splits.
            boolean splitApk = apkInfo.splitApk = PkgUtils.hasSplitApk(apkInfo.apkPath);
            if (!DexUtils.hasDex(apkInfo.apkPath, splitApk)) {
                return proceedInfo.make(Code.APK_INVALID, "apkFile dex not exist");
            }
        }
        return proceedInstall(proceedInfo, apkInfo, sysApkInfo, flags);
    }

    @Override
    public AppProceedInfo installFromSystem(String pkgName, int flags) {
        ensureInitialized();
        AppProceedInfo proceedInfo = new AppProceedInfo(1, -1);
        ApkInfo sysApkInfo = ApkInfo.getApkInfoSys(pkgName);
        if (sysApkInfo == null) {
            return proceedInfo.make(Code.APK_INVALID, "package(" + pkgName + ") not exist in system");
        }
        // The same object is passed as apk and as system apk, so parsePackage may use the system
        // apk as is.
        return proceedInstall(proceedInfo, sysApkInfo, sysApkInfo, flags);
    }

    @Override
    public GInstallProgress getInstallProgress(String pkgName) {
        // Returns the shared progress object for the package, or null when no install has started
        // for it in this process.
        GInstallProgress progress = installProgresses.get(pkgName);
        Logger.logf(TAG, "install(%s) progress: %s", pkgName, progress);
        return progress;
    }

    @Override
    public AppProceedInfo restart(String pkgName) {
        ensureInitialized();
        PackageG cu = findPackage(pkgName);

        // Action 2 marks an update, as in reinstallOrStart.
        final AppProceedInfo proceedInfo = new AppProceedInfo(2, -1);
        AppProceedInfo result;
        if (cu == null) {
            result = proceedInfo
                    .make(Code.CANCEL, "imported package (" + pkgName + ") has not exist, cancel reinstall.");
        } else {
            result = reinstallOrStart(cu);
        }

        // Every outcome, including success, is sent to the crash reporter under the "REINSTALL"
        // tag, with an empty bundle.
        Bundle crashInfo = new Bundle();
        String msg;
        RuntimeException err;
        if (result.isFailed()) {
            msg = "reinstall failed." + pkgName + ", " + result.msg;
            err = new RuntimeException(msg);
        } else if (result.isCanceled()) {
            msg = "reinstall cancel. " + pkgName + ", " + result.msg;
            err = new RuntimeException(msg);
        } else {
            msg = "reinstall " + pkgName + ", " + result.action;
            err = new RuntimeException(msg);
        }
        CrashReporter.get()
                .report(err, "REINSTALL", crashInfo);
        return result;
    }

    @Override
    public boolean uninstallPackage(String pkgName) {
        ensureInitialized();

        // Holds the per-package monitor, so an uninstall cannot overlap an install of the same
        // package.
        synchronized (getPkgLock(pkgName)) {
            PackageG cu = findPackage(pkgName);
            if (cu == null || cu.mPackageSettingG == null) {
                return false;
            }
            uninstallPackageLocked(cu.mPackageSettingG, true);
            return true;
        }
    }

    @Override
    public void startAllPackages() {
        ensureInitialized();
        // Holds the read lock only while queueing tasks; each queued task looks up its package
        // state on a background thread.
        Lock lock = pkgLock.readLock();
        lock.lock();
        try {
            for (PackageG pkg : packages.values()) {
                asyncStartApp(pkg);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public GuestAppInfo getAppInfo(String pkgName) {
        ensureInitialized();
        Lock lock = pkgLock.readLock();
        lock.lock();
        try {
            PackageG cu = packages.get(pkgName);
            // Returns null for an unknown package.
            return cu == null ? null : cu.getAppInfo();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int[] getVuserIds(String pkgName) {
        ensureInitialized();
        Lock lock = pkgLock.readLock();
        lock.lock();
        try {
            PackageG cu = packages.get(pkgName);
            // Returns an empty array when the package is unknown or has no settings.
            if (cu == null || cu.mPackageSettingG == null) {
                return new int[0];
            }

            return cu.mPackageSettingG.getVuserIds();
        } finally {
            lock.unlock();
        }
    }
}
