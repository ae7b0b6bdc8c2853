package com.seltatra.ads.commons2.common;

/**
 * The common type of the ad units that show an ad of type T.
 */
public interface AdContract<T> {
}
