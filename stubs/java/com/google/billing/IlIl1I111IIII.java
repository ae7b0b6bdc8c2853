package com.google.billing;

import java.util.List;

/**
 * Stand-in for the billing wrapper's config interface, under the names its callers use: what the
 * wrapper asks the app for before it talks to Play Billing.
 */
public interface IlIl1I111IIII {

    /** The subscription product ids. */
    List<String> Il1llll111();

    /** The in-app product ids. */
    List<String> IlIl1I111IIII();

    /** The app's base64 public key that purchases are verified with. */
    String lIIIl11ll11();
}
