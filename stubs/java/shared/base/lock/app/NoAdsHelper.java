/*
 * Stand-in for the maker's "no ads" purchase screen (README, "Stand-ins"): it starts the purchase
 * of the no-ads product through PurchaseManager, over the Play Billing stand-in.
 */
package shared.base.lock.app;

import android.app.Activity;

import lib.core.app.manager.PurchaseManager;

public class NoAdsHelper {
    public static void showPurchase(Activity activity) {
        PurchaseManager.purchase(activity);
    }
}
