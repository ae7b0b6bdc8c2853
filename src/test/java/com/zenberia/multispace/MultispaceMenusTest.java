/*
 * Checks the home screen's two menus against a home grid with clones of chat and mail. A long
 * press on a cell opens an item menu whose rows make a pinned shortcut, rename the clone or delete
 * it, and the tests follow each result onto the cell, the saved app list, the clone's install
 * state and the shortcut. The top menu rows and the remove-ads button are checked by the activity
 * each one starts. Every test builds its own home through home(), which drains earlier starts so
 * that later reads of Phone.nextStarted see only new ones.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.ui.activity.PurchaseVipActivity;
import com.zenberia.multispace.ui.activity.WebActivity;
import com.zenberia.multispace.ui.widget.DragGridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's item menu and top menu. */
@RunWith(RobolectricTestRunner.class)
public class MultispaceMenusTest {

    /** The home grid after the first run, with clones of chat and mail; nothing started yet. */
    static MainActivity home() throws Exception {
        Phone.install("com.example.chat", "Chat", 3);
        Phone.install("com.example.mail", "Mail", 7);
        MainActivity main = Phone.home("com.example.chat", "com.example.mail").get();
        while (Phone.nextStarted() != null) ;
        return main;
    }

    private static DragGridView cells(MainActivity main) {
        return main.findViewById(R.id.drag_grid_view);
    }

    private static String name(MainActivity main, int pos) {
        shadowOf(Looper.getMainLooper()).idle();  // the grid lays out its new cells
        return ((TextView) cells(main).getChildAt(pos).findViewById(R.id.tv_item_name)).getText().toString();
    }

    /** Long-presses the cell at pos, lifts the finger and taps a row of the menu that opened. */
    private static void itemMenu(MainActivity main, int pos, int row) {
        DragGridView grid = cells(main);
        View cell = grid.getChildAt(pos);
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Unlike a drag, the finger is lifted at the same point after the long press, which opens
        // the item menu instead of moving the cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        PopupWindow menu = shadowOf(Phone.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // row is a view id inside the popup's content view, and a tap on any row must close the
        // menu.
        menu.getContentView().findViewById(row).performClick();
        assertFalse(menu.isShowing());
    }

    private static ShortcutManager shortcuts() {
        return Phone.app().getSystemService(ShortcutManager.class);
    }

    private static ShortcutInfo shortcutOfMail() throws Exception {
        // Pinning finishes later, so this polls; only the mail clone is ever pinned in these
        // tests, so the first pinned shortcut is mail's.
        Phone.waitFor(() -> !shortcuts().getPinnedShortcuts().isEmpty());
        return shortcuts().getPinnedShortcuts().get(0);
    }

