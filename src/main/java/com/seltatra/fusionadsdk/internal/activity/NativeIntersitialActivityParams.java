/*
 * Holds the settings for a native interstitial screen: placement id, optional title, layout
 * resource and three display flags. Being Serializable, it can be passed as a single value such as
 * an Intent extra.
 */
package com.seltatra.fusionadsdk.internal.activity;

import java.io.Serializable;

public class NativeIntersitialActivityParams implements Serializable {
    public String placementId;
    public String title;
    public int layoutId;
    public boolean closeable;
    public boolean dismissible;
    public boolean fullScreen;

    /**
     * The defaults are closeable, dismissible and not full screen, and every other constructor
     * starts from them.
     */
    public NativeIntersitialActivityParams(){
        this.closeable = true;
        this.fullScreen = false;
        this.dismissible = true;
    }

    public NativeIntersitialActivityParams(String placementId, String title, int layoutId){
        this();
        this.placementId = placementId;
        this.title = title;
        this.layoutId = layoutId;
    }

    /**
     * No constructor takes dismissible, so it stays true unless the field is set directly.
     */
    public NativeIntersitialActivityParams(String placementId, String title, int layoutId, boolean closeable, boolean fullScreen){
        this(placementId, title, layoutId);
        this.closeable = closeable;
        this.fullScreen = fullScreen;
    }

    /**
     * Leaves title null for screens without a heading.
     */
    public NativeIntersitialActivityParams(String placementId, int layoutId){
        this();
        this.placementId = placementId;
        this.layoutId = layoutId;
    }

    public NativeIntersitialActivityParams(String placementId, int layoutId, boolean closeable, boolean fullScreen){
        this(placementId, layoutId);
        this.closeable = closeable;
        this.fullScreen = fullScreen;
    }

}
