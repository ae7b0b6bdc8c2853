/*
 * Runs each job on a guest from the hider's home screen: import, launch, repair, hide and unhide,
 * delete, shortcut, reorder and the rating prompt. The jobs go through the presenter and
 * GaiaEngine against apps that HiderPhone installs. home installs and imports apps in order and
 * then builds the screen. removeFromPhone uninstalls an app and broadcasts PACKAGE_REMOVED. tap,
 * pick, press and drag click or touch views and then idle a second so posted work completes.
 * Building a new home screen with start() is how the tests check that a change persisted.
 */
package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.hide.HiderPhone;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.home.adapter.GuestAdapter;
import com.seltatra.hide.home.picker.ImportFragment;
import com.seltatra.hide.util.PositionStore;
import com.tencent.mmn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The jobs on a guest, each from the home screen, through the presenter and the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestJobsTest {
    /**
     * The home list always opens with this protection tile and ends with an "Add" tile; guests sit
     * between them.
     */
    private static final String PROTECT = "Protection: off";  // the protect tile, ahead of the guests
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uninstalls the phone's copy, and tells the apps so.
     */
    private void removeFromPhone(String pkgName) {
        // The activity and the package go together, matching what HiderPhone.install added; the
        // broadcast and idle then let the hider's receivers react.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkgName, pkgName + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(pkgName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkgName, null)));
        idle();
    }

    /**
     * Imports the apps through the engine, as the picker would.
     */
    private static void imported(String... pkgNames) {
        for (String pkgName : pkgNames) {
            // Every import must succeed, so a failing import stops the test here rather than in a
            // later assertion.
            assertTrue(GaiaEngine.getInstance().installFromSystem(pkgName).isSuccess());
        }
    }

    /**
     * The home screen with these apps on the phone (com.example.label) and imported, in order.
     */
    private MainActivity home(String... labels) throws Exception {
        for (String label : labels) {
            // The package name comes from the label, for example "Notes" gives com.example.notes.
            String pkgName = "com.example." + label.toLowerCase();
            HiderPhone.install(pkgName, label, 0);
            imported(pkgName);
        }
        return start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (LauncherItem item : activity.guestAdapter.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    private static void tap(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, which makes
        // the click throw.
        activity.launcherList.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static GuestAdapter.GuestViewHolder holder(MainActivity activity, int position) {
        return (GuestAdapter.GuestViewHolder) activity.launcherList.findViewHolderForAdapterPosition(position);
    }

    private static void pick(MainActivity activity, String... labels) {
        ImportFragment picker = activity.importFragment;
        RecyclerView list = picker.getView().findViewById(R.id.import_list);
        for (String label : labels) {
            for (int i = 0; i < picker.apps.size(); i++) {
                // Every row whose label matches is clicked; confirm is pressed once after all the
                // labels are handled.
                if (picker.apps.get(i).label.toString().equals(label)) {
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
        }
        picker.getView().findViewById(R.id.import_confirm).performClick();
        idle();
    }

    private TextView popupView(int id) {
        // Reads a view from the most recently shown popup, the tips shown after tapping a guest.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title is read through the appcompat alertTitle view id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private Intent nextStarted() {
        // getNextStartedActivity consumes the intent, so a second call returns the following one
        // or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Long-presses the tile, drags it by (dx, dy) in steps as the screen is drawn, holds it there
     * and drops it.
     */
    private static void drag(MainActivity activity, int position, float dx, float dy) {
        RecyclerView list = activity.launcherList;
        View tile = list.findViewHolderForAdapterPosition(position).itemView;
        float x = tile.getX() + tile.getWidth() / 2f;
        float y = tile.getY() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // After ACTION_DOWN, two one-second idles outlast the long-press timeout, so the drag has
        // begun before the first move.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        idle();
        // Each step draws the list onto an off-screen bitmap so work that runs while drawing sees
        // the tile's new position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        for (int step = 1; step <= 12; step++) {
            // f ramps 0.1 to 1.0 over steps 1 to 10 and stays 1 afterwards; step 5, for instance,
            // is halfway. Steps 11 and 12 add 1 and 2 pixels in x, leaving the tile nearly still
            // at the target.
            float f = Math.min(step, 10) / 10f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * f + (step > 10 ? step - 10 : 0), y + dy * f, 0));
            list.draw(canvas);
            // 16 ms per step is about one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The drop lands exactly at (dx, dy) from the start, without the last small x offset.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /**
     * How far up a tile has to go to reach the drop targets over the toolbar.
     */
    private static float toTargets(MainActivity activity, int position) {
        View tile = activity.launcherList.findViewHolderForAdapterPosition(position).itemView;
        // The result is the negative distance from the tile's centre to the list's top edge: a
        // tile at y 200 with height 100 gives -250.
        return -tile.getY() - tile.getHeight() / 2f;
    }

    @Test
    public void importAddsTheChosenAppsAndTheyStay() throws Exception {
        HiderPhone.install("com.example.notes", "Notes", 0);
        HiderPhone.install("com.example.chat", "Chat", 0);
        // Clock is flagged as a system app, so its import ends with a dialog titled with its
        // label.
        HiderPhone.install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        MainActivity activity = start();

        // With no guests, position 1 is the Add tile, which opens the picker.
        tap(activity, 1);
        assertTrue(activity.importFragment.isVisible());
        assertEquals(3, activity.importFragment.apps.size());
        pick(activity, "Chat", "Clock");
        assertFalse(activity.importFragment.isAdded());
        // The guests follow the order in which they were picked.
        assertEquals(List.of(PROTECT, "Chat", "Clock", "Add"), names(activity));
        // A system app's copy stays on the phone: the import tells so.
        assertTrue(dialog().isShowing());
        assertEquals("Clock", title(dialog()));

        // The picker offers only what is not imported yet; back closes it.
        tap(activity, 3);
        assertEquals("Notes", activity.importFragment.apps.get(0).label.toString());
        assertEquals(1, activity.importFragment.apps.size());
        // The first back press closes only the picker; the second one finishes the home screen.
        activity.onBackPressed();
        idle();
        assertFalse(activity.importFragment.isAdded());
        assertEquals(List.of(PROTECT, "Chat", "Clock", "Add"), names(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A freshly built home screen shows the same list, so imports persist.
        assertEquals(List.of(PROTECT, "Chat", "Clock", "Add"), names(start()));
    }

    @Test
    public void aFailedImportIsToldByItsCause() throws Exception {
        HiderPhone.install("com.example.notes", "Notes", 0);
        MainActivity activity = start();
        tap(activity, 1);
        // The app is removed after the picker listed it, so importing it fails and the dialog
        // names the package.
        removeFromPhone("com.example.notes");
        pick(activity, "Notes");
        assertEquals("com.example.notes could not be imported", title(dialog()));
        assertEquals(List.of(PROTECT, "Add"), names(activity));

        // What an engine reports for a guest that has to run in the helper app.
        AppProceedInfo helperMissing = new AppProceedInfo(AppProceedInfo.ACTION_INSTALL)
                .make(AppProceedInfo.Code.HELPER_NO_INSTALL, "no helper");
        // With the apk's package name set, the helper-missing result offers an Install button.
        helperMissing.apkInfo = new ApkInfo("com.example.game", null);
        activity.onImportResult(helperMissing, "Game");
        assertEquals("Install", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A helper that may not start gives a dialog with a different title.
        activity.onImportResult(new AppProceedInfo(AppProceedInfo.ACTION_INSTALL)
                .make(AppProceedInfo.Code.HELPER_NO_REL_START, "helper stopped"), "Game");
        assertEquals(app.getString(R.string.helper_allow_rel_start_title), title(dialog()));
    }

    @Test
    public void aTapLaunchesTheGuestThroughItsTips() throws Exception {
        MainActivity activity = home("Notes");

        tap(activity, 1);
        popupView(R.id.tv_launche_guest).performClick();
        assertEquals("com.example.notes", nextStarted().getComponent().getPackageName());
        // A successful launch is counted once.
        assertEquals(1, PositionStore.getSuccessOpenCount());

        // With the phone's copy gone the engine can't start it: the failure is told, not counted.
        removeFromPhone("com.example.notes");
        tap(activity, 1);
        popupView(R.id.tv_launche_guest).performClick();
        idle();
        assertTrue(dialog().isShowing());
        // The failed launch shows a dialog but leaves the count at 1.
        assertEquals(1, PositionStore.getSuccessOpenCount());
    }

    @Test
    public void aGuestForTheOtherAbiAsksForTheHelper() throws Exception {
        // The phone reports only the 64-bit arm64 ABI, while the apk carries only a 32-bit
        // armeabi-v7a library.
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        String apk = HiderPhone.install("com.example.game", "Game", 0);
        // The empty apk file is overwritten with a zip holding a single library entry;
        // try-with-resources closes it before the import reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi-v7a/libgame.so"));
        }
        imported("com.example.game");
        MainActivity activity = start();
        // Clearing here leaves the store intent as the only started activity to check.
        shadowOf(app).clearNextStartedActivities();

        tap(activity, 1);
        popupView(R.id.tv_launche_guest).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + GaiaConstants.HELPER_PKG, nextStarted().getDataString());
        // null shows that pressing the button started nothing besides the store page.
        assertNull(nextStarted());
    }

    @Test
    public void fixReadsTheGuestAgainFromThePhone() throws Exception {
        String oldApk = HiderPhone.install("com.example.notes", "Notes", 0);
        imported("com.example.notes");
        // The phone's copy was updated: the apk the engine read is gone.
        HiderPhone.install("com.example.notes", "Notes", 0);
        new File(oldApk).delete();
        MainActivity activity = start();
        assertTrue(((AppInfo) activity.guestAdapter.getItems().get(1)).hasStateError());

        tap(activity, 1);
        // The try-fix tip reads the guest again from the phone's current apk, which clears the
        // error and hides the tile's error view.
        popupView(R.id.tv_try_fix_start).performClick();
        idle();
        assertFalse(((AppInfo) activity.guestAdapter.getItems().get(1)).hasStateError());
        assertEquals(View.GONE, holder(activity, 1).error.getVisibility());
    }

    @Test
    public void draggingOntoDeleteRemovesTheGuestForGood() throws Exception {
        MainActivity activity = home("Notes", "Chat");

        // Going up while moving right by 60% of the list width lands on the delete target; the
        // shortcut test goes straight up instead.
        drag(activity, 1, activity.launcherList.getWidth() * 0.6f, toTargets(activity, 1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(PROTECT, "Chat", "Add"), names(activity));
        // The deletion persists into a freshly built home screen.
        assertEquals(List.of(PROTECT, "Chat", "Add"), names(start()));
    }

    @Test
    public void draggingOntoShortcutPinsAShortcutThatLaunchesTheGuest() throws Exception {
        // A phone grants the manifest's shortcut permission at install.
        shadowOf(app).grantPermissions(GaiaConstants.INSTALL_SHORTCUT_PERMISSION);
        MainActivity activity = home("Notes");

        drag(activity, 1, 0, toTargets(activity, 1));
        press(DialogInterface.BUTTON_POSITIVE);
        // The pinned shortcut takes the guest's label as its short label.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Notes", pinned.get(0).getShortLabel().toString());

        shadowOf(app).clearNextStartedActivities();
        // Starting the home screen with the shortcut's intent launches the guest directly when no
        // PIN is set.
        Robolectric.buildActivity(MainActivity.class, pinned.get(0).getIntent()).setup();
        assertEquals("com.example.notes", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void hideUninstallsThePhonesCopyAndUnhideOpensItsStorePage() throws Exception {
        MainActivity activity = home("Notes");

        tap(activity, 1);
        assertEquals("Hide", popupView(R.id.tv_hide_unhide).getText().toString());
        popupView(R.id.tv_hide_unhide).performClick();
        // Confirming hide starts an ACTION_DELETE intent for the package; the test then performs
        // the uninstall itself.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.notes", uninstall.getData().getSchemeSpecificPart());
        removeFromPhone("com.example.notes");
        // Once the phone's copy is gone, the tile's hidden indicator is enabled.
        assertTrue(holder(activity, 1).hidden.isEnabled());

        tap(activity, 1);
        assertEquals("Unhide", popupView(R.id.tv_hide_unhide).getText().toString());
        popupView(R.id.tv_hide_unhide).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.notes", nextStarted().getDataString());
        HiderPhone.install("com.example.notes", "Notes", 0);
        // Reinstalling and broadcasting PACKAGE_ADDED lets the home screen clear the hidden
        // indicator.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.notes", null)));
        idle();
        assertFalse(holder(activity, 1).hidden.isEnabled());
    }

    @Test
    public void draggingATileOntoAnotherReordersThemForGood() throws Exception {
        MainActivity activity = home("Chat", "Notes", "Maps");

        // dx is the horizontal distance from tile 1 to tile 3, so Chat moves to position 3 while
        // Notes and Maps shift left, and the order persists.
        drag(activity, 1, holder(activity, 3).itemView.getX() - holder(activity, 1).itemView.getX(), 0);
        assertEquals(List.of(PROTECT, "Notes", "Maps", "Chat", "Add"), names(activity));
        assertEquals(List.of(PROTECT, "Notes", "Maps", "Chat", "Add"), names(start()));
    }

    /**
     * A swap waits until the tile is held still: a fast move, in any direction, is refused.
     */
    @Test
    public void aSwapIsRefusedWhileTheTileMovesFast() throws Exception {
        MainActivity activity = home("Chat", "Notes");
        // The callback is created on its own and its curX and curY are set by hand, so onMove can
        // be checked without touch events.
        MainActivity.GuestItemTouchCallback drag = activity.new GuestItemTouchCallback();

        drag.curX = 15;
        drag.curY = -15;
        // An offset of (15, -15) is refused and (16, -16) accepted; the accepted onMove swaps the
        // two guests in the adapter at once.
        assertFalse(drag.onMove(activity.launcherList, holder(activity, 1), holder(activity, 2)));
        drag.curX = 16;
        drag.curY = -16;
        assertTrue(drag.onMove(activity.launcherList, holder(activity, 1), holder(activity, 2)));
        assertEquals(List.of(PROTECT, "Notes", "Chat", "Add"), names(activity));
    }

    @Test
    public void afterTwoOpensALoadAsksForARating() throws Exception {
        MainActivity activity = home("Notes");
        for (int i = 0; i < 2; i++) {
            tap(activity, 1);
            popupView(R.id.tv_launche_guest).performClick();
        }
        // Clearing the launches leaves the store page as the only started activity to check.
        shadowOf(app).clearNextStartedActivities();

        start();
        assertTrue(dialog().isShowing());
        // Pressing the negative button does not stop the next home screen from asking again.
        press(DialogInterface.BUTTON_NEGATIVE);
        start();
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens this app's store page.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        start();
        // dialog() still returns the dismissed rating dialog, so false means no new prompt was
        // shown after the positive answer.
        assertFalse(dialog().isShowing());
    }
}