    @Test
    public void theItemMenuMakesAHomeScreenShortcutOfThePressedClone() throws Exception {
        MainActivity main = home();
        itemMenu(main, 1, R.id.menu_shortcut);
        ShortcutInfo shortcut = shortcutOfMail();
        assertEquals("Mail(1)", shortcut.getShortLabel().toString());
        assertEquals(1, shortcuts().getPinnedShortcuts().size());
        // Making a shortcut installs the clone first, but only for the pressed cell; chat stays
        // uninstalled.
        assertTrue(VirtualCore.get().isAppInstalled("com.example.mail"));  // installed first
        assertFalse(VirtualCore.get().isAppInstalled("com.example.chat"));
        // Index 1 of the saved list is mail, which is now stored as installed.
        assertTrue(AppListManager.getInstance().loadAllApps().get(1).installed);
        assertEquals(main.getString(R.string.create_short_cut_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamingAClonePutsTheNewNameOnItsCellAndItsShortcut() throws Exception {
        MainActivity main = home();
        itemMenu(main, 1, R.id.menu_shortcut);
        shortcutOfMail();
        // The shortcut is made before the rename, so the new name must also reach the shortcut
        // that is already pinned.
        itemMenu(main, 1, R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.dialog_input);
        assertEquals("Mail(1)", input.getText().toString());
        input.setText("Work mail");
        rename.findViewById(R.id.dialog_positive).performClick();
        assertFalse(rename.isShowing());
        // Renaming cell 1 must leave cell 0 untouched.
        assertEquals("Chat(1)", name(main, 0));
        assertEquals("Work mail", name(main, 1));
        assertEquals("Work mail", AppListManager.getInstance().loadAllApps().get(1).alias);
        assertEquals("Work mail", shortcutOfMail().getShortLabel().toString());
    }

    @Test
    public void aNewNameIsRefusedWhenEmptyLongerThanTwentyOrTaken() throws Exception {
        MainActivity main = home();
        itemMenu(main, 0, R.id.menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.dialog_input);
        // The three names are refused in order: blanks only, 22 characters, and the label the
        // other clone already has.
        String[] names = {"  ", "Chat for work and home", "Mail(1)"};
        int[] refusals = {R.string.rename_not_empty, R.string.rename_length_limit, R.string.rename_repeated};
        for (int i = 0; i < names.length; i++) {
            input.setText(names[i]);
            rename.findViewById(R.id.dialog_positive).performClick();
            assertEquals(main.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
            // After a refusal the dialog stays open, so the same input field is reused for the
            // next try.
            assertTrue(rename.isShowing());
        }
        // Counted out, C-h-a-t is 4, each space 1, for is 3, work is 4, the ampersand 1 and home
        // 4, giving 20, the longest length still accepted.
        input.setText("Chat for work & home");  // 20 characters
        rename.findViewById(R.id.dialog_positive).performClick();
        assertFalse(rename.isShowing());
        assertEquals("Chat for work & home", name(main, 0));
    }

    @Test
    public void deletingACloneRemovesItsShortcutItsCellAndItsInstall() throws Exception {
        MainActivity main = home();
        itemMenu(main, 1, R.id.menu_shortcut);
        Intent shortcut = shortcutOfMail().getIntent();
        itemMenu(main, 1, R.id.menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive).performClick();
        assertFalse(confirm.isShowing());
        // The deleted toast names the clone by its label before deletion.
        assertEquals(main.getString(R.string.app_deleted, "Mail(1)"), ShadowToast.getTextOfLatestToast());
        assertEquals("Chat(1)", name(main, 0));
        // Two cells remain: chat and the add tile.
        assertEquals(2, cells(main).getChildCount());
        assertFalse(VirtualCore.get().isAppInstalled("com.example.mail"));
        assertEquals(2, AppListManager.getInstance().loadAllApps().size());  // after a restart: chat and the add tile
        while (Phone.nextStarted() != null) ;
        // The shortcut was kept from before the delete, so following it now tests how the app
        // handles a shortcut whose clone is gone.
        Robolectric.buildActivity(com.elrozo.virtual.client.stub.ShortcutHandleActivity.class, shortcut).setup();
        Robolectric.buildActivity(MainActivity.class, Phone.nextStarted()).setup();
        // One second of looper time gives any delayed start the chance to appear before the check
        // that nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Phone.nextStarted());  // the shortcut opens nothing now
    }

    @Test
    public void theFirstHomeScreenPointsAtTheAddTileUntilTheGuideIsTapped() throws Exception {
        MainActivity main = home();
        View guide = main.findViewById(R.id.rl_add_flag_guide_tips);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity stands in for a later launch; it waits until the grid holds its
        // three cells, two clones and the add tile.
        Phone.waitFor(() -> cells(later) != null && cells(later).getChildCount() == 3);
        // Once the guide has been tapped, a later home screen has no guide view at all, so the
        // lookup gives null rather than a hidden view.
        assertNull(later.findViewById(R.id.rl_add_flag_guide_tips));
    }

    @Test
    public void theTopMenuOpensFeedbackTheStorePageAndTheLegalPages() throws Exception {
        MainActivity main = home();
        Intent[] opened = new Intent[4];
        for (int row = 0; row < 4; row++) {
            // Each row tap closes the menu, so it is opened again on every pass.
            main.findViewById(R.id.iv_menu).performClick();
            PopupWindow menu = shadowOf(Phone.app()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            ((ViewGroup) menu.getContentView()).getChildAt(row).performClick();
            assertFalse(menu.isShowing());
            opened[row] = Phone.nextStarted();
        }
        assertEquals(com.zenberia.multispace.feedback.FeedbackActivity.class.getName(), opened[0].getComponent().getClassName());
        // The store row opens a market details URI for a fixed package id, followed by more query
        // parameters after the ampersand.
        assertTrue(opened[1].getDataString().startsWith("market://details?id=com.tencent.mmn&"));
        assertEquals(WebActivity.URL_POLICY, opened[2].getStringExtra(WebActivity.EXTRA_URL));
        assertEquals(main.getString(R.string.privacy_policy), opened[2].getStringExtra(WebActivity.EXTRA_TITLE));
        assertEquals(WebActivity.URL_AGREEMENT, opened[3].getStringExtra(WebActivity.EXTRA_URL));
        // The remove-ads button sits outside the top menu and opens the purchase screen directly.
        main.findViewById(R.id.iv_remove_ads).performClick();
        assertEquals(PurchaseVipActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }
}
