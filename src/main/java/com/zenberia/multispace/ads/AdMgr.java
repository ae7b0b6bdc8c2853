/*
 * Coordinates interstitial and banner ads across several ad SDKs through one lazily created shared
 * instance. initSdk starts the SDKs first. initProviders then registers handlers under string ids
 * and listens for activity resume and finish broadcasts. Each show or load method checks gates
 * such as VIP status or placement rules, reads an ordered provider-id list from preferences via
 * parseAdIds, and walks that list, falling through to the next id when a handler is missing, not
 * ready or reports failure. The show methods and the receiver's delayed runnables all read and
 * change the same state: the handler map, weakly held activities per scene, collected banner ads
 * and the resume-target fields.
 */
package com.zenberia.multispace.ads;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.R;
import com.zenberia.multispace.ads.handler.AbstractAdHandler;
import com.zenberia.multispace.ads.handler.BannerAdHandler;
import com.zenberia.multispace.ads.handler.MixedAdHandler;
import com.zenberia.multispace.ads.handler.MoPubAdHandler;
import com.zenberia.multispace.ads.interstitial.BaseInterstitialAd;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.ui.activity.FiveStarActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.elrozo.virtual.server.bit64.V32BitPluginHelper;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.mopub.mobileads.UnityAdsAdapterConfiguration;
import com.mopub.mobileads.VungleAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AdMgr — 广告管理器（核心门面类）
 */
public class AdMgr {
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a partly constructed object.
     */
    private static volatile AdMgr instance;
    public static final String TAG = "AdMgr";

    /**
     * TYPE_RESUME and TYPE_SPLASH share the value 1, and TYPE_BANNER and TYPE_MAIN share 2, so a
     * compared int cannot tell the members of each pair apart; the receiver only compares
     * resumeMode with TYPE_RESUME.
     */
    public static final int TYPE_RESUME = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_MAIN = 2;
    public static final int TYPE_SPLASH = 1;
    public static final int MAX_CHAIN_ATTEMPTS = 3;

    /**
     * Set once the synchronous init calls return, so it does not mean MoPub is ready;
     * moPubInitialized tracks that from the asynchronous listener.
     */
    private boolean sdkInitialized;
    private boolean moPubInitialized;
    /**
     * The delayed resume path in the receiver only acts when this is true; it starts false and
     * this class never sets it.
     */
    public static boolean isAdEnabled = false;

    /**
     * Set by setResumeTarget and cleared when a matching resume broadcast arrives, so one target
     * produces at most one resume-triggered load.
     */
    private String pendingResumePkg;
    /**
     * The default 0 is not TYPE_RESUME, so finish broadcasts take the launcher-check branch until
     * setResumeTarget passes TYPE_RESUME.
     */
    private int resumeMode = 0;
    /**
     * Cleared when a finish-triggered ad or rating prompt fires and set again 5000 ms later, so
     * those triggers fire at most once per five seconds.
     */
    private boolean insertAllowed = true;

    /**
     * Keys are the provider ids registered in initProviders; ids from parseAdIds that have no
     * entry here are skipped by the chain methods.
     */
    private Map<String, AbstractAdHandler> adProviders = new HashMap<>();
    /**
     * Weak references keep this registry from holding activities alive, so a lookup can yield null
     * once an activity has been collected.
     */
    private Map<String, WeakReference<BaseActivity>> activities = new HashMap<>();
    /**
     * Filled by showBannerChain and emptied by destroy after each entry is destroyed.
     */
    private List<BaseInterstitialAd> bannerViews = new ArrayList<>();

    private AdMgr() {
    }

