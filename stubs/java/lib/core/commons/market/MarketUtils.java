/*
 * Stand-in for the maker's store helper (README, "Stand-ins"): opens an app's page in the store
 * app, or on the store's web site when no store app is there and webFallback is set.
 */
package lib.core.commons.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {
    public static void openMarket(Context context, String pkgName, boolean webFallback) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
        } catch (ActivityNotFoundException e) {
            if (webFallback) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
            }
        }
    }
}
