package com.seltatra.hide;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.ui.acitivity.SplashActivity;
import com.tencent.mmn.ScreenRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Starts the hider from its launcher as a phone would (README): the splash screen opens the home
 * screen of hidden apps, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiderStart {
    @Test
    public void splashOpensTheHomeScreenOnce() throws Exception {
        List<Activity> screens = ScreenRun.run(SplashActivity.class, "hider", 3);
        assertEquals(2, screens.size());
        assertEquals(MainActivity.class, screens.get(1).getClass());
    }
}
