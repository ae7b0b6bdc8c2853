/*
 * Reads whole numbers from the remote config, falling back to a default.
 */
package com.seltatra.hide.util;

import com.seltatra.remoteconfig.RemoteConfig;

public final class ConfigStore {
    private ConfigStore() {
    }

    /**
     * A whole number from the remote config; defValue when it is missing or not a number.
     */
    public static int getInt(String key, int defValue) {
        try {
            // The default is passed in as a string, so a missing key parses back to defValue. A
            // value such as "1.5" throws and also ends in defValue.
            return Integer.parseInt(RemoteConfig.getInstance().getConfig().getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
