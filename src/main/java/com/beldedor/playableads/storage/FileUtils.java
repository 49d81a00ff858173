/*
 * Static helpers for downloaded ad resources: plain stream copying that the network requests also
 * use, a gzip-aware file copy, zip extraction and recursive deletion. None of them throws; a
 * failure comes back as false, UNZIP_FAILED or a null path.
 */
package com.beldedor.playableads.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File work for downloaded ad resources.
 */
public final class FileUtils {
    /**
     * What unzip returns when every entry was written.
     */
    public static final int UNZIP_OK = 3;
    /**
     * Returned on any I/O error, including a missing or unreadable zip.
     */
    public static final int UNZIP_FAILED = -1;

    public static String getFilesDirPath() {
        Context context = ContextHolder.getInstance().getContext();
        // Null until ContextHolder has a context, and null again after clearContext.
        return context == null ? null : context.getFilesDir().getAbsolutePath();
    }

    public static void deleteRecursively(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // Null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        // Children go first because a folder that still has entries cannot be deleted; the boolean
        // result is ignored.
        file.delete();
    }

    public static boolean isGzipFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // Checks the two gzip signature bytes. The second read happens only if the first byte
            // matched, and a file shorter than two bytes gives false.
            return in.read() == 0x1f && in.read() == 0x8b;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies src to dst; a gzip-wrapped src is copied as what it wraps.
     */
    public static boolean copyFile(String src, String dst) {
        boolean gzip = isGzipFile(src);
        // A gzip source is written out decompressed; anything else is copied byte for byte.
        try (InputStream in = gzip ? new GZIPInputStream(new FileInputStream(src)) : new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes every entry of the zip into dir: UNZIP_OK when all were written, else UNZIP_FAILED.
     */
    public static int unzip(String zip, String dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are taken as paths below dir, so nested names create subfolders.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
            return UNZIP_OK;
        } catch (IOException e) {
            // Entries already written stay on disk when a later one fails.
            return UNZIP_FAILED;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies 8 KB at a time and closes neither stream, so the caller owns both.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
