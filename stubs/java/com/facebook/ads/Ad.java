package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad: the type an ad is handed to its listener as.
 */
public interface Ad {
}
