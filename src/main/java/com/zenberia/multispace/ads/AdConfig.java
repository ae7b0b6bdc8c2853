/*
 * Holds the string constants that name ad priorities, placements, scenes, keys and ad unit ids,
 * plus the AdType enum that separates banners from interstitials. The interface groups hold
 * implicit constants. The static nested classes hold non-final fields that any code can reassign.
 * FacebookInsertAd compares its scene against AdScenes.mainInsertScene.
 */
package com.zenberia.multispace.ads;

public class AdConfig {

    /**
     * Fields declared in an interface are implicitly public, static and final, so these values
     * cannot be reassigned.
     */
    public interface AdPriority {
        String priorityHigh = "1003";
        String priorityMid = "1002";
        String priorityLow = "1001";
    }

    /**
     * Several placements have a second key ending in _fb beside the plain one, for example
     * resumeInsertId and resumeInsertFbId.
     */
    public interface AdPlacementIds {
        String backgroundInsertId = "ads_id_background_insert";
        String resumeInsertId = "ads_id_resume_insert";
        String resumeInsertFbId = "ads_id_resume_insert_fb";
        String mainInsertId = "ads_id_main_insert";
        String mainBannerId = "ads_id_main_banner";
        String shortcutInsertFbId = "ads_id_shortcut_insert_fb";
        String vappSplashInsertFbId = "ads_id_vapp_splash_insert_fb";
        String vappSplashInsertId = "ads_id_vapp_splash_insert";
        String appId = "ads_id_app";
        String shortcutExitId = "ads_id_shortcut_exit";
        String backgroundInsertFbId = "ads_id_background_insert_fb";
        String mainInsertFbId = "ads_id_main_insert_fb";
    }


    /**
     * These fields are static but not final, so a write from anywhere changes the scene that every
     * later reader compares against.
     */
    public static class AdScenes {
        public static String bgScreenOnScene = "ad_scene_bg_screen_on_insert";
        public static String vappSplashInsertScene = "ad_scene_vapp_splash_insert";
        public static String resumeInsertScene = "ad_scene_resume_insert";
        public static String mainInsertScene = "ad_scene_main_insert";
        public static String shortcutInsertScene = "ad_scene_shortcut_insert";
        public static String mainBannerScene = "ad_scene_main_banner";
    }

    public static final String mainAppId = "YOUR_APP_ID";
    public static final String mainAppKey = "YOUR_APP_KEY";

    /**
     * These keys are also non-final statics and can be replaced at runtime.
     */
    public static class AppKeys {

        public static String blankKey = "";

        public static String primaryKey = "YOUR_PRIMARY_APP_KEY";

        public static String secondaryKey = "YOUR_SECONDARY_APP_KEY";

        public static String tertiaryKey = "YOUR_TERTIARY_APP_KEY";
    }

    public static class UnsetAdIds {
        public static String unsetFirstId = "";
        public static String unsetSecondId = "";
        public static String unsetThirdId = "";
    }

    /**
     * These unit ids are mutable statics, unlike mainAppId and mainAppKey above.
     */
    public static class AdMobIds {
        public static String backgroundInsertUnitId = "YOUR_ADMOB_BACKGROUND_INSERT_UNIT_ID";
        public static String mainInsertUnitId = "YOUR_ADMOB_MAIN_INSERT_UNIT_ID";
        public static String mainBannerUnitId = "YOUR_ADMOB_MAIN_BANNER_UNIT_ID";
        public static String appUnitId = "YOUR_ADMOB_APP_ID";
    }

    /**
     * show and preload act only for INSERT, and showBanner acts only for BANNER.
     */
    public static enum AdType {
        BANNER,
        INSERT
    }
}
