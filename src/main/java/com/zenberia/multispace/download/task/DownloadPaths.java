/*
 * Builds absolute file paths for downloads inside one directory, which is chosen on first use and
 * cached in a static field. That directory is the external storage root when it reports free
 * space, otherwise an apk_downloaded folder in the app's private files, and it is created if
 * needed.
 */
package com.zenberia.multispace.download.task;

import android.text.TextUtils;

import com.zenberia.framework.utils.FileUtils;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.util.StorageDirs;
import com.zenberia.multispace.util.StorageUtil;

import java.io.File;

public class DownloadPaths {

    /**
     * Shared by both path methods and null until the first call.
     */
    private static String cachedDir;

    public static String getApkPath(String name) {
        if (TextUtils.isEmpty(name)) return "";
        if (cachedDir == null) {
            cachedDir = DownloadPaths.resolveDownloadDir();
        }
        // Unlike getUrlFilePath, this never rechecks that the cached directory still exists.
        return new File(cachedDir, name + ".apk").getAbsolutePath();
    }

    private static String resolveDownloadDir() {
        String path;
        if (StorageUtil.getAvailableSize(StorageDirs.EXTERNAL_DIR) > 0) {
            path = StorageDirs.EXTERNAL_ROOT;
        } else {
            File baseDir = SuperBoostApplication.getContext().getFilesDir();
            path = new File(baseDir, "apk_downloaded").getAbsolutePath();
        }
        File pathFile = new File(path);
        // A plain file occupying the path is removed, so the directory can be created there.
        if (pathFile.isFile()) {
            FileUtils.delete(pathFile);
        }
        FileUtils.mkdirs(path);
        return path;
    }

    public static String getUrlFilePath(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) return "";
        // Keeps the text after the last slash, then after the last '=': "dl/get?file=app.apk"
        // becomes "get?file=app.apk", then "app.apk"; with no slash the index is -1 and the whole
        // string is kept.
        int index = urlPath.lastIndexOf("/");
        String fileName = urlPath.substring(index + 1).trim();
        index = fileName.lastIndexOf("=");
        if (index >= 0) fileName = fileName.substring(index + 1);

        // This recheck makes sure a directory removed after caching is chosen and created again.
        if (cachedDir == null || !new File(cachedDir).exists()) {
            cachedDir = DownloadPaths.resolveDownloadDir();
        }
        return new File(cachedDir, fileName).getAbsolutePath();
    }
}
