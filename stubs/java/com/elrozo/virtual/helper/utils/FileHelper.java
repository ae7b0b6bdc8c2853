package com.elrozo.virtual.helper.utils;

import java.io.File;

/** Stand-in for the VirtualCore engine's file helper (not part of this project). */
public class FileHelper {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
