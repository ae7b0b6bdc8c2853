package com.dalrevio.app.hider;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public final class BuildConfig {
    public final static boolean ENABLE_ANALYTICS = false;
    public final static boolean ENABLE_CRASH_REPORT = false;
    public final static boolean ENABLE_TEST_LOGS = false;
    public final static boolean ENABLE_STRICT_MODE = false;
    public final static boolean ENABLE_PREMIUM = true;
    public final static boolean ENABLE_ADS = true;
    public final static boolean ENABLE_AD_TEST_MODE = true;
    public final static boolean ENABLE_PROFILING = false;
    public final static boolean ENABLE_DEV_TOOLS = false;
    public final static boolean ENABLE_PLUGIN_HOOKS = false;
    public final static boolean ENABLE_LOG_UPLOAD = true;
    public final static boolean ENABLE_PRIVACY_MODE = true;
    public final static boolean ENABLE_NATIVE_LOADING = false;
    public final static boolean ENABLE_DEBUG_OVERLAY = false;
    public final static boolean ENABLE_BETA_FEATURES = false;
    public final static int MAX_RETRY_COUNT = 3;
    public final static int RETRY_DELAY_SECONDS = 2;
    public final static boolean ENABLE_CACHE = false;
    public final static boolean ENABLE_OFFLINE_MODE = false;
    public final static boolean ENABLE_METRICS = false;
    public final static boolean ENABLE_TRACING = false;
    public final static boolean ENABLE_SANDBOX = false;
    public final static boolean ENABLE_EXPERIMENTS = false;
    public final static boolean ENABLE_LEGACY_API = false;
    public final static boolean ENABLE_VERBOSE_LOG = false;
    public final static Object ACTIVITY_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object SERVICE_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object PROVIDER_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object RECEIVER_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object PERMISSION_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object PROPERTY_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object META_DATA_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object INTENT_FILTER_PAIRS = new ArrayList<Pair<String, String>>() {
    };
    public final static Object INITIALIZER_MAP = new HashMap<String, HashMap<String, String>>() {
        {
            put("com.seltatra.ads.admob2.AdAdmobInitializer", new HashMap<String, String>() {
            });
        }
    };
    public final static String APPLICATION_ID = "com.tencent.mmn";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "dualapplite";
    public final static int VERSION_CODE = 209125;
    public final static String VERSION_NAME = "1.0";
}
