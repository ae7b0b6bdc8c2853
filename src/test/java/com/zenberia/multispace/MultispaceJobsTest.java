/*
 * Drives the app under Robolectric through the jobs it does after its first run: process start,
 * the home grid of clones, opening a clone, shortcuts, drag reordering, reinstalling updated
 * clones, the add list and the permission path. Each test starts from the three apps the setup
 * installs and reloads the saved app list, so grid order and aliases are checked as a restarted
 * process would see them. Taps and drags are sent as real touch events, and the main looper is
 * idled or polled with Phone.waitFor wherever the app answers later, because those results are not
 * ready when the call returns.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.permission.PermissionUtils;
import com.zenberia.multispace.service.SuperBoostService;
import com.zenberia.multispace.ui.activity.AddAppActivity;
import com.zenberia.multispace.ui.activity.SplashActivity;
import com.zenberia.multispace.ui.widget.DragGridView;
import com.zenberia.multispace.util.crash.CrashHandler;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.zenberia.multispace.va.VaManager;
import com.zenberia.multispace.va.VappLoadingActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The multispace jobs after the first run, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class MultispaceJobsTest {

    @Before
    public void phoneWithThreeApps() {
        Phone.install("com.example.chat", "Chat", 3);
        Phone.install("com.example.mail", "Mail", 7);
        Phone.install("com.example.notes", "Notes", 1);
        // The reload runs before every test, so each test starts from the saved list rather than
        // from in-memory state left by an earlier test.
        AppListManager.getInstance().loadAllApps();  // a new process reads the saved list
    }

    @Test
    public void appStartRecordsTheInstallOnceAndStartsEachPart() throws Exception {
        SuperBoostApplication app = (SuperBoostApplication) Phone.app();
        assertEquals(app.getPackageName(), VirtualCore.get().getContext().getPackageName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(SuperBoostService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(SharedPrefs.getBoolean("sp_app_new_install", false, "sp_app_file"));
        // The new-install event is logged once at this point; the assertion after the repeated
        // onCreate below shows the saved flag keeps it from being logged again.
        assertEquals(1, Phone.logged("new_install", ""));
        // the report is sent and mirrored to Firebase
        Phone.waitFor(() -> SharedPrefs.getBoolean("sp_cache_report_prefix_app_new_install", false));
        assertEquals(1, Phone.logged("app_env", "app_new_install=app_new_install"));
        // Calling onCreate a second time on the same application stands in for a later launch;
        // because sp_app_new_install is already true, the count must stay at one.
        app.onCreate();  // a later launch
        assertEquals(1, Phone.logged("new_install", ""));
    }

    @Test
    public void homeGridShowsTheClonesInOrderWithTheAddTileLast() throws Exception {
        // Clones are passed in the order mail then chat, and the grid keeps that order rather than
        // sorting by name.
        DragGridView grid = Phone.home("com.example.mail", "com.example.chat").get().findViewById(R.id.drag_grid_view);
        assertEquals("Mail(1)", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("Chat(1)", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_item_name)).getText().toString());
        // The plus_sign_tag marks the trailing add tile; with two clones it sits at position 2.
        assertSame(Boolean.TRUE, grid.getChildAt(2).getTag(R.id.plus_sign_tag));
        List<AppItemModel> reloaded = AppListManager.getInstance().loadAllApps();
        assertEquals("com.example.mail", reloaded.get(0).pkgName);
        assertEquals("com.example.chat", reloaded.get(1).pkgName);
    }

    @Test
    public void tappingACloneInstallsItAndOpensTheRealApp() throws Exception {
        MainActivity main = Phone.home("com.example.chat").get();
        DragGridView grid = main.findViewById(R.id.drag_grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The loading screen is started only after the click's work completes, so the test polls
        // until a start is recorded rather than reading it at once.
        Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
        Intent loading = Phone.nextStarted();
        assertEquals(VappLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"));
        // Building the loading screen from the captured intent makes it show the app label and
        // then start the real app's main component, which the next wait picks up.
        VappLoadingActivity screen = Robolectric.buildActivity(VappLoadingActivity.class, loading).setup().get();
        assertEquals("Chat", ((TextView) screen.findViewById(R.id.tv_open_text)).getText().toString());
        Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Main"), Phone.nextStarted().getComponent());

        // With a single clone at position 0, position 1 is the add tile, so this click opens
        // AddAppActivity instead of a clone.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent add = Phone.nextStarted();
        assertEquals(AddAppActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra(AddAppActivity.EXTRA_MODE, 0));
    }

    @Test
    public void aHomeScreenShortcutOpensItsClone() throws Exception {
        MainActivity main = Phone.home("com.example.mail").get();
        main.onShortcutClick(0);
        Phone.waitFor(() -> !main.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
        ShortcutInfo shortcut = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Mail(1)", shortcut.getShortLabel().toString());
        // Drops the start left behind by the shortcut step, so the reads below see only what the
        // shortcut itself leads to.
        Phone.nextStarted();
        // The pinned shortcut's intent goes to ShortcutHandleActivity, which starts MainActivity;
        // that MainActivity is then built from the recorded intent and in turn starts the loading
        // screen for the clone.
        Robolectric.buildActivity(com.elrozo.virtual.client.stub.ShortcutHandleActivity.class, shortcut.getIntent()).setup();
        Robolectric.buildActivity(MainActivity.class, Phone.nextStarted()).setup();
        Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
        Intent loading = Phone.nextStarted();
        assertEquals(VappLoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("com.example.mail", loading.getStringExtra("_VA_|pkg_name"));
    }

    @Test
    public void draggingACloneReordersTheGridAndTheOrderIsKept() throws Exception {
        DragGridView grid = Phone.home("com.example.chat", "com.example.mail", "com.example.notes").get().findViewById(R.id.drag_grid_view);
        // Moving cell 0 to cell 2 turns chat, mail, notes into mail, notes, chat.
        drag(grid, 0, 2);
        assertOrder("com.example.mail", "com.example.notes", "com.example.chat");
        // Moving cell 2 back to cell 1 lifts chat out of last place: mail, notes, chat becomes
        // mail, chat, notes.
        drag(grid, 2, 1);  // backward
        assertOrder("com.example.mail", "com.example.chat", "com.example.notes");
        // Positions 0 to 2 hold the three clones, so index 3 is the add tile, which must never be
        // movable.
        assertFalse(AppListManager.getInstance().isMovable(3));  // the add tile stays last
    }

    /** A long press on cell from, then a move of the finger onto cell to, and lifting it. */
    private static void drag(DragGridView grid, int from, int to) {
        // Idling first lets the grid lay out its cells, so getX and getWidth below hold real
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(from);
        View target = grid.getChildAt(to);
        // The touch lands at the centre of the source cell.
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of looper time is well past the long-press timeout, so the grid goes into
        // drag mode before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // long press
        float tx = target.getX() + target.getWidth() / 2f;
        // The move and the lift use the target's centre x with the source's y, and their event
        // times fall after the idled second.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, tx, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, tx, y, 0));
    }

    private static void assertOrder(String... pkgs) {
        List<AppItemModel> reloaded = AppListManager.getInstance().loadAllApps();
        // Only the first pkgs.length entries are checked, so the trailing add tile in the saved
        // list is ignored.
        for (int i = 0; i < pkgs.length; i++) assertEquals(pkgs[i], reloaded.get(i).pkgName);
    }

    @Test
    public void aCloneIsInstalledAgainWhenItsAppWasUpdated() throws Exception {
        VaManager va = VaManager.getInstance();
        // A package with no clone yet always reports that it needs installing.
        assertTrue(va.needsUpdate("com.example.notes", 0));  // not cloned yet
        installClone(va, "com.example.notes");
        assertFalse(va.needsUpdate("com.example.notes", 0));
        // Installing Notes again with 2 in place of 1 counts as an update, so the existing clone
        // must be reinstalled.
        Phone.install("com.example.notes", "Notes", 2);
        assertTrue(va.needsUpdate("com.example.notes", 0));
    }

    private static void installClone(VaManager va, String pkg) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // waitFor can read.
        boolean[] done = new boolean[1];
        // The source directory of the real installed package is what gets installed into the
        // virtual space.
        va.installPackage(new AppItemModel(pkg, false, 0).getSourceDir(), true, new VaManager.InstallCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        Phone.waitFor(() -> done[0]);
    }

    @Test
    public void theAddListOffersTheNextCloneNumberOfAClonedApp() throws Exception {
        installClone(VaManager.getInstance(), "com.example.chat");
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        android.widget.ListView list = add.findViewById(R.id.lv_apps);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.tv_item_name);
            if (name != null) names.append(name.getText()).append(' ');
        }
        // Chat already has one clone, so the list offers its next number, Chat(2), while Mail and
        // Notes still start at 1; rows without a name view are skipped.
        assertEquals("Chat(2) Mail(1) Notes(1) ", names.toString());
    }

    @Test
    public void aPermissionDeniedForGoodLeadsToTheSettings() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Accepting the guide dialog sends the app to the system permission prompt, which is
        // recorded as a started activity.
        splash.guideDialog.findViewById(R.id.dialog_positive).performClick();
        String[] asked = PermissionUtils.requiredPermissions.toArray(new String[0]);
        Phone.nextStarted();  // the system prompt
        // The result comes back with request code 1000 and PERMISSION_DENIED, which is -1, as if
        // the user had refused for good.
        splash.onRequestPermissionsResult(1000, asked, new int[]{-1});
        android.app.Dialog request = (android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(request);
        // android.R.id.button2 is the dialog's negative button; in this flow tapping it still has
        // to lead to the app's details page in the system settings.
        request.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean settings = false;
        // Every recorded start is drained, and the flag becomes true if any one of them carries
        // the application-details settings action.
        for (Intent i = Phone.nextStarted(); i != null; i = Phone.nextStarted()) {
            settings |= Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction());
        }
        assertTrue(settings);
    }
}
