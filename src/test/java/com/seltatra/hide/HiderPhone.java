/*
 * Shared helpers for the hider's tests. install puts a launchable app on the Robolectric package
 * manager: its sourceDir is a new empty file in the cache directory, so a test can later write
 * into that apk or delete it. The app also gets a pkgName + ".Main" activity with a MAIN/LAUNCHER
 * filter. waitFor polls a condition while draining the main looper, for results that background
 * threads post back.
 */
package com.seltatra.hide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Apps on the Robolectric phone for the hider's tests, and waiting for background work.
 */
public final class HiderPhone {
    /**
     * The private constructor leaves the class with static helpers only.
     */
    private HiderPhone() {
    }

    /**
     * Installs a launchable app on the phone, read from an apk file of its own; returns the apk's path.
     */
    public static String install(String pkgName, String label, int flags) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime in the file name gives every install its own file, so reinstalling a package
        // yields a new sourceDir while the old apk can still be deleted.
        File apk = new File(app.getCacheDir(), pkgName + System.nanoTime() + ".apk");
        // The file is created empty; a test that needs contents, such as native libraries, writes
        // a zip into it afterwards.
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // flags is copied as given, for example FLAG_SYSTEM to make a system app; 0 makes an
        // ordinary one.
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The pkgName + ".Main" name must match the component GuestJobsTest removes when it
        // uninstalls the app.
        ComponentName main = new ComponentName(pkgName, pkgName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN + LAUNCHER filter is what lets launcher queries find the app, as the import
        // picker expects.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return apk.getPath();
    }

    /**
     * Runs the main looper until done holds, while background threads work (at most 5 s).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so an already-true one returns at once;
        // otherwise 500 rounds of 10 ms bound the wait to about 5 s, and each idle runs what
        // background threads posted meanwhile.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check after the final round; if the condition still fails, the AssertionError
        // fails the calling test.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
