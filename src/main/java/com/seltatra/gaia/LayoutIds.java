/*
 * Exposes the engine's translucent activity theme resource id under a fixed name for code that
 * needs it.
 */
package com.seltatra.gaia;

public final class LayoutIds {
    private LayoutIds() {
    }

    public static final class ThemeResources {
        public static final int ActivityThemeTranslucent = R.style.GaiaThemeTranslucent;

        private ThemeResources() {
        }
    }
}
