/*
 * Checks the interstitial pipeline end to end: the remote config fetched at start and stored in
 * SharedPrefs and static AdConfig ids, the show gates in AdShowChecker, provider fallback in
 * AdMgr, the screens that host shown ads, and DownloadManager. serverHolds sets what the remote
 * config returns; startAndApply re-runs Application.onCreate and waits until that config is
 * applied, so config tests call them in that order. Static fill switches on the ad classes decide
 * whether loads succeed, and the @After resets them with the server values. Downloads run against
 * a local HttpServer on a free port.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;
import com.zenberia.multispace.adconfig.AdCallbacks;
import com.zenberia.multispace.adconfig.AdConfigManager;
import com.zenberia.multispace.ads.AdCache;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdConfig.AdScenes;
import com.zenberia.multispace.ads.AdConfigHelper;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.ads.AdShowChecker;
import com.zenberia.multispace.ads.InsertAdHandlerActivity;
import com.zenberia.multispace.ads.MainInsertAdHandlerActivity;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.download.DownloadItem;
import com.zenberia.multispace.download.task.DownloadManager;
import com.zenberia.multispace.ui.widget.DragGridView;
import com.zenberia.multispace.util.pref.SharedPrefs;
import com.zenberia.multispace.va.VappLoadingActivity;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ad pipeline on the ad and remote-config stand-ins; by default nothing fills. */
@RunWith(RobolectricTestRunner.class)
public class MultispaceAdsTest {

    @After
    public void nothingFillsAndTheServerHoldsNothing() {
        // These switches are static and would otherwise carry into the next test.
        com.google.android.gms.ads.InterstitialAd.setFill(false);
        com.facebook.ads.InterstitialAd.setFill(false);
        com.mopub.mobileads.MoPubInterstitial.setFill(false);
        FirebaseRemoteConfig.setServerValues(Collections.emptyMap());
    }

    /**
     * Prefs key of the vapp-splash Facebook id; startAndApply watches it to know a config was
     * applied.
     */
    private static final String VAPP_FB_ID = "ads_id_vapp_splash_insert_fb";
    /**
     * Counts serverHolds calls, so each call's default vapp-splash id differs (fetch-1, fetch-2
     * and so on) and a fresh apply can be told from an earlier one.
     */
    private static int fetches;

    /**
     * The server holds a new-user time of 0 and these keys; the vapp-splash scene's Facebook id,
     * the last value the app applies, is a marker unless given. Returns that id.
     */
    private static String serverHolds(String... keysAndJson) throws Exception {
        Map<String, String> values = new HashMap<>();
        values.put(AdConfigManager.GLOBAL_CONFIG_KEY, "{new_user_avoid_time: 0}");
        values.put(AdScenes.vappSplashInsertScene, "{new_facebook_ad_id: 'fetch-" + ++fetches + "'}");
        // Pairs are put after the defaults, so a caller's key replaces its default; an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndJson.length; i += 2) values.put(keysAndJson[i], keysAndJson[i + 1]);
        FirebaseRemoteConfig.setServerValues(values);
        // Returns the id from whichever vapp-splash JSON is held, the default or a caller's.
        return new JSONObject(values.get(AdScenes.vappSplashInsertScene)).getString("new_facebook_ad_id");
    }

    /**
     * The app starts again and fetches; returns once it has applied the config whose last id is
     * this, and no thread is still applying one (AsyncTask's pool does it; an earlier start's
     * task can still run).
     */
    private static void startAndApply(String lastId) throws InterruptedException {
        // Calling onCreate again on the same Application repeats the startup fetch within this
        // test.
        Phone.app().onCreate();
        // All three must hold: the pref and the static unsetFirstId both carry the id, and no
        // thread has an AdConfigManager frame (startsWith also matches its nested classes), so an
        // older apply cannot overwrite the result after return.
        Phone.waitFor(() -> lastId.equals(SharedPrefs.getString(VAPP_FB_ID, ""))
                && lastId.equals(AdConfig.UnsetAdIds.unsetFirstId)
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                        .noneMatch(frame -> frame.getClassName().startsWith(AdConfigManager.class.getName())));
    }

