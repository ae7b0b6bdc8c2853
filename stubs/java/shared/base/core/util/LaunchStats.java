/*
 * Stand-in for the maker's launch counter (README, "Stand-ins"): counts the app's launches in
 * its preferences.
 */
package shared.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchStats {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("launch_stats", Context.MODE_PRIVATE);
    }

    public static void record(Context context) {
        prefs(context).edit().putInt("count", getCount(context) + 1).apply();
    }

    public static int getCount(Context context) {
        return prefs(context).getInt("count", 0);
    }
}
