/*
 * Stand-in for the maker's "no ads" purchase screen (README, "Stand-ins"): billing is unavailable
 * here (see PurchaseManager), so the user is told that nothing can be bought.
 */
package shared.base.lock.app;

import android.app.Activity;
import android.widget.Toast;

public class NoAdsHelper {
    public static void showPurchase(Activity activity) {
        Toast.makeText(activity, "Purchases are not available", Toast.LENGTH_SHORT).show();
    }
}
