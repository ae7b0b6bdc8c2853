/*
 * Static helpers for sizes, animation, network state and build facts. Each reads the platform or
 * BuildConfig directly and keeps no state between calls. Some take a Context they do not use.
 */
package com.seltatra.hide.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalrevio.app.hider.BuildConfig;

/**
 * Screen, window and device facts.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static void animateScale(View view, float from, float to) {
        view.setScaleX(from);
        view.setScaleY(from);
        // The scale is set to from at once and then animated to to over 200 ms.
        view.animate().scaleX(to).scaleY(to).setDuration(200).start();
    }

    /**
     * The height of the bar that the drag targets show in place of the toolbar.
     */
    public static int getBottomBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            // The method returns 0 when the theme does not define the action bar size.
            return 0;
        }
        // The theme value is a complex dimension, turned into pixels with the display metrics;
        // 56dp at density 2, for example, gives 112px.
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    public static void setWindowParams(AlertDialog dialog, int width, int height) {
        // The width and height are pixel sizes or LayoutParams constants, applied to the dialog's
        // window.
        dialog.getWindow().setLayout(width, height);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // x holds the width and y the height, in pixels, as the display metrics report them.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimension is looked up by name; an id of 0 means it was not found, so the
        // result is 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        // Without an active network the result is false, as it is when the network exists but is
        // not connected.
        return network != null && network.isConnected();
    }

    /**
     * A ConnectivityManager.TYPE_* value (1 = wifi); -1 with no network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network == null ? -1 : network.getType();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string comes back if the app's own package cannot be found.
            return "";
        }
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * The build flavor, which tells the app's edition apart within its channel.
     */
    public static String getChannelSuffix(Context context) {
        // An underscore is put before the flavor.
        return "_" + BuildConfig.FLAVOR;
    }
}
