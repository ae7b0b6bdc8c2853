/*
 * Reads device readings from Linux pseudo-files and from SignalStrength: CPU core counts, battery
 * current, CPU temperature, CPU load, and cellular signal level and dBm. The sysfs readers probe
 * fixed paths in order and parse a number from what they find, through readLongFromFile or
 * FileUtils. getCpuLoad keeps the previous /proc/stat counters in static fields, so each call
 * reports load since the previous call made by any caller in the process. Errors caught here are
 * logged or printed and reported as null, 0 or -1 rather than thrown.
 */
package com.zenberia.framework.utils.diagnostics;

import android.telephony.SignalStrength;

import com.zenberia.framework.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class SystemMonitor {
    public static final String logTag = SystemMonitor.class.getSimpleName() + ":alger";

    public static final String tempFileName = "temp";
    public static final String thermalZonePrefix = "thermal_zone";
    public static final String cpuType = "cpu";
    public static final String typeKey = "type";

    /**
     * Counters from the previous getCpuLoad call; both start at 0, so the first call measures from
     * boot.
     */
    private static long lastIdleJiffies = 0;
    private static long lastBusyJiffies = 0;

    private static final String procStatPath = "/proc/stat";

    /**
     * @return returns an array of length 2 with
     * the cores count that contains up-to-date scaling info (available frequency information) (index 0)
     * the cores count as defined by /sys/devices/system/cpu/cpu* directory (index 1)
     */
    public static int [] getCpuCoreCounts() {
        final int cpuNums[] = {
            0, /* number that serves up-to-date frequency info */
            0, /* the total number defined by sysfs */
        };
        String path = "";
        File cpuPath = null;
        File cpuFreqFile = null;
        // Probes cpu0 to cpu15 (2 * 8 = 16 indices). A missing index is skipped rather than ending
        // the scan, so cores after a gap in numbering are still counted.
        for (int i = 0; i < 2 * 8; ++i) {
            path = "/sys/devices/system/cpu/cpu" + i;
            cpuPath = new File(path);
            if (cpuPath.exists()) ++cpuNums[1];
            else continue;

            path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq";
            cpuFreqFile = new File(path);
            if (cpuFreqFile.exists()) {
                Long freq = readLongFromFile(cpuFreqFile);
                // Only a readable, positive current frequency counts. Example: cpu0 to cpu7
                // present, four of them with an absent or unreadable scaling_cur_freq, gives {4,
                // 8}.
                if (freq != null && freq > 0) {
                    ++cpuNums[0];
                }
            }
        }
        return cpuNums;
    }

    /**
     * Read battery current from the first existing sysfs node
     */
    public static Long readBatteryCurrent() {
        final String [] paths = {
            "/sys/class/power_supply/battery/batt_current",
            "/sys/class/power_supply/battery/batt_current",
            "/sys/class/power_supply/battery/current_now",
            "/sys/class/power_supply/battery/batt_chg_current",
            "/sys/class/power_supply/battery/charger_current",
            "/sys/class/power_supply/max17042-0/current_now",
        };
        // Stops at the first path that exists even if its content does not parse, returning null
        // then instead of trying later paths.
        for (String path : paths) {
            final File f = new File(path);
            if (f.exists()) {
                final Long res = readLongFromFile(f);
                Logger.d(logTag, path, res);
                return res;
            }
        }
        return null;
    }

    /**
     * @return cpu temperature in celsius read from the first existing thermal directory, or 0 if unknown
     */
    public static float getCpuTemperature() {
        final String [] paths = {
            "/sys/class/thermal/",
            "/sys/devices/virtual/thermal/",
        };
        String path = null;
        File hwmon = null;
        for (int i = 0; i < paths.length; ++i) {
            path = paths[i];
            // Only the first existing directory is searched; a 0 from it is returned without
            // trying the next.
            if ((hwmon = new File(path)).exists() && hwmon.isDirectory()) {
                return findCpuThermalTemp(hwmon);
            }
        }
        return 0.0f;
    }

    private static float findCpuThermalTemp(File hwmon) {
        File zone = null;
        String type = "";
        String value = "";
        // Accepts any entry whose name contains thermal_zone.
        File [] zones = hwmon.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.contains(thermalZonePrefix);
            }
        });
        if (zones == null || zones.length == 0) return 0.0f;
        for (File z : zones) {
            if (!(zone = new File(z, typeKey)).exists()) continue;
            type = FileUtils.readText(zone);
            // A zone counts as CPU when its type text contains "cpu" in any case.
            if (type.toLowerCase().contains(cpuType)) {
                zone = new File(z, tempFileName);
                value = FileUtils.readFirstLine(zone);
                // Only all-digit readings are parsed, so a negative or decimal value falls through
                // to 0.
                if (value.matches("^\\d+$")) {
                    try {
                        int temp = Integer.parseInt(value);
                        // The unit is judged by range: 2 to 99 is taken as degrees and 1001 to
                        // 99999 as millidegrees; e.g. 45678 becomes 45 by integer division, and
                        // anything else gives 0.
                        if (temp > 1 && temp < 100) { // celsius
                            return temp;
                        } else if (temp > 1000 && temp < 100 * 1000) { // millis-degree celsius
                            return temp / 1000;
                        }
                    } catch (Throwable t) {}
                }
                // only the first cpu zone is considered
                return 0.0f;
            }
        }
        return 0.0f;
    }

    private static Long readLongFromFile(final File f) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            // Parses only the first line; a missing line or non-numeric text is logged and gives
            // null.
            return Long.parseLong(in.readLine());
        } catch (final Throwable t) {
            Logger.d(logTag, t.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return null;
    }

    public static float getCpuLoad() {
        BufferedReader in = null;
        float cpuLoad = -1f;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(procStatPath)));
            // The first line of /proc/stat is the aggregate cpu line. After splitting, tmp[0] is
            // "cpu", tmp[1..3] are user, nice and system, tmp[4] is idle, and tmp[5..7] are
            // iowait, irq and softirq.
            String cpuStat = in.readLine();
            String[] tmp = cpuStat.split("\\s+");
            long idle = Long.parseLong(tmp[4]);
            long busy = Long.parseLong(tmp[1]) + Long.parseLong(tmp[2]) + Long.parseLong(tmp[3]) + Long.parseLong(tmp [5]) + Long.parseLong(tmp[6]) + Long.parseLong(tmp[7]);
            // Load is the busy share of jiffies since the last call. Example: previous busy 1000
            // and idle 3000, now 1100 and 3300, gives 100 / (100 + 300) = 0.25.
            long cpuUsagePc = busy - lastBusyJiffies;
            long cpuIdlePc = idle - lastIdleJiffies;
            long cpuTotalPc = cpuUsagePc + cpuIdlePc;
            cpuLoad = cpuUsagePc * 1.0f / cpuTotalPc;

            Logger.d(logTag, "loadAvg", cpuLoad, busy, lastBusyJiffies, idle, lastIdleJiffies);
            // Saved only after a successful parse, so a failed read leaves the previous baseline
            // in place.
            lastBusyJiffies = busy;
            lastIdleJiffies = idle;
        } catch (final Throwable t) {
            cpuLoad = -1f;
            Logger.error(logTag, t.getMessage());
        } finally {
            try {
                if (in != null) in.close();
            } catch (Throwable t) {
                Logger.error(logTag, t.getMessage());
            }
        }
        return cpuLoad;
    }

    public static int getSignalLevel(final SignalStrength signalStrength) {
        int level = 0;
        try {
            // getLevel is looked up by reflection, and any failure, including a missing method,
            // yields 0.
            Method getLevel = SignalStrength.class.getDeclaredMethod("getLevel");
            level = (int) getLevel.invoke(signalStrength);
            Logger.d(logTag, "level", level);
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
        return level;
    }

    public static int getSignalDbm(final SignalStrength signalStrength) {
        int dbm = 0;
        try {
            Method getDbm = SignalStrength.class.getDeclaredMethod("getDbm");
            dbm = (int) getDbm.invoke(signalStrength);
            Logger.d(logTag, "dbm", dbm);
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }
        // Positive readings are replaced by 0, so results are 0 or negative dBm.
        if (dbm > 0) return 0;
        return dbm;
    }
}
