/*
 * Small static file helpers that report failure as a boolean, null or "" instead of throwing.
 * readToString is the one exception: it throws IOException and is called by readText.
 * readFirstLine is readLineWithPrefix with an empty prefix. ensureDir builds on mkdirs, and move
 * builds on the recursive delete.
 */
package com.zenberia.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Small file helpers; a read of a missing file gives "". */
public class FileUtils {

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // Returns true when the directory already exists, and false when the path names a plain
        // file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Returns dir once it exists, or null if it can't be made. */
    public static File ensureDir(File dir) {
        return mkdirs(dir.getPath()) ? dir : null;
    }

    /** Deletes a file or a whole directory. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            // listFiles is null for plain files and unreadable directories, which ends the
            // recursion.
            for (File child : children) delete(child);
        }
        // A file that is already gone counts as deleted.
        return file.delete() || !file.exists();
    }

    public static boolean move(File from, File to) {
        // The target is cleared first so that renameTo does not meet an existing file.
        if (to.exists()) delete(to);
        return from.renameTo(to);
    }

    public static boolean writeText(String content, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readToString(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** A null stream, such as a zip file's for an entry it lacks, is an IOException. */
    public static String readToString(InputStream in) throws IOException {
        if (in == null) throw new IOException("no stream to read");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // Bytes are collected whole and decoded once, so a multi-byte character split across two
        // reads still decodes correctly.
        return out.toString("UTF-8");
    }

    public static String readFirstLine(File file) {
        // An empty prefix matches any line, so this returns the first line, or "" for an empty or
        // unreadable file.
        return readLineWithPrefix(file, "");
    }

    /** The first line that starts with prefix, or "". */
    public static String readLineWithPrefix(File file, String prefix) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(prefix)) return line;
            }
        } catch (IOException ignored) {
            // missing or unreadable: ""
        }
        return "";
    }
}
