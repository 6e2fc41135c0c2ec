/*
 * Both methods build a fresh StatFs on each call, so each result reflects the partition as it is
 * at that moment.
 */
package cn.brirovia.cacheclear.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Used and total size of the data partition, in bytes, read from StatFs like the cleaners'
 * getDataPartitionSize.
 */
public class StorageStats {
    public static long getTotalStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The long cast happens before the multiply so large partitions can't overflow int;
        // 7,812,500 blocks of 4096 bytes give 32,000,000,000.
        return ((long)statFs.getBlockCount()) * statFs.getBlockSize();
    }

    public static long getUsedStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Available blocks are the ones apps may use, so blocks reserved for the system count as
        // used here.
        return ((long)statFs.getBlockCount() - statFs.getAvailableBlocks()) * statFs.getBlockSize();
    }
}
