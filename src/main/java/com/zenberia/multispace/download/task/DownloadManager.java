/*
 * Runs file downloads on a pool of three worker threads and reports their progress back on the
 * main thread through a DownloadCallback. Callers first get an item from one of the getOrCreate
 * methods. These keep one item per URL, so a repeated request reuses that item and only swaps its
 * listener. The caller then passes the item to a verify method, which either reports an existing
 * file at once or deletes it and calls startDownload. Each worker wraps the item in a DownloadTask
 * and posts that task's events to the main handler as small notifier runnables, while the item's
 * isPaused flag marks a download as in flight.
 */
package com.zenberia.multispace.download.task;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenberia.framework.utils.AppContextHolder;
import com.zenberia.framework.utils.DigestUtil;
import com.zenberia.framework.utils.NetworkUtil;
import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.R;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.download.DownloadItem;
import com.zenberia.multispace.download.DownloadItem.SizedDownloadItem;
import com.zenberia.multispace.download.DownloadItem.TaggedDownloadItem;
import com.zenberia.multispace.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * Volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly constructed manager.
     */
    private static volatile DownloadManager instance;

    public static final String TYPE_SIMPLE = "10001";
    public static final String TYPE_MD5 = "20002";
    public static final String TYPE_FORCE = "10002";
    public static final String TYPE_SIZE = "20001";
    private static final int THREAD_COUNT = 3;

    /**
     * Both maps are keyed by URL, and sized and tagged items live apart, so one URL can have an
     * entry in each.
     */
    private final Map<String, SizedDownloadItem> sizedTasks;
    /**
     * getOrCreateMd5Task and getOrCreateVersionedTask share this map, so whichever of them
     * registers a URL first fixes that item's path and tag.
     */
    private final Map<String, TaggedDownloadItem> md5Tasks;
    private ExecutorService executor;


    /**
     * Bound to the main looper, so every callback raised by a worker runs on the main thread; the
     * no-network onFinish in startDownload runs on the caller's thread instead.
     */
    Handler mainHandler;
    static final String TAG = "DownloadMgr";


    private DownloadManager() {
        sizedTasks = new ConcurrentHashMap<>();
        md5Tasks = new ConcurrentHashMap<>();
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The cast means the item must come from getOrCreateSizedTask. A resumable item always has its
     * existing file deleted first. For any other item, an existing file is parsed as an APK
     * archive and reported with quickly=true, with no download, when its versionCode is at least
     * item.totalSize. For example, versionCode 42 against totalSize 40 is reused, while a file
     * that cannot be parsed (null PackageInfo) is deleted and downloaded again.
     */
    public synchronized void verifyVersionAndStart(DownloadItem task) {
        DownloadItem.SizedDownloadItem item = (SizedDownloadItem) task;
        final File destFile = new File(task.filePath);
        if (item.isResumable) {
            if (destFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            }
        } else if (destFile.exists()) {
            PackageInfo pkgInfo = AppContextHolder.getContext().getPackageManager()
                    .getPackageArchiveInfo(task.filePath, PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null && pkgInfo.versionCode >= item.totalSize) {
                if (task.listener != null) task.listener.onSuccess(task.filePath, true);
                return;
            } else {
                //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            }
        }
        startDownload(task);
    }

    /**
     * Follows the same flow as verifyVersionAndStart for tagged items: an existing non-resumable
     * file is accepted when the tag is null or empty, or equals DigestUtil.computeMd5 of the file,
     * and is otherwise deleted before downloading.
     */
    public synchronized void verifyMd5AndStart(DownloadItem task) {
        TaggedDownloadItem item = (TaggedDownloadItem) task;
        final File destFile = new File(task.filePath);
        if (item.isResumable) {
            if (destFile.exists()) destFile.delete();
        } else if (destFile.exists()) {
            if (TextUtils.isEmpty(item.tag) || DigestUtil.computeMd5(destFile).equals(item.tag)) {
                if (task.listener != null) task.listener.onSuccess(task.filePath, true);
                return;
            } else {
                destFile.delete();
            }
        }
        startDownload(task);
    }

    /**
     * An existing item for the URL is returned with only its listener replaced, ignoring the new
     * id, size and resume values, so the latest caller gets the callbacks; a new item's file name
     * is taken from the URL by DownloadPaths.getUrlFilePath.
     */
    public DownloadItem getOrCreateSizedTask(String id, String url, long size, boolean resume, DownloadCallback listener) {
        SizedDownloadItem item = sizedTasks.get(url);
        if (item == null) {
            String filePath = DownloadPaths.getUrlFilePath(url);
            item = new SizedDownloadItem(id, url, filePath, resume, size, listener);
            sizedTasks.put(url, item);
        } else {
            item.listener = listener;
        }
        return item;
    }

    /**
     * Reuses items the same way as getOrCreateSizedTask; md5Sum becomes the tag that
     * verifyMd5AndStart compares against.
     */
    public DownloadItem getOrCreateMd5Task(String id, String url, String md5Sum, boolean resume, DownloadCallback listener) {
        TaggedDownloadItem taggedItem = md5Tasks.get(url);
        if (taggedItem == null) {
            String path = NameHasher.hash(url);
            taggedItem = new TaggedDownloadItem(id, url, path, resume, md5Sum, listener);
            md5Tasks.put(url, taggedItem);
        } else {
            taggedItem.listener = listener;
        }
        return taggedItem;
    }

    /**
     * Works like getOrCreateMd5Task but takes the path from the caller rather than deriving it
     * from the URL.
     */
    public DownloadItem getOrCreateVersionedTask(String id, String url, String tag, String path, boolean resume, DownloadCallback listener) {
        TaggedDownloadItem typeItem = md5Tasks.get(url);
        if (typeItem == null) {
            typeItem = new TaggedDownloadItem(id, url, path, resume, tag, listener);
            md5Tasks.put(url, typeItem);
        } else {
            typeItem.listener = listener;
        }
        return typeItem;
    }

    /**
     * Items already marked as in flight are skipped, so two calls for the same item start only one
     * worker.
     */
    public void startDownload(DownloadItem item) {
        if (item.isPaused) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SuperBoostApplication.getContext(),
                            SuperBoostApplication.getContext().getString(R.string.network_send_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
            DownloadCallback reporter = item.listener;
            if (reporter != null) reporter.onFinish();
            // Without a network the worker could only fail and report onFinish a second time.
            return;
        }
        // Marked before the worker starts: its notifiers clear the mark on the main thread, and
        // one that ran first would otherwise leave the item marked and never startable again.
        item.isPaused = true;
        Runnable task = new DownloadWorker(this, item);
        executor.execute(task);
    }

    /**
     * One worker is created per startDownload call, and its notifiers share lastPercent on the
     * main thread to suppress repeated progress values.
     */
    class DownloadWorker implements Runnable {

        final DownloadManager manager;
        final DownloadItem item;
        int lastPercent;

        DownloadWorker(DownloadManager dm, DownloadItem item) {
            this.manager = dm;
            this.item = item;
            this.lastPercent = 0;
        }

        @Override
        public void run() {
            DownloadTask dlTask = new DownloadTask(item);
            DownloadTask.DownloadListener listener = new TaskListener(this);
            dlTask.addListener(listener);
            dlTask.start();

        }

        class TaskListener implements DownloadTask.DownloadListener {

            final DownloadWorker worker;

            TaskListener(DownloadWorker worker) {
                this.worker = worker;
            }

            @Override
            public void onProgress(float p) {
                manager.mainHandler.post(new ProgressNotifier(this, p));
            }

            @Override
            public void onStart() {
                // This reset happens on the worker thread, while ProgressNotifier reads and writes
                // the same field on the main thread.
                worker.lastPercent = 0;
                manager.mainHandler.post(new StartNotifier(this));
            }

            @Override
            public void onError(Throwable e) {
                Logger.log("HUDEBUG_error", e.getMessage());
                manager.mainHandler.post(new ErrorNotifier(this));
            }

            @Override
            public void onDone() {
                manager.mainHandler.post(new CompleteNotifier(this));
            }

            class ErrorNotifier implements Runnable {

                final TaskListener listener;

                ErrorNotifier(TaskListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    DownloadItem item = listener.worker.item;
                    // Clearing the mark lets a later startDownload retry the same item.
                    item.isPaused = false;
                    DownloadCallback reporter = item.listener;
                    if (reporter != null) reporter.onFinish();
                }
            }

            class CompleteNotifier implements Runnable {

                final TaskListener listener;

                CompleteNotifier(TaskListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    DownloadItem item = listener.worker.item;
                    // quickly=false tells the callback this was a fresh download, not a file
                    // reused by a verify method.
                    item.isPaused = false;
                    DownloadCallback reporter = item.listener;
                    if (reporter != null) reporter.onSuccess(item.filePath, false);
                }
            }

            class ProgressNotifier implements Runnable {

                final TaskListener listener;
                final float progress;

                ProgressNotifier(TaskListener listener, float progress) {
                    this.listener = listener;
                    this.progress = progress;
                }

                @Override
                public void run() {
                    DownloadWorker worker = listener.worker;
                    DownloadItem item = worker.item;
                    DownloadCallback callback = item.listener;
                    if (callback != null) {
                        // The cast truncates rather than rounds, so 12.7 and 12.2 both become 12
                        // and the second report is dropped; because lastPercent starts at 0, a
                        // first value below 1 is never reported either.
                        int progress = (int) this.progress;
                        if (progress != worker.lastPercent) callback.onProgress(String.valueOf(progress));
                        worker.lastPercent = progress;
                    }
                }
            }

            class StartNotifier implements Runnable {

                final TaskListener listener;

                StartNotifier(TaskListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    // Unlike the error and completion notifiers, this one leaves isPaused set,
                    // because the download is still running.
                    DownloadItem item = listener.worker.item;
                    DownloadCallback callback = item.listener;
                    if (callback != null) callback.onStart();
                }
            }
        }
    }

    /**
     * despercent is a whole-number percentage as text, such as "37". onFinish is the failure path,
     * raised when there is no network or a worker errors, while onSuccess ends a good download.
     */
    public interface DownloadCallback {

        void onStart();

        void onProgress(String despercent);

        void onSuccess(String path, boolean quickly);

        void onFinish();
    }
}
