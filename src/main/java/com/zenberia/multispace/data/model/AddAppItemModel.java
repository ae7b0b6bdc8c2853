/*
 * Extends the app item with a row type, title, checked state, a recommended/other tag and a
 * display number, so one list can mix title rows and app rows. The copy constructor builds an app
 * row for the next clone user id that VUserHandle gives for the package.
 */
package com.zenberia.multispace.data.model;

import com.elrozo.virtual.os.VUserHandle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AddAppItemModel extends AppItemModel {

    public int type;
    public String title;
    public boolean checked;
    public int tag;
    public int showNum;
    public static final int TAG_RECOMMED = 1;
    public static final int TAG_OTHER = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AddAppItemModelType {}

    public static final int TYPE_TITLE = 1;
    public static final int TYPE_ITEM = 2;

    public AddAppItemModel() {
        super();
    }

    /**
     * Returns with every field at its default on null input. showNum is userId + 1, so user id 0
     * shows as 1.
     */
    public AddAppItemModel(AppItemModel model) {
        if (model == null) {
            return;
        }
        type = TYPE_ITEM;
        pkgName = model.pkgName;
        appName = model.appName;
        installed = model.installed;
        isStart = model.isStart;
        isAddSymbol = model.isAddSymbol;
        isRecommend = model.isRecommend;
        isNeedDown = model.isNeedDown;
        drawable = model.drawable;
        userId = VUserHandle.nextUserId(pkgName);
        tag = isRecommend ? TAG_RECOMMED : TAG_OTHER;
        showNum = userId + 1;
    }

    /**
     * Builds a header row; the package fields stay unset.
     */
    public AddAppItemModel(int type, String title, int tag) {
        this.type = type;
        this.title = title;
        this.tag = tag;
    }
}
