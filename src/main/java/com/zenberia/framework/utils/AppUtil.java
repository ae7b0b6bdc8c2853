/*
 * Reports facts about the running app and other installed packages through the Android
 * PackageManager and ActivityManager, and issues install and kill requests. Every lookup goes
 * through a context taken from AppContextHolder or passed in by the caller. Most queries catch
 * their own failures and return a fixed fallback such as "", 0, -1, false, "unknown", "error" or
 * an empty list, so callers never see exceptions from them. The channel lookup is computed once
 * and kept in cachedChannel, which later calls reuse.
 */
package com.zenberia.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APP的一些公共工具方法
 */
public class AppUtil {
	private static final String TAG = "AppUtil";
	public static final String channelEntryPath = "META-INF/CHANNEL";

	/**
	 * Looks for the channel in two places: first the META-INF/CHANNEL entry inside the app's own
	 * APK, then the "channel" meta-data key in the manifest. The result is cached, so only the
	 * first call does this work.
	 */
	public static String getChannel() {
		LogHelper.Logger.d(TAG, "getChannel" + cachedChannel);
		if (cachedChannel == null) {
			String channel = "";
			// Setting the cache to "" before the lookup means a failed lookup still leaves a
			// non-null value, so later calls return "" instead of opening the APK again.
			cachedChannel = channel;
			String sourceDir = AppContextHolder.getContext()
					.getPackageCodePath();
			// Closing the zip file also closes the entry's stream.
			try (ZipFile apkFile = new ZipFile(sourceDir)) {
				ZipEntry channelEntry = new ZipEntry(channelEntryPath);
				InputStream is = apkFile.getInputStream(channelEntry);
				channel = FileUtils.readToString(is);
				cachedChannel = channel;
				// Only line feeds are removed, so "abc\n" becomes "abc", but a carriage return
				// would stay in the value.
				channel = channel.replaceAll("\n", "");
				cachedChannel = channel;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The manifest is used only when the APK entry gave nothing, and its value replaces
			// the cache even when it is null. The null case is then turned back into "" just
			// below.
			if (TextUtils.isEmpty(cachedChannel)) {
				String channel_from_manifest = null;
				try {
					// A manifest that declares no meta-data gives no bundle at all.
					Bundle metaData = AppContextHolder
							.getApplicationContext()
							.getPackageManager()
							.getApplicationInfo(
									AppContextHolder.getApplicationContext()
											.getPackageName(),
									PackageManager.GET_META_DATA).metaData;
					channel_from_manifest = metaData == null ? null : metaData
							.getString("channel");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				cachedChannel = channel_from_manifest;
				if (cachedChannel == null) {
					cachedChannel = "";
				}
			}
		}
		return cachedChannel;
	}

	public static String getPackageName() {
		return AppContextHolder.getContext().getPackageName();
	}

	/**
	 * Returns "" when the package lookup fails or gives no info.
	 */
	public static String getVersionName() {
		try {
			Context context = AppContextHolder.getApplicationContext();
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (packInfo != null) {
				return packInfo.versionName;
			}
		} catch (Throwable t) {
			LogHelper.Logger.logThrowable(t);
		}
		return "";
	}

	/**
	 * Returns 0 on failure, which callers cannot tell apart from a real version code of 0.
	 */
	public static int getVersionCode() {
		try {
			Context context = AppContextHolder.getApplicationContext();
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (packInfo != null) {
				return packInfo.versionCode;
			}
		} catch (Throwable t) {
			LogHelper.Logger.logThrowable(t);
		}
		return 0;
	}

	public static List<String> getInstalledPackageNames() {
		return AsyncHelper.CollectionOps.map(getFilteredInstalledPackages(null),
				new AsyncHelper.Callback<PackageInfo, String>() {

					@Override
					public String call(PackageInfo value) {
						return value.packageName;
					}
				});
	}

	/**
	 * Scans the full installed list and stops at the first package whose name matches. Returns -1
	 * when the name is absent or the query throws.
	 */
	public static int getInstalledVersionCode(Context context,
			String packageName) {
		int version = -1;
		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> list = pm.getInstalledPackages(0);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.equals(list.get(i).packageName, packageName)) {
						version = list.get(i).versionCode;
						break;
					}
				}
			}
		} catch (Throwable t) {
			LogHelper.Logger.logThrowable(t);
		}
		return version;
	}

	/**
	 * A null filter returns the PackageManager list unchanged. Any exception gives a new empty
	 * list instead of null.
	 */
	public static List<PackageInfo> getFilteredInstalledPackages(
			AsyncHelper.Callback<PackageInfo, Boolean> filter) {
		try {
			PackageManager pm = AppContextHolder.getApplicationContext()
					.getPackageManager();
			List<PackageInfo> list = pm.getInstalledPackages(0);
			if (filter != null) {
				return AsyncHelper.CollectionOps.filter(list, filter);
			} else {
				return list;
			}
		} catch (Exception e) {
			return new ArrayList<PackageInfo>();
		}

	}

	public static List<String> getUserInstalledPackageNames() {

		List<PackageInfo> packageInfos = getFilteredInstalledPackages(null);

		List<String> installedPackageNames;
		packageInfos = AsyncHelper.CollectionOps.filter(packageInfos,
				new AsyncHelper.Callback<PackageInfo, Boolean>() {

					@Override
					public Boolean call(PackageInfo value) {
						// Android gives ordinary apps UIDs from 10000 upward, so anything below
						// that is a system UID and is dropped.
						if (value.applicationInfo.uid < 10000) {
							return false;
						}
						// Packages flagged as system apps are also dropped, even when their UID is
						// 10000 or above.
						if ((value.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							return false;
						}
						return true;
					}

				});
		installedPackageNames = AsyncHelper.CollectionOps.map(packageInfos,
				new AsyncHelper.Callback<PackageInfo, String>() {

					@Override
					public String call(PackageInfo value) {
						return value.packageName;
					}
				});
		return installedPackageNames;
	}

	/**
	 * getApplicationInfo throws when the package is absent, and that throw is the not-installed
	 * signal. A null name or any other error also yields false.
	 */
	public static boolean isAppInstalled(String packageName) {
		try {
			PackageManager packageManager = AppContextHolder.getContext()
					.getPackageManager();
			packageManager.getApplicationInfo(packageName, 0);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Public and read on every call, so assigning it changes which directory isAppDataDirPresent
	 * checks.
	 */
	public static String dataDirPrefix = "/data/data/";

	/**
	 * Surrounding spaces are trimmed first, so " com.foo " checks "/data/data/com.foo". Only the
	 * existence of that path is tested.
	 */
	public static boolean isAppDataDirPresent(String packageName) {
		packageName = packageName.trim();
		File file = new File(dataDirPrefix + packageName);
		boolean output = file.exists();
		LogHelper.Logger.d("isAppInstalledViaDirectoryInventory",
				packageName, output);
		return output;
	}

	/**
	 * 获取Installer的package name
	 */
	public static String getInstallerPackageName() {
		try {
			PackageManager pm = AppContextHolder.getContext()
					.getPackageManager();
			String packageName = pm.getInstallerPackageName(getPackageName());
			if (!TextUtils.isEmpty(packageName)) {
				return packageName;
			}
		} catch (Exception e) {
		}
		// Used both when the installer is null or empty and when the query throws.
		return "unknown";
	}

	/**
	 * Takes the SHA-1 digest of the first signing certificate and formats it as uppercase hex, two
	 * digits per byte, joined by colons. For example, bytes 0x0A and 0xFF give "0A:FF", and a
	 * 20-byte digest gives 59 characters. Any handled failure returns "error".
	 */
	public static String getSignatureSha1() {
		try {
			PackageInfo packageInfo = AppContextHolder
					.getContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(),
							PackageManager.GET_SIGNATURES);
			// A package read without signing info has no signature to digest.
			if (packageInfo.signatures == null || packageInfo.signatures.length == 0) return "error";
			Signature signature = packageInfo.signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(signature.toByteArray());

			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < publicKey.length; i++) {
				String appendString = Integer
						.toHexString(0xFF & publicKey[i]).toUpperCase(
								Locale.US);
				// Integer.toHexString drops leading zeros, so a byte such as 0x0A would give "A"
				// without this padding.
				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
				if (i != publicKey.length - 1) {
					hexString.append(":");
				}
			}
			return hexString.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * Returns true as soon as the request is issued, not when a process is actually ended. Returns
	 * false only for a missing context or an empty name.
	 */
	public static boolean killBackgroundApp(String packageName) {
		Context context = AppContextHolder.getApplicationContext();
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(packageName);
		return true;
	}

	/**
	 * 判断当前前台Activity是否属于本APP（或VirtualApp的StubActivity）
	 */
	public static boolean isTopActivityOwnApp() {
		boolean flag = false;
		String localPkgName = AppContextHolder.getApplicationContext()
				.getPackageName();
		String topActivity = getTopActivityName();
		// This is a prefix test on the class name, so any activity class whose name starts with
		// the package name counts as this app's own, as does the stub class name.
		if (localPkgName != null
				&& topActivity != null
				&& (topActivity.startsWith(localPkgName) || topActivity
						.startsWith("com.elrozo.virtual.client.stub.StubActivity"))) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取当前顶部Activity(前台Activity)
	 */
	public static String getTopActivityName() {
		ActivityManager am = (ActivityManager) AppContextHolder
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		// Only the single most recent task is requested, and its top activity's class name is
		// returned.
		List<ActivityManager.RunningTaskInfo> topActivityClasses = am.getRunningTasks(1);
		if (!AsyncHelper.CollectionOps
				.isEmpty(topActivityClasses)) {
			return topActivityClasses.get(0).topActivity
					.getClassName();
		}
		return null;
	}

	/**
	 * null means the channel has not been looked up yet; "" means it was looked up and nothing was
	 * found.
	 */
	static String cachedChannel;

	public static void killOtherProcesses(Activity activity) {
		ActivityManager manager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> infoLists;

		infoLists = manager.getRunningAppProcesses();

		if (infoLists != null) {
			for (int i = 0; i < infoLists.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = infoLists
						.get(i);
				// Processes named with this package as a prefix, such as "com.foo:remote" for
				// package "com.foo", are kept. Every other listed process is passed to
				// killProcess.
				if (!info.processName.startsWith(activity.getApplication()
						.getPackageName())) {
					android.os.Process.killProcess(info.pid);
				}
			}
		}
	}

	/**
	 * Starts an ACTION_VIEW intent with a file URI and the APK MIME type, leaving the actual
	 * install to whichever activity handles it.
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean isProcessRunning(Context context, String process) {
		ActivityManager manager;
		List<ActivityManager.RunningAppProcessInfo> processes;
		manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		processes = manager.getRunningAppProcesses();
		List<String> list;
		// Each process is reduced to the first package in its pkgList, so the argument is matched
		// against package names. For example, a process "com.foo:push" with pkgList ["com.foo"]
		// matches "com.foo".
		list = AsyncHelper.CollectionOps.map(processes,
				new AsyncHelper.Callback<ActivityManager.RunningAppProcessInfo, String>() {

					@Override
					public String call(
							ActivityManager.RunningAppProcessInfo value) {
						return value.pkgList[0];
					}
				});
		Set<String> set = new HashSet<String>(list);
		return set.contains(process);
	}

	/**
	 * Unlike isAppInstalled, this walks the whole installed list and compares names one by one.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {

		try {

			PackageManager pm = context.getPackageManager();
			List<PackageInfo> pkgInfo = pm.getInstalledPackages(0);
			if (pkgInfo != null && pkgInfo.size() > 0) {
				for (int i = 0; i < pkgInfo.size(); i++) {
					if (TextUtils.equals(pkgInfo.get(i).packageName,
							packageName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			LogHelper.Logger.logThrowable(e);
		}
		return false;
	}

	/**
	 * A null or empty package name falls back to this app's own package. Any failure counts as not
	 * granted.
	 */
	public static boolean hasPermission(Context context, String permissionName,
			String packageName) {
		String realPackageName = packageName;
		try {
			if (TextUtils.isEmpty(realPackageName)) {
				realPackageName = context.getPackageName();
			}
			return context.getPackageManager().checkPermission(permissionName,
					realPackageName) == PackageManager.PERMISSION_GRANTED;
		} catch (Throwable thr) {
			LogHelper.Logger.error(TAG, thr);
			return false;
		}
	}
}
