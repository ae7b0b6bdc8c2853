package com.seltatra.ads.commons2.common;

import android.view.View;

/**
 * An ad contract whose ad view is wrapped in a container; getContainerType returns one of these
 * codes.
 */
public interface IAdWithContainer<T> extends AdContract<T> {

    int CONTAINER_TYPE_NONE = -1;
    int CONTAINER_TYPE_FIRST = 1000;
    int CONTAINER_TYPE_SECOND = 1001;
    int CONTAINER_TYPE_THIRD = 1002;

    int getContainerType();

    View attachContainer(View adView);
}
