/*
 * Static helpers that shape the fake phone for the cleaning tests and wait on its asynchronous
 * work. installApp and installAppsWithCache register packages with cache sizes through
 * ShadowPackageManager; the clipboard, alarm and SDK helpers set up or read state the app works
 * on. runUntil and inBackground drive the main looper while background threads finish, since the
 * app posts its results there. The SDK level and the package stats live in static fields, so they
 * outlast a single test unless a test restores them.
 */
package cn.brirovia.cacheclear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The phone's state for the cleaning jobs: installed apps with their caches, the clipboard, the OS version. */
public final class Phone {
    private Phone() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app whose PackageStats report the given cache size; the own package gets stats with no cache. */
    public static void installApp(String packageName, String label, long cacheSize) {
        // FLAG_INSTALLED is set so the package shows up as an installed app, with the label used
        // in the cache list rows.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        PackageManager pm = context().getPackageManager();
        shadowOf(pm).addPackage(info, stats);
        // On a phone every package has stats; without them the size callback would never answer.
        Map<String, PackageStats> statsMap = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
        statsMap.put(context().getPackageName(), new PackageStats(context().getPackageName()));
    }

    /** Two apps above the 12 KB threshold (7.00 MB in all) and one at it, which is not counted. */
    public static void installAppsWithCache() {
        installApp("com.example.maps", "Maps", 5000000);
        installApp("com.example.news", "News", 2000000);
        installApp("com.example.tiny", "Tiny", 4096 * 3);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids inside dialogs or list headers are found as well.
     */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void copyToClipboard(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("test", text));
    }

    public static String clipboardText() {
        // String.valueOf turns the item's CharSequence into a String for plain equals checks; an
        // emptied clipboard reads as "".
        return String.valueOf(clipboard().getPrimaryClip().getItemAt(0).getText());
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The pending alarm for an action; an alarm whose PendingIntent was cancelled never fires. */
    public static ScheduledAlarm alarm(String action) {
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isCanceled()
                    && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found = alarm;
            }
        }
        return found;
    }

    public static ScheduledAlarm cleanAlarm() {
        return alarm("cn.brirovia.cacheclear.action.CACHECLEAR");
    }

    public static void setSdkInt(int sdkInt) {
        // Writes the static Build.VERSION.SDK_INT, so the value stays for later tests until
        // restored.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // A 10-second deadline stops a never-true condition from hanging the suite; each round
        // idles the looper and then sleeps 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle runs anything posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work on a background thread, as the app does, while the main looper runs. */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        final FutureTask<T> task = new FutureTask<T>(work);
        new Thread(task).start();
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return task.isDone();
            }
        });
        return task.get();
    }
}
