package com.talrevo.mm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Sizes and clears the app's cache folders.
 */
public class DataCleanUtil {

    /** Total size in bytes of a file or of everything under a folder; throws if a folder cannot be listed. */
    public static long getFolderSize(File file) throws Exception {
        if (file.isFile()) {
            return file.length();
        }
        File[] children = file.listFiles();
        if (children == null) {
            throw new FileNotFoundException("cannot list " + file);
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Byte count as text: B, KB, MB, GB with up to two decimals. */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.2f", value);
        if (text.endsWith(".00")) {
            text = text.substring(0, text.length() - 3);
        }
        return text + units[unit];
    }

    /** Deletes everything under filePath; the folder itself too when deleteThisPath is true. */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /** Clears the app's external cache directory (/sdcard/Android/data/&lt;package&gt;/cache). */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            deleteFolderFile(context.getExternalCacheDir().getAbsolutePath(), false);
        }
    }
}
