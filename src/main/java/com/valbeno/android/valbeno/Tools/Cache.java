/*
 * Holds the calling Context's internal cache directory. Every get() builds a new Cache, with no
 * shared instance.
 */
package com.valbeno.android.valbeno.Tools;

import android.content.Context;

import java.io.File;

/**
 * 界面用的磁盘缓存，放在该Context的缓存目录下。
 */
public class Cache {
    private final File dir;

    private Cache(File dir) {
        this.dir = dir;
    }

    public static Cache get(Context context) {
        return new Cache(context.getCacheDir());
    }
}
