/*
 * Reports whether primary external storage is mounted and how many bytes the internal data
 * partition and that external storage hold in total and have free, each read through StatFs as
 * block count times block size. The external queries check mounting first and return UNAVAILABLE
 * without touching StatFs when storage is not mounted.
 */
package com.calbera.pocketfitness.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    /**
     * Set to -1 so callers can tell unmounted storage from a full partition, which reports 0.
     */
    static final int UNAVAILABLE = -1;

    public static boolean isExternalStorageMounted() {
        boolean mounted;
        String state = Environment.getExternalStorageState();

        // A read-only mount counts as not mounted.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            mounted = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mounted = false;
        }
        return mounted;
    }

    public static long getInternalAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both values are widened to long before multiplying, so e.g. 2,000,000 blocks of 4096
        // bytes gives 8,192,000,000 rather than an overflowed int.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getInternalTotalBytes() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getExternalAvailableBytes() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return UNAVAILABLE;
        }
    }

    public static long getExternalTotalBytes() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return UNAVAILABLE;
        }
    }
}
