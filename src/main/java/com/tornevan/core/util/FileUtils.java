package com.tornevan.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File tree helpers used when staged dynamic updates are applied.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies everything under srcDir into destDir, keeping the relative paths. Existing files of
     * the same name are overwritten; files only in destDir are left alone.
     */
    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        if (!srcDir.isDirectory()) {
            throw new IOException("Source is not a directory: " + srcDir);
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Cannot create directory: " + destDir);
        }
        File[] children = srcDir.listFiles();
        if (children == null) {
            throw new IOException("Cannot list directory: " + srcDir);
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copyFile(child, target);
            }
        }
    }

    private static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        dest.setLastModified(src.lastModified());
    }

    /**
     * Deletes dir and everything under it. A directory that does not exist is not an error.
     */
    public static void deleteDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("Cannot delete file: " + child);
                }
            }
        }
        if (!dir.delete()) {
            throw new IOException("Cannot delete directory: " + dir);
        }
    }
}
