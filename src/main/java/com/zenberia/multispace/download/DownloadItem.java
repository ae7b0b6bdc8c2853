/*
 * Describes one download: its id, source URL, destination path, callback and resume flag, plus
 * status and progress fields that callers update as it runs. The constructor rejects empty fields
 * and URLs that OkHttp cannot parse, so every instance carries an http or https URL.
 * SizedDownloadItem adds a known total size and TaggedDownloadItem a free-form tag.
 */
package com.zenberia.multispace.download;

import android.text.TextUtils;

import com.zenberia.multispace.download.task.DownloadManager;

import okhttp3.HttpUrl;

public class DownloadItem  {
    public String id = "";
    public String url = "";
    public String filePath = "";
    /**
     * Starts at 0 and changes only through setStatus; this class does not check which int codes
     * callers use.
     */
    private int status = 0;

    /**
     * The constructor leaves progress and isPaused at their defaults, and nothing in this class
     * updates them.
     */
    public float progress = 0f;
    public boolean isPaused = false;

    public DownloadManager.DownloadCallback listener;
    public boolean isResumable = false;



    /**
     * id, url and filePath must be non-empty, and HttpUrl.parse(url) must be non-null.
     * Otherwise this throws IllegalArgumentException. listener is not checked and may be null.
     */
    public DownloadItem(String id, String url,
                        String filePath,
                        boolean keepResume,
                        DownloadManager.DownloadCallback listener) {

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath))
            throw new IllegalArgumentException("DownloadItem id/url/filePath is empty.");

        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL, so
        // "file.apk" throws here before any field is assigned.
        if (HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException("DownloadItem unexpected url: " + url);
        }

        this.id = id;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
        this.isResumable = keepResume;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Leaves out listener, isPaused and isResumable.
        return "DownloadItem{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                '}';
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * totalSize is stored as given, with no range check.
     */
    public static class SizedDownloadItem extends DownloadItem {
        public long totalSize;

        public SizedDownloadItem(String id, String url, String filePath, boolean keepResume, long totalSize, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, keepResume, listener);
            this.totalSize = totalSize;
        }
    }

    public static class TaggedDownloadItem extends DownloadItem {
        public String tag;

        public TaggedDownloadItem(String id, String url, String filePath, boolean keepResume, String tag, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, keepResume, listener);
            this.tag = tag;
        }


    }
}
