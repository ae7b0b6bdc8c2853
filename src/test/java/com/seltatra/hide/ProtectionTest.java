/*
 * Tests PIN protection: setting it from the drawer, turning it off in its dialog, and the PIN
 * prompt on opening the hider or a guest's shortcut. The helpers always idle the main looper after
 * acting, because dialogs and their button handlers are posted. latestDialog idles first so a
 * dialog posted by the last step is already shown. findEdit walks the dialog's view tree
 * depth-first for its first EditText, and answer types the PIN there and presses OK.
 */
package com.seltatra.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.hide.ui.acitivity.GuideActivity;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.ui.acitivity.SplashActivity;
import com.seltatra.hide.util.PositionStore;
import com.tencent.mmn.R;

import lib.core.app.manager.PinSetupActivity;
import lib.core.app.manager.ProtectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * PIN protection: set from the drawer, turned off from its dialog, and asked for when the hider
 * is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        idle();
        // The cast expects an androidx AlertDialog and throws if the latest dialog is of another
        // type or none has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static String title(MainActivity main) {
        return main.navigationView.getMenu().findItem(R.id.nav_menu_protect_on_off).getTitle().toString();
    }

    private static void typePin(PinSetupActivity setup, String pin) {
        // The submit control is taken as child 2 of the input's parent, so this helper depends on
        // that layout order.
        setup.input.setText(pin);
        ((ViewGroup) setup.input.getParent()).getChildAt(2).performClick();
    }

    @Test
    public void resetPinTurnsProtectionOnAndTheProtectDialogTurnsItOff() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // With no PIN yet, the protect toggle opens GuideActivity instead of a dialog.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_protect_on_off, 0);
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_reset_pin, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The PIN setup screen is built from the intent the reset-PIN item started, so it receives
        // whatever extras the drawer put there.
        PinSetupActivity setup = Robolectric.buildActivity(PinSetupActivity.class, intent).setup().get();
        assertFalse(PositionStore.isProtectOn());
        // A four-digit PIN finishes the setup screen and turns protection on straight away.
        typePin(setup, "2468");
        assertTrue(setup.isFinishing());
        assertTrue(PositionStore.isProtectOn());
        // The resume refreshes the drawer title; the content stays visible here although
        // protection is now on.
        home.pause().resume();
        assertEquals(main.getString(R.string.menu_item_protect_on), title(main));
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.content).getVisibility());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_protect_on_off, 0);
        // In the protect dialog shown while protection is on, the negative button is the one that
        // turns protection off.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(PositionStore.isProtectOn());
        assertEquals(main.getString(R.string.menu_item_protect_off), title(main));
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop condition re-checks instanceof each round, so a view that is not a group is
        // never iterated and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void answer(AlertDialog ask, String pin) {
        // findEdit returning null would make setText throw and fail the test.
        findEdit(ask.getWindow().getDecorView()).setText(pin);
        press(ask, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void whileProtectedOpeningTheHiderAsksForThePinAndRefusesAWrongOne() {
        // Setting the PIN directly turns protection on without the setup screen.
        ProtectionManager.getInstance().setPin(app, "2468");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // The splash screen closes as it shows, so it asks nothing.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        Intent open = shadowOf(app).getNextStartedActivity();
        // The splash screen is destroyed before the home screen is built from the intent it
        // started, so every dialog from here on comes from the home screen.
        splash.pause().stop().destroy();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, open).setup();
        View content = home.get().findViewById(android.R.id.content);
        // The home screen hides its content until the correct PIN is given.
        assertEquals(View.INVISIBLE, content.getVisibility());

        AlertDialog ask = latestDialog();
        answer(ask, "1357");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        AlertDialog again = latestDialog();
        // A wrong PIN closes the first prompt and shows a new one, which is why a different,
        // still-showing dialog is expected.
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        assertEquals(View.INVISIBLE, content.getVisibility());
        answer(again, "2468");
        assertEquals(View.VISIBLE, content.getVisibility());

        // Leaving the hider and coming back asks again.
        home.pause().stop();
        // Stopping and restarting the home screen hides the content again and shows a fresh
        // prompt.
        home.restart().resume();
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertNotSame(again, latestDialog());
    }

    @Test
    public void whileProtectedAGuestsShortcutLaunchesItOnlyOnceThePinIsGiven() throws Exception {
        HiderPhone.install("com.example.notes", "Notes", 0);
        // The guest is installed on the phone and imported, so the shortcut extra names a real
        // guest.
        GaiaEngine.getInstance().installFromSystem("com.example.notes");
        ProtectionManager.getInstance().setPin(app, "2468");
        Robolectric.buildActivity(MainActivity.class, MainActivity.getStartIntent(app)
                .putExtra(MainActivity.EXTRA_GUEST_PKG, "com.example.notes")).setup();
        AlertDialog ask = latestDialog();
        assertNull(shadowOf(app).getNextStartedActivity());
        answer(ask, "2468");
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
