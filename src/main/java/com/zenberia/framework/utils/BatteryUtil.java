/*
 * Reads battery state from two sources: the sticky ACTION_BATTERY_CHANGED intent gives level,
 * scale, voltage, temperature and plug state, and the uevent file of a sysfs power-supply entry
 * gives capacities and current. For current, BatteryManager properties are tried first on Lollipop
 * and later. getBatteryIntent and getBatteryFile each look their source up once and keep it in
 * static state, so later calls reuse it. Raw readings are shrunk into a small range by repeated
 * division by 1000, because their units vary.
 */
package com.zenberia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenberia.framework.utils.diagnostics.Logger;

import java.io.File;
import java.io.FilenameFilter;

public class BatteryUtil {
    private static final String TAG = "BatteryUtil";

    final static String POWER_SUPPLY_DIR = "/sys/class/power_supply";
    /**
     * Last battery intent received; the receiver overwrites it on every broadcast, so once set it
     * stays current without another registration.
     */
    private static Intent stickyIntent;
    public static final IntentFilter batteryChangedFilter
            = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * Cleared when the power-supply directory lists nothing or cannot be read, so later calls skip
     * the scan and return null.
     */
    private static boolean canSearchBatteryFile = true;
    static File batteryUeventFile;
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stickyIntent = intent;
        }
    };

    public static int getLevel() {
        int level = 0;
        Intent battery = getBatteryIntent();
        if (battery != null) {
            level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        return level;
    }

    public static File getBatteryFile() {
        // Scans at most until a file is found; the cached file is then returned for the rest of
        // the process.
        if (batteryUeventFile == null && canSearchBatteryFile) {
            File psFile = new File(POWER_SUPPLY_DIR);

            File[] list = psFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !TextUtils.isEmpty(filename)
                            && filename.toLowerCase().contains("battery");
                }
            });

            // Prefers the first entry whose name contains battery; otherwise the first entry of
            // any name is used.
            if (list != null && list.length > 0) {
                batteryUeventFile = new File(list[0], "uevent");
            } else {
                list = psFile.listFiles();
                if (list != null && list.length > 0) {
                    batteryUeventFile = new File(list[0], "uevent");
                } else {
                    canSearchBatteryFile = false;
                }
            }
        }
        return batteryUeventFile;
    }

    public static float getTemperature() {
        // The intent reports tenths of a degree, e.g. a raw 325 gives 32.5.
        return getTemperatureRaw() / 10.0f;
    }

    public static float getAverageCurrentMa() {
        int current = getAverageCurrent();

        Logger.d(TAG, "avg output current", current);
        // Zero from every average source is treated as unsupported, so the instantaneous reading
        // is used instead.
        if (current == 0) {
            current = getCurrentNow();
            Logger.d(TAG, "output current", current);
        }

        // The product is formed in int before the float division, e.g. 500 and 4000 give 2000.0;
        // the sign is dropped so either current direction gives a positive figure.
        return Math.abs(current * getVoltage() / 1000f);
    }

    public static int getDesignCapacity() {
        final String key = "POWER_SUPPLY_CHARGE_FULL_DESIGN=";
        final String uevent = readUeventValue(key);
        if (!TextUtils.isEmpty(uevent)) {
            // Scaled down to at most four digits, e.g. 3000000 becomes 3000; a missing key gives
            // 0.
            return parseIntValue(uevent);
        }

        return 0;
    }

    public static boolean isPlugged() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null &&
                batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
    }

    public static int getFullCapacity() {
        final String key = "POWER_SUPPLY_CHARGE_FULL=";
        final String uevent = readUeventValue(key);
        if (!TextUtils.isEmpty(uevent)) {
            return parseIntValue(uevent);
        }

        return 0;
    }

    public static int getPercent() {
        int percent = 0;
        Intent battery = getBatteryIntent();
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (scale > 0) {
                // Integer division truncates, e.g. level 90 of scale 200 gives 45; a zero or
                // missing scale leaves 0.
                percent = level * 100 / scale;
            }
        }
        return percent;
    }

    public static int getCurrentNow() {
        int result = 0;
        // BatteryManager properties exist from Lollipop; older releases read the uevent line
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) AppContextHolder
                    .getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            long val = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            // e.g. a reading of -350000 is scaled to -350.
            result = scaleLong(val);
        } else {
            String uevent = readUeventValue("POWER_SUPPLY_CURRENT_NOW=");
            long val = parseLong(uevent);
            result = scaleLong(val);
        }

        return result;
    }

    public static long getUnusedLong() {
        return 0;
    }

    public static Intent getBatteryIntent() {
        // Registering a receiver for a sticky broadcast returns the current intent and keeps the
        // receiver attached, so the system is asked only until the first intent is cached.
        return stickyIntent != null ? stickyIntent
                : AppContextHolder.getApplicationContext().registerReceiver(
                batteryReceiver, batteryChangedFilter);
    }

    public static int getScale() {
        int scale = 0;

        Intent battery = getBatteryIntent();
        if (battery != null) {
            scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        }

        return scale;
    }

    public static int getVoltage() {
        int voltage = 0;
        Intent battery = getBatteryIntent();
        if (battery != null) {
            voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // Brings large readings down, e.g. 4200000 to 4200, while 4200 stays as it is.
            voltage = scaleInt(voltage);
        }

        return voltage;
    }

    public static int getTemperatureRaw() {
        int temperature = 0;
        Intent battery = getBatteryIntent();
        if (battery != null) {
            temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        }
        return temperature;
    }

    static String[] currentAvgKeys = new String[]{
            "POWER_SUPPLY_CURRENT_AVG=",
            "POWER_SUPPLY_BATTERYAVERAGECURRENT="
    };

    public static int getAverageCurrent() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) AppContextHolder
                    .getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            long val = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            result = scaleLong(val);
            // A zero property is treated as unsupported, so the uevent keys are tried next.
            if (result != 0) {
                return result;
            }
        }

        // Fall back to the first uevent key that has a value
        for (String key : currentAvgKeys) {
            String uevent = readUeventValue(key);
            if (!TextUtils.isEmpty(uevent)) {
                long val = parseLong(uevent);
                result = scaleLong(val);
                break;
            }
        }

        return result;
    }

    private static long parseLong(String uevent) {
        long val = 0;
        if (!TextUtils.isEmpty(uevent)) {
            try {
                val = Long.valueOf(uevent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return val;
    }

    private static String readUeventValue(String key) {
        String value = "";
        File batFile = getBatteryFile();
        if (batFile != null) {
            String uevent = FileUtils.readLineWithPrefix(batFile, key);
            if (!TextUtils.isEmpty(uevent)) {
                // Takes the text after the first equals sign, e.g.
                // POWER_SUPPLY_CHARGE_FULL=3000000 yields 3000000; a line with nothing after it
                // leaves the empty string.
                String[] parts = uevent.split("=");
                if (parts.length > 1) {
                    value = parts[1];
                }
            }
        }

        return value;
    }

    // Parses the value and divides by 1000 until it has at most four digits
    private static int parseIntValue(String result) {
        int val = 0;
        if (!TextUtils.isEmpty(result)) {
            try {
                // Non-digit text throws here, is caught, and leaves 0.
                val = Integer.valueOf(result);
                while (Math.abs(val) > 9999) {
                    val /= 1000;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return val;
    }

    // Divides by 1000 until the magnitude is at most 2000
    private static int scaleLong(long val) {
        // e.g. 1250000 stops at 1250 after one step, but 2500000 takes two steps, to 2500 and then
        // 2.
        while (Math.abs(val) > 2000L) {
            val /= 1000;
        }
        return (int) val;
    }

    // Divides by 1000 until the magnitude is at most 5500
    private static int scaleInt(int val) {
        // e.g. 6000 is over the limit and drops to 6.
        while (Math.abs(val) > 5500) {
            val /= 1000;
        }
        return val;
    }
}
