/*
 * Picks how to open a recommended app from the popup config of a placement.
 */
package com.zenberia.multispace.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenberia.framework.utils.AppUtil;
import com.zenberia.multispace.ads.AdConfigHelper;

public class RatingHelper {

    /** Opens the app a recommendation placement names: the app itself, its link, or its store page. */
    public static void openRecommendedApp(Activity activity, String placement) {
        AdConfigHelper.PopupConfig config = AdConfigHelper.loadPopupConfig(placement);
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(config.packageName);
        // Tried in order: launch the installed app, then open the config's link, then the store
        // page with the placement as referrer. If none applies, nothing happens.
        if (AppUtil.isAppInstalled(config.packageName) && launch != null) {
            activity.startActivity(launch);
        } else if (!TextUtils.isEmpty(config.jumpUrl)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.jumpUrl)));
        } else if (!TextUtils.isEmpty(config.packageName)) {
            IntentHelper.startInstall(activity, config.packageName, placement);
        }
    }
}
