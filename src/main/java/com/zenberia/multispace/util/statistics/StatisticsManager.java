/*
 * Queues statistics requests and delivers them on one background thread, with retry delays that
 * grow. The send methods check their arguments and add a NormalReportRequest to pendingEvents; two
 * of them also log to Firebase. startSendingIfNeeded then hands the manager itself to a
 * single-thread executor. run drains the queue through each request's isAvailable, then posts a
 * delayed check that restarts sending while events remain: 5 ms after success, or a backoff after
 * failure. The nested interfaces supply the type and action strings that callers pass in.
 */
package com.zenberia.multispace.util.statistics;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsManager implements Runnable {

    private static final String TAG = "Statistics";
    /**
     * Created on the first getInstance call; that method is synchronized, so only one instance is
     * ever built.
     */
    private static StatisticsManager instance = null;
    /**
     * Copy-on-write, so the worker can remove entries while other threads add them, and every loop
     * walks a snapshot.
     */
    CopyOnWriteArrayList<ReportInfo> pendingEvents = new CopyOnWriteArrayList<ReportInfo>();
    /**
     * Set only inside run. While true, startSendingIfNeeded does not submit again, and the delayed
     * check posted by run restarts sending later.
     */
    private boolean isWorking = false;
    /**
     * Milliseconds added up by failed rounds, back to 0 after any fully successful round.
     */
    private long retryDelay;
    /**
     * A single thread, so submitted runs never overlap even when two are queued.
     */
    private ExecutorService executor;

    private StatisticsManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    // Backs off five minutes more after every failed round, capped at two hours.
    private long increaseRetryDelay() {
        // Only the returned value is clamped; the field keeps growing. Example: the 3rd failure in
        // a row gives 15 minutes and the 24th reaches 120 minutes. After that, 2 hours is returned
        // while the field goes on to 125, 130 and so on.
        retryDelay += 5 * DateUtils.MINUTE_IN_MILLIS;
        if (retryDelay < 2 * DateUtils.HOUR_IN_MILLIS) {
            return retryDelay;
        } else {
            return 2 * DateUtils.HOUR_IN_MILLIS;
        }

    }

    /**
     * Called only after a round in which every event was delivered.
     */
    private void resetRetryDelay() {
        retryDelay = 0;
    }

    /**
     * Rejects empty arguments, and rejects a request whose action, type and extra all equal those
     * of one still queued, so a repeated report is queued once. Even on rejection it calls
     * startSendingIfNeeded to push the existing queue. Unlike the two methods below, it logs
     * nothing to Firebase.
     */
    public void sendTypedStatistics(String type, String action, String extra, boolean isCacheable) {
        if ((TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra) || !isNotPending(action, type, extra))) {
            Logger.e(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            startSendingIfNeeded();
            return;
        }
        Logger.d(TAG, "send type", type + " action :" + action);
        addEvent(new NormalReportRequest(action, type, extra, isCacheable));
    }

    /**
     * Queues the request and logs a Firebase event named by type, with action as its parameter.
     * There is no duplicate check, so each call queues a new request. An empty type or action only
     * logs an error.
     */
    public void sendStatistics(String type, String action, boolean isCacheable) {
        if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(action))) {
            Logger.d(TAG, "send type", type + " action :" + action);
            addEvent(new NormalReportRequest(action, type, isCacheable));
            FirebaseReporter.getInstance().logEventWithParam(type, action);
        } else {
            Logger.e(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
        }
    }

    /**
     * Like sendStatistics, but it also needs a non-empty extra, which becomes the second Firebase
     * parameter.
     */
    public void sendStatisticsWithParam(String type, String action, String extra, boolean isCacheable) {
        if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(extra))) {
            Logger.d(TAG, "send type", type + " action :" + action);
            addEvent(new NormalReportRequest(action, type, extra, isCacheable));
            FirebaseReporter.getInstance().logEventWithTwoParams(type, action, extra);
        } else {
            Logger.e(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
        }
    }

    /**
     * A queued request with no extra never matches, because extra here is non-empty. The worker
     * may remove events meanwhile, so this reads a snapshot of the queue.
     */
    private boolean isNotPending(String action, String type, String extra) {
        for (ReportInfo event : pendingEvents) {
            // The cast holds because addEvent, which takes only NormalReportRequest, is the only
            // place this class adds events.
            NormalReportRequest request = (NormalReportRequest) event;
            // Every send method rejects an empty action or type before queueing, so calling equals
            // on the queued values does not throw.
            if (request.getAction().equals(action) && request.getType().equals(type) && extra.equals(request.getExtra())) {
                return false;
            }
        }
        return true;
    }

    private void addEvent(NormalReportRequest request) {
        // Adding before starting means the worker picks up the new event even if it was idle.
        pendingEvents.add(request);
        startSendingIfNeeded();
    }

    /**
     * Two calls made before run sets isWorking can both submit. The single thread then runs them
     * in turn, and the later run handles whatever is left.
     */
    void startSendingIfNeeded() {
        if (isWorking) {
            Logger.d(TAG, "work thread already started.", pendingEvents.size());
            return;
        }

        // An empty queue means no run is submitted.
        if (pendingEvents.isEmpty()) {
            Logger.d(TAG, "type list is empty.");
            return;
        }

        executor.execute(this);
    }

    @Override
    public void run() {
        Logger.d(TAG, "start work thread", Thread.currentThread().getId(), pendingEvents.size());
        isWorking = true;
        // A second pass runs only when the first delivered everything and new events arrived in
        // the meantime. After a failure, the rest waits for the delayed retry.
        boolean isSuccess = sendPendingEvents();
        if (isSuccess) {
            if (!pendingEvents.isEmpty()) {
                isSuccess = sendPendingEvents();
            }
        }

        // A failed round keeps the growing delay; a fully successful round restarts the backoff
        // from zero.
        if (isSuccess) {
            resetRetryDelay();
        }

        // The follow-up restarts sending only if events remain, so after a success that empties
        // the queue, the manager stays idle until the next addEvent. The wait is 5 ms after
        // success. After failure, increaseRetryDelay is called here, so each failed round makes
        // the next wait longer.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pendingEvents.isEmpty()) {
                    startSendingIfNeeded();
                }
            }
        }, isSuccess ? 5 : increaseRetryDelay());

        // Until this line, startSendingIfNeeded calls from other threads return early, and their
        // events wait for the follow-up posted above.
        isWorking = false;
        Logger.d(TAG, "end work thread", Thread.currentThread().getId(), pendingEvents.size(), isSuccess);
    }

    /**
     * Calls isAvailable on each event in a snapshot. Events that return true are removed; the
     * others stay for the next round. Returns false if any event failed, and true for an empty
     * queue. Example: with three queued events and one failing, two are removed and false is
     * returned.
     */
    private boolean sendPendingEvents() {
        boolean isSuccess = true;
        for (ReportInfo event : pendingEvents) {
            if (event.isAvailable()) {
                pendingEvents.remove(event);
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }


    /**
     * Type values. A type equal to SERVICE_ALIVE makes NormalReportRequest store delivery as day
     * timestamps instead of a per-action flag.
     */
    public interface ServiceEvents {
        String SERVICE = "service";
        String SERVICE_ALIVE = "service_alive";
    }

    public interface FeedbackEvents {
        String FEEDBACK = "FEEDBACK";
        String FEEDBACK_SUBMIT = "feedback_submit";
        String MAIN_FEEDBACK_CLICK = "main_feedback_click";
        String SELF_FEEDBACK_CLICK = "self_feedback_click";
        String FEEDBACK_BY_EMAIL = "feedback_by_email";
        String GZ_FEEDBACK_CLICK = "gz_feedback_click";
    }

    public interface FiveStarEvents {
        String FIVE_STAR_FEEDBACK = "five_star_feedback";
        String FIVE_STAR_PRAISE_SHOW = "five_star_praise_show";
        String FIVE_STAR_PRAISE = "five_star_praise";
        String FIVE_STAR_CLOSE = "five_star_close";
        String FIVE_STAR_CANCEL = "five_star_cancel";
        String FIVE_STAR_SUBMIT = "five_star_submit";
        String FIVE_STAR_CLICK = "five_star_click";

    }

    public interface AppEvents {
        String APP_ENV = "app_env";
        String APP_OPEN = "app_open";
        String APP_UPDATE = "app_update";
        String APP_NEW_INSTALL = "app_new_install";
        String APP_NEW_INSTALL_CHANNEL = "app_new_install_channel";
        String APP_NEW_INSTALL_REFERRER_EVENT = "app_new_install_referrer";
        String NEW_INSTALL_CHANNEL = "new_install_channel";
        String NEW_INSTALL_REFERRER = "new_install_referrer";

    }

    public interface NewInstallEvents {
        String APP_INFO = "app_info";
        /**
         * Same string as AppEvents.APP_NEW_INSTALL_REFERRER_EVENT, so reports using either look
         * identical.
         */
        String APP_NEW_INSTALL_REFERRER = "app_new_install_referrer";
        String APP_NEW_INSTALL_PKGNAME = "app_new_install_pkgname";
        String APP_NEW_INSTALL_SIGNATURE = "app_new_install_signature";

    }

    public interface ServiceAliveEvents {
        String SERVICE_ALIVE_RECORD = "service_alive_record";
    }

    public interface InterstitialAdEvents {
        /**
         * Same string as AdEvents.ADMOB_INSERT_LOADING, and ADMOB_INSERT_FAILED below matches
         * AdEvents too, so the two groups cannot be told apart by these values.
         */
        String ADMOB_INSERT_LOADING_AD = "admob_insert_loading";
        String ADMOB_INSERT_FAILED = "admob_insert_failed";
        String ADMOB_INSERT_SHOW = "admob_insert_show";
        String ADMOB_INSERT_CLICK = "admob_insert_click";
        String AD_RESULT = "ad_result";
        String FB_MAIN_INSERT_SHOW = "fb_main_insert_show";
        String MOPUB_MAIN_INSERT_SHOW = "mopub_main_insert_show";
        String FB_MAIN_INSERT_CLICK = "fb_main_insert_click";
        String MOPUB_MAIN_INSERT_CLICK = "mopub_main_insert_click";
        String ADMOB_BANNER_LOADING = "admob_banner_loading";


    }

    public interface AdEvents {
        String AD_PRELOAD_RESULT = "ad_preload_result";
        String ADMOB_NATIVE_LOADING = "admob_native_loading";
        String ADMOB_NATIVE_DONE = "admob_native_done";
        String ADMOB_NATIVE_FAILED = "admob_native_failed";
        String ADMOB_INSERT_LOADING = "admob_insert_loading";
        String ADMOB_INSERT_DONE = "admob_insert_done";
        String ADMOB_INSERT_FAILED = "admob_insert_failed";
        String FB_MAIN_INSERT_LOADING = "fb_main_insert_loading";
        String FB_MAIN_INSERT_DONE = "fb_main_insert_done";
        String FB_MAIN_INSERT_FAILED = "fb_main_insert_failed";
        String MOPUB_MAIN_INSERT_LOADING = "mopub_main_insert_loading";
        String MOPUB_MAIN_INSERT_DONE = "mopub_main_insert_done";
        String MOPUB_MAIN_INSERT_FAILED = "mopub_main_insert_failed";
    }

    public interface InstallDialogEvents {
        String INSTALL_DIALOG_SHOW = "install_dialog_show";
        String INSTALL_DIALOG_CLICK_INSTALL = "install_dialog_click_install";
        String INSTALL_DIALOG_CLOSE = "install_dialog_close";
        String BIT_32 = "32bit";
        String BIT_32_PLUGIN = "32bit_plugin";
        String LAUNCH_SUCCESS = "launch_success";
        String LAUNCH_FAILURE = "launch_failure";

    }

    public interface RecommendCleanEvents {
        String RECOMMEND_CLEAN = "RECOMMEND_CLEAN";
        String RECOMMEND_CLEAN_BANNER_CLICK = "recommend_clean_banner_click";
        String RECOMMEND_CLEAN_BANNER_SHOW = "recommend_clean_banner_show";
        String RECOMMEND_CLEAN_CLICK_ENTER_SHORTCUT = "recommend_clean_click_enter_shortcut";
        String RECOMMEND_CLEAN_SHOW_ENTER_SHORTCUT = "recommend_clean_show_enter_shortcut";

        String RECOMMEND_CLEAN_CLICK_EXIT_SHORTCUT = "recommend_clean_click_exit_shortcut";
        String RECOMMEND_CLEAN_SHOW_EXIT_SHORTCUT = "recommend_clean_show_exit_shortcut";


    }

    public interface DownloadEvents {
        String RCMD_IMG_DOWNLOAD = "RCMD_IMG_DOWNLOAD";
        String DOWN_START = "down_start";
        String DOWN_FAIL = "down_fail";
        String DOWN_FINISH = "down_finish";
    }

    public interface AppItemEvents {
        String MAIN_CLICK_APP_ITEM = "main_click";
        /**
         * Same value as SubscribeEvents.MAIN_CLICK, so the action string alone does not show which
         * group it came from.
         */
        String APP_ITEM_CLICK = "app_item_click";
        String APP_ITEM_UPDATE = "app_item_update";

        String ADD_ITEM_CLICK = "add_item_click";
    }

    public interface AppItemMenuEvents {
        String APP_ITEM_MENU = "APP_ITEM_MENU";
        String RENAME_CLICK = "rename_click";
        String DELETE_WARM_SHOW = "delete_warm_show";
        String DELETE_WARM_CONFIRM = "delete_warm_confirm";
    }

    public interface LaunchEvents {
        String LAUNCH_VAPP = "launch_vapp";
        String LAUNCH_32BIT = "launch_32bit";

        String LAUNCH_32BIT_PLUGIN = "launch_32bit_plugin";
        String LAUNCH_64BIT = "launch_64bit";

    }

    public interface ShortcutEvents {
        String SHORTCUT = "shortcut";
        String CREATE_SHORTCUT = "create_shortcut";
        String LAUNCH_SHORTCUT = "launch_shortcut";

    }

    public interface VappInstallEvents {
        String INSTALL_VAPP = "install_vapp";
        String UNINSTALL_VAPP = "uninstall_vapp";
    }

    public interface SubscribeEvents {
        String REMOVE_ADS = "REMOVE_ADS";
        String DIALOG_SHOW = "dialog_show";
        String CLICK_SUBSCRIBE_ONE_MONTH = "click_subscribe_one_month";
        String CLICK_SUBSCRIBE_THREE_MONTH = "click_subscribe_three_month";
        String CLICK_SUBSCRIBE_ONE_YEAR = "click_subscribe_one_year";
        String CLICK_SUBSCRIBE_FREE_TRIAL = "click_subscribe_free_trial";
        String MAIN_CLICK = "main_click";
        String PAGE_SUBSCRIBE_FAILURE = "page_subscribe_failure";
        String DIALOG_SUBSCRIBE_SUCCESS = "dialog_subscribe_success";
        String CLICK_SUBSCRIBE_SIX_MONTH = "click_subscribe_six_month";
        String DIALOG_SUBSCRIBE_FAILURE = "dialog_subscribe_failure";
        String DIALOG_CLICK = "dialog_click";
        String PAGE_SUBSCRIBE_SUCCESS = "page_subscribe_success";
        String CLICK_SUBSCRIBE_LIFE_TIME = "click_subscribe_life_time";
        String DIALOG_CLOSE = "dialog_close";

    }

    public interface MenuEvents {
        String MENU = "MENU";
        String CLICK_MENU = "click_menu";
        String CLICK_TERM_OF_SERVER_MENU = "click_term_of_server";
        String CLICK_PRIVACY_POLICY_MENU = "click_privacy_policy";
        String CLICK_SHARE = "click_share";
        String CLICK_PASSWD_LOCK = "click_passwd_lock";
        String CLICK_HIDE_APP = "click_hide_app";
        String CLICK_FIVE_STAR = "click_five_star";
        String CLICK_FEEDBACK = "click_feedback";

    }

    public interface StartEvents {
        String START_BUTTON_CLICK = "start_button_click";
        String START_GUILD_SHOW = "start_guild_show";
        String START_GUILD = "START_GUILD";
        /**
         * Both strings equal the MenuEvents click actions, so only the type paired with them tells
         * the two apart.
         */
        String CLICK_PRIVACY_POLICY = "click_privacy_policy";
        String CLICK_TERM_OF_SERVER = "click_term_of_server";

    }

    public interface WebEvents {
        String WEB_BROWSER = "WEB_BROWSER";
        String WEB_PRIVACY_POLICY_SHOW = "web_privacy_policy_show";
        String WEB_TERM_OF_SERVER_SHOW = "web_term_of_server_show";


    }

}
