package com.google.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the app's billing wrapper over Google Play Billing, which can't be reached here. It
 * answers unpaid: billing is unavailable, so a connection ends unavailable, no product details or
 * purchases come back, and every purchase flow ends without a purchase. Only a test's own calls
 * change that: {@code setAvailable(true)} lets connections succeed, {@code addProduct} lists a
 * product's details, {@code setPurchase} makes a product owned and reports it to each connected
 * client as Play reports a purchase that completes, {@code reset()} returns to unpaid. The switches
 * are static. Every answer is posted on the main looper, never given from inside the call. There is
 * no signed purchase data here, so the config's public key is not read.
 */
public class BillingClient {

    /** A product's details as the store lists them; period is the billing period, e.g. "P1M". */
    public static class Product {
        public final String productId;
        public final String title;
        public final String price;
        public final String period;
        public final boolean freeTrial;

        public Product(String productId, String title, String price, String period, boolean freeTrial) {
            this.productId = productId;
            this.title = title;
            this.price = price;
            this.period = period;
            this.freeTrial = freeTrial;
        }
    }

    public interface Result<T> {
        void onResult(T value);
    }

    /** Hears each purchase flow that ends and each purchase that completes. */
    public interface PurchasesListener {
        /** The product ids just bought; empty when a flow ended without a purchase. */
        void onPurchasesUpdated(List<String> productIds);
    }

    private static final String TAG = "Billing";
    private static boolean available;
    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final List<String> owned = new ArrayList<>();
    private static final Set<BillingClient> connected = Collections.newSetFromMap(new WeakHashMap<>());

    private final IlIl1I111IIII config;
    private final PurchasesListener listener;

    public BillingClient(IlIl1I111IIII config, PurchasesListener listener) {
        this.config = config;
        this.listener = listener;
    }

    /** Test call: lets later connections succeed; false also disconnects every client. */
    public static synchronized void setAvailable(boolean available) {
        BillingClient.available = available;
        if (!available) connected.clear();
    }

    /** Test call: the store lists this product. */
    public static synchronized void addProduct(Product product) {
        products.put(product.productId, product);
    }

    /** Test call: the product is bought; each connected client hears of it. */
    public static synchronized void setPurchase(String productId) {
        owned.add(productId);
        Log.i(TAG, "test purchase " + productId);
        for (BillingClient client : connected) {
            post(() -> client.listener.onPurchasesUpdated(Collections.singletonList(productId)));
        }
    }

    /** Test call: back to unpaid, with nothing listed or owned. */
    public static synchronized void reset() {
        setAvailable(false);
        products.clear();
        owned.clear();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** done hears whether billing is available. */
    public void startConnection(Result<Boolean> done) {
        post(() -> {
            synchronized (BillingClient.class) {
                if (available) connected.add(this);
            }
            Log.i(TAG, available ? "connected" : "billing unavailable");
            done.onResult(isAvailable());
        });
    }

    public boolean isAvailable() {
        synchronized (BillingClient.class) {
            return connected.contains(this);
        }
    }

    /** done hears the listed details of the config's subscription and in-app products. */
    public void queryProductDetails(Result<List<Product>> done) {
        List<String> ids = new ArrayList<>(config.Il1llll111());
        ids.addAll(config.IlIl1I111IIII());
        post(() -> {
            List<Product> found = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (String id : ids) {
                    if (isAvailable() && products.containsKey(id)) found.add(products.get(id));
                }
            }
            done.onResult(found);
        });
    }

    /** done hears the owned product ids, or null when billing is unavailable. */
    public void queryPurchases(Result<List<String>> done) {
        post(() -> {
            List<String> result;
            synchronized (BillingClient.class) {
                result = isAvailable() ? new ArrayList<>(owned) : null;
            }
            done.onResult(result);
        });
    }

    /** The flow ends without a purchase; the listener hears an empty list. */
    public void launchPurchaseFlow(Activity activity, String productId) {
        Log.i(TAG, "purchase " + productId + ": no purchase");
        post(() -> listener.onPurchasesUpdated(Collections.emptyList()));
    }
}
