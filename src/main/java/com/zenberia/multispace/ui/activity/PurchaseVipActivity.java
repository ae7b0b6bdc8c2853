/*
 * Lists the purchasable items from AdManager as PurchaseItemView rows, or, for a VIP user, hides
 * the list and moves the icon down. Clicking a row finds its item by the row index stored in its
 * tag, sends a click event for that product and starts the purchase. The listener registered in
 * onCreate receives the subscription result and VIP changes, and either one can switch to the icon
 * layout. onResume asks AdManager to refresh purchases each time the page returns.
 */
package com.zenberia.multispace.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenberia.framework.utils.DisplayUtils;
import com.zenberia.multispace.R;
import com.zenberia.multispace.base.BaseActivity;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.subscription.SubscriptionInfo;
import com.zenberia.multispace.ui.widget.PurchaseItemView;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.util.List;

public class PurchaseVipActivity extends BaseActivity implements View.OnClickListener, AdManager.VipStateListener {
    private LinearLayout skuContainer;
    private ImageView iconView;
    private List<SubscriptionInfo> skuList;

    private void addSkuViews() {
        // Rows are built only once, so calling this again does not add duplicates.
        if (skuContainer.getChildCount() > 0) {
            return;
        }
        // onClick indexes this same list with the row tags, so the tags stay valid only while this
        // list is kept as built here.
        skuList = AdManager.getInstance().getSkuList();
        for (int i = 0; i < skuList.size(); i++) {
            SubscriptionInfo subscriptionInfo = skuList.get(i);
            PurchaseItemView itemView = new PurchaseItemView(this);
            // The tag is the row's position: the third row gets tag 2 and selects skuList.get(2).
            itemView.setTag(i);
            itemView.setData(subscriptionInfo);
            itemView.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            skuContainer.addView(itemView, layoutParams);
        }
    }


    /**
     * This can run several times, from onCreate, onVipChanged and onSubscriptionResult, and always
     * sets the same values. The cast assumes the icon's layout params are RelativeLayout params.
     */
    private void layoutIcon() {
        skuContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.topMargin = DisplayUtils.dpToPx(this, 80.0f);
        iconView.setLayoutParams(layoutParams);
    }

    /**
     * A null item is ignored; otherwise the item's purchase starts.
     */
    private void selectSku(SubscriptionInfo sku) {
        if (sku == null) {
            return;
        }

        // The click is recorded before the purchase flow starts.
        trackSkuClick(sku);
        AdManager.getInstance().purchase(this, sku.productId);
    }

    private void trackSkuClick(SubscriptionInfo sku) {
        String eventName;
        // The trial flag takes precedence: a trial item logs the free-trial event whatever its
        // product id. An id with no case gets an empty name, and nothing is sent.
        if (sku.isTrial) {
            eventName = "click_subscribe_free_trial";
        } else {
            switch (sku.productId) {
                case "id_vip_no_ads":
                    eventName = "click_subscribe_life_time";
                    break;
                case "id_subscription_no_ads_one_month":
                    eventName = "click_subscribe_one_month";
                    break;
                case "id_subscription_no_ads_three_month":
                    eventName = "click_subscribe_three_month";
                    break;
                case "id_subscription_no_ads_six_month":
                    eventName = "click_subscribe_six_month";
                    break;
                case "id_subscription_no_ads_one_year":
                    eventName = "click_subscribe_one_year";
                    break;
                default:
                    eventName = "";
            }
        }
        if (!TextUtils.isEmpty(eventName)) {
            StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", eventName, false);
        }
    }

    /**
     * Behaves exactly like pressing Back.
     */
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof PurchaseItemView) {
            // Only PurchaseItemView rows carry an Integer tag, so the instanceof check guards the
            // cast.
            int position = (int) v.getTag();
            selectSku(skuList.get(position));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);
        skuContainer = findViewById(R.id.layout_sku);
        iconView = findViewById(R.id.iv_icon);
        AdManager.getInstance().registerListener(this);
        // The VIP state at creation picks one layout. Rows are never built for a user who is
        // already VIP.
        if (AdManager.getInstance().isVip()) {
            layoutIcon();
        } else {
            addSkuViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onVipChanged(boolean isVip) {
        if (isVip) {
            layoutIcon();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs on every resume, and any change comes back through onVipChanged.
        AdManager.getInstance().refreshPurchases();
    }

    @Override
    public void onSubscriptionResult(boolean isSuccess) {
        // A successful purchase shows the icon layout. The rows stay in the container but are
        // hidden.
        if (isSuccess) {
            StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", "page_subscribe_success", false);
            layoutIcon();
        } else {
            StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", "page_subscribe_failure", false);
        }
    }
}
