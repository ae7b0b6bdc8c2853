/*
 * Supplies host-specific settings to the virtual engine. These are notification text and icon from
 * resources, the host and addon package names, real libraries for every caller, and several
 * boolean switches.
 */
package com.zenberia.multispace.va;

import android.content.res.Resources;

import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.multispace.R;
import com.zenberia.multispace.config.AppPrefs;
import com.elrozo.virtual.client.core.SettingConfig;

public class VappConfig extends SettingConfig {

    @Override
    public boolean Il11l1lI1l111() {
        return super.Il11l1lI1l111();
    }

	/**
	 * Title for the notification.
	 */
	@Override
	public String getNotificationTitle() {
		// Resolved on each call, so the string follows the current resources.
		Resources res = AppContextHolder.getContext().getResources();
		return res.getString(R.string.notify_title);
	}

	@Override
	public int getNotificationIcon() {
		return R.mipmap.ic_launcher;
	}

    @Override
    public String getAddonPackageName() {
        return "com.tencent.mmn.addon.arm32";
    }

	@Override
	public boolean IlIllI1l1l1II() {
		return false;
	}

	@Override
	public String getHostPackageName() {
        return "com.tencent.mmn";
	}

	@Override
	public boolean ll1111llllI1l() {
		// Reads `AppPrefs` on every call rather than caching the value.
		return AppPrefs.isSplashInit();
	}

	@Override
	public String getNotificationText() {
		Resources res = AppContextHolder.getContext().getResources();
		return res.getString(R.string.notify_desc);
	}

	@Override
	public SettingConfig.AppLibConfig getAppLibConfig(String callingPkg) {
		// Every calling package gets `UseRealLib`.
		return SettingConfig.AppLibConfig.UseRealLib;
	}

    @Override
    public boolean Il1llll111(String pkg) {
        // True for exactly these two package names and false for any other, including null.
        if ("com.tencent.tmgp.cf".equals(pkg)) {
            return true;
        }

        if ("com.tencent.tmgp.pubgmhd".equals(pkg)) {
            return true;
        }

        return false;
    }
}
