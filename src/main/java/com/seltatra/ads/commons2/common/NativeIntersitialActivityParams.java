/*
 * A serializable set of options for a native interstitial activity: placement, optional ad unit
 * id, style code and three display flags. Each constructor sets a subset. Fields not passed keep
 * their initializers, so the close button shows, full screen is off and autoClose is on.
 */
package com.seltatra.ads.commons2.common;

import java.io.Serializable;

public class NativeIntersitialActivityParams implements Serializable {
    public String placement;
    public String adUnitId;
    public int style;
    public boolean showCloseButton = true;
    public boolean fullScreen = false;
    /**
     * No constructor takes this flag; callers change it by assigning the public field.
     */
    public boolean autoClose = true;

    public NativeIntersitialActivityParams() {
    }

    public NativeIntersitialActivityParams(String placement, int style) {
        this.placement = placement;
        this.style = style;
    }

    public NativeIntersitialActivityParams(String placement, int style, boolean showClose, boolean fullScreen) {
        this.placement = placement;
        this.style = style;
        this.showCloseButton = showClose;
        this.fullScreen = fullScreen;
    }

    public NativeIntersitialActivityParams(String placement, String adUnitId, int style) {
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.style = style;
    }

    public NativeIntersitialActivityParams(String placement, String adUnitId, int style, boolean showClose, boolean fullScreen) {
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.style = style;
        this.showCloseButton = showClose;
        this.fullScreen = fullScreen;
    }


}
