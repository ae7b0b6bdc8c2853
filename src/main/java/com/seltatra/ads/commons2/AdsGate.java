/*
 * Answers whether ads are left out by reading only PurchaseManager.isPurchased().
 */
package com.seltatra.ads.commons2;

import android.content.Context;

import lib.core.app.manager.PurchaseManager;

/**
 * Whether ads are to be left out: the user bought the app's premium.
 */
public class AdsGate {
    public static boolean isAdFree(Context context) {
        return PurchaseManager.isPurchased();
    }
}
