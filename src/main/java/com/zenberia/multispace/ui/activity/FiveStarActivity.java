/*
 * Shows the app-rating prompt as a RatingDialog inside its own activity, and
 * shouldShowRatingPrompt decides whether it should appear at all. launch() starts the activity
 * from the global context. onCreate registers a close-system-dialogs receiver and then shows the
 * dialog. Each dialog button and the Back key send a statistics event, dismiss the dialog and
 * finish, while Home or recent-apps finish it after a short delay. Each display stores the current
 * time in AppPrefs, and the next prompt waits for the configured number of days from that time.
 */
package com.zenberia.multispace.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.framework.utils.AppUtil;
import com.zenberia.multispace.R;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.feedback.FeedbackActivity;
import com.zenberia.multispace.ui.dialog.RatingDialog;
import com.zenberia.multispace.util.IntentHelper;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.util.concurrent.TimeUnit;

public class FiveStarActivity extends BaseActivity {
    private RatingDialog ratingDialog;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy. The two
     * calls must stay paired, because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    private HomeWatcherReceiver homeKeyReceiver = new HomeWatcherReceiver();

    private void registerHomeKeyReceiver() {
        // The system sends this action when Home, recent apps or the screen lock closes system
        // dialogs. The receiver tells these apart by the "reason" extra.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    private static final int MIN_LAUNCH_COUNT = 10;

    /**
     * 弹出评分弹框需要同时满足以下的条件：
     * 1、需要安装了google play
     * 2、用户也没有去评分过
     * 3、间隔设置的天数
     * 4、最少启动次数10次
     *
     * @return 是否弹出评分弹框
     */
    public static boolean shouldShowRatingPrompt() {
        // Each check returns false as soon as it fails, in order: launch count, elapsed time, then
        // the store and submit flags. For example, a count of 9 returns false without reading the
        // time prefs.
        int launchCount = AppPrefs.getEnterAppCount();
        if (launchCount < MIN_LAUNCH_COUNT) {
            return false;
        }

        long lastShowTime = AppPrefs.getLastShowFiveStarTime();
        int interval = AppPrefs.getFiveStarIntervalDay();
        // With an interval of 3 days the limit is 259,200,000 ms. If the prompt was last shown 2
        // days ago, the offset is 172,800,000 ms, which is below the limit, so the method returns
        // false. A last-show time later than the clock gives a negative offset, which also returns
        // false.
        long intervalMillis = TimeUnit.DAYS.toMillis(interval);
        long offsetTime = System.currentTimeMillis() - lastShowTime;
        if (offsetTime < intervalMillis) {
            return false;
        }

        // Both remaining conditions must hold: the store app com.android.vending is installed, and
        // the user has not already submitted.
        return AppUtil.isAppInstalled("com.android.vending")
                && !AppPrefs.isFiveStarSubmit();
    }

    public static void launch() {
        // The global context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(AppContextHolder.getContext(), FiveStarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(intent);
    }

    public void showRatingDialog() {
        ratingDialog = new RatingDialog(this);
        ratingDialog.setOnSubmitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView submit = (TextView) view;
                // One button serves two routes, chosen by its current text. Text equal to
                // R.string.submit goes to the store install page. Any other text opens
                // FeedbackActivity.
                if (TextUtils.equals(submit.getText(), getString(R.string.submit))) {
                    StatisticsManager.getInstance().sendStatistics("five_star_praise", "five_star_submit",
                            false);
                    // Set before the market is opened, so shouldShowRatingPrompt returns false
                    // from now on whatever happens in startInstall.
                    AppPrefs.setFiveStarSubmit(true);
                    IntentHelper.startInstall(FiveStarActivity.this, "com.tencent.mmn", "google");
                } else {
                    StatisticsManager.getInstance().sendStatistics("five_star_praise", "five_star_feedback",
                            false);
                    startActivity(FeedbackActivity.createIntent());
                }
                // Every exit path dismisses the dialog before finishing, so the dialog does not
                // outlive the activity that hosts it.
                ratingDialog.dismiss();
                FiveStarActivity.this.finish();
            }
        });
        ratingDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().sendStatistics("five_star_praise", "five_star_close",
                        false);
                ratingDialog.dismiss();
                FiveStarActivity.this.finish();
            }
        });
        ratingDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().sendStatistics("five_star_praise", "five_star_cancel",
                        false);
                ratingDialog.dismiss();
                FiveStarActivity.this.finish();
            }
        });
        // Touches outside the dialog are ignored, so the user can leave only through a button, the
        // Back key, or Home and recent apps.
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first Back event acts, because a held key sends repeat counts above 0.
                // Returning true consumes the key, and any other key falls through to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    ratingDialog.dismiss();
                    FiveStarActivity.this.finish();
                    return true;
                }
                return false;
            }
        });

        StatisticsManager.getInstance().sendStatistics("five_star_praise", "five_star_praise_show",
                false);

        // The time is stored before show(), so leaving by Home still counts as a display for the
        // interval check.
        AppPrefs.setLastShowFiveStarTime();
        ratingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 首先要监听home键的点击情况
        registerHomeKeyReceiver();
        // 打开Rating弹窗
        showRatingDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy(), which balances the registration made in onCreate.
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    /**
     * 监听Home键的
     */
    private class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String TAG = "HomeWatcherReceiver";
        private static final String REASON_EXTRA = "reason";
        private static final String HOME_KEY_REASON = "homekey"; // 短按Home键
        private static final String LOCK_REASON = "lock"; // 按Power键关闭屏幕
        private static final String RECENT_APPS_REASON = "recentapps"; // 长按Home键

        private static final int FINISH_DELAY_MS = 200;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action: " + action);
            // If the reason extra is missing it is null, and equalsIgnoreCase(null) returns false,
            // so the broadcast matches no branch and does nothing.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(REASON_EXTRA);
                Log.i(TAG, "from: " + reason);

                // Home and recent apps close the prompt after FINISH_DELAY_MS on the main looper.
                // A screen lock only logs, so the prompt is still there after unlocking.
                if (HOME_KEY_REASON.equalsIgnoreCase(reason)) {
                    //短按Home键,200ms后 finish
                    Log.i(TAG, "Home Key");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FiveStarActivity.this.finish();
                        }
                    }, FINISH_DELAY_MS);
                } else if (RECENT_APPS_REASON.equalsIgnoreCase(reason)) {
                    //长按Home键 或者 activity切换键
                    Log.i(TAG, "long press home key or activity switch");
                    // 200ms后 finish
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FiveStarActivity.this.finish();
                        }
                    }, FINISH_DELAY_MS);
                } else if (LOCK_REASON.equalsIgnoreCase(reason)) {
                    //锁屏
                    Log.i(TAG, "lock");
                }
            }
        }
    }

}
