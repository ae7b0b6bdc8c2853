/*
 * Maps a URL to a download file path named by the URL's MD5 hex digest, so the same URL always
 * lands on the same file.
 */
package com.zenberia.multispace.download.task;

import com.zenberia.framework.utils.DigestUtil;

class NameHasher {

    /** A file in the download folder named by the digest of url. */
    static String hash(String url) {
        return DownloadPaths.getUrlFilePath(DigestUtil.digest(url));
    }
}
