/*
 * Static getters and setters over the hider_prefs SharedPreferences file of the ClientCore
 * context. Writes use apply, so they are saved in the background and the call returns at once.
 * Every method looks up the context and the preferences again on each call, so nothing is cached.
 */
package com.seltatra.hide.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seltatra.gaia.client.core.ClientCore;
import com.tencent.mmn.R;

import lib.core.app.manager.ProtectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hider's stored state: the rate-us prompt, guest opens, the guests' order, the feedback address and the
 * floating button's centre.
 */
public final class PositionStore {
    private PositionStore() {
    }

    private static Context context() {
        // The context comes from ClientCore, so every method here needs ClientCore to be set up
        // first.
        return ClientCore.getInstance().getContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("hider_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isShowRateUs() {
        // The prompt shows until it is turned off.
        return prefs().getBoolean("show_rate_us", true);
    }

    public static void setShowRateUs(boolean show) {
        prefs().edit().putBoolean("show_rate_us", show).apply();
    }

    /**
     * How many times a guest was opened.
     */
    public static int getSuccessOpenCount() {
        return prefs().getInt("success_open_count", 0);
    }

    /**
     * Counts a guest that the engine started.
     */
    public static void countSuccessOpen() {
        // The count is read and then written back one higher, for example 4 becomes 5.
        prefs().edit().putInt("success_open_count", getSuccessOpenCount() + 1).apply();
    }

    /**
     * Records the guest about to be opened as the last guest.
     */
    public static void recordGuestPkg(String pkgName) {
        prefs().edit().putString("last_guest_pkg", pkgName).apply();
    }

    /**
     * The guests' packages in the order the user dragged them to.
     */
    public static List<String> getGuestOrder() {
        String order = prefs().getString("guest_order", "");
        // "a,b", for example, becomes [a, b]. A stored empty string gives a growable empty list,
        // while anything else gives the fixed-size list from Arrays.asList.
        return order.isEmpty() ? new ArrayList<>() : Arrays.asList(order.split(","));
    }

    public static void saveGuestOrder(List<String> pkgNames) {
        // Joining with commas is the inverse of getGuestOrder's split, so package names must not
        // contain commas.
        prefs().edit().putString("guest_order", TextUtils.join(",", pkgNames)).apply();
    }

    /**
     * The feedback server's address: the stored setting, or the default that feedback_url names.
     */
    public static String getFeedbackUrl() {
        // The resource string is only the default; a stored feedback_url value wins.
        return prefs().getString("feedback_url", context().getString(R.string.feedback_url));
    }

    public static boolean isProtectOn() {
        // The answer comes from ProtectionManager for the ClientCore context, not from these
        // preferences.
        return ProtectionManager.getInstance().isProtected(context());
    }

    public static float getX() {
        // Both coordinates read 0 until they are saved. Each is saved by its own apply, under
        // separate keys.
        return prefs().getFloat("float_x", 0);
    }

    public static float getY() {
        return prefs().getFloat("float_y", 0);
    }

    public static void saveX(float x) {
        prefs().edit().putFloat("float_x", x).apply();
    }

    public static void saveY(float y) {
        prefs().edit().putFloat("float_y", y).apply();
    }
}
