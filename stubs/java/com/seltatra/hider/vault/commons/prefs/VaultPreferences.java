/*
 * Stand-in for the maker's vault preferences (README, "Stand-ins"): whether the vault is on.
 */
package com.seltatra.hider.vault.commons.prefs;

import android.content.Context;

public class VaultPreferences {
    private static final VaultPreferences INSTANCE = new VaultPreferences();

    public static VaultPreferences getInstance() {
        return INSTANCE;
    }

    public void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("vault", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply();
    }
}
