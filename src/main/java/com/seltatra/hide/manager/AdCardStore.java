/*
 * Keeps the home board's ad tiles for the whole process in a singleton list. load asks
 * NativeAdManager for native ads only while the list is empty, and appends one Card per ad as each
 * one arrives; getCards returns that same list.
 */
package com.seltatra.hide.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.seltatra.hide.bean.AdItem;
import com.tencent.mmn.R;

import java.util.ArrayList;

/**
 * The ad cards of the home list: one tile per native ad that NativeAdManager loaded for the home
 * board. The cards are kept for the process; a load starts only while the store holds none.
 */
public class AdCardStore {
    private static final AdCardStore INSTANCE = new AdCardStore();

    /**
     * Returned live by getCards, so callers see cards added after they asked.
     */
    private final ArrayList<AdItem> cards = new ArrayList<>();

    /**
     * The tile of one native ad: its headline under a plain ad icon.
     */
    public static class Card extends AdItem {
        public final String name;
        public final Drawable icon;

        public Card(Context context, UnifiedNativeAd ad) {
            // Only the ad's headline is used; the icon is the same drawable for every card.
            name = ad.getHeadline();
            icon = ContextCompat.getDrawable(context, R.drawable.ic_hider_ad_card);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Drawable getIcon() {
            return icon;
        }
    }

    public static AdCardStore getInstance() {
        return INSTANCE;
    }

    public ArrayList<AdItem> getCards() {
        return cards;
    }

    public void load(Context context) {
        // The check only tests whether cards are present, so another load can start while an
        // earlier one has delivered nothing yet.
        if (!cards.isEmpty()) {
            return;
        }
        // The application context is used, so the stored cards hold no activity.
        final Context appContext = context.getApplicationContext();
        NativeAdManager.getInstance().load(appContext, null, ad -> cards.add(new Card(appContext, ad)));
    }
}
