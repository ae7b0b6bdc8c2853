/*
 * Chooses the file that log output should go to and creates it on disk when needed. getLogFilePath
 * is the single entry point. It asks the subclass's needsNewFile whether the cached file can still
 * be used; if not, it calls resolveLogFile to pick or create a file, passes the new and previous
 * paths to the writeLog hook, and caches the new path. The three nested providers differ in how
 * they name files and when they switch: one file per calendar day, one fixed file, or timestamped
 * files that roll over by size and are pruned to a bounded count. Empty constructor arguments keep
 * the default directory, prefix and extension.
 */
package com.zenberia.framework.utils.diagnostics;

import android.os.Environment;
import android.text.TextUtils;

import com.zenberia.framework.utils.CallerInfo;
import com.zenberia.framework.utils.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * You should implement your own log file provider if any of the other three providers
 * don't suit your need.
 */
public abstract class LogFileProvider {
    /**
     * Number of directory entries the rotating provider keeps after pruning.
     */
    protected static final int maxBackups = 5;
    /**
     * Rotation threshold: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    protected static final int defaultMaxBytes = 2 * 1024 * 1024; // 2 MB
    protected static final String defaultPrefix = "multispace";
    protected static final String logExtension = ".log";
    protected static final String logSubdir = "/multispace/log";

    /**
     * Path handed out by getLogFilePath. It is null until the first call, and it is the previous
     * path given to writeLog whenever the file switches.
     */
    protected String currentPath = null;
    /**
     * Evaluated once per instance at construction; logDir is this root plus logSubdir unless a
     * constructor receives a non-empty directory.
     */
    protected String externalRoot = Environment.getExternalStorageDirectory().getPath();
    protected String logDir = externalRoot + logSubdir;
    protected String filePrefix = defaultPrefix;
    protected String fileExtension = logExtension;
    /**
     * File picked by the last resolveLogFile call; each needsNewFile checks it, and null forces a
     * resolve.
     */
    protected File currentFile = null;

    /**
     * Order matters: writeLog sees the old currentPath before it is replaced, so on the first call
     * the old path is null. If resolveLogFile returns null, that null is cached and returned.
     */
    public final String getLogFilePath() {
        if (needsNewFile()) {
            String path = resolveLogFile();
            writeLog(path, currentPath);
            currentPath = path;
        }
        return currentPath;
    }

    /**
     * @return the part after the last ':' (or '.') of the current name, or null if there is none
     */
    public final String getCallerName() {
        String callerClass = CallerInfo.getCurrentName();
        if (TextUtils.isEmpty(callerClass)) return null;
        // Example: a name ending in "Foo:bar" gives "bar"; a name with no ':' such as "a.b.Main"
        // gives "Main".
        int pos = callerClass.lastIndexOf(":");
        if (pos == -1) pos = callerClass.lastIndexOf(".");
        if (pos == -1) return null;
        return callerClass.substring(pos + 1);
    }

    /**
     * Implementations here create the directory and file if absent, set currentFile and return its
     * absolute path, or return null when logDir is empty.
     */
    public abstract String resolveLogFile();

    /**
     * Returning true makes the next getLogFilePath call resolve a file again.
     */
    public abstract Boolean needsNewFile();

    /**
     * Called only when a new file is picked, with the new path first and the previously returned
     * path second; all three nested providers leave it empty.
     */
    public abstract void writeLog(final String newPath, final String currentPath);

    /**
     * Write a single log file each day
     */
    public static class DailyLogFile extends LogFileProvider {
        public DailyLogFile() {
            super();
        }

        public DailyLogFile(final String prefix, final String extension) {
            super(prefix, extension);
        }

        public DailyLogFile(final String logDir, final String filePrefix, final String extension) {
            super(logDir, filePrefix, extension);
        }

        @Override
        public void writeLog(final String newPath, final String curPath) {
            // do nothing
        }

        /**
         * 写入一个文件，每天一个
         */
        @Override
        public String resolveLogFile() {
            if (TextUtils.isEmpty(logDir)) return null;
            File dirFile = new File(logDir);
            if (!dirFile.exists()) dirFile.mkdirs();
            // needsNewFile also compares the file's name with today's, so a new day gets a new file.
            Date now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = df.format(now);
            StringBuffer sb = new StringBuffer();
            // Name is prefix-yyyy-MM-dd plus extension, e.g. "multispace-" + the day + ".log" with
            // the defaults, so repeated calls on one day yield the same path.
            sb.append(filePrefix).append("-").append(date).append(fileExtension);
            currentFile = new File(dirFile, sb.toString());
            // A creation error is only printed; the path is still returned, and needsNewFile keeps
            // answering true while the file does not exist.
            if (!currentFile.exists()) try {
                currentFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return currentFile.getAbsolutePath();
        }

        @Override
        public Boolean needsNewFile() {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // True when no file is held, the file was deleted, or its name no longer carries
            // today's date, which switches files on the first call after the day changes.
            return currentFile == null || !currentFile.exists()
                    || !currentFile.getName().equals(filePrefix + "-" + today + fileExtension);
        }
    }

    /**
     * Write a single log file for a session
     */
    public static class SingleLogFile extends LogFileProvider {
        public SingleLogFile(final String prefix, final String extension) {
            super(prefix, extension);
        }

        public SingleLogFile(final String logDir, final String filePrefix, final String extension) {
            super(logDir, filePrefix, extension);
        }

        public SingleLogFile() {
            super();
        }

