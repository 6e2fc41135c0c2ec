/*
 * Shadows Robolectric's ApplicationPackageManager for two calls and keeps the parent shadow's
 * answers for all others; package sizes come from ShadowPackageManager's static stats map, read by
 * reflection.
 */
package cn.brirovia.cacheclear;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.content.pm.ProviderInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's package manager as a phone's answers: queryContentProviders lists the providers (a
 * phone always gives a list), where Robolectric's answers null; a size query is answered on
 * another thread, as a phone's binder thread does, where Robolectric's posts it to the main thread.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PhonePackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return new ArrayList<ProviderInfo>();
    }

    @Implementation
    protected void getPackageSizeInfoAsUser(String packageName, int userId, final Object observer) {
        Map<String, PackageStats> statsMap = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
        // Looked up on the caller's thread; a package with no stats gives null, reported with
        // succeeded false.
        final PackageStats stats = statsMap.get(packageName);
        // A new thread per query, so idling the main looper never delivers the result; a caller
        // has to wait for the observer itself.
        new Thread(new Runnable() {
            public void run() {
                try {
                    ((IPackageStatsObserver) observer).onGetStatsCompleted(stats, stats != null);
                } catch (RemoteException e) {
                    // Thrown on that background thread, so it ends the thread and never reaches
                    // the caller of getPackageSizeInfoAsUser.
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }
}
