/*
 * Abstract grid tile of an app; subclasses report its state through the abstract queries. Every
 * app tile is draggable, and toString gives the simple class name and the package, for example
 * "X{pkg}".
 */
package com.seltatra.hide.bean;

/**
 * The tile of an app.
 */
public abstract class AppInfo implements LauncherItem {
    public abstract String getPackageName();

    /**
     * Why the app can't run; null when it can.
     */
    public abstract String getErrorMsg();

    public abstract boolean hasStateError();

    public abstract boolean isFirstLaunch();

    /**
     * GuestAdapter.findItems compares this value to pick one package's tiles of a given kind.
     */
    public abstract int getType();

    public abstract boolean canLaunch();

    public abstract boolean canUninstall();

    public abstract boolean canClone();

    public abstract boolean isVisible();

    public abstract boolean isLoading();

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getPackageName() + "}";
    }
}
