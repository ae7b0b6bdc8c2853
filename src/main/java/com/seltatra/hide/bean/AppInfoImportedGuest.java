/*
 * Turns a GuestAppInfo into a fixed snapshot for display. The constructor copies the launch
 * history, the state check and the error text, and reads the name and icon from the APK info once.
 * The getters only return those stored values, or constants for the type and the launch,
 * uninstall, clone and visibility flags. The loading field is never written here, so it reads
 * false unless a caller sets the public field.
 */
package com.seltatra.hide.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.seltatra.gaia.remote.ApkInfo;
import com.seltatra.gaia.remote.GuestAppInfo;

import java.io.Serializable;

public class AppInfoImportedGuest extends BaseAppInfo implements Serializable {
    public static final String TAG = AppInfoImportedGuest.class.getSimpleName();

    public boolean firstLaunch;

    public boolean loading;
    public boolean stateError;

    public String errorMsg;
    public Drawable icon;
    public String name;

    public AppInfoImportedGuest(Context context, GuestAppInfo guestAppInfo) {
        super(guestAppInfo);
        // Inverted from hasLaunchedBefore at construction time; the value does not change if the
        // guest is launched later.
        firstLaunch = !guestAppInfo.hasLaunchedBefore();
        loadApkInfo(context, guestAppInfo.getApkInfo());
        stateError = !guestAppInfo.getStateCode().isRightState();
        errorMsg = guestAppInfo.getErrorMsg();
    }


    private void loadApkInfo(Context context, ApkInfo apkInfo) {
        name = apkInfo.getName();
        icon = apkInfo.getIconDrawable(context);
        // Name and icon are both read before releaseCached is called, so this object holds its own
        // references from then on.
        apkInfo.releaseCached();
    }


    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean canLaunch() {
        return true;
    }

    @Override
    public boolean canUninstall() {
        return true;
    }

    @Override
    public boolean canClone() {
        return true;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasStateError() {
        return stateError;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

}
