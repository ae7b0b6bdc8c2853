/*
 * Stand-in for the maker's shared activity helper (README, "Stand-ins"): starts screens from the
 * screen given to init, or from any context in a new task.
 */
package shared.base.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ActivityUtils {
    private static WeakReference<Activity> host = new WeakReference<>(null);

    public static void init(Activity activity) {
        host = new WeakReference<>(activity);
    }

    public static void startActivity(Context context, Intent intent) {
        Activity activity = context instanceof Activity ? (Activity) context : host.get();
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (ActivityNotFoundException e) {
            Log.w("ActivityUtils", "nothing handles " + intent);
        }
    }
}
