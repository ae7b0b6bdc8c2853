/*
 * Deprecated empty marker interface; referencing it causes compiler deprecation warnings.
 */
package com.google.android.gms.ads.mediation;

@Deprecated
public interface NetworkExtras {}
