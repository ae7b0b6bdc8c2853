package com.elrozo.virtual.client.core;

/**
 * Stand-in for the VirtualCore engine's settings base class (not part of this project). The host
 * overrides what it needs: notification text and icon, host and 32-bit addon packages, and per-app
 * library and data-dir choices.
 */
public abstract class SettingConfig {

    /** How a guest app's native libraries are found. */
    public enum AppLibConfig { UseRealLib, UseOwnLib }

    public boolean Il11l1lI1l111() {
        return true;
    }

    /** Notification title. */
    public abstract String getNotificationTitle();

    /** Notification icon. */
    public abstract int getNotificationIcon();

    /** Package of the 32-bit addon. */
    public abstract String getAddonPackageName();

    public abstract boolean IlIllI1l1l1II();

    /** Host package. */
    public abstract String getHostPackageName();

    /** The engine may run in the foreground (the user finished onboarding). */
    public abstract boolean ll1111llllI1l();

    /** Notification text. */
    public abstract String getNotificationText();

    public abstract AppLibConfig getAppLibConfig(String callingPkg);

    /** Use the real data directory for pkg. */
    public abstract boolean Il1llll111(String pkg);
}
