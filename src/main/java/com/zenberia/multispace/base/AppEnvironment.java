/*
 * Detects the device language and country once, in a static initializer that runs the first time
 * the class is used, and exposes them as static fields next to fixed size, time and storage-path
 * constants. Detection reads resources and the telephony service from the application singleton,
 * so that instance must exist before this class is first touched.
 */
package com.zenberia.multispace.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenberia.multispace.application.SuperBoostApplication;

import java.io.File;
import java.util.Locale;

public class AppEnvironment {
    public static boolean initialized;
    public static String language;
    public static String country;
    /**
     * 文件存放的目录名称
     */
    public static final String APP_DIR_NAME = "multispace";

    static {
        detectLanguage();
        detectCountry();
    }

    /**
     * Falls back to "en" when the resources, the configuration or the locale is null, or when the
     * locale's language is empty.
     */
    private static void detectLanguage() {
        Resources resources = SuperBoostApplication.getInstance().getResources();
        if (resources == null) {
            language = "en";
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            language = "en";
            return;
        }
        Locale locale = configuration.locale;
        if (locale == null) {
            language = "en";
            return;
        }
        language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
    }

    /**
     * Prefers the SIM's country ISO code, upper-cased, and falls back to the default locale's
     * country when that code is empty. When the telephony service is absent, country stays null.
     */
    private static void detectCountry() {
        TelephonyManager manager = (TelephonyManager) SuperBoostApplication.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return;
        }
        country = manager.getSimCountryIso().toUpperCase();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry().toUpperCase();
        }
    }

    public static interface SizeConstants {
        /**
         * 1024 * 1024 bytes.
         */
        long BYTES_PER_MB = 1048576L;
    }

    public static interface TimeConstants {
        long MILLIS_PER_SECOND = 1000L;

        long MILLIS_PER_MINUTE = 1000L * 60;

        long MILLIS_PER_HOUR = 1000L * 60 * 60;

        long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;
    }

    public static interface StoragePaths {
        /**
         * root directory of application
         */
        String ROOT_DIR = APP_DIR_NAME;
        /**
         * ${ROOT_DIR}/log directory used to save log files
         */
        String LOG_DIR = ROOT_DIR + File.separator + "log";
        /**
         * ${ROOT_DIR}/crash directory used to save crash files
         */
        String CRASH_DIR = ROOT_DIR + File.separator + "crash";
        /**
         * ${ROOT_DIR}/apk directory used to save apk files
         */
        String APK_DIR = ROOT_DIR + File.separator + "apk";
    }
}
