/*
 * Describes one app, keyed by package name and user id, with its label, icon and status flags. The
 * label and icon are loaded lazily from the application's package manager when not supplied. The
 * alias is the label followed by the one-based user id in parentheses, and it is rebuilt when the
 * user id changes. Equality and hashing use only the package name and user id, so two clones of
 * one package are distinct. SerialInfo carries a serializable subset of these fields.
 */
package com.zenberia.multispace.data.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zenberia.multispace.application.SuperBoostApplication;

import java.io.Serializable;

public class AppItemModel {
    public String pkgName;
    public String appName;
    public boolean installed;
    public boolean isStart;
    public boolean isAddSymbol;
    public boolean isRecommend;
    public boolean isNeedDown;
    public Drawable drawable;
    public int userId;
    public String alias;

    public AppItemModel() {
    }

    /**
     * Copies every field except alias, then rebuilds alias from the copied label and user id. A
     * null model throws NullPointerException.
     */
    public AppItemModel(AppItemModel model) {
        this.pkgName = model.pkgName;
        this.appName = model.appName;
        this.installed = model.installed;
        this.isStart = model.isStart;
        this.isAddSymbol = model.isAddSymbol;
        this.isRecommend = model.isRecommend;
        this.isNeedDown = model.isNeedDown;
        this.drawable = model.drawable;
        this.userId = model.userId;
        alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Looks up the label and icon by package name; if the package is not found, both stay null.
     * userId is assigned before alias is built so the suffix uses it.
     */
    public AppItemModel(String pkgName, boolean installed, int userId) {
        this.pkgName = pkgName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;
        initAppName(null);
        initLogoDrawable(null);
        this.userId = userId;
        this.alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Takes the label and icon from the given PackageInfo without another lookup. A null info
     * throws NullPointerException.
     */
    public AppItemModel(PackageInfo info, boolean installed, int userId) {
        this.pkgName = info.packageName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;
        initAppName(info);
        initLogoDrawable(info);
        this.userId = userId;
        this.alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Reads the alias field directly rather than through getAlias(), so an alias that was never
     * built stays null. The label and icon are left out.
     */
    public SerialInfo getSerialInfo() {
        return new SerialInfo(getPackageName(), installed, isRecommend, userId, alias);
    }

    /**
     * While the label is empty, each call retries the package lookup.
     */
    public String getAppName() {
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        initAppName(null);
        return appName;
    }

    public Drawable getLogoDrawable() {
        if (drawable != null) {
            return drawable;
        }
        initLogoDrawable(null);
        return drawable;
    }

    /**
     * Rebuilds alias only when it is empty.
     */
    public String getAlias() {
        if (TextUtils.isEmpty(alias)) {
            alias = getAppNameWithUid(getShowUid());
        }
        return alias;
    }

    /**
     * User id 0 displays as 1, and 1 as 2.
     */
    public int getShowUid() {
        return userId + 1;
    }

    public String getPackageName() {
        return pkgName;
    }

    /**
     * Keeps alias in step with the id; for a label "Chat", setUserId(2) gives "Chat(3)".
     */
    public void setUserId(int userId) {
        this.userId = userId;
        alias = getAppNameWithUid(getShowUid());
    }

    /**
     * Looks the package up by name only when no PackageInfo is passed. A lookup failure is printed
     * and leaves appName unchanged, and so does a null label.
     */
    public void initAppName(PackageInfo packageInfo) {
        PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();
        if (packageInfo == null) {
            try {
                packageInfo = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (packageInfo == null) {
            return;
        }
        CharSequence name = packageInfo.applicationInfo.loadLabel(pm);
        if (name != null) {
            appName = name.toString();
        }
    }

    /**
     * Uses the same lookup as initAppName; on failure drawable keeps its previous value.
     */
    public void initLogoDrawable(PackageInfo packageInfo) {
        PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();
        if (packageInfo == null) {
            try {
                packageInfo = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (packageInfo == null) {
            return;
        }
        drawable = packageInfo.applicationInfo.loadIcon(pm);
    }

    /**
     * Returns the installed APK path, or null when the package is not found.
     */
    public String getSourceDir() {
        PackageManager pmp = SuperBoostApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = pmp.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        return info.applicationInfo.sourceDir;
    }

    /**
     * Package name and one-based user id, for example "com.app - 2" for user id 1.
     */
    public String getStatisPkgName(){
        return String.format("%s - %d", getPackageName(), getShowUid());
    }

    /**
     * If no label can be found, appName stays null and the concatenation yields "null(1)".
     */
    public String getAppNameWithUid(int showUid) {
        String str;
        String addUidStr = "(" + showUid  + ")";
        if (!TextUtils.isEmpty(appName)) {
            str = appName + addUidStr;
        } else {
            initAppName(null);
            str = appName + addUidStr;
        }
        return str;
    }

    @Override
    public int hashCode() {
        // pkgName must be non-null here and in equals.
        int result = pkgName.hashCode();
        result = 31 * result + userId;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so an AddAppItemModel never equals a plain AppItemModel
        // with the same package and user.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppItemModel that = (AppItemModel) o;
        if (userId != that.userId) {
            return false;
        }

        return pkgName.equals(that.pkgName);
    }

    /**
     * Holds no Drawable, since Drawable is not Serializable.
     */
    public static class SerialInfo implements Serializable {
        /**
         * A fixed id keeps serialized forms readable as long as the fields stay compatible.
         */
        private static final long serialVersionUID = 461370158495910886L;
        public String pkgName;
        public boolean installed;
        public boolean isRecommend;
        public int userId;
        public String alias;

        public SerialInfo(String pkgName, boolean installed, boolean isRecommend, int userId, String alias) {
            this.pkgName = pkgName;
            this.installed = installed;
            this.isRecommend = isRecommend;
            this.userId = userId;
            this.alias = alias;
        }
    }

}
