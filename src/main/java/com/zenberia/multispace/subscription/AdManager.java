package com.zenberia.multispace.subscription;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VIP (no ads) state. Only a verified purchase stored in SubscriptionPrefs makes a user VIP;
 * this build has no billing service, so billing is unavailable and no purchase can be made.
 */
public class AdManager {

    public interface VipStateListener {
        void onSubscriptionResult(boolean success);

        void onVipChanged(boolean isVip);
    }

    private static final AdManager instance = new AdManager();
    private final List<VipStateListener> listeners = new CopyOnWriteArrayList<>();

    public static AdManager getInstance() {
        return instance;
    }

    public void registerListener(VipStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(VipStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isBillingAvailable() {
        return false;
    }

    public boolean isVip() {
        return isSubscribed();
    }

    /** A stored purchase of one of the catalog's subscriptions. */
    public boolean isSubscribed() {
        String id = SubscriptionPrefs.getSubscribeNotAd();
        return !TextUtils.isEmpty(id) && SubscriptionCatalog.getInstance().getAllIds().contains(id);
    }

    /** The products for sale; none without billing. */
    public List<SubscriptionInfo> getSkuList() {
        return new ArrayList<>();
    }

    /** Reads the stored purchase again and tells the listeners. */
    public void refreshPurchases() {
        boolean vip = isVip();
        for (VipStateListener listener : listeners) listener.onVipChanged(vip);
    }
}