    /**
     * The first null check avoids locking on every call; the second, inside the lock, stops two
     * racing threads from each creating an instance.
     */
    public static AdMgr getInstance() {
        if (instance == null) {
            synchronized (AdMgr.class) {
                if (instance == null) {
                    instance = new AdMgr();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return sdkInitialized;
    }

    /**
     * Handlers call onResult with the loaded banner view, or onFailed so that showBannerChain
     * moves on to the next provider.
     */
    public interface BannerCallback {
        void onResult(Object view);
        void onFailed();
    }

    /**
     * Serves two roles: handlers report load results through it, and the chain's own wrapper turns
     * a handler's onFailed into a try of the next provider.
     */
    public interface InterstitialCallback {
        void onSuccess();
        void onFailed();
    }

    public interface SimpleAdCallback {
        void onSuccess();
        void onFailed();
    }

    @SuppressLint("MissingPermission")
    public void initSdk(Context context) {
        // Later calls return at once, so the SDKs are started only once per process.
        if (sdkInitialized) return;
        // A null context falls back to the application context, so callers may pass null.
        if (context == null) {
            context = SuperBoostApplication.getContext();
        }
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
        initAppLovin();
        initMoPub();
        sdkInitialized = true;
        Logger.info(TAG, "=====Init AD SDK Initialization Finished====");
    }

    /**
     * Starts AppLovin on the application context and mutes its ads' audio.
     */
    private void initAppLovin() {
        AppLovinSdk.initializeSdk(AppContextHolder.getContext());
        AppLovinSdk.getInstance(AppContextHolder.getContext()).getSettings().setMuted(true);
    }

    public void initMoPub() {
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        // Each map below becomes the settings for one mediated adapter, keyed by that adapter's
        // class name in the builder.
        Map<String, String> vungleConfig = new HashMap<>();
        vungleConfig.put("appId", "YOUR_VUNGLE_APP_ID");
        Map<String, String> appLovinConfig = new HashMap<>();
        // The AppLovin SDK key comes from a string resource rather than a literal.
        appLovinConfig.put("sdk_key", AppContextHolder.getContext().getResources().getString(R.string.applovin_id));
        Map<String, String> unityConfig = new HashMap<>();
        unityConfig.put("gameId", "YOUR_UNITY_GAME_ID");

        // The builder is given AdConfig.AppKeys.secondaryKey as the ad unit id that MoPub is
        // initialized with.
        SdkConfiguration.Builder configBuilder =
                new SdkConfiguration.Builder(AdConfig.AppKeys.secondaryKey)
                        .withMediatedNetworkConfiguration(VungleAdapterConfiguration.class.getName(), vungleConfig)
                        .withMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), appLovinConfig)
                        .withMediatedNetworkConfiguration(UnityAdsAdapterConfiguration.class.getName(), unityConfig);

        // MoPub finishes asynchronously, so moPubInitialized only turns true when this listener
        // fires, which may be after initSdk has returned.
        MoPub.initializeSdk(AppContextHolder.getContext(), configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Logger.info(TAG, "MoPub SDK Initialization Finished");
                moPubInitialized = true;
            }
        });
    }

    public boolean isMoPubInitialized() {
        return moPubInitialized;
    }

    /**
     * Must run before any show method, because an empty handler map makes every chain skip all ids
     * and report failure or return false.
     */
    public void initProviders(Context context) {
        AdShowChecker.preloadAdIds();
        AdShowChecker.preloadAdIds();
        registerStateReceiver(context);
        // These ids must match the strings stored in the priority JSON lists, or the chains skip
        // those entries.
        adProviders.put("1001", new MixedAdHandler());
        adProviders.put("1002", new BannerAdHandler());
        adProviders.put("1003", new MoPubAdHandler());
    }

    private void registerStateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.mmn.app.RESUME_ACTIVITY");
        filter.addAction("com.tencent.mmn.app.FINISH_ACTIVITY");
        VappStateReceiver receiver = new VappStateReceiver();
        // From Android 13 (SDK 33) on, the receiver says who may send them: only this app's own
        // processes send these.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Starts loads, not displays: each enabled placement, main and virtual-app splash, runs its
     * own chain through handler.loadInsertAd. Both chains may run in one call, and the empty
     * callbacks mean the outcome is ignored here. Unlike showMainInterstitial, it neither checks
     * canShowInsertAd nor records a display.
     */
    public void showInsertAds(Context context) {
        if (AdShowChecker.isNewUserPeriod()) {
            Logger.info(TAG, "新用户不加载广告");
            return;
        }
        if (AdManager.getInstance().isVip()) {
            Logger.info(TAG, "VIP不加载广告");
            return;
        }
        if (AdCache.getPlacementConfig("key_main_insert").isShow) {
            List<String> ids = parseAdIds(AdConfig.AdScenes.mainInsertScene);
            showChainWithCallback(context, ids, AdConfig.AdScenes.mainInsertScene, 0, new InterstitialCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
        if (AdCache.getPlacementConfig("key_vapp_splash_insert").isShow) {
            List<String> ids = parseAdIds(AdConfig.AdScenes.vappSplashInsertScene);
            showChainWithCallback(context, ids, AdConfig.AdScenes.vappSplashInsertScene, 0, new InterstitialCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    public void showMainInterstitial(Context context) {
        if (AdManager.getInstance().isVip()) {
            Logger.info(TAG, "VIP 不显示广告");
            return;
        }
        if (AppPrefs.isPendingFlag()) {
            return;
        }
        if (!AdShowChecker.canShowInsertAd("key_main_insert")) {
            Logger.info(TAG, "主界面插屏显示不满足条件");
            return;
        }
        List<String> ids = parseAdIds(AdConfig.AdScenes.mainInsertScene);
        // The display is recorded only when a provider actually showed an ad, so the frequency
        // rules behind canShowInsertAd count only real displays.
        if (showFirstAvailable(context, ids, AdConfig.AdScenes.mainInsertScene, 0)) {
            AdShowChecker.recordInsertShown(AdConfig.AdScenes.mainInsertScene);
        }
    }

    /**
     * The chain advances asynchronously: the next index is tried only from inside a handler's
     * onFailed, and the first onSuccess ends it. Example: for ["1003","9","1001"], a failure from
     * 1003 moves on to 9, which has no handler and is skipped at once, then 1001 loads and the
     * caller gets onSuccess. A null list or a list run past its end calls onFailed.
     */
    public void showChainWithCallback(Context context, List<String> providerIds, String adScene,
                                       int index, InterstitialCallback callback) {
        if (providerIds != null && index < providerIds.size()) {
            String pid = providerIds.get(index);
            AbstractAdHandler handler = adProviders.get(pid);
            if (handler == null) {
                showChainWithCallback(context, providerIds, adScene, index + 1, callback);
                return;
            }
            handler.loadInsertAd(context, adScene, new InterstitialCallback() {
                @Override
                public void onSuccess() {
                    AdMgr.notifySuccess(callback);
                }

                @Override
                public void onFailed() {
                    showChainWithCallback(context, providerIds, adScene, index + 1, callback);
                }
            });
        } else {
            AdMgr.notifyFailed(callback);
        }
    }

    /**
     * Synchronous, unlike showChainWithCallback: it never waits for a load and only shows an ad
     * whose handler already reports isInsertReady. Example: for ["1001","1003"], if 1001 is not
     * ready and 1003 is ready, 1003 shows and the method returns true; if neither is ready it
     * returns false.
     */
    public boolean showFirstAvailable(Context context, List<String> providerIds,
                                      String adScene, int index) {
        if (providerIds == null || index >= providerIds.size()) {
            return false;
        }
        String pid = providerIds.get(index);
        AbstractAdHandler handler = adProviders.get(pid);
        if (handler == null) {
            return showFirstAvailable(context, providerIds, adScene, index + 1);
        }
        if (!handler.isInsertReady(adScene)) {
            return showFirstAvailable(context, providerIds, adScene, index + 1);
        }
        handler.showInsertAd(context, adScene);
        return true;
    }

    /**
     * Only one activity is kept per scene, so registering again replaces the earlier reference.
     */
    public void registerActivity(String adScene, BaseActivity activity) {
        WeakReference<BaseActivity> weakRef = new WeakReference<>(activity);
        activities.put(adScene, weakRef);
    }

    public BaseActivity getActivity(String adScene) {
        String effectiveScene = adScene;
        // The virtual-app splash and resume scenes reuse the activity registered for the main
        // scene. adScene must not be null, or equals throws a NullPointerException.
        if (adScene.equals(AdConfig.AdScenes.vappSplashInsertScene)
                || adScene.equals(AdConfig.AdScenes.resumeInsertScene)) {
            effectiveScene = AdConfig.AdScenes.mainInsertScene;
        }
        WeakReference<BaseActivity> weakRef = activities.get(effectiveScene);
        return weakRef == null ? null : weakRef.get();
    }

    public void removeActivity(String packageName, String adScene) {
        Logger.d(TAG, new Object[]{"remove activity for key=" + adScene});
        // Only the scene key is used for removal.
        activities.remove(adScene);
    }

    public void destroy() {
        // Each collected banner is destroyed before the list and the activity map are emptied.
        for (BaseInterstitialAd bannerView : bannerViews) {
            bannerView.destroy();
        }
        removeActivity(AdConfig.AppKeys.secondaryKey, AdConfig.AdScenes.resumeInsertScene);
        removeActivity(AdConfig.AppKeys.primaryKey, AdConfig.AdScenes.vappSplashInsertScene);
        bannerViews.clear();
        activities.clear();
    }

    /**
     * Returns null for an id that initProviders did not register.
     */
    public AbstractAdHandler getProvider(String providerId) {
        return adProviders.get(providerId);
    }

    /**
     * Mode TYPE_RESUME makes the finish broadcast try a resume interstitial. Any other mode switches to the
     * launcher check. The package is matched against later resume broadcasts.
     */
    public void setResumeTarget(String packageName, int mode) {
        pendingResumePkg = packageName;
        resumeMode = mode;
    }

    /**
     * The display counterpart of showResumeInsert: it shows the first resume ad that is already
     * loaded and records it. The finish broadcast path calls it.
     */
    public void showResumeInterstitial(Context context) {
        if (AdManager.getInstance().isVip()) {
            Logger.info(TAG, "VIP 不显示广告");
            return;
        }
        if (!AdShowChecker.canShowInsertAd("key_resume_insert")) {
            Logger.info(TAG, "恢复插屏显示不满足条件");
            return;
        }
        List<String> ids = parseAdIds(AdConfig.AdScenes.resumeInsertScene);
        if (showFirstAvailable(context, ids, AdConfig.AdScenes.resumeInsertScene, 0)) {
            AdShowChecker.recordInsertShown(AdConfig.AdScenes.resumeInsertScene);
        }
    }

    /**
     * Loads resume ads through the asynchronous chain without showing or recording anything. The
     * resume broadcast calls it for the pending target package.
     */
    public void showResumeInsert(Context context) {
        if (AdShowChecker.isNewUserPeriod()) {
            Logger.info(TAG, "新用户不加载广告");
            return;
        }
        if (AdManager.getInstance().isVip()) {
            Logger.info(TAG, "恢复插屏VIP不加载广告");
            return;
        }
        if (AdCache.getPlacementConfig("key_resume_insert").isShow) {
            List<String> ids = parseAdIds(AdConfig.AdScenes.resumeInsertScene);
            showChainWithCallback(context, ids, AdConfig.AdScenes.resumeInsertScene, 0, new InterstitialCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Returns true only when an ad was actually displayed, so the caller can tell whether the
     * splash ad covered the launch.
     */
    public boolean showVappSplash(Context context) {
        if (AdManager.getInstance().isVip()) {
            Logger.info(TAG, "VIP 不显示广告");
            return false;
        }
        if (!AdShowChecker.canShowInsertAd("key_vapp_splash_insert")) {
            Logger.info(TAG, "双开插屏显示不满足条件");
            return false;
        }
        List<String> ids = parseAdIds(AdConfig.AdScenes.vappSplashInsertScene);
        if (showFirstAvailable(context, ids, AdConfig.AdScenes.vappSplashInsertScene, 0)) {
            AdShowChecker.recordInsertShown(AdConfig.AdScenes.vappSplashInsertScene);
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any registered handler is asked for a banner, before its result is
     * known; it returns false only when the list is null or runs out through missing handlers. The
     * callback's onFailed fires once, when the list is exhausted. The return value of the retry
     * inside onFailed is discarded.
     */
    public boolean showBannerChain(Context context, List<String> providerIds, String adScene,
                                   int index, ViewGroup container, BannerCallback callback) {
        if (providerIds == null || index >= providerIds.size()) {
            if (callback != null) {
                callback.onFailed();
            }
            return false;
        }
        String pid = providerIds.get(index);
        AbstractAdHandler handler = adProviders.get(pid);
        if (handler == null) {
            return showBannerChain(context, providerIds, adScene, index + 1, container, callback);
        }
        handler.showBannerAd(context, adScene, container, new BannerCallback() {
            @Override
            public void onResult(Object view) {
                if (callback != null) {
                    callback.onResult(view);
                }
            }

            @Override
            public void onFailed() {
                showBannerChain(context, providerIds, adScene, index + 1, container, callback);
            }
        });
        // Runs right after the banner request, whatever its outcome. The contains check keeps the
        // same ad object from being listed twice, so destroy calls it only once.
        BaseInterstitialAd bannerAd = handler.createBannerAd(AdConfig.AdType.BANNER, adScene);
        if (bannerAd != null && !bannerViews.contains(bannerAd)) {
            bannerViews.add(bannerAd);
        }
        return true;
    }

    /**
     * Returns null, not an empty list, when the stored value is empty, is not a JSON array, or has
     * an element that cannot be read; the chain methods treat null as an exhausted list. Example:
     * the stored text ["1003","1001"] yields the list 1003, 1001, tried in that order.
     */
    public List<String> parseAdIds(String priority) {
        List<String> ids = new ArrayList<>();
        String raw = AppPrefs.getSourcePriority(priority);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        JSONArray arr;
        int i = 0;
        try {
            arr = new JSONArray(raw);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            while (i < arr.length()) {
                ids.add(arr.getString(i));
                i++;
            }
            return ids;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null-safe, so chains can run without a caller callback.
     */
    public static void notifySuccess(InterstitialCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void notifyFailed(InterstitialCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * An inner, non-static class, so it reads and writes the enclosing manager's resume and gating
     * fields directly.
     */
    public class VappStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean is32Bit;
            if (intent.getAction().equals("com.tencent.mmn.app.RESUME_ACTIVITY")) {
                String pkgName = intent.getStringExtra("resume_activity_pkg_name");
                // Only the pending target package triggers work. The target is cleared in every
                // mode, so later resumes of the same package are ignored until setResumeTarget is
                // called again.
                if (pkgName != null && pkgName.equals(pendingResumePkg)) {
                    if (resumeMode == TYPE_RESUME) {
                        showResumeInsert(SuperBoostApplication.getContext());
                    }
                    pendingResumePkg = null;
                }
            }
            if (intent.getAction().equals("com.tencent.mmn.app.FINISH_ACTIVITY")) {
                is32Bit = intent.getBooleanExtra("key_is32BitPlugin", false);
                if (resumeMode == TYPE_RESUME) {
                    // The 300 ms delay runs the decision after the finishing activity's broadcast
                    // has been handled.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The rating prompt takes precedence: when it is due it is launched
                            // instead of the resume interstitial, never both.
                            if (isAdEnabled && insertAllowed) {
                                insertAllowed = false;
                                if (FiveStarActivity.shouldShowRatingPrompt()) {
                                    FiveStarActivity.launch();
                                } else {
                                    showResumeInterstitial(SuperBoostApplication.getContext());
                                }
                                // Opens the five-second window again, whether or not an ad or
                                // prompt was shown.
                                ThreadUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        insertAllowed = true;
                                    }
                                }, 5000);
                            }
                        }
                    }, 300);
                } else {
                    // In every mode other than TYPE_RESUME, the top task is checked 500 ms after
                    // the finish.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<ActivityManager.RunningTaskInfo> tasks;
                            // For the 32-bit plugin the running tasks come from
                            // V32BitPluginHelper; otherwise from ActivityManager, and a missing
                            // service ends the check.
                            if (is32Bit) {
                                tasks = V32BitPluginHelper.getRunningTasks(1);
                            } else {
                                ActivityManager am = (ActivityManager) SuperBoostApplication.getContext()
                                        .getSystemService(Context.ACTIVITY_SERVICE);
                                if (am == null) return;
                                tasks = am.getRunningTasks(1);
                            }
                            if (tasks != null && tasks.size() > 0) {
                                Logger.info(TAG, "pkg=" + tasks.get(0).topActivity.getPackageName()
                                        + " topActivity=" + tasks.get(0).topActivity.getClassName());
                                // A case-insensitive match, so a top class named
                                // com.example.HomeLauncher counts as the launcher. This branch
                                // only launches the rating prompt, shows no interstitial, and does
                                // not check isAdEnabled.
                                if (insertAllowed && tasks.get(0).topActivity.getClassName().toLowerCase().contains("launcher")) {
                                    insertAllowed = false;
                                    if (FiveStarActivity.shouldShowRatingPrompt()) {
                                        FiveStarActivity.launch();
                                    }
                                    ThreadUtils.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            insertAllowed = true;
                                        }
                                    }, 5000);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }
}
