/*
 * Decides whether to show the self-promotion icon-shortcut popup and the main banner from
 * per-placement JSON in AppPrefs, a cached image file and a running show count. loadPopupConfig
 * starts from per-placement defaults and overlays any stored JSON. shouldShowIconPopup and
 * shouldShowBanner combine that config with an installed-package check and the image file. When
 * the image is missing they start a background download to the same path and return false, so a
 * later call can succeed once the file exists. loadCachedBitmap decodes that file, and
 * isInstalledWithinDay is a separate install-age test.
 */
package com.zenberia.multispace.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenberia.framework.utils.AppUtil;
import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.multispace.base.AppInstallState;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.download.DownloadItem;
import com.zenberia.multispace.download.task.DownloadManager;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigHelper {

    public static final int ICON_MAX_COUNT = 20;

    public static final int BANNER_MAX_COUNT = 20;

    /**
     * Default interval used by loadPopupConfig: 3 means the popup passes when the show count is a
     * multiple of 4.
     */
    public static final int ICON_INTERVAL = 3;
    public static final String PLACEMENT_BANNER = "banner";

    /**
     * Default banner interval: 1 means every second count (0, 2, 4, …) passes.
     */
    public static final int BANNER_INTERVAL = 1;
    public static final String PLACEMENT_ICON_SHORTCUT = "icon_popup_shortcut";

    interface PopupConfigKeys {

        String KEY_IS_OPEN = "is_open";

        String KEY_INTERVAL = "interval";

        String KEY_PACKAGE_NAME = "package_name";

        String KEY_IMG_URL = "img_url";

        String KEY_JUMP_URL = "jump_url";

        String KEY_SHOW_TOTAL_COUNT = "show_total_count";
    }

    /**
     * The constructor fills the string fields with "" so that, without stored JSON, the installed
     * check and the empty-URL check in downloadImage see empty text rather than null.
     */
    public static class PopupConfig {

        public boolean enabled;

        public int showInterval;

        public String packageName;

        public String imgUrl;

        public String jumpUrl;

        public int totalCount;

        PopupConfig(boolean enabled, int showInterval, int totalCount) {
            this.enabled = enabled;
            this.showInterval = showInterval;
            this.totalCount = totalCount;
            this.packageName = "";
            this.imgUrl = "";
            this.jumpUrl = "";
        }
    }

    /**
     * Uses the same AppPrefs path that downloadImage writes to, so a finished download makes this
     * true.
     */
    public static boolean isImageCached(String placement) {
        String path = AppPrefs.getRcmdCustomImgPath(placement);
        return new File(path).exists();
    }

    public static boolean shouldShowIconPopup() {
        PopupConfig config = loadPopupConfig(PLACEMENT_ICON_SHORTCUT);
        // The count is only read here; nothing in this method increments it.
        int count = AppPrefs.getShortcutInsertAdShowCount();

        boolean imgCached = isImageCached(PLACEMENT_ICON_SHORTCUT);
        // Order matters: an installed target package or a disabled config returns before the image
        // check, so a download starts only for an enabled, not-yet-installed target.
        if (AppUtil.isAppInstalled(config.packageName)) {
            return false;
        }
        if (!config.enabled) {
            return false;
        }
        if (!imgCached) {
            downloadImage(PLACEMENT_ICON_SHORTCUT, config.imgUrl);
            return false;
        }

        // Shown once every (interval + 1) counts
        return count % (config.showInterval + 1) == 0;
    }

    public static JSONObject parseConfigJson(String placement) {
        String placementString = AppPrefs.getRcmdCustomJsonData(placement);
        if (placementString == null) {
            return null;
        }
        try {
            return new JSONObject(placementString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PopupConfig loadPopupConfig(String placement) {
        // Placements other than the two known ones keep interval 0, which makes count % 1 == 0 and
        // therefore always passes the interval check.
        int defaultTotalCount = 0;
        int defaultInterval = 0;
        if (TextUtils.equals(placement, PLACEMENT_ICON_SHORTCUT)) {
            defaultInterval = ICON_INTERVAL;
            defaultTotalCount = ICON_MAX_COUNT;
        } else if (TextUtils.equals(placement, PLACEMENT_BANNER)) {
            defaultInterval = BANNER_INTERVAL;
            defaultTotalCount = BANNER_MAX_COUNT;
        }
        PopupConfig config = new PopupConfig(true, defaultInterval, defaultTotalCount);

        JSONObject placementObj = parseConfigJson(placement);
        if (placementObj != null && placementObj.length() > 0) {
            config.enabled = placementObj.optBoolean(PopupConfigKeys.KEY_IS_OPEN, true);
            config.showInterval = placementObj.optInt(PopupConfigKeys.KEY_INTERVAL, defaultInterval);
            // Prevents a zero divisor in the should* checks: a stored interval of -1 becomes 1
            // (mod 2) instead of -1 + 1 = 0, which would throw ArithmeticException.
            config.showInterval = Math.abs(config.showInterval);
            config.totalCount = placementObj.optInt(PopupConfigKeys.KEY_SHOW_TOTAL_COUNT, defaultTotalCount);
            // optString returns "" for absent keys, so these fields stay non-null.
            config.packageName = placementObj.optString(PopupConfigKeys.KEY_PACKAGE_NAME);
            config.imgUrl = placementObj.optString(PopupConfigKeys.KEY_IMG_URL);
            config.jumpUrl = placementObj.optString(PopupConfigKeys.KEY_JUMP_URL);
        }
        return config;
    }

    public static boolean shouldShowBanner() {
        PopupConfig config = loadPopupConfig(PLACEMENT_BANNER);
        int count = AppPrefs.getMainBannerAdShowCount();
        boolean imgCached = isImageCached(PLACEMENT_BANNER);
        if (AppUtil.isAppInstalled(config.packageName)) {
            return false;
        }
        if (!config.enabled) {
            return false;
        }
        if (!imgCached) {
            downloadImage(PLACEMENT_BANNER, config.imgUrl);
            return false;
        }
        // Example: interval 1 with count 3 gives 3 % 2 = 1, so the banner is not shown; count 4
        // gives 0 and it is.
        return count % (config.showInterval + 1) == 0;
    }

    /**
     * Returns null when the file is absent; BitmapFactory.decodeFile also returns null for a file
     * it cannot decode.
     */
    public static Bitmap loadCachedBitmap(String placement) {
        String path = AppPrefs.getRcmdCustomImgPath(placement);
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        return BitmapFactory.decodeFile(path);
    }

    public static void downloadImage(String placement, String imgUrl) {
        // With an empty URL nothing is downloaded, so the should* checks keep returning false for
        // that placement.
        if (!TextUtils.isEmpty(imgUrl)) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Each known placement gets its own task id; any other placement is passed
                    // with "".
                    String taskId = "";
                    if (PLACEMENT_ICON_SHORTCUT.equals(placement)) {
                        taskId = "20002";
                    } else if (PLACEMENT_BANNER.equals(placement)) {
                        taskId = "20001";
                    }
                    // The target file is the same path isImageCached checks, which links the
                    // download to the next should* call.
                    DownloadItem item = DownloadManager.getInstance().getOrCreateVersionedTask(taskId, imgUrl, null, AppPrefs.getRcmdCustomImgPath(placement), false,
                            new DownloadManager.DownloadCallback() {
                                @Override
                                public void onStart() {
                                    StatisticsManager.getInstance().sendStatisticsWithParam("RCMD_IMG_DOWNLOAD", "down_start", imgUrl, false);
                                }

                                @Override
                                public void onProgress(String progress) {

                                }

                                @Override
                                public void onFinish() {
                                    StatisticsManager.getInstance().sendStatisticsWithParam("RCMD_IMG_DOWNLOAD", "down_fail", imgUrl, false);
                                }

                                @Override
                                public void onSuccess(String filePath, boolean taskCancelled) {
                                    // A success reported as cancelled is not counted as
                                    // "down_finish".
                                    if (!taskCancelled) {
                                        StatisticsManager.getInstance().sendStatisticsWithParam("RCMD_IMG_DOWNLOAD", "down_finish", imgUrl, false);
                                    }
                                }
                            });
                    DownloadManager.getInstance().verifyMd5AndStart(item);
                }
            });
        }
    }


    /**
     * No stored value means the default of 1440 minutes (one day). Example: an install 20 hours
     * ago gives 1200 < 1440 minutes, so true.
     */
    public static boolean isInstalledWithinDay() {

        return (System.currentTimeMillis() - AppInstallState.getInstallTime()) < TimeUnit.MINUTES.toMillis(AppPrefs.getNewUserAdAvoidTime(1440));
    }
}
