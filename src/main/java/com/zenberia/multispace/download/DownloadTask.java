/*
 * Downloads one DownloadItem's URL to its filePath over HTTP. It writes first to a ".tmp" sibling,
 * resumes from that file's length with a Range request, and moves the file into place when the
 * transfer ends. start() runs the whole transfer on the calling thread and reports onStart,
 * onProgress and then onDone or onError to every listener in list order. cancel(), remove() and
 * toggle() only set volatile flags that the copy loop checks after each chunk, so they take effect
 * when called from another thread while start() runs. All tasks share one OkHttpClient.
 */
package com.zenberia.multispace.download;


import android.text.TextUtils;
import android.util.Log;

import com.zenberia.framework.utils.FileUtils;
import com.zenberia.framework.utils.diagnostics.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DownloadTask {

    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    /**
     * Each read copies at most 16384 bytes, and progress and cancellation are checked once per
     * read.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Pads the denominator when the total is unknown: after 10240 bytes, progress is
     * 100*10240/(10240+5120) ≈ 66.7, so it never reaches 100 before onDone.
     */
    private static final long MIN_CHUNK_SIZE = 5 * 1024; /*5K*/
    private static final String LOG_TAG = "FlashGet";
    /**
     * If the final file exists, the download is complete; if this file exists, it holds a partial
     * download.
     */
    private final String tempPath;

    private final DownloadItem item;
    private static OkHttpClient httpClient;
    static {
        httpClient = new OkHttpClient();
    }


    /**
     * These are written by cancel, remove and toggle and read by the copy loop on the downloading
     * thread.
     */
    private volatile boolean cancelled = false;
    private volatile boolean removed = false;
    private volatile boolean running = false;

    /**
     * Always first in listeners; it only logs, and its onProgress does nothing.
     */
    DownloadListener defaultListener = new DownloadListener() {
        @Override
        public void onDone() {
            Logger.d(LOG_TAG, new Object[]{"onDone() called " + item.id});
        }


        @Override
        public void onProgress(float percent) {

        }

        @Override
        public void onStart() {
            Logger.d(LOG_TAG, new Object[]{"onStart() called " + item.id});

        }

        @Override
        public void onError(Throwable e) {
            Logger.d(LOG_TAG, new Object[]{"onError() called with: e = [" + Log.getStackTraceString(e) + "]" + item.id});
        }
    };

    /**
     * Each for-each loop iterates a snapshot, so addListener during a download does not disturb a
     * notification in progress.
     */
    private CopyOnWriteArrayList<DownloadTask.DownloadListener> listeners =
            new CopyOnWriteArrayList<>(Arrays.asList(defaultListener));


    public DownloadTask(DownloadItem downloadItem) {
        this.item = downloadItem;
        tempPath = getTempPath(downloadItem.filePath);
    }

    /**
     * Clears every flag so the same task can be started again.
     */
    private void resetFlags() {
        cancelled = false;
        removed = false;
        running = false;
    }

    /**
     * Uses running to choose. Because start() runs on the caller's thread, the resume branch
     * blocks until the download ends.
     */
    public void toggle() {
        if (running) {
            Logger.logMessage("aborting!");
            cancel();
        } else {
            Logger.logMessage("resume");
            start();
        }
    }


    public void start() {
        // Set before the done-file check, so toggle sees the task as running even during the early
        // exits.
        running = true;
        File doneFile = new File(item.filePath);
        // An existing final file counts as complete: listeners get only onDone, with no onStart
        // and no request.
        if (doneFile.exists()) {
            for (DownloadListener listener : listeners) {
                listener.onDone();
            }
            resetFlags();
            return;
        }

        File downloadingFile = new File(tempPath);
        long len = 0;
        // The partial file's length becomes the resume offset, so 3000 bytes on disk gives
        // "bytes=3000-".
        if (downloadingFile.exists()) {
            len = downloadingFile.length();
        } else {
            // If the file cannot be created, only onError is reported, with no onStart.
            FileUtils.mkdirs(downloadingFile.getParent());
            try {
                boolean created = downloadingFile.createNewFile();
                Logger.log(LOG_TAG, "created:  dest  :: " + created + "  " + downloadingFile);
            } catch (IOException e) {
                for (DownloadListener listener : listeners) {
                    listener.onError(e);
                }

                resetFlags();
                return;
            }
        }

        for (DownloadListener listener : listeners) {
            listener.onStart();
        }
        for (DownloadListener listener : listeners) {
            listener.onProgress(0f);
        }

        String range = String.format("bytes=%s-", len);
        // Declared here, so the finally block closes them on every exit.
        InputStream in = null;
        BufferedSink sink = null;
        try {
            Request request = new Request.Builder()
                    .url(item.url)
                    .get()
                    .header("Range", range)
                    .build();

            // A synchronous call that blocks the calling thread until the headers arrive.
            Response response = httpClient.newCall(request).execute();

            int statusCode = response.code();
            String totalLength = response.header("Content-Length", "");

            Logger.log(LOG_TAG, "status code : " + statusCode + " totalLength:" + totalLength + " len:" + len);
            // An error answer saves nothing, and a 200 answer ignored the range and sends the
            // whole file, so the saved bytes are dropped.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("download failed with status " + statusCode);
            }
            if (statusCode != 206) {
                len = 0;
            }

            // Content-Length covers only the remaining range, so saved bytes are added: 3000 +
            // 2048 gives 5048. A zero stays zero and selects the MIN_CHUNK_SIZE fallback. A
            // non-numeric header throws NumberFormatException, which reaches the listeners as an
            // error.
            long contentLength = 0;
            if (!TextUtils.isEmpty(totalLength)) {
                contentLength = Long.parseLong(totalLength);
                if (contentLength != 0)
                    contentLength += len;
            }

            for (DownloadListener listener : listeners) {
                // After a resume, progress starts above zero: 3000 saved bytes of a 5048-byte
                // total gives about 59.4.
                listener.onProgress(100f * len / ((contentLength == 0) ? (len + MIN_CHUNK_SIZE) : contentLength));
            }


            in = response.body().byteStream();
            // With len 0 the temp file is overwritten from the start, which after a 200 reply
            // replaces the stale bytes; otherwise new bytes are appended.
            sink = Okio.buffer(len == 0 ? Okio.sink(downloadingFile) : Okio.appendingSink(downloadingFile));

            byte[] bytes = new byte[BUFFER_SIZE];
            int chunk;
            while ((chunk = in.read(bytes)) != -1) {
                sink.write(bytes, 0, chunk);
                len += chunk;

                for (DownloadListener listener : listeners) {
                    listener.onProgress(100f * len / ((contentLength == 0) ? (len + MIN_CHUNK_SIZE) : contentLength));
                }

                // Checked after a chunk has been written and reported. The error type depends on
                // removed, and the partial file is kept for a later resume unless removed is set.
                if (cancelled) {
                    RuntimeException error = (removed ?
                            new FileRemovedException("download file was removed")
                            : new DownloadAbortedException("download was aborted by user"));
                    for (DownloadListener listener : listeners) {
                        listener.onError(error);
                    }

                    try {
                        in.close();
                        sink.flush();
                        sink.close();

                        if (removed) FileUtils.delete(downloadingFile);
                    } catch (Throwable e) {
                        Logger.error(LOG_TAG, e);
                    }

                    // The finally block still runs on this path, so flags are cleared.
                    return;
                }
            }

            in.close();
            sink.flush();
            sink.close();

            // Runs only after the stream ended normally; the temp file is then deleted.
            FileUtils.move(downloadingFile, doneFile);
            downloadingFile.delete();

            for (DownloadListener listener : listeners) {
                listener.onDone();
            }
        } catch (IOException | NumberFormatException e) {
            for (DownloadListener listener : listeners) {
                listener.onError(e);
            }

            return;
        } finally {
            try {
                if (in != null) in.close();
                if (sink != null) sink.close();
            } catch (IOException e) {
                Logger.error(LOG_TAG, e);
            }
            resetFlags();
        }

    }

    /**
     * removed is written before cancelled, so a loop that sees cancelled also sees removed and
     * reports FileRemovedException.
     */
    public void remove() {
        removed = true;
        cancelled = true;
    }

    /**
     * Called on the thread running start(), in the order onStart, onProgress repeatedly, then
     * onDone or onError.
     */
    public interface DownloadListener {
        void onProgress(float percent);

        void onDone();

        void onError(Throwable e);

        void onStart();
    }

    /**
     * For example, "a.apk" gives "a.apk.tmp"; start() uses it as the partial file's path.
     */
    public static String getTempPath(String dest) {
        return dest + ".tmp";
    }

    /**
     * Passed to listeners' onError rather than thrown, like DownloadAbortedException.
     */
    public static class FileRemovedException extends RuntimeException {
        public FileRemovedException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class DownloadAbortedException extends RuntimeException {

        public DownloadAbortedException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Duplicates are allowed; a listener added twice receives each event twice.
     */
    public boolean addListener(DownloadListener listener) {
        return listeners.add(listener);
    }


    /**
     * Leaves the temp file in place, so the next start() resumes from its length.
     */
    public void cancel() {
        cancelled = true;
    }
}
