/*
 * Turns a component's package and class name into the ComponentName that identifies it, for any
 * ComponentInfo subtype.
 */
package com.seltatra.gaia.helper.utils;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static ComponentName toComponentName(ComponentInfo info) {
        return new ComponentName(info.packageName, info.name);
    }
}
