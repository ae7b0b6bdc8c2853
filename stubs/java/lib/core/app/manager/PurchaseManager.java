/*
 * Stand-in for the maker's purchase manager (README, "Stand-ins"), over the Play Billing stand-in
 * (com.google.billing.BillingClient), which answers unpaid unless a test's own call says otherwise.
 * The hider names no product id and no public key: its one purchase is the options menu's "Remove
 * ads" (action_no_ads), so its one in-app product is called "no_ads" here, and the config gives no
 * key (the billing stand-in reads none).
 */
package lib.core.app.manager;

import android.app.Activity;
import android.content.Context;

import com.google.billing.BillingClient;
import com.google.billing.IlIl1I111IIII;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PurchaseManager {
    public static final String NO_ADS = "no_ads";

    private static final Set<String> owned = new CopyOnWriteArraySet<>();
    private static final BillingClient billing = new BillingClient(new IlIl1I111IIII() {
        @Override
        public List<String> Il1llll111() {
            return Collections.emptyList();
        }

        @Override
        public List<String> IlIl1I111IIII() {
            return Collections.singletonList(NO_ADS);
        }

        @Override
        public String lIIIl11ll11() {
            return "";
        }
    }, owned::addAll);

    /**
     * Connects to billing and reads what is owned, on the main thread: onLoaded when billing
     * answered, onFailed when it is unavailable, and then nothing counts as owned.
     */
    public static void loadPurchases(Context context, Runnable onLoaded, Runnable onFailed) {
        billing.startConnection(connected -> billing.queryPurchases(ids -> {
            owned.clear();
            if (ids == null) {
                onFailed.run();
                return;
            }
            owned.addAll(ids);
            onLoaded.run();
        }));
    }

    public static boolean isPurchased() {
        return owned.contains(NO_ADS);
    }

    /**
     * Starts the purchase flow of the no-ads product; a purchase that completes is owned.
     */
    public static void purchase(Activity activity) {
        billing.launchPurchaseFlow(activity, NO_ADS);
    }
}
