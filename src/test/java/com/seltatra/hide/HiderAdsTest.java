package com.seltatra.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.view.View.MeasureSpec;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltatra.ads.commons2.AdRemoteConfigsCommon;
import com.seltatra.ads.commons2.view.widget.RatioFrameLayout;
import com.seltatra.remoteconfig.RemoteConfig;
import com.tencent.mmn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The hider's ad code: its ad configs from the remote config, and its ad views.
 */
@RunWith(RobolectricTestRunner.class)
public class HiderAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void backToNoConfig() {
        configure(Collections.emptyMap());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The remote config server's values, made current as the splash screen does.
     */
    private void configure(Map<String, String> values) {
        FirebaseRemoteConfig.setServerValues(values);
        RemoteConfig.getInstance().init(app, () -> { });
        idle();
    }

    @Test
    public void adConfigsComeFromTheRemoteConfig() {
        AdRemoteConfigsCommon configs = new AdRemoteConfigsCommon();
        ArrayList<Pair<String, String>> none = new ArrayList<>();
        assertSame(none, configs.getAdPairs(AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE, none));

        configure(Map.of("ad_configs", "{\"MAIN_BOARD_CARD_AD\":{\"frequency\":\"3\",\"ads\":["
                + "\"admob->main_board_native_card_ad->u1\",\"admob->unknown->u2\",\"nobody->banner_ad->u3\",\"u4\"]},"
                + "\"OPEN_APP_SPLASH_AD\":{}}", "splash_count", "x"));
        List<Pair<String, String>> pairs = configs.getAdPairs(AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE, none);
        assertEquals(List.of(new Pair<>("com.seltatra.ads.admob2.AdAdmobCardNative", "u1")), pairs);
        // A type with no ads list, or none at all, gives the default.
        assertSame(none, configs.getAdPairs(AdRemoteConfigsCommon.OPEN_APP_SPLASH_AD_TYPE, none));
        assertSame(none, configs.getAdPairs(AdRemoteConfigsCommon.OPEN_ALBUM_AD_TYPE, none));
        assertEquals("3", configs.getFrequency(AdRemoteConfigsCommon.MAIN_BOARD_CARD_AD_TYPE));
        assertEquals("", configs.getFrequency(AdRemoteConfigsCommon.OPEN_ALBUM_AD_TYPE));
        assertEquals(7, configs.getIntConfig("splash_count", 7));
    }

    @Test
    public void aRatioFrameDerivesTheSideThatIsNotExact() {
        RatioFrameLayout frame = new RatioFrameLayout(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.layout_ratio, "1.5").build());
        frame.setPadding(0, 10, 0, 10);
        frame.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(220, frame.getMeasuredHeight());
        frame.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        assertEquals(120, frame.getMeasuredWidth());
    }
}
