/*
 * Tests VIP status, the purchase page, the free-trial dialog and the remove-ads button against the
 * test BillingClient, which the tests make available, fill with products and use to report
 * purchases. Each change reaches AdManager through refreshPurchases or a reported purchase, and an
 * idle of the main looper delivers the results before anything is checked. Purchase outcomes are
 * read from REMOVE_ADS events in the log. AdManager is a singleton that keeps its state between
 * tests, so billing is reset after each test and listeners are removed in a finally block.
 */
package com.zenberia.multispace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.billing.BillingClient;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.subscription.SubscriptionCatalog;
import com.zenberia.multispace.subscription.SubscriptionPrefs;
import com.zenberia.multispace.ui.activity.FreeTrialActivity;
import com.zenberia.multispace.ui.activity.PurchaseVipActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** VIP state, the purchase page, the free-trial dialog and the remove-ads button, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    /**
     * The last argument is false here and true for HALF_YEAR, whose row then shows the extra "Free
     * trial" line.
     */
    private static final BillingClient.Product MONTH =
            new BillingClient.Product(SubscriptionCatalog.ID_ONE_MONTH, "One month", "$1.99", "P1M", false);
    private static final BillingClient.Product HALF_YEAR =
            new BillingClient.Product(SubscriptionCatalog.ID_SIX_MONTH, "Six months", "$8.99", "P6M", true);

    /**
     * Clears products and purchases so one test's purchase cannot make a later test VIP.
     */
    @After
    public void unpaidAgain() {
        BillingClient.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Billing made available by the test, listing these products, and read again by AdManager. */
    private static void billingWith(BillingClient.Product... products) {
        BillingClient.setAvailable(true);
        for (BillingClient.Product product : products) BillingClient.addProduct(product);
        // AdManager only learns about billing changes when it refreshes, and the idle delivers the
        // query results.
        AdManager.getInstance().refreshPurchases();
        idle();
    }

    /**
     * Wrapping the action as " action=" matches it only as a whole key, so dialog_click cannot
     * match a longer key that starts with it.
     */
    private static boolean logged(String action) {
        return Phone.logged("REMOVE_ADS", " " + action + "=") > 0;
    }

    @Test
    public void purchasePageListsTheProductsAndOnlyAReportedPurchaseMakesTheUserVip() throws Exception {
        billingWith(MONTH, HALF_YEAR);
        Phone.home().get();
        PurchaseVipActivity page = Robolectric.buildActivity(PurchaseVipActivity.class).setup().get();
        LinearLayout skus = page.findViewById(R.id.layout_sku);
        assertEquals(2, skus.getChildCount());
        // Each row reads name, then price / period, then the trial line when there is one.
        assertEquals("Six months\n$8.99 / P6M\nFree trial", ((TextView) skus.getChildAt(1)).getText().toString());

        // Clicking starts a purchase, but none is reported, so failure is logged, the user is not
        // VIP and the list stays visible.
        skus.getChildAt(1).performClick();
        idle();
        assertTrue(logged("click_subscribe_free_trial"));
        assertTrue(logged("page_subscribe_failure"));
        assertFalse(AdManager.getInstance().isVip());
        assertEquals(View.VISIBLE, skus.getVisibility());

        // Reporting the purchase makes the user VIP, logs success and hides the product list.
        BillingClient.setPurchase(SubscriptionCatalog.ID_SIX_MONTH);
        idle();
        assertTrue(AdManager.getInstance().isVip());
        assertTrue(logged("page_subscribe_success"));
        assertEquals(View.GONE, skus.getVisibility());
    }

    @Test
    public void freeTrialDialogSubscribesToTheRecommendedProductAndClosesOnAPurchase() {
        billingWith(HALF_YEAR);
        // Five placements reach the trigger, so the check passes even with false.
        for (int i = 0; i < 5; i++) FreeTrialActivity.handleAdPlacement("scene");
        assertTrue(FreeTrialActivity.shouldShowFreeTrial(false));
        FreeTrialActivity screen = Robolectric.buildActivity(FreeTrialActivity.class).setup().get();
        assertFalse(FreeTrialActivity.shouldShowFreeTrial(false));  // the showing reset the triggers
        assertEquals(1, SubscriptionPrefs.getFreeTrialCount());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The positive button subscribes to the recommended product. With no purchase reported the
        // attempt fails and the screen stays open.
        dialog.findViewById(R.id.dialog_positive).performClick();
        idle();
        assertTrue(logged("dialog_click"));
        assertTrue(logged("dialog_subscribe_failure"));
        assertFalse(screen.isFinishing());

        // A purchase of the recommended id counts as success and closes the screen.
        BillingClient.setPurchase(SubscriptionPrefs.getRecommendId());
        idle();
        assertTrue(logged("dialog_subscribe_success"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removeAdsButtonShowsToUsersWhoAreNotVip() throws Exception {
        // Without billing no purchase is known, so the user is not VIP and the button shows.
        assertEquals(View.VISIBLE, Phone.home().get().findViewById(R.id.iv_remove_ads).getVisibility());
        billingWith();
        // A one-year purchase makes the user VIP even though no products are listed. A newly built
        // home screen then hides the button.
        BillingClient.setPurchase(SubscriptionCatalog.ID_ONE_YEAR);
        idle();
        assertEquals(View.GONE, Phone.home().get().findViewById(R.id.iv_remove_ads).getVisibility());
    }

    @Test
    public void freeTrialNeedsBillingNoVipAndTheFifthTriggerUnderTheCap() {
        // With billing unavailable the check fails even when passed true.
        assertFalse(FreeTrialActivity.shouldShowFreeTrial(true));  // billing unavailable
        billingWith();
        // With billing available and true passed, it passes with no placements counted.
        assertTrue(FreeTrialActivity.shouldShowFreeTrial(true));
        // Four placements are one short of the fifth trigger.
        for (int i = 0; i < 4; i++) FreeTrialActivity.handleAdPlacement("scene");
        assertFalse(FreeTrialActivity.shouldShowFreeTrial(false));
        FreeTrialActivity.handleAdPlacement("scene");
        assertTrue(FreeTrialActivity.shouldShowFreeTrial(false));
        SubscriptionPrefs.setFreeTrialMaxCount(2);
        // The count has reached the cap of 2, so the dialog stays off.
        SubscriptionPrefs.setFreeTrialCount(2);
        assertFalse(FreeTrialActivity.shouldShowFreeTrial(false));
        SubscriptionPrefs.setFreeTrialCount(1);
        FreeTrialActivity.handleAdPlacement("scene");  // the sixth trigger starts the next cycle at 1
        assertFalse(FreeTrialActivity.shouldShowFreeTrial(false));
        // A VIP user never gets the dialog, whatever argument is passed.
        BillingClient.setPurchase(SubscriptionCatalog.ID_ONE_MONTH);
        idle();
        assertFalse(FreeTrialActivity.shouldShowFreeTrial(true));
    }

    @Test
    public void vipOnlyByAReportedCatalogSubscriptionUntilBillingNoLongerListsIt() {
        List<String> heard = new ArrayList<>();
        AdManager.VipStateListener listener = new AdManager.VipStateListener() {
            @Override
            public void onSubscriptionResult(boolean success) {
                heard.add("result " + success);
            }

            @Override
            public void onVipChanged(boolean isVip) {
                heard.add("vip " + isVip);
            }
        };
        AdManager manager = AdManager.getInstance();
        // Runs callbacks already queued, so the listener hears only what follows.
        idle();
        manager.registerListener(listener);
        try {
            manager.refreshPurchases();
            idle();
            // Billing was never made available, so no products are listed and VIP is reported
            // false.
            assertFalse(manager.isBillingAvailable());
            assertTrue(manager.getSkuList().isEmpty());
            assertEquals(List.of("vip false"), heard);

            BillingClient.setPurchase(SubscriptionCatalog.ID_ONE_MONTH);
            billingWith(MONTH, HALF_YEAR);
            assertTrue(manager.isVip());  // owned, read by the purchase query
            BillingClient.reset();
            billingWith();  // billing lists it no more: the subscription ended
            assertFalse(manager.isVip());

            // Cleared so the list below holds only the purchase callbacks.
            heard.clear();
            // An id outside the catalog gives a failed result and no VIP.
            BillingClient.setPurchase("id_vip_no_ads");  // not a catalog subscription
            idle();
            assertFalse(manager.isVip());
            BillingClient.setPurchase(SubscriptionCatalog.ID_THREE_MONTH);
            idle();
            assertTrue(manager.isSubscribed());
            // A catalog subscription reports success before the VIP change, in this exact order.
            assertEquals(List.of("result false", "result true", "vip true"), heard);

            BillingClient.setAvailable(false);  // offline: the stored purchase holds
            manager.refreshPurchases();
            idle();
            assertTrue(manager.isVip());
        } finally {
            // In a finally block so the singleton never keeps this listener after a failed
            // assertion.
            manager.unregisterListener(listener);
        }
    }
}
