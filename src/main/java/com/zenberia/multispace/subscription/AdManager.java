/*
 * Keeps one AdManager between billing's asynchronous answers and the screens. getInstance builds
 * it and at once starts refreshPurchases, which connects if needed and then runs queryBilling. One
 * query replaces the product map; the other reconciles the stored subscription id and sends
 * onVipChanged. Purchase flows end in onPurchasesUpdated, which reports onSubscriptionResult to
 * every listener and then, on success, the VIP state. isVip reads only SubscriptionPrefs, so it
 * answers without billing.
 */
package com.zenberia.multispace.subscription;

import android.app.Activity;
import android.text.TextUtils;

import com.google.billing.BillingClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VIP (no ads) state, over the billing wrapper that BillingConfig configures. A purchase of a
 * catalog subscription that billing reports is stored in SubscriptionPrefs, and only that stored
 * purchase makes a user VIP; a purchase query that no longer lists it clears it. The first use
 * connects to billing. Listeners hear the results on the main thread.
 */
public class AdManager implements BillingClient.PurchasesListener {

    public interface VipStateListener {
        void onSubscriptionResult(boolean success);

        void onVipChanged(boolean isVip);
    }

    /**
     * Double-checked locking: volatile makes the constructed instance visible to threads that skip
     * the lock.
     */
    private static volatile AdManager instance;
    /**
     * Built with this manager as its PurchasesListener, so purchase results come back through
     * onPurchasesUpdated.
     */
    private final BillingClient billing = new BillingClient(new BillingConfig(), this);
    private final List<VipStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced as a whole, never changed in place, so getSkuList sees either the old map or the
     * new one. It stays empty until the product query answers.
     */
    private volatile Map<String, BillingClient.Product> products = new HashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    instance.refreshPurchases();
                }
            }
        }
        return instance;
    }

    public void registerListener(VipStateListener listener) {
        // A listener added twice is kept once, so it hears each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(VipStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isBillingAvailable() {
        return billing.isAvailable();
    }

    public boolean isVip() {
        return isSubscribed();
    }

    /** A stored purchase of one of the catalog's subscriptions. */
    public boolean isSubscribed() {
        String id = SubscriptionPrefs.getSubscribeNotAd();
        // A stored id that the catalog no longer lists does not count, and neither does an empty
        // or null id.
        return !TextUtils.isEmpty(id) && SubscriptionCatalog.getInstance().getAllIds().contains(id);
    }

    /** The products that billing lists, in the order of the months in SubscriptionPrefs' show list. */
    public List<SubscriptionInfo> getSkuList() {
        List<SubscriptionInfo> skus = new ArrayList<>();
        String[] months = SubscriptionPrefs.getShowIdList();
        if (months == null) return skus;
        for (String month : months) {
            BillingClient.Product product = products.get(SubscriptionCatalog.getInstance().getIdByMonths(month));
            // A month with no product in the map is skipped, for example before the first product
            // query answers. The result can therefore be shorter than the show list, or empty.
            if (product == null) continue;
            SubscriptionInfo sku = new SubscriptionInfo();
            sku.productId = product.productId;
            sku.title = product.title;
            sku.price = product.price;
            sku.period = product.period;
            sku.isTrial = product.freeTrial;
            skus.add(sku);
        }
        return skus;
    }

    /** Connects to billing if needed, reads the products and the owned purchases again, then tells the listeners. */
    public void refreshPurchases() {
        if (billing.isAvailable()) {
            queryBilling();
            return;
        }
        // If the connection fails, the product map is cleared and listeners hear the stored state,
        // which is left as it was.
        billing.startConnection(available -> {
            if (available) {
                queryBilling();
            } else {
                products = new HashMap<>();
                notifyVipState();
            }
        });
    }

    private void queryBilling() {
        // The two queries are started together and nothing here orders their answers, so the VIP
        // notice can arrive before the product map is filled.
        billing.queryProductDetails(list -> {
            Map<String, BillingClient.Product> found = new HashMap<>();
            for (BillingClient.Product product : list) found.put(product.productId, product);
            products = found;
        });
        billing.queryPurchases(owned -> {
            // A subscription that billing no longer lists has ended.
            if (owned != null && !storePurchase(owned)) SubscriptionPrefs.setSubscribeNotAd(null);
            // A null answer keeps the stored id, but listeners are still told the current state.
            notifyVipState();
        });
    }

    /** Starts billing's purchase flow; the listeners hear onSubscriptionResult when it ends. */
    public void purchase(Activity activity, String productId) {
        billing.launchPurchaseFlow(activity, productId);
    }

    @Override
    public void onPurchasesUpdated(List<String> productIds) {
        // Overwrites the stored id with the first catalog id in the list. A list with no catalog
        // id reports failure and leaves the stored id as it was.
        boolean success = storePurchase(productIds);
        for (VipStateListener listener : listeners) listener.onSubscriptionResult(success);
        if (success) notifyVipState();
    }

    /** Stores the first catalog subscription among the products; false when there is none. */
    private boolean storePurchase(List<String> productIds) {
        for (String id : productIds) {
            if (SubscriptionCatalog.getInstance().getAllIds().contains(id)) {
                SubscriptionPrefs.setSubscribeNotAd(id);
                return true;
            }
        }
        return false;
    }

    private void notifyVipState() {
        boolean vip = isVip();
        for (VipStateListener listener : listeners) listener.onVipChanged(vip);
    }
}
