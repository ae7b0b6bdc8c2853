/*
 * Reads Android system properties by reflecting on the hidden android.os.SystemProperties class,
 * looking up the class and method again on every call. Each typed getter passes the caller's
 * default through to the platform method and returns that same default if reflection or the call
 * throws, after logging the key. get returns "" on failure.
 */
package com.zenberia.framework.utils;

import java.lang.reflect.Method;

/**
 * 系统prop读取工具类
 */
public class SystemPropertyReader {
	private static final String TAG = "SystemProperties";
	
	public static boolean getBoolean(String key, boolean defaultVal) {
		try {
			Class<?> c = Class
					.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("getBoolean",
					new Class<?>[] { String.class, boolean.class });
			// The call returns a boxed Boolean, which is cast and unboxed here. The same pattern
			// applies to the Long and Integer getters.
			return (Boolean) method.invoke(null,
					new Object[] { key, defaultVal });
		} catch (Throwable t) {
			LogHelper.Logger.d(TAG, "getBoolean", key, t);
			return defaultVal;
		}
	}
	
	public static long getLong(String key, long defaultVal) {
		try {
			Class<?> c = Class
					.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("getLong", new Class<?>[] { String.class, long.class });
			return (Long) method.invoke(null,new Object[]{key, defaultVal});
		} catch (Throwable t) {
			LogHelper.Logger.d(TAG, "getLong", key, t);
			return defaultVal;
		}
	}
	
	public static int getInt(String key, int defaultVal) {
		try {
			Class<?> c = Class
					.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("getInt", new Class<?>[] { String.class, int.class });
			return (Integer) method.invoke(null, key, defaultVal);
		} catch (Throwable t) {
			LogHelper.Logger.d(TAG, "getInt", key, t);
			return defaultVal;
		}
	}
	
	/**
	 * Uses the one-argument platform get. A failure leaves res at "", so callers cannot tell a
	 * failed read from an empty property.
	 */
	public static String get(String key) {
		String res = "";
		try {
			Class<?> c = Class
					.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("get", new Class<?>[] { String.class });
			res = (String) method.invoke(null, key);
		} catch (Throwable t) {
			LogHelper.Logger.d(TAG, "get", key, t);
		}
		return res;
	}
	
	/**
	 * Starts res at the caller's default, so a failed reflective call returns that default rather
	 * than "".
	 */
	public static String getWithDefault(String key, String defaultValue) {
		String res = defaultValue;
		try {
			Class<?> c = Class
					.forName("android.os.SystemProperties");
			Method method = c.getDeclaredMethod("get", new Class<?>[] { String.class, String.class });
			res = (String) method.invoke(null, key, defaultValue);
		} catch (Throwable t) {
			LogHelper.Logger.d(TAG, "get", key, t);
		}
		return res;
	}
}
