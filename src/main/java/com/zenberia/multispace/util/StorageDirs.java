/*
 * Builds the app's external storage paths once, when the class loads.
 */
package com.zenberia.multispace.util;

import android.os.Environment;

import com.zenberia.multispace.base.AppEnvironment;

import java.io.File;

/** The app's folders on external storage. */
public class StorageDirs {
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String EXTERNAL_ROOT = EXTERNAL_DIR + File.separator + AppEnvironment.StoragePaths.APK_DIR;
}
