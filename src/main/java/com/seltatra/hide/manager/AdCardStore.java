/*
 * Stand-in for the hider's store of ad cards (README, "Stand-ins"): no ad network serves the hider
 * in this build, so no card is ever loaded and the store stays empty.
 */
package com.seltatra.hide.manager;

import com.seltatra.hide.bean.AdItem;

import java.util.ArrayList;

public class AdCardStore {
    private static final AdCardStore INSTANCE = new AdCardStore();

    private final ArrayList<AdItem> cards = new ArrayList<>();

    public static AdCardStore getInstance() {
        return INSTANCE;
    }

    public ArrayList<AdItem> getCards() {
        return cards;
    }
}
