/*
 * Measures application cache sizes and asks the system to free storage, both through hidden
 * PackageManager methods found by reflection. getPackageCacheSize turns the asynchronous stats
 * callback into a blocking call by waiting on a one-count latch. getTotalCacheSize runs that call
 * once for each installed application. packageCacheSize, latch and packageManager are instance
 * fields rewritten by every call, so one instance should not run two measurements at the same
 * time.
 */
package cn.brirovia.cacheclear.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheSizeCalculator {
    private long packageCacheSize = 0;
    private long totalCacheSize = 0;
    private PackageManager packageManager;
    private CountDownLatch latch;
    public long getPackageCacheSize(Context context, String pkgName) {
        packageCacheSize = 0;
        // Each call gets a fresh latch, which the callback counts down. If the callback never
        // arrives, await never returns.
        latch = new CountDownLatch(1);
        packageManager = context.getPackageManager();
        try {
            Method getStatsMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getStatsMethod.invoke(packageManager, pkgName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            // only caches above three 4 KB pages are counted
                            if (pStats.cacheSize > 4096 * 3) {
                                // Caches of 12,288 bytes or less stay reported as 0: 8192 gives 0,
                                // while 16384 gives 16384.
                                packageCacheSize = pStats.cacheSize;
                            }
                            latch.countDown();
                        }
                    });
            latch.await();
        } catch (Exception e) {
            // After any reflection failure the method returns 0, because packageCacheSize was
            // reset at the start.
            e.printStackTrace();
        }
        return packageCacheSize;
    }
    
    /**
     * Sums getPackageCacheSize over every installed application, one blocking query at a time. The
     * sum builds up in the totalCacheSize field, which each call starts again from 0.
     */
    public long getTotalCacheSize(Context context) {
        totalCacheSize = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        int count = packages.size();
        for (int i = 0; i < count; i++) {
            ApplicationInfo packageInfo = packages.get(i);
            totalCacheSize += getPackageCacheSize(context, packageInfo.packageName);
        }
        return totalCacheSize;
    }
    
    /**
     * Sends the same request as CacheClearHelper.freeStorage: the data partition's total size
     * minus one byte, with an empty completion callback. Failures are only printed.
     */
    public void requestFreeStorage(Context context) {
        packageManager = context.getPackageManager();
        try {
            Class<?>[] params = {Long.TYPE, IPackageDataObserver.class};
            Method m = packageManager.getClass().getMethod("freeStorageAndNotify", params);
            m.invoke(packageManager, getDataPartitionSize() - 1, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName,
                        boolean succeeded) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Total partition capacity in bytes, with the count widened to long before multiplying.
     * Returns 0 when the data directory is null.
     */
    private static long getDataPartitionSize() {
        long size = 0;
        File file = Environment.getDataDirectory();
        if (null != file) {
            StatFs statFs = new StatFs(file.getPath());
            size = ((long)statFs.getBlockCount()) * statFs.getBlockSize();
        }
        return size;
    }
}
