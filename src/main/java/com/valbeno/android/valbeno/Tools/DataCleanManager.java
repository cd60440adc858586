/*
 * Measures and empties the app's internal and external cache directories. Both operations walk the
 * tree recursively through listFiles(). The external directory is used only while storage is
 * mounted, and a null directory or listing counts as empty.
 */
package com.valbeno.android.valbeno.Tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存：内部缓存目录和（已挂载时）外部缓存目录。
 */
public class DataCleanManager {

    /**
     * 缓存总大小，如"0.0Byte"、"12.3KB"、"1.2MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 删除缓存目录里的所有内容，目录本身保留
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return 0;
        for (File file : files) {
            // A directory adds the summed size of its contents; File.length() of a directory
            // itself is never used.
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Children go first, because File.delete() fails on a non-empty directory, so each
            // directory is emptied before its own delete.
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1)
            return size + "Byte";
        double megaByte = kiloByte / 1024;
        if (megaByte < 1)
            return round(kiloByte) + "KB";
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1)
            return round(megaByte) + "MB";
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // Rounds to one decimal with halves going up: 2.25 KB gives "2.3KB".
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
