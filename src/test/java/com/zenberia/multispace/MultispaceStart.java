/*
 * Runs the app from the splash screen through consent, the permission request, app selection and
 * the home grid, then starts it again and checks it goes straight home with the same clones.
 * ScreenRun drives the runs and saves screenshots, while the test clicks the consent button and
 * delivers the permission result itself. Between steps the test reads each next activity from the
 * shadow application's queue and waits for background cloning to finish.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListView;

import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.permission.PermissionUtils;
import com.zenberia.multispace.ui.activity.AddAppActivity;
import com.zenberia.multispace.ui.activity.SplashActivity;
import com.tencent.mmn.ScreenRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts multispace as a new user would: consent and permission on the first run, the add-app list,
 * then the home grid; a later start goes straight home. Screens are saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultispaceStart {

    @Test
    public void firstRunClonesChosenAppsAndLaterStartsGoHome() throws Exception {
        // Three launchable apps, so the add-app list has three rows under its title.
        Phone.install("com.example.chat", "Chat", 3);
        Phone.install("com.example.mail", "Mail", 7);
        Phone.install("com.example.notes", "Notes", 1);

        List<Activity> first = ScreenRun.run(SplashActivity.class, "multispace-first-run", 3);
        SplashActivity splash = (SplashActivity) first.get(0);
        assertTrue(splash.guideDialog.isShowing());
        // Accepting consent triggers the permission request. The first permission asked for must
        // be the first required one.
        splash.guideDialog.findViewById(R.id.dialog_positive).performClick();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(PermissionUtils.requiredPermissions.get(0), asked[0]);
        shadowOf(Phone.app()).grantPermissions(asked);
        // The grant is applied in the shadow first and then reported back, as the system would do
        // after its dialog.
        splash.onRequestPermissionsResult(1000, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(Phone.app()).getNextStartedActivity();
        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class, next).setup().get();
        ListView list = add.findViewById(R.id.lv_apps);
        assertEquals(4, list.getCount());  // a title and three apps
        ScreenRun.shot(add, "multispace-first-run-2");
        // Rows 1 and 3 pick two apps. Row 0 is the title.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 3, 3);
        add.findViewById(R.id.btn_add_confirm).performClick();
        Intent home = shadowOf(Phone.app()).getNextStartedActivity();
        // The home intent carries the first-init flag only on this path.
        assertTrue(home.getBooleanExtra(MainActivity.KEY_FIRST_INIT, false));
        // Waits until every entry is either the add cell or an installed clone.
        Phone.waitFor(() -> AppListManager.getInstance().getAppList().stream().allMatch(a -> a.isAddSymbol || a.installed));
        Activity firstHome = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Three cells: the two chosen clones plus the add cell.
        Phone.waitFor(() -> firstHome.findViewById(R.id.drag_grid_view) != null
                && ((GridView) firstHome.findViewById(R.id.drag_grid_view)).getChildCount() == 3);
        ScreenRun.shot(firstHome, "multispace-first-run-3");

        List<Activity> later = ScreenRun.run(SplashActivity.class, "multispace", 3);
        assertEquals(MainActivity.class, later.get(1).getClass());
        // The second run still shows three cells, so the clones saved on the first run survive the
        // restart.
        Phone.waitFor(() -> ((GridView) later.get(1).findViewById(R.id.drag_grid_view)).getChildCount() == 3);
    }
}
