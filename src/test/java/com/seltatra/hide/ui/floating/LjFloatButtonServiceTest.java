/*
 * Robolectric tests of the floating button service: it starts when a guest is launched and stops
 * when the home screen resumes, it needs overlay permission, a drag snaps it to the nearest side
 * and its spot is stored, and a tap opens the home screen. show() grants overlay permission and
 * builds a started service, and touch() feeds single motion events to the button and idles the
 * looper after each one so its handlers finish.
 */
package com.seltatra.hide.ui.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.hide.HiderPhone;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.util.PositionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/**
 * The floating home button over a launched guest.
 */
@RunWith(RobolectricTestRunner.class)
public class LjFloatButtonServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static ServiceController<LjFloatButtonService> show() {
        // Overlay permission is granted before the service is created and started.
        ShadowSettings.setCanDrawOverlays(true);
        // The service is started with flags 0 and start id 1.
        return Robolectric.buildService(LjFloatButtonService.class, LjFloatButtonService.createIntent())
                .create().startCommand(0, 1);
    }

    private static void touch(LjFloatActionButton button, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; recycle() returns the event
        // to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchingAGuestFloatsTheButtonUntilTheHiderIsBack() throws Exception {
        HiderPhone.install("com.example.notes", "Notes", 0);
        GaiaEngine.getInstance().installFromSystem("com.example.notes");
        // Stores false under the launch-tips key before the home screen starts.
        app.getSharedPreferences("hider_prefs", Context.MODE_PRIVATE).edit().putBoolean("show_tips_when_launch_guest", false).commit();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().launcherList.findViewHolderForAdapterPosition(1).itemView.performClick();  // after the protect tile

        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        Intent start = LjFloatButtonService.createIntent();
        // filterEquals compares action, data, type, component and categories but ignores extras,
        // so any start of this service matches.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> start.filterEquals(i)));
        // Robolectric records the started service but does not run it, so show() builds one to
        // check that the button is attached to a window.
        LjFloatButtonService service = show().get();
        assertTrue(service.floatButton.isAttachedToWindow());
        // Pausing and resuming home stands for the user returning, and that resume must stop the
        // service.
        home.pause().resume();
        assertTrue(start.filterEquals(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void withoutLeaveToDrawOverAppsNoButtonShows() {
        ShadowSettings.setCanDrawOverlays(false);
        LjFloatButtonService service = Robolectric.buildService(LjFloatButtonService.class).create().startCommand(0, 1).get();
        // Without the permission, the button is never created.
        assertNull(service.floatButton);
    }

    @Test
    public void draggingSnapsTheButtonToTheNearestEdgeAndTheSpotIsKept() {
        ServiceController<LjFloatButtonService> controller = show();
        LjFloatActionButton button = controller.get().floatButton;
        int width = app.getResources().getDisplayMetrics().widthPixels;
        touch(button, MotionEvent.ACTION_DOWN, 100, 200);
        // The drag ends 20 px from the right edge, so the right side is the nearest.
        touch(button, MotionEvent.ACTION_MOVE, width - 20, 230);
        touch(button, MotionEvent.ACTION_UP, width - 20, 230);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // Snapping puts the button's left edge one button width from the right side, for example a
        // width of 320 and a size of 40 give 280.
        assertEquals(width - button.getOriginSize(), params.x);

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored spot is the button's center, width minus half its size, so 320 and 40 give
        // 300 (integer division).
        assertEquals(width - button.getOriginSize() / 2, (int) PositionStore.getX());
        // The next button, in a new process, stands where this one was left.
        LjFloatActionButton.cachedX = -1;
        LjFloatActionButton.cachedY = -1;
        button = show().get().floatButton;
        assertEquals(width - button.getOriginSize(), ((WindowManager.LayoutParams) button.getLayoutParams()).x);
    }

    @Test
    public void aTapBringsTheHiderHome() {
        LjFloatActionButton button = show().get().floatButton;
        // The finger moves only 2 px and 1 px between down and up, which counts as a tap rather
        // than a drag.
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_UP, 52, 51);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dalrevio.app.hider.HOME_ACTIVITY", home.getAction());
        // Resolving the action through the package manager shows that MainActivity is declared to
        // handle it.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }
}
