/*
 * Stand-in for the maker's app-open ads (README, "Stand-ins"): no ad network serves the hider in
 * this build, so no app-open ad is ever loaded and binding a screen shows nothing.
 */
package shared.base.lock.app;

import android.app.Activity;
import android.util.Log;

public class AppLifecycleAds {
    private static final AppLifecycleAds INSTANCE = new AppLifecycleAds();
    private final Controller controller = new Controller();

    public static AppLifecycleAds getInstance() {
        return INSTANCE;
    }

    public Controller getController() {
        return controller;
    }

    public static class Controller {
        public void bind(Activity activity) {
            Log.i("AppLifecycleAds", "app-open ad for " + activity.getClass().getSimpleName() + ": no fill");
        }
    }
}
