/*
 * Offers a subscription through a RemoveAdsDialog hosted in this activity. shouldShowFreeTrial
 * decides whether to show it, using billing availability, VIP state, a display cap and a close-ads
 * counter that handleAdPlacement raises. While open, the activity listens for AdManager
 * subscription and VIP callbacks and for a process-local AUTO_FINISH_ACTION broadcast, which
 * sendAutoFinishBroadcast lets other code send. A successful result, VIP becoming true, that
 * broadcast, close or Back each finish the activity. Registrations made in onCreate are undone in
 * onDestroy.
 */
package com.zenberia.multispace.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenberia.multispace.ads.AdConfig.AdScenes;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.subscription.SubscriptionPrefs;
import com.zenberia.multispace.ui.dialog.RemoveAdsDialog;
import com.zenberia.multispace.util.statistics.StatisticsManager;

public class FreeTrialActivity extends BaseActivity implements AdManager.VipStateListener {
    private static final String AUTO_FINISH_ACTION = "com.zenberia.multispace.action.vip.autofinish";
    private RemoveAdsDialog dialog;
    private AutoFinishReceiver autoFinishReceiver;

    public static boolean shouldShowFreeTrial(boolean ignoreLimit) {
        // Billing unavailable or VIP always return false, even when ignoreLimit is true. Only
        // after these checks does ignoreLimit skip the count limits.
        if (!AdManager.getInstance().isBillingAvailable()) {
            return false;
        }
        if (AdManager.getInstance().isVip()) {
            return false;
        }
        if (ignoreLimit) {
            return true;
        }
        // Once the number of displays reaches the maximum, for example 2 of 2, the offer stops
        // unless ignoreLimit is true.
        if (SubscriptionPrefs.getFreeTrialCount() >= SubscriptionPrefs.getFreeTrialMaxCount()) {
            return false;
        }

        // The counter must equal 5 exactly: at 4 or 6 this returns false. Within the code shown,
        // the counter is cleared only when the dialog is displayed.
        return SubscriptionPrefs.getCloseAdsCount() == 5;
    }


    private void trackDialogClick() {
        StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", "dialog_click",
                false);
    }

    public void showFreeTrialDialog() {
        dialog = new RemoveAdsDialog(this);
        dialog.setOnSubscribeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribing neither dismisses nor finishes. The dialog stays open until
                // onSubscriptionResult(true) or onVipChanged(true) closes it.
                trackDialogClick();
                // The offer is the recommended subscription; the result comes to onSubscriptionResult.
                AdManager.getInstance().purchase(FreeTrialActivity.this, SubscriptionPrefs.getRecommendId());
            }
        });
        dialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", "dialog_close",
                        false);
                dialog.dismiss();
                FreeTrialActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // The listener's own dialog parameter hides the field, so the field is reached
                    // through FreeTrialActivity.this.
                    FreeTrialActivity.this.dialog.dismiss();
                    FreeTrialActivity.this.finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();

        StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", "dialog_show",
                false);

        // Each display clears the close-ads counter and adds one to the display count. For
        // example, with a maximum of 2 and a count of 1, the count becomes 2 and later unforced
        // checks return false.
        SubscriptionPrefs.clearCloseAdsCount();
        SubscriptionPrefs.setFreeTrialCount(SubscriptionPrefs.getFreeTrialCount() + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the dialog exists, so a purchase started from it reports back to this
        // instance.
        AdManager.getInstance().registerListener(this);

        if (autoFinishReceiver == null) {
            autoFinishReceiver = new AutoFinishReceiver();
        }
        IntentFilter filter = new IntentFilter(AUTO_FINISH_ACTION);
        // LocalBroadcastManager delivers only within this process, so only in-app code calling
        // sendAutoFinishBroadcast reaches the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(autoFinishReceiver, filter);

        showFreeTrialDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().unregisterListener(this);

        if (autoFinishReceiver != null) {
            // The null check mirrors onCreate, where the receiver is always created before it is
            // registered.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(autoFinishReceiver);
        }
    }


    public static boolean isFreeTrialEnabled(boolean debug) {
        return true;
    }


    /**
     * Both branches increase the close-ads counter by one, so every placement moves
     * shouldShowFreeTrial toward its count of 5.
     */
    public static void handleAdPlacement(String placement) {
        if (TextUtils.equals(placement, AdScenes.vappSplashInsertScene)) {
            SubscriptionPrefs.incrementCloseAdsCount();
        } else {
            SubscriptionPrefs.incrementCloseAdsCount();
            isFreeTrialEnabled(false);
        }
    }

    public static void sendAutoFinishBroadcast(Context context) {
        // A null context returns without sending, so no open instance is finished.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(AUTO_FINISH_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private class AutoFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(AUTO_FINISH_ACTION, action)) {
                FreeTrialActivity.this.finish();
            }
        }
    }

    @Override
    public void onSubscriptionResult(boolean isSuccess) {
        // A failure only sends a statistics event and leaves the dialog open, so the user can try
        // again.
        if (isSuccess) {
            StatisticsManager.getInstance().sendStatistics("REMOVE_ADS",
                    "dialog_subscribe_success", false);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            FreeTrialActivity.this.finish();
        } else {
            StatisticsManager.getInstance().sendStatistics("REMOVE_ADS",
                    "dialog_subscribe_failure", false);
        }
    }

    @Override
    public void onVipChanged(boolean isVip) {
        // A change to non-VIP leaves the dialog as it is.
        if (isVip) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            FreeTrialActivity.this.finish();
        }
    }
}
