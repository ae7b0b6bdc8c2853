/*
 * Stand-in for the maker's guide helper (README, "Stand-ins"): whether the guide is still to be
 * shown, in preferences.
 */
package app.base.ui.guide;

import android.content.Context;

public class GuideHelper {
    private static final GuideHelper INSTANCE = new GuideHelper();

    public static GuideHelper getInstance() {
        return INSTANCE;
    }

    public void setNeedShowGuide(Context context, boolean need) {
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("need_show_guide", need).apply();
    }
}
