/*
 * Measures, formats and deletes files: convertFileSize turns a byte count into text,
 * getTotalSizeOfFilesInDir sums a tree, and deleteDir and deleteFiles call each other to empty
 * directories depth first before removing them.
 */
package cn.edu.brarador.cqutprint.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Human-readable size: 0 gives "0B", 1536 gives "1.50KB", 5 * 1024 * 1024 gives "5.00MB".
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        DecimalFormat format = new DecimalFormat("0.00");
        if (size >= gb) {
            return format.format((double) size / gb) + "GB";
        } else if (size >= mb) {
            return format.format((double) size / mb) + "MB";
        } else if (size >= kb) {
            return format.format((double) size / kb) + "KB";
        }
        // Sizes under 1 KB, and negative ones, print as whole bytes, e.g. 1023 gives "1023B".
        return size + "B";
    }

    /**
     * Total bytes of every file under dir, counted recursively; a plain file gives its own length.
     */
    public static long getTotalSizeOfFilesInDir(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long total = 0;
        // listFiles gives null for an unreadable directory, which then counts as 0.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    /**
     * Deletes dir with everything in it.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // Emptied first because File.delete fails on a directory that still has entries.
        deleteFiles(dir);
        return dir.delete();
    }

    /**
     * Deletes everything inside dir and keeps dir itself.
     */
    public static void deleteFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    // A file that will not delete is skipped; it shows only as the enclosing
                    // deleteDir returning false.
                    child.delete();
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only a plain file is deleted; a directory or a missing path gives false.
        return file.isFile() && file.delete();
    }
}
