/*
 * Shows one SubscriptionInfo as plain multi-line text.
 */
package com.zenberia.multispace.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.zenberia.multispace.R;
import com.zenberia.multispace.subscription.SubscriptionInfo;

/** One product on the purchase page: title, price and period, and whether it starts with a trial. */
public class PurchaseItemView extends TextView {

    public PurchaseItemView(Context context) {
        super(context);
        setPadding(32, 24, 32, 24);
    }

    public void setData(SubscriptionInfo info) {
        String text = info.title + "\n" + info.price + " / " + info.period;
        // Example: title "Pro", price "4.99" and period "month" give "Pro\n4.99 / month"; a trial
        // adds a third line with the free_trial string.
        setText(info.isTrial ? text + "\n" + getContext().getString(R.string.free_trial) : text);
    }
}
