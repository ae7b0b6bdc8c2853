/*
 * Computes MD5 digests of UTF-8 text or of a file's bytes and renders them as 32 lower-case hex
 * digits. Any failure returns "".
 */
package com.zenberia.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 digests as lower-case hex. */
public class DigestUtil {

    public static String digest(String text) {
        try {
            // A null text also fails inside the try and gives "".
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** "" when the file can't be read. */
    public static String computeMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // The file is read in 8 KB chunks, so a large file is never held in memory whole.
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x prints a byte as its unsigned value, so -1 becomes "ff" and 10 becomes "0a".
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