        @Override
        public String resolveLogFile() {
            if (TextUtils.isEmpty(logDir)) return null;
            File dirFile = new File(logDir);
            if (!dirFile.exists()) dirFile.mkdirs();
            StringBuffer sb = new StringBuffer();
            // Always the same name, e.g. "multispace.log" with the defaults, so every resolve
            // returns the same file.
            sb.append(filePrefix).append(fileExtension);
            currentFile = new File(dirFile, sb.toString());
            if (!currentFile.exists()) try {
                currentFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return currentFile.getAbsolutePath();
        }

        @Override
        public Boolean needsNewFile() {
            // Only a missing file triggers a new resolve; size and date are never checked.
            return currentFile == null || !currentFile.exists();
        }

        @Override
        public void writeLog(final String newPath, final String curPath) {
            //do nothing
        }
    }

    /**
     * Write log files by rotating backup
     */
    public static class RotatingLogFile extends LogFileProvider {
        /**
         * Rotation limit in bytes; constructors without a size keep defaultMaxBytes.
         */
        private int maxBytes = defaultMaxBytes;
        /**
         * Retained-entry count for pruneOldLogs; no constructor changes it.
         */
        private int maxFiles = maxBackups;

        public RotatingLogFile() {
            super();
        }

        public RotatingLogFile(final String prefix, final String extension, final int maxBytes) {
            super(prefix, extension);
            this.maxBytes = maxBytes;
        }

        public RotatingLogFile(final String logDir, final String filePrefix, final String extension, final int maxBytes) {
            super(logDir, filePrefix, extension);
            this.maxBytes = maxBytes;
        }

        @Override
        public void writeLog(final String newPath, final String curPath) {
            // do nothing
        }

        /**
         * Reuses the file named in shared preferences by an earlier resolve if it still exists and
         * is under maxBytes. currentFile is set before needsNewFile so that check runs on the
         * stored file; on false, resolveLogFile overwrites it.
         */
        private boolean selectExistingFile(File dirFile) {
            String lastFileName = SharedPrefs.getString(
                    "shared_key_last_log_filename", "");
            if (TextUtils.isEmpty(lastFileName)) return false;
            currentFile = new File(dirFile, lastFileName);
            return !needsNewFile();
        }

        @Override
        public String resolveLogFile() {
            if (TextUtils.isEmpty(logDir)) return null;
            File dirFile = new File(logDir);
            if (!dirFile.exists()) dirFile.mkdirs();
            if (selectExistingFile(dirFile)) return currentFile.getAbsolutePath();
            Date now = new Date();
            // Timestamp to the second, 19 characters. The name becomes prefix-[caller-]timestamp
            // plus extension, e.g. "multispace-Main-" + timestamp + ".log" when getCallerName
            // returns "Main".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String date = df.format(now);
            String callerName = getCallerName();
            StringBuffer sb = new StringBuffer();
            sb.append(filePrefix).append("-");
            if (!TextUtils.isEmpty(callerName)) sb.append(callerName).append("-");
            sb.append(date).append(fileExtension);
            currentFile = new File(dirFile, sb.toString());
            if (!currentFile.exists()) try {
                currentFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the bare name is stored, so selectExistingFile looks it up inside whatever
            // logDir is current.
            SharedPrefs.putString("shared_key_last_log_filename", sb.toString());
            // Pruning runs only after a new file is created, never when an existing one is reused.
            pruneOldLogs(dirFile);
            return currentFile.getAbsolutePath();
        }

        @Override
        public Boolean needsNewFile() {
            // Example: with the default limit, a file of 2,097,152 bytes or more triggers
            // rotation, while one of 2,097,151 bytes keeps being used.
            return currentFile == null || !currentFile.exists() || currentFile.length() >= maxBytes;
        }

        /**
         * Deletes the oldest entries so that maxFiles remain, counting every entry the directory
         * lists, not only log files.
         */
        private void pruneOldLogs(final File folder) {
            if (folder == null) return;
            if (folder.list() == null) return;
            List<String> filenames = Arrays.asList(folder.list());
            if (filenames.size() <= maxFiles) return;
            Collections.sort(filenames, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    // Orders by the last 23 characters. With the ".log" extension these are the
                    // 19-character timestamp plus the extension, so names sort by time whatever
                    // their prefix or caller part.
                    if (s1.length() < 23 || s2.length() < 23) return 1;
                    String name1 = s1.substring(s1.length() - 23);
                    String name2 = s2.substring(s2.length() - 23);
                    return name1.compareTo(name2);
                }
            });
            // After sorting, the newest maxFiles entries sit at the end. Example: 8 entries and
            // maxFiles 5 give i = 2, 1, 0, which deletes the three oldest.
            for (int i = filenames.size() - 1 - maxFiles; i >= 0; i--) {
                new File(folder, filenames.get(i)).delete();
            }
        }
    }

    public LogFileProvider() {
    }

    /**
     * Null or empty arguments keep the defaults, so a caller can override only the prefix or only
     * the extension.
     */
    public LogFileProvider(final String prefix, final String extension) {
        if (!TextUtils.isEmpty(prefix))
            this.filePrefix = prefix;
        if (!TextUtils.isEmpty(extension))
            this.fileExtension = extension;
    }

    /**
     * An empty directory keeps externalRoot + logSubdir; prefix and extension follow the same rule
     * as the two-argument form.
     */
    public LogFileProvider(final String logDir, final String prefix, final String extension) {
        if (!TextUtils.isEmpty(logDir))
            this.logDir = logDir;
        if (!TextUtils.isEmpty(prefix))
            this.filePrefix = prefix;
        if (!TextUtils.isEmpty(extension))
            this.fileExtension = extension;
    }

}
