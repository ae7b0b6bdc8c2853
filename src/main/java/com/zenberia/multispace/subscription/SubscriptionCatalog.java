/*
 * Holds the four no-ads subscription product ids keyed by month count, and a lazily created
 * singleton. MONTH_ID_MAP is filled once in the static block and read by index or by month
 * elsewhere. The singleton's constructor compares the stored purchase id from SubscriptionPrefs
 * with each mapped id to set isSubscribed.
 */
package com.zenberia.multispace.subscription;

import android.text.TextUtils;

import com.elrozo.virtual.helper.II1lllI1ll.lIlIlIIllI_2;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCatalog {
    public static final String ID_ONE_MONTH = "id_subscription_no_ads_one_month";
    public static final String ID_THREE_MONTH = "id_subscription_no_ads_three_month";
    public static final String ID_SIX_MONTH = "id_subscription_no_ads_six_month";
    public static final String ID_ONE_YEAR = "id_subscription_no_ads_one_year";

    public static final int MONTHS_ONE = 1;
    public static final int MONTHS_THREE = 3;
    public static final int MONTHS_SIX = 6;
    public static final int MONTHS_TWELVE = 12;

    /**
     * Filled with Il1llll111(months, id). Readers loop over indices below IIIIIlI1IIIl1(), reading
     * ll11II1lIIllI(i), or look up by month with IlIl1I111IIII.
     */
    public static final lIlIlIIllI_2<String> MONTH_ID_MAP = new lIlIlIIllI_2<>();
    static {
        MONTH_ID_MAP.Il1llll111(MONTHS_ONE, ID_ONE_MONTH);
        MONTH_ID_MAP.Il1llll111(MONTHS_THREE, ID_THREE_MONTH);
        MONTH_ID_MAP.Il1llll111(MONTHS_SIX, ID_SIX_MONTH);
        MONTH_ID_MAP.Il1llll111(MONTHS_TWELVE, ID_ONE_YEAR);
    }

    private static volatile SubscriptionCatalog instance = null;

    /**
     * Set only in the constructor, so a later setSubscribeNotAd does not change it on the existing
     * instance.
     */
    private boolean isSubscribed = false;

    private SubscriptionCatalog() {
        String productId = SubscriptionPrefs.getSubscribeNotAd();
        for (int i = 0; i < MONTH_ID_MAP.IIIIIlI1IIIl1(); i++) {
            // A stored null matches no id, because TextUtils.equals with one null argument is
            // false.
            if (TextUtils.equals(productId, MONTH_ID_MAP.ll11II1lIIllI(i))) {
                isSubscribed = true;
                break;
            }
        }
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static SubscriptionCatalog getInstance() {
        if (instance == null) {
            synchronized (SubscriptionCatalog.class) {
                if (instance == null) {
                    instance = new SubscriptionCatalog();
                }
            }
        }

        return instance;
    }

    /**
     * "6" is looked up as month 6; "abc" or null throws NumberFormatException inside, and the
     * method returns "".
     */
    public String getIdByMonths(String months) {
        try {
            int month = Integer.valueOf(months);
            return MONTH_ID_MAP.IlIl1I111IIII(month);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a new list on each call, so callers may change it freely.
     */
    public List<String> getAllIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < MONTH_ID_MAP.IIIIIlI1IIIl1(); i++) {
            ids.add(MONTH_ID_MAP.ll11II1lIIllI(i));
        }

        return ids;
    }
}
