/*
 * Wraps SharedPreferences in static typed getters and setters. Each call looks up the named file
 * through AppContextHolder's context. Overloads without a file argument use DEFAULT_FILE, and the
 * short get and put overloads pick the typed method by the type of the default or the value. A map
 * is stored as a whole file, with the map's key used as the file name.
 */
package com.zenberia.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences by file name over the app context; calls without a file name use the default
 * file. Usable from attachBaseContext on, once AppContextHolder has the context.
 */
public class SharedPrefs {

    public static final String DEFAULT_FILE = "multispace_prefs";

    private static SharedPreferences prefs(String file) {
        // The file is looked up on every call rather than cached; the platform keeps one instance
        // per file name, so repeated lookups share the same state.
        return AppContextHolder.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getBoolean(key, def, DEFAULT_FILE);
    }

    public static boolean getBoolean(String key, boolean def, String file) {
        return prefs(file).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, String file) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return getInt(key, def, DEFAULT_FILE);
    }

    public static int getInt(String key, int def, String file) {
        return prefs(file).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        putInt(key, value, DEFAULT_FILE);
    }

    public static void putInt(String key, int value, String file) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return getLong(key, def, DEFAULT_FILE);
    }

    public static long getLong(String key, long def, String file) {
        return prefs(file).getLong(key, def);
    }

    public static void putLong(String key, long value) {
        putLong(key, value, DEFAULT_FILE);
    }

    public static void putLong(String key, long value, String file) {
        prefs(file).edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return getString(key, def, DEFAULT_FILE);
    }

    public static String getString(String key, String def, String file) {
        return prefs(file).getString(key, def);
    }

    public static void putString(String key, String value) {
        putString(key, value, DEFAULT_FILE);
    }

    public static void putString(String key, String value, String file) {
        prefs(file).edit().putString(key, value).apply();
    }

    /**
     * The type of def picks the stored type: get(k, 5L) reads a long and get(k, 5) reads an int.
     * Reading a key stored as another type makes SharedPreferences throw ClassCastException.
     */
    public static long get(String key, long def) {
        return getLong(key, def);
    }

    public static int get(String key, int def) {
        return getInt(key, def);
    }

    public static int get(String key, int def, String file) {
        return getInt(key, def, file);
    }

    public static boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return getString(key, def);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value, DEFAULT_FILE);
    }

    /** A map is kept in its own file, one entry per key. */
    public static HashMap<String, String> get(String key) {
        HashMap<String, String> map = new HashMap<>();
        // Every entry in the file comes back as text through String.valueOf, whatever its stored
        // type; a file with no entries gives an empty map.
        for (Map.Entry<String, ?> e : prefs(key).getAll().entrySet()) {
            map.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return map;
    }

    public static void putMap(String key, HashMap<String, String> map) {
        // The editor applies clear before the puts, so keys missing from map are removed and the
        // file ends up holding exactly map's entries.
        SharedPreferences.Editor editor = prefs(key).edit().clear();
        for (Map.Entry<String, String> e : map.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }
}
