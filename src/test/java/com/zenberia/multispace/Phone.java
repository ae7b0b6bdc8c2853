/*
 * Holds static helpers shared by the multispace tests. They install fake launchable apps in the
 * shadow package manager, mark the first run as done, and build a home screen with given clones.
 * waitFor lets background threads run between main-looper steps. nextStarted and logged read the
 * shadow application's started-activity queue and the captured log.
 */
package com.zenberia.multispace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.permission.PermissionUtils;
import com.zenberia.multispace.ui.widget.DragGridView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Apps "installed on the phone" for the multispace tests, waiting for background work, and what
 * the tests share: the home screen after the first run, the screens started and the events logged.
 */
final class Phone {
    /**
     * Only static helpers, so it is never instantiated.
     */
    private Phone() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launchable app with a label, an APK path and a version. */
    static void install(String pkg, String label, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Every app gets a base.apk path under its own package directory.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app().getPackageManager()).installPackage(info);
        // A launcher activity named pkg + ".Main" lets launch intents for the package resolve.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until done holds, while background threads work (at most 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each a real 10 ms sleep so background threads advance plus 10 ms of
        // looper time to run the callbacks they posted. That is about 5 seconds of each.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checks once more, so a condition met during the last round still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The first run is over: consent given, permission granted, and a new process reads the saved list. */
    static void firstRunDone() {
        // Sets the markers the splash checks for consent and the guide click, grants every
        // required permission, then reloads the saved list as a fresh start would.
        AppPrefs.markSplashInit();
        PermissionUtils.recordGuideClick();
        shadowOf(app()).grantPermissions(PermissionUtils.requiredPermissions.toArray(new String[0]));
        AppListManager.getInstance().loadAllApps();
    }

    /** The home screen after the first run, with these clones. */
    static ActivityController<MainActivity> home(String... clones) throws InterruptedException {
        firstRunDone();
        // Clones are saved before the activity is built, so the home screen loads them on its
        // first pass.
        for (String pkg : clones) AppListManager.getInstance().saveApp(new AppItemModel(pkg, false, 0));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            DragGridView grid = home.get().findViewById(R.id.drag_grid_view);
            // One cell per clone plus the add cell. With no clones it waits for a single cell.
            return grid != null && grid.getChildCount() == clones.length + 1;
        });
        return home;
    }

    /** The next activity the app started, or null. */
    static Intent nextStarted() {
        // Removes the intent from the queue, so a second call returns the next one or null.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** How many events of this name, with part in their line, the Firebase Analytics stand-in logged. */
    static long logged(String event, String part) {
        // The added space lets a message that is exactly "event NAME" match, and it keeps NAME
        // from also matching a longer event name such as NAME_X.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> (l.msg + " ").startsWith("event " + event + " ") && l.msg.contains(part)).count();
    }
}
