/*
 * Stand-in for the maker's purchase manager over Play Billing (README, "Stand-ins"): billing is
 * unavailable here, so loading purchases fails (on the main thread, as billing answers) and
 * nothing is owned.
 */
package lib.core.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PurchaseManager {
    public static void loadPurchases(Context context, Runnable onLoaded, Runnable onFailed) {
        new Handler(Looper.getMainLooper()).post(onFailed);
    }

    public static boolean isPurchased() {
        return false;
    }
}