    private static void startWithServerConfig(String... keysAndJson) throws Exception {
        startAndApply(serverHolds(keysAndJson));
    }

    /** The next started activity of this class, skipping others; null if none. */
    private static Intent started(Class<?> activity) {
        // Consumes the started-activity queue up to and including the match; starts skipped on the
        // way are lost to later calls.
        for (Intent i; (i = shadowOf(Phone.app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        return null;
    }

    private static Intent waitForStart(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        // found keeps a match once seen, because started consumes the queue and a second poll
        // would miss it.
        Phone.waitFor(() -> found[0] != null || (found[0] = started(activity)) != null);
        return found[0];
    }

    private static boolean ready(String provider, String scene) {
        return AdMgr.getInstance().getProvider(provider).isInsertReady(scene);
    }

    @Test
    public void theNextStartStoresTheRemoteAdConfig() throws Exception {
        startWithServerConfig(
                AdConfigManager.GLOBAL_CONFIG_KEY, "{new_user_avoid_time: 5, insert_ad_intervals: 3, data_fetch_interval: 60}",
                AdScenes.resumeInsertScene, "{priority: '[\"1003\",\"1001\"]', is_show: true, show_interval: 20,"
                        + " new_user_avoid_time: 2, ad_id: 'admob-resume', new_facebook_ad_id: 'fb-resume'}");
        // The stored 5 is returned rather than the 10 passed as default.
        assertEquals(5, AppPrefs.getNewUserAdAvoidTime(10));
        assertEquals(3, AppPrefs.getInsertAdInterval());
        assertEquals(60, AppPrefs.getHttpReqCacheTime());
        // priority is a JSON array inside a string; parseAdIds keeps its order.
        assertEquals(Arrays.asList("1003", "1001"), AdMgr.getInstance().parseAdIds(AdScenes.resumeInsertScene));
        JSONObject show = new JSONObject(SharedPrefs.getString("key_resume_insert", ""));
        assertEquals(20, show.getInt("show_interval"));
        assertEquals(2, show.getInt("new_user_avoid_time"));
        assertEquals("admob-resume", SharedPrefs.getString("ads_id_resume_insert", ""));
        assertEquals("admob-resume", AdConfig.AdMobIds.mainInsertUnitId);  // the AdMob handler's resume id
        assertEquals("fb-resume", AdConfig.UnsetAdIds.unsetSecondId);
    }

    @Test
    public void aFetchWithinDataFetchIntervalKeepsTheConfigItHas() throws Exception {
        // A 30-minute fetch interval is applied first; this call's default id is kept as the one
        // to expect later.
        String applied = serverHolds(AdConfigManager.GLOBAL_CONFIG_KEY, "{data_fetch_interval: 30}",
                AdScenes.mainInsertScene, "{priority: '[\"1001\"]'}");
        startAndApply(applied);
        // Clearing the pref means the next startAndApply returns only once a config has been
        // applied again.
        SharedPrefs.putString(VAPP_FB_ID, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        serverHolds(AdScenes.mainInsertScene, "{priority: '[\"1002\"]'}");
        // After 29 minutes the server holds 1002, but the start stays within data_fetch_interval
        // and reapplies the stored config with 1001.
        startAndApply(applied);  // the config it has, applied again
        assertEquals(Arrays.asList("1001"), AdMgr.getInstance().parseAdIds(AdScenes.mainInsertScene));
        // At 30 minutes the interval has passed, so this start fetches and applies 1002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        startWithServerConfig(AdScenes.mainInsertScene, "{priority: '[\"1002\"]'}");
        assertEquals(Arrays.asList("1002"), AdMgr.getInstance().parseAdIds(AdScenes.mainInsertScene));
    }

    @Test
    public void theMainInterstitialShowsWhenTheAppOpensAgain() throws Exception {
        startWithServerConfig(AdScenes.mainInsertScene, "{priority: '[\"1001\"]', is_show: true, ad_id: 'admob-main'}");
        com.google.android.gms.ads.InterstitialAd.setFill(true);
        Phone.home().pause().stop().destroy();  // loaded while the home screen was up
        // The ad loads after the home screen is gone; wait until provider 1001 holds one for the
        // main scene.
        Phone.waitFor(() -> ready("1001", AdScenes.mainInsertScene));
        Phone.home();
        // Opening home again starts the host with the AdMob unit id and stamps the placement's
        // last show time.
        Intent host = started(MainInsertAdHandlerActivity.class);
        assertNotNull(host);
        assertEquals("admob-main", host.getStringExtra(MainInsertAdHandlerActivity.insertPosIdKey));
        assertTrue(AdCache.getLastShowTime("key_main_insert") > 0);
        MainInsertAdHandlerActivity screen = Robolectric.buildActivity(MainInsertAdHandlerActivity.class, host).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ready("1001", AdScenes.mainInsertScene));  // shown, and only once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The host finishes itself within 1 + 2 = 3 seconds of setup.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCloneLaunchShowsTheVappSplashAd() throws Exception {
        Phone.install("com.example.chat", "Chat", 3);
        startWithServerConfig(AdScenes.vappSplashInsertScene,
                "{priority: '[\"1002\"]', is_show: true, new_facebook_ad_id: 'fb-splash'}");
        com.facebook.ads.InterstitialAd.setFill(true);
        Phone.home();
        Phone.waitFor(() -> ready("1002", AdScenes.vappSplashInsertScene));
        VappLoadingActivity.start(0, "com.example.chat");
        // start only records an activity start, so the loading screen is built here from it; its
        // setup starts the ad host with source 1002.
        Robolectric.buildActivity(VappLoadingActivity.class, started(VappLoadingActivity.class)).setup();
        Intent host = started(InsertAdHandlerActivity.class);
        assertEquals("1002", host.getStringExtra(InsertAdHandlerActivity.EXTRA_SOURCE));
        InsertAdHandlerActivity screen = Robolectric.buildActivity(InsertAdHandlerActivity.class, host).setup().get();
        assertFalse(screen.isFinishing());  // the ad is up
        assertFalse(ready("1002", AdScenes.vappSplashInsertScene));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The host stays up while the ad shows and finishes within 4 seconds.
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends a broadcast to this package as the clone engine would; only String and Boolean values
     * are handled, anything else fails the cast.
     */
    private static void engineSends(String action, String extra, Object value) {
        Intent intent = new Intent(action).setPackage(Phone.app().getPackageName());
        if (value instanceof String) intent.putExtra(extra, (String) value);
        else intent.putExtra(extra, (Boolean) value);
        Phone.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backFromACloneTheResumeAdShows() throws Exception {
        Phone.install("com.example.chat", "Chat", 3);
        startWithServerConfig(AdScenes.resumeInsertScene, "{priority: '[\"1003\"]', is_show: true}");
        com.mopub.mobileads.MoPubInterstitial.setFill(true);
        ActivityController<MainActivity> home = Phone.home("com.example.chat");
        Phone.waitFor(() -> AdMgr.getInstance().isMoPubInitialized());
        DragGridView grid = home.get().findViewById(R.id.drag_grid_view);
        // Clicking the first grid cell launches the clone; waitForStart confirms the loading
        // screen was started.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitForStart(VappLoadingActivity.class);
        home.pause();  // the clone is in front
        // RESUME_ACTIVITY for the clone's package starts loading the resume-scene ad on provider
        // 1003.
        engineSends("com.tencent.mmn.app.RESUME_ACTIVITY", "resume_activity_pkg_name", "com.example.chat");
        Phone.waitFor(() -> ready("1003", AdScenes.resumeInsertScene));
        // FINISH_ACTIVITY and home's resume then show the loaded ad within 300 ms, consuming it
        // and stamping key_resume_insert.
        engineSends("com.tencent.mmn.app.FINISH_ACTIVITY", "key_is32BitPlugin", false);
        home.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ready("1003", AdScenes.resumeInsertScene));  // shown
        assertTrue(AdCache.getLastShowTime("key_resume_insert") > 0);
    }

    @Test
    public void eachShowGateHolds() throws Exception {
        String main = "key_main_insert";
        long now = System.currentTimeMillis();
        AdCache.saveConfig(main, new JSONObject("{is_show: true, show_interval: 30, new_user_avoid_time: 1}"));
        assertFalse(AdShowChecker.canShowInsertAd(main));  // installed now: 10 new-user minutes by default
        SharedPrefs.putLong("sp_app_install_time", now - TimeUnit.MINUTES.toMillis(11), "sp_app_file");
        // At 11 minutes the default 10 minutes have passed, but the placement's
        // new_user_avoid_time of 1 still holds; at one day and a second it opens.
        assertFalse(AdShowChecker.canShowInsertAd(main));  // the placement's new-user day
        SharedPrefs.putLong("sp_app_install_time", now - TimeUnit.DAYS.toMillis(1) - 1000, "sp_app_file");
        assertTrue(AdShowChecker.canShowInsertAd(main));

        AppPrefs.setInsertAdInterval(5);
        AppPrefs.setInsertAdTime(now - TimeUnit.MINUTES.toMillis(4));
        // Global gap 5 minutes, last insert 4 minutes ago: 4 < 5 blocks.
        assertFalse(AdShowChecker.canShowInsertAd(main));  // the global gap between inserts
        AdCache.saveConfig("key_background_insert", new JSONObject("{is_show: true}"));
        assertTrue(AdShowChecker.canShowInsertAd("key_background_insert"));  // exempt from it
        AppPrefs.setInsertAdTime(now - TimeUnit.MINUTES.toMillis(6));
        AdCache.saveLastShowTime(main, now - TimeUnit.MINUTES.toMillis(29));
        // With the global gap passed (6 > 5), show_interval 30 decides: a last show 29 minutes ago
        // blocks, 31 allows.
        assertFalse(AdShowChecker.canShowInsertAd(main));  // the placement's own interval
        AdCache.saveLastShowTime(main, now - TimeUnit.MINUTES.toMillis(31));
        assertTrue(AdShowChecker.canShowInsertAd(main));
        AdCache.saveConfig(main, new JSONObject("{is_show: false}"));
        // is_show false blocks whatever the timing.
        assertFalse(AdShowChecker.canShowInsertAd(main));
    }

    @Test
    public void aFailedLoadFallsThroughToTheNextProviderAndAPendingPromptHoldsTheAd() throws Exception {
        // Only the AdMob class fills, so the chain must pass 1003, 9999 and 1002 before reaching
        // 1001.
        startWithServerConfig(AdScenes.mainInsertScene,
                "{priority: '[\"1003\",\"9999\",\"1002\",\"1001\"]', is_show: true, ad_id: 'admob', new_facebook_ad_id: 'fb'}");
        com.google.android.gms.ads.InterstitialAd.setFill(true);
        AdMgr ads = AdMgr.getInstance();
        List<String> results = new ArrayList<>();
        String scene = AdScenes.mainInsertScene;
        ads.showChainWithCallback(Phone.app(), ads.parseAdIds(scene), scene, 0, AdSdkStartTest.recordingInto(results));
        Phone.waitFor(() -> !results.isEmpty());
        // The whole chain reports a single success, and 1001's ad stays loaded for a later show.
        assertEquals(Arrays.asList("success"), results);
        assertFalse(ready("1002", AdScenes.mainInsertScene));
        assertTrue(ready("1001", AdScenes.mainInsertScene));

        AppPrefs.setPendingFlag(true);  // a permission prompt is up
        ads.showMainInterstitial(Phone.app());
        // With the pending flag set, showMainInterstitial starts no host.
        assertNull(started(MainInsertAdHandlerActivity.class));
        AppPrefs.setPendingFlag(false);
        ads.showMainInterstitial(Phone.app());
        Intent host = started(MainInsertAdHandlerActivity.class);
        // Once the flag is cleared, the same call starts the host with 1001 as its source.
        assertEquals("1001", host.getStringExtra(MainInsertAdHandlerActivity.insertSourceKey));
    }

    @Test
    public void serverConfigAnswersAreStored() throws Exception {
        // Each callback is handed a server answer directly; errno 0 with data is applied.
        new AdCallbacks.MainInterstitialCallback().handleResult(true, new JSONObject(
                "{errno: 0, data: {priority: '[\"1002\"]', is_show: true, ad_id: 'admob-x', new_facebook_ad_id: 'fb-x'}}"));
        assertEquals(Arrays.asList("1002"), AdMgr.getInstance().parseAdIds(AdScenes.mainInsertScene));
        assertEquals("fb-x", AdConfig.UnsetAdIds.unsetThirdId);
        assertTrue(new JSONObject(SharedPrefs.getString("key_main_insert", "")).getBoolean("is_show"));
        new AdCallbacks.GlobalConfigCallback().handleResult(true, new JSONObject(
                "{errno: 0, data: {new_user_guanggao_pingbi: 7, vote_days: 4, insert_ad_intervals: 2}}"));
        assertEquals(7, AppPrefs.getNewUserAdAvoidTime(10));
        assertEquals(4, AppPrefs.getFiveStarIntervalDay());
        assertTrue(AppPrefs.getLastHttpReqTime() > 0);
        new AdCallbacks.BannerCallback().handleResult(true,
                new JSONObject("{errno: 0, data: {is_show: true, source: 'google'}}"));
        assertTrue(AppPrefs.getMainBannerEnable(false));
        // The banner source 'google' is stored as the number 2.
        assertEquals(2, AppPrefs.getMainBannerSource(0));
        new AdCallbacks.HoutaiInterstitialCallback().handleResult(true, new JSONObject("{errno: 1, data: {is_show: true}}"));
        // errno 1 is an error answer, so nothing is stored for the background insert.
        assertEquals("", SharedPrefs.getString("key_background_insert", ""));
    }

    /** Serves body on 127.0.0.1, from the Range start each request asks for; records the Range headers. */
    private static HttpServer serve(byte[] body, List<String> ranges) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Every digit in the header is joined, so only the open form bytes=N- parses as meant;
            // bytes=1000- gives from 1000, status 206 and 39,000 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
            // 200 for a whole answer, 206 for a partial one; the length is what remains after
            // from.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            exchange.getResponseBody().write(body, from, body.length - from);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server, String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static byte[] image() {
        // 40,000 bytes of a repeating pattern, so any truncation, offset or splice shows up in a
        // byte compare.
        byte[] body = new byte[40_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        return body;
    }

    @Test
    public void theRecommendationImageIsDownloadedBeforeThePopupShows() throws Exception {
        byte[] image = image();
        HttpServer server = serve(image, new ArrayList<>());
        File file = new File(Phone.app().getFilesDir(), "rcmd/icon.png");
        AppPrefs.setRcmdCustomImgPath(AdConfigHelper.PLACEMENT_ICON_SHORTCUT, file.getPath());
        AppPrefs.setRcmdCustomJsonData(AdConfigHelper.PLACEMENT_ICON_SHORTCUT,
                "{is_open: true, package_name: 'com.example.game', img_url: '" + url(server, "icon.png") + "'}");
        // The popup is refused while its image is missing; asking also starts the download.
        assertFalse(AdConfigHelper.shouldShowIconPopup());
        Phone.waitFor(file::exists);
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // Once the file holds the served bytes, the popup is allowed.
        assertTrue(AdConfigHelper.shouldShowIconPopup());
        server.stop(0);
    }

    /** A download callback that records what it is told, and whether on the main thread. */
    private static DownloadManager.DownloadCallback recording(List<String> events) {
        return new DownloadManager.DownloadCallback() {
            @Override
            public void onStart() {
                // onStart off the main thread is recorded as "start off main"; the tests expect
                // plain "start".
                events.add("start" + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
            }

            @Override
            public void onProgress(String percent) {
            }

            @Override
            public void onSuccess(String path, boolean quickly) {
                // quickly is recorded as "on disk", a file found already complete; otherwise
                // "done".
                events.add(quickly ? "on disk" : "done");
            }

            @Override
            public void onFinish() {
                // onFinish is recorded as "failed"; the tests see it only after an unsuccessful
                // download.
                events.add("failed");
            }
        };
    }

    @Test
    public void aWholeFileAnsweredToARangeReplacesThePartAndAnErrorAnswerSavesNothing() throws Exception {
        byte[] image = image();
        // Shared with the handler, so the test can switch the answer between runs.
        int[] status = {200};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {  // answers every Range with the status and no range
            byte[] body = status[0] == 200 ? image : "<html>not found</html>".getBytes();
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        File file = new File(Phone.app().getFilesDir(), "dl/whole.png");
        file.getParentFile().mkdirs();
        // A 1000-byte .tmp part makes the download resume with a Range, but the server answers 200
        // with the whole file, which must replace the part rather than be appended to it.
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(image, 1000));
        List<String> events = new ArrayList<>();
        DownloadManager downloads = DownloadManager.getInstance();
        // With a null MD5 there is nothing to check the finished file against.
        DownloadItem item = downloads.getOrCreateVersionedTask("20002", url(server, "whole.png"), null, file.getPath(), false,
                recording(events));
        downloads.verifyMd5AndStart(item);
        Phone.waitFor(() -> events.contains("done"));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));

        // A 404 with an HTML body must report failed and leave no file behind.
        status[0] = 404;
        file.delete();
        downloads.verifyMd5AndStart(item);
        Phone.waitFor(() -> events.contains("failed"));
        assertEquals(Arrays.asList("start", "done", "start", "failed"), events);
        assertFalse(file.exists());
        server.stop(0);
    }

    @Test
    public void aDownloadResumesItsPartChecksItsMd5AndReportsOnTheMainThread() throws Exception {
        byte[] image = image();
        List<String> ranges = new ArrayList<>();
        HttpServer server = serve(image, ranges);
        File file = new File(Phone.app().getFilesDir(), "dl/banner.png");
        file.getParentFile().mkdirs();
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(image, 1000));
        List<String> events = new ArrayList<>();
        DownloadManager.DownloadCallback callback = recording(events);
        DownloadManager downloads = DownloadManager.getInstance();
        // Lowercase hex MD5 of the body; %032x keeps leading zeros that BigInteger's value drops.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
        DownloadItem item =
                downloads.getOrCreateVersionedTask("20001", url(server, "banner.png"), md5, file.getPath(), false, callback);
        downloads.verifyMd5AndStart(item);
        Phone.waitFor(() -> events.contains("done"));
        assertEquals(Arrays.asList("start", "done"), events);
        // The 1000-byte part is resumed with a single bytes=1000- request.
        assertEquals(Arrays.asList("bytes=1000-"), ranges);
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));

        downloads.verifyMd5AndStart(item);  // the file has its MD5: no request
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        downloads.verifyMd5AndStart(item);  // a damaged file is fetched again
        Phone.waitFor(() -> events.size() == 5);
        // The damaged file is fetched whole: the second request asks from 0, not from its 3 bytes.
        assertEquals(Arrays.asList("start", "done", "on disk", "start", "done"), events);
        assertEquals(Arrays.asList("bytes=1000-", "bytes=0-"), ranges);

        // With no network the download must fail without a request: one failure reported on the
        // main looper within a second, and still only two requests at the server.
        shadowOf(Phone.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        file.delete();
        downloads.verifyMd5AndStart(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("failed", events.get(5));
        assertEquals(6, events.size());  // reported once, and nothing was asked of the server
        assertEquals(2, ranges.size());
        server.stop(0);
    }
}
