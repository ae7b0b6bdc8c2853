/*
 * A plain mutable holder for one subscription's product, order, status, period, price, title and
 * trial and validity flags.
 */
package com.zenberia.multispace.subscription;

public class SubscriptionInfo {
    public static final String DIGITS = "0123456789.";

    public String productId;
    public String orderId;
    public int status;
    public String period;
    public String price;
    public String title;
    public boolean isTrial;
    public boolean isValid;
}
