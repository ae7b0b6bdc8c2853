/*
 * Robolectric tests of the home screen: building its tile list from the engine's imported apps,
 * showing the add-tile tip on the first launch only, offering a retry when the records fail to
 * load, and opening and closing the drawer. start() advances the main looper by one simulated
 * second, so delayed work from startup, such as loading the list and showing the tip, has run
 * before the asserts. holder() and showsTip() read the laid-out list and the window's decor to see
 * what the user would see.
 */
package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.hide.HiderPhone;
import com.seltatra.hide.bean.AddGuestItem;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.bean.ProtectItem;
import com.seltatra.hide.home.adapter.GuestAdapter;
import com.tencent.mmn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor moves the clock forward, so tasks posted with a delay of up to one second also
        // run; idle() alone would run only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * A tip counts only when it is a direct child of the decor view.
     */
    private static boolean showsTip(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheProtectTileAndTheImportedAppsThenTheAddTile() throws Exception {
        HiderPhone.install("com.example.notes", "Notes", 0);
        HiderPhone.install("com.example.chat", "Chat", 0);
        // Notes stays intact, Chat loses its phone copy and Maps loses its apk file below, giving
        // one tile for each state.
        String damagedApk = HiderPhone.install("com.example.maps", "Maps", 0);
        for (String pkg : new String[] {"com.example.notes", "com.example.chat", "com.example.maps"}) {
            assertTrue(GaiaEngine.getInstance().installFromSystem(pkg).isSuccess());
        }
        shadowOf(app.getPackageManager()).removePackage("com.example.chat");
        new File(damagedApk).delete();

        MainActivity activity = start();

        List<LauncherItem> items = activity.guestAdapter.getItems();
        // Five is the protect tile, the three imported apps and the add tile, so Chat and Maps
        // stay listed despite their problems.
        assertEquals(5, items.size());
        assertTrue(items.get(0) instanceof ProtectItem);
        assertEquals("Notes", items.get(1).getName());
        assertTrue(items.get(4) instanceof AddGuestItem);
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        // The holder is null if the row is not laid out, so the list has to be laid out by start()
        // first.
        GuestAdapter.GuestViewHolder notes = holder(activity, 1);
        assertEquals("Notes", notes.name.getText().toString());
        assertNotNull(notes.icon.getDrawable());
        // The hidden badge stays off while the phone still has its own copy of the app.
        assertFalse(notes.hidden.isEnabled());
        assertEquals(View.GONE, notes.error.getVisibility());
        // The phone's copy of Chat is gone: the app is hidden.
        assertTrue(holder(activity, 2).hidden.isEnabled());
        // The apk of Maps is gone: the tile shows its error.
        assertTrue(((AppInfoImportedGuest) items.get(3)).hasStateError());
        assertEquals(View.VISIBLE, holder(activity, 3).error.getVisibility());
        // Protection is off: its tile opens the guide.
        holder(activity, 0).itemView.performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns null for a position that has no laid-out view.
     */
    private static GuestAdapter.GuestViewHolder holder(MainActivity activity, int position) {
        return (GuestAdapter.GuestViewHolder) activity.launcherList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void withNoGuestTheAddTileShowsItsTipOnTheFirstLaunches() {
        MainActivity first = start();
        // With no guests, the list holds only the protect tile and the add tile.
        assertEquals(2, first.guestAdapter.getItems().size());
        assertTrue(first.guestAdapter.getItems().get(1) instanceof AddGuestItem);
        assertTrue(showsTip(first));
        // From the second launch on, no tip.
        assertFalse(showsTip(start()));
    }

    @Test
    public void aLoadErrorOffersRetry() throws Exception {
        File records = GaiaEngine.getInstance().getRecordsFile();
        // A fresh test may lack the records directory, so it is created before writing records
        // that are not JSON, which makes loading fail.
        records.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(records)) {
            out.write("not json".getBytes());
        }
        MainActivity activity = start();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        // While the error dialog shows, the list stays empty.
        assertEquals(0, activity.guestAdapter.getItems().size());
        // The bad records are deleted before retrying, so the retry loads an empty set and
        // succeeds, leaving the protect tile and the add tile.
        records.delete();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.guestAdapter.getItems().get(1) instanceof AddGuestItem);
    }

    /**
     * The drawer slides as the screen is drawn; Robolectric draws nothing by itself.
     */
    private static void settle(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already have a nonzero size, because createBitmap throws for a zero width
        // or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames 16 ms apart cover about one second, which is enough time for the drawer's
        // slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void theToolbarOpensTheDrawerAndBackClosesIt() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ImageButton navButton = null;
        // The navigation button is the toolbar's ImageButton child; if there were several, the
        // last one would win, and if there is none, the click below throws a NullPointerException.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                navButton = (ImageButton) activity.toolbar.getChildAt(i);
            }
        }
        navButton.performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertNotNull(activity.navigationView.getMenu().findItem(R.id.nav_menu_feedback));

        // With the drawer open, back must close it and must not finish the activity.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        Menu menu = activity.toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNull(menu.findItem(R.id.action_no_ads));
    }
}
