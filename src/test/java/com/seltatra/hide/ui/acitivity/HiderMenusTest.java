/*
 * Robolectric tests that click through the home screen's drawer, the settings rows and the guide
 * button, then check the intent each click started and the preference it stored. Each click is
 * followed by exactly one next() call, because next() takes started intents from a queue in order.
 * Dialog clicks go through latestDialog() and press(), which run the main looper so the dialog and
 * its listener's work are done before the asserts. No state is shared between tests, since
 * Robolectric builds a fresh application for each test.
 */
package com.seltatra.hide.ui.acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.seltatra.commons.ui.settings.SettingEntryLayout;
import com.seltatra.commons.ui.settings.SettingEntrySwitchLayout;
import com.seltatra.gaia.client.prefs.AppPrefs;
import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.hide.HiderPhone;
import com.seltatra.hide.util.PositionStore;
import com.tencent.mmn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen's drawer, the settings screen and the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class HiderMenusTest {
    /**
     * The test application, whose shadow records every activity started by the screens under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Removes and returns the oldest started intent not yet read, or null when none is left, so a
     * missing start fails with a NullPointerException in the caller.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static AlertDialog latestDialog() {
        // Runs the work queued on the main thread first, so a dialog whose showing was queued is
        // the latest one when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the latest dialog is an androidx AlertDialog and throws
        // ClassCastException for any other kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        // Idling again lets the button listener's queued work, such as preference writes and menu
        // title changes, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startMain() {
        // setup() takes the activity through create, start and resume, and idling then flushes
        // work those steps queued.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void drawerItemsOpenTheirPagesAndStoreTheirChoices() {
        MainActivity main = startMain();
        Menu drawer = main.navigationView.getMenu();
        // Flag 0 runs the item's action as if the user had picked it from the drawer.
        drawer.performIdentifierAction(R.id.nav_menu_feedback, 0);
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_menu_language, 0);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.nav_menu_rate_us, 0);
        assertEquals("market://details?id=com.tencent.mmn", next().getDataString());
        // Choosing rate-us must also turn off the stored rate-us prompt flag.
        assertFalse(PositionStore.isShowRateUs());
        drawer.performIdentifierAction(R.id.nav_menu_contactus_facebook, 0);
        assertEquals(main.getString(R.string.url_facebook_group), next().getDataString());
        drawer.performIdentifierAction(R.id.nav_menu_contactus_whatsapp, 0);
        assertEquals(main.getString(R.string.url_whatsapp_group), next().getDataString());
        drawer.performIdentifierAction(R.id.nav_menu_contactus_qq, 0);
        // Only the URL-encoded tail "&k=" plus the key is checked, because the rest of this link
        // is built elsewhere.
        assertTrue(next().getDataString().endsWith("%26k%3D" + main.getString(R.string.qq_key)));

        // This item asks for confirmation first, and only the positive button stores mode 1 and
        // flips the item title to its opposite.
        drawer.performIdentifierAction(R.id.nav_menu_hide_from_recent, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppPrefs.getInstance().getHideRecentMode());
        assertEquals(main.getString(R.string.menu_item_show_recents),
                drawer.findItem(R.id.nav_menu_hide_from_recent).getTitle().toString());
    }

    /**
     * The dialog is opened again on each call, so its checked row reflects the mode stored at that
     * moment.
     */
    private static ListView notificationChoices(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_notification, 0);
        return latestDialog().getListView();
    }

    @Test
    public void drawerAndSettingsGiveEachNotificationModeOneMeaning() {
        MainActivity main = startMain();
        ListView choices = notificationChoices(main);
        // The choice is found by its text rather than its position, so the test holds if the
        // choices are reordered; performItemClick gets no view and uses i as both position and id.
        for (int i = 0; i < choices.getCount(); i++) {
            if (main.getString(R.string.notification_every).equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(null, i, i);
            }
        }
        // The settings screen is built after the drawer choice, so its checked radio proves both
        // screens read the same stored mode.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_notification_all)).isChecked());

        // Now the reverse direction: a choice made in settings must show as checked in the drawer
        // dialog.
        settings.findViewById(R.id.radio_notification_number).performClick();
        choices = notificationChoices(main);
        assertEquals(main.getString(R.string.notification_total),
                choices.getItemAtPosition(choices.getCheckedItemPosition()).toString());
    }

    /**
     * Searches only the direct children of the reinstall row's parent, matching on the title text
     * so rows without their own ids can be found, and throws an AssertionError naming the title
     * when none matches.
     */
    private static SettingEntryLayout row(SettingActivity settings, int title) {
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.setting_reinstall).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof SettingEntryLayout
                    && ((SettingEntryLayout) rows.getChildAt(i)).getTitle().equals(settings.getString(title))) {
                return (SettingEntryLayout) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    @Test
    public void settingsRowsStoreTheirChoicesOpenTheirPagesAndReinstall() throws Exception {
        // The first install is imported into the engine, and the second replaces it on the phone;
        // the path it returns is what reinstalling must switch to.
        HiderPhone.install("com.example.notes", "Notes", 0);
        assertTrue(GaiaEngine.getInstance().installFromSystem("com.example.notes").isSuccess());
        String updatedApk = HiderPhone.install("com.example.notes", "Notes", 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        ((SettingEntrySwitchLayout) settings.findViewById(R.id.setting_hide_from_recent)).switchView.performClick();
        // The settings switch stores the same mode 1 as the drawer's confirmed dialog.
        assertEquals(1, AppPrefs.getInstance().getHideRecentMode());
        settings.findViewById(R.id.radio_notification_none).performClick();
        // The no-notification radio stores mode 2.
        assertEquals(2, AppPrefs.getInstance().getNotificationMode());
        assertEquals("1.0", ((SettingEntryLayout) settings.findViewById(R.id.setting_app_version))
                .descriptionView.getText().toString());

        row(settings, R.string.menu_rate_us).performClick();
        assertEquals("market://details?id=com.tencent.mmn", next().getDataString());
        row(settings, R.string.setting_contact_qq).performClick();
        // Only the scheme of this link is checked.
        assertTrue(next().getDataString().startsWith("mqqopensdkapi://"));
        row(settings, R.string.setting_contact_whatsapp).performClick();
        assertEquals(settings.getString(R.string.url_whatsapp_group), next().getDataString());
        row(settings, R.string.menu_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());

        // Reinstalling needs the positive button of a confirm dialog, after which the screen
        // closes and the engine's record points at the newer apk.
        settings.findViewById(R.id.setting_reinstall).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertEquals(updatedApk, GaiaEngine.getInstance().getAppInfo("com.example.notes").getApkInfo().apkPath);
    }

    @Test
    public void theGuideButtonClearsTheGuideFlagAndCloses() {
        // commit() writes synchronously, so the flag is stored before the guide activity starts.
        app.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("need_show_guide", true).commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.guideButton.performClick();
        // Reading with a default of true means only a stored false passes, so a removed flag would
        // fail.
        assertFalse(app.getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("need_show_guide", true));
        assertTrue(guide.isFinishing());
    }
}
