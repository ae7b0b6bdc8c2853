/*
 * Holds the version label and the sentinel used for an absent id.
 */
package com.elrozo.virtual;

public class VersionInfo {

    public static final int invalidId = -1;

    public static final String versionName = "V3.2.0";
}
