/*
 * Robolectric tests that reach the cache list through the main screen's button, then drive
 * scanning, refreshing, one-key cleaning and row taps against the fake apps that Phone installs.
 * Background scans post their results to the main looper, so every check waits with Phone.runUntil
 * before reading the header text or the adapter. The second test checks that repeated pause and
 * resume while a scan runs never lists an app twice. The third shows that a cache exactly at the
 * threshold counts as no cache at all.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app cache list, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CacheListTest {

    /**
     * Asserts the main screen really started CacheListActivity, then builds that activity from the
     * captured intent so it gets the same extras a real start would.
     */
    private static CacheListActivity openFromMainScreen() throws Exception {
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.clean_cache).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CacheListActivity.class.getName(), intent.getComponent().getClassName());
        CacheListActivity list = Robolectric.buildActivity(CacheListActivity.class, intent).setup().get();
        waitForText(list, R.id.have_cache, "apps hold");
        return list;
    }

    /**
     * The wait ends only when the header contains the text and the refresh button is enabled
     * again, so a header that already matches while the button is still disabled doesn't end it
     * early.
     */
    private static void waitForText(final CacheListActivity list, final int id, final String part) throws Exception {
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.text(list, id).contains(part) && list.findViewById(R.id.re_fresh).isEnabled();
            }
        });
    }

    @Test
    public void listsScansAgainClearsAndOpensAppDetails() throws Exception {
        Phone.installAppsWithCache();
        CacheListActivity list = openFromMainScreen();
        // Maps 5,000,000 plus News 2,000,000 bytes gives 7.00 MB from 2 apps; Tiny at exactly
        // 12,288 bytes is left out.
        assertEquals("2 apps hold 7.00 MB of cache", Phone.text(list, R.id.have_cache));
        ListView rows = (ListView) list.findViewById(R.id.cache_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 is Maps, the larger cache, so the list shows Maps before News.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Maps", Phone.text(row, R.id.appname));
        assertEquals("Cache: 5.00 MB", Phone.text(row, R.id.cacheinfo));

        // A row tap opens the system details page for that row's package.
        rows.performItemClick(row, 0, 0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.maps"), details.getData());

        // Adding Games with 3,000,000 bytes and rescanning gives 3 apps and 7,000,000 + 3,000,000
        // = 10.00 MB.
        Phone.installApp("com.example.games", "Games", 3000000);
        list.findViewById(R.id.re_fresh).performClick();
        waitForText(list, R.id.have_cache, "3 apps");
        assertEquals("3 apps hold 10.00 MB of cache", Phone.text(list, R.id.have_cache));

        list.findViewById(R.id.one_key).performClick();
        // The pause lets the one-key clean start before the row tap below.
        Thread.sleep(300);
        // Tapping a row while the clean runs still opens that app's details.
        rows.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        // After the clean the header switches to a completion message, the second line totals all
        // 10.00 MB, and the adapter is empty.
        waitForText(list, R.id.no_cache, "Cleared");
        assertEquals("Clean complete", Phone.text(list, R.id.have_cache));
        assertEquals("Cleared in all: 10.00 MB", Phone.text(list, R.id.no_cache));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void returningDuringAScanListsEachAppOnce() throws Exception {
        Phone.installAppsWithCache();
        final CacheListActivity list = openFromMainScreen();
        Phone.installApp("com.example.games", "Games", 3000000);
        // Leaves and returns while the scan of the first return still runs.
        list.onPause();
        list.onResume();
        list.onPause();
        list.onResume();
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.text(list, R.id.have_cache).equals("3 apps hold 10.00 MB of cache");
            }
        });
        // Forty short idles give any late scan a chance to post more rows before the final count
        // is checked.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3 apps hold 10.00 MB of cache", Phone.text(list, R.id.have_cache));
        assertEquals(3, ((ListView) list.findViewById(R.id.cache_list)).getAdapter().getCount());
    }

    @Test
    public void withoutCacheShowsNoCacheAndOneKeyStaysOff() throws Exception {
        // 4096 * 3 = 12,288 bytes sits exactly at the threshold, so it counts as no cache and
        // one-key cleaning stays disabled.
        Phone.installApp("com.example.tiny", "Tiny", 4096 * 3);
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.clean_cache).performClick();
        final CacheListActivity list = Robolectric.buildActivity(CacheListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.text(list, R.id.have_cache).equals("No cache to clean");
            }
        });
        assertFalse(list.findViewById(R.id.one_key).isEnabled());
    }
}
