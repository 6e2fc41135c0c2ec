/*
 * Robolectric tests of every way the app cleans: the main screen's clean-all dialog, the
 * quick-clean ProgressActivity, the scheduled broadcast and the result screen those open. Each
 * test starts from the same seeded phone, with apps holding 7,000,000 bytes of countable cache and
 * a non-empty clipboard, so the totals and the cleared clipboard can be checked. Some tests force
 * SDK_INT to 22 through a static field, and tearDown puts the captured value back so later tests
 * see the real level. The last two tests check the threshold rule of CacheSizeCalculator and the
 * 20-entry limit of the clean log.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import cn.brirovia.cacheclear.util.CacheSizeCalculator;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clean all, quick clean, the result screen and the scheduled clean. */
@RunWith(RobolectricTestRunner.class)
public class CleaningTest {
    /**
     * Captured when the test instance is built, before any test can change the static field.
     */
    private final int sdkInt = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        Phone.installAppsWithCache();
        // Seeded so each test can check that cleaning leaves the clipboard empty.
        Phone.copyToClipboard("secret");
    }

    @After
    public void tearDown() {
        Phone.setSdkInt(sdkInt);
    }

    /**
     * Polls instead of reading once, because the next activity starts only after background
     * cleaning posts its result to the main looper.
     */
    private static Intent nextStarted(final android.app.Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void cleanAllShowsTheCountedTotalAndEmptiesTheClipboard() throws Exception {
        // Forced to 22 before the main screen starts, so the screen and the clean follow the SDK
        // 22 path.
        Phone.setSdkInt(22);
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.clean_all).performClick();
        // The clean starts only after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent result = nextStarted(main);
        assertEquals(CleanListActivity.class.getName(), result.getComponent().getClassName());
        CleanListActivity list = Robolectric.buildActivity(CleanListActivity.class, result).setup().get();
        assertEquals("Cleaned in all: 7.00 MB", Phone.text(list, R.id.clean_list_data_size));
        assertEquals("", Phone.clipboardText());
        String log = main.getSharedPreferences("cache_clear_log", Context.MODE_PRIVATE).getString("clear_log", "");
        // The log then holds exactly one entry: a number, an underscore, the 7,000,000 cleaned
        // bytes and a closing semicolon.
        assertTrue(log, log.matches("\\d+_7000000;"));
    }

    @Test
    public void quickCleanOpensTheResultAndFinishes() throws Exception {
        // Created with an empty intent, the activity starts the quick clean by itself, with no tap
        // needed.
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, new Intent()).setup().get();
        Intent result = nextStarted(progress);
        assertEquals(CleanListActivity.class.getName(), result.getComponent().getClassName());
        // The extra carries the counted total, 5,000,000 + 2,000,000 = 7,000,000 bytes; -1 would
        // mean it was missing.
        assertEquals(7000000L, result.getLongExtra("widgetCacheCleanSize", -1));
        assertTrue(progress.isFinishing());
        assertEquals("", Phone.clipboardText());
    }

    @Test
    public void resultScreenListsTheItemsAndClosesAfterFiveSeconds() throws Exception {
        final CleanListActivity list = Robolectric.buildActivity(CleanListActivity.class,
                new Intent().putExtra("widgetCacheCleanSize", 1500000L)).setup().get();
        assertEquals("1.App caches", Phone.text(list, R.id.cache_clean));
        assertEquals("2.Clipboard", Phone.text(list, R.id.clipboard_history));
        assertEquals("3.Gmail search history", Phone.text(list, R.id.gmail_history));
        assertEquals("4.Market search history", Phone.text(list, R.id.market_history));
        // 1,500,000 bytes shows with two decimals as 1.50 MB.
        assertEquals("Cleaned in all: 1.50 MB", Phone.text(list, R.id.clean_list_data_size));
        // At 4 seconds the screen must still be open; runUntil then gives it up to 10 more seconds
        // to finish on its own.
        Thread.sleep(4000);
        assertFalse(list.isFinishing());
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.isFinishing();
            }
        });
    }

    @Test
    public void scheduledCleanEmptiesTheClipboardAndTellsTheCountedTotal() throws Exception {
        Phone.setSdkInt(22);
        // This broadcast action is the one the daily clean alarm carries, so sending it runs the
        // scheduled clean without waiting for the alarm.
        Phone.context().sendBroadcast(new Intent("cn.brirovia.cacheclear.action.CACHECLEAR"));
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Phone.clipboardText().isEmpty();
            }
        });
        NotificationManager manager = (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The result is posted as notification id 0, and its text gives the same 7.00 MB total.
        assertEquals("Cleaned in all: 7.00 MB",
                shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
    }

    @Test
    public void onlyCachesAboveTwelveKilobytesCount() throws Exception {
        // 12,289 bytes, one more than the 12,288 that Tiny holds, is the smallest size the
        // calculator counts.
        Phone.installApp("com.example.edge", "Edge", 4096 * 3 + 1);
        final CacheSizeCalculator calculator = new CacheSizeCalculator();
        // The calls run on a background thread, as in the app, while the main looper keeps
        // running.
        assertEquals(0L, (long) Phone.inBackground(new Callable<Long>() {
            public Long call() {
                return calculator.getPackageCacheSize(Phone.context(), "com.example.tiny");
            }
        }));
        assertEquals(4096L * 3 + 1, (long) Phone.inBackground(new Callable<Long>() {
            public Long call() {
                return calculator.getPackageCacheSize(Phone.context(), "com.example.edge");
            }
        }));
        // Called twice on the same calculator: both calls must return 7,000,000 + 12,289 =
        // 7,012,289, so one call's total does not carry over into the next.
        for (int call = 0; call < 2; call++) {
            assertEquals("call " + call, 7000000L + 4096 * 3 + 1, (long) Phone.inBackground(new Callable<Long>() {
                public Long call() {
                    return calculator.getTotalCacheSize(Phone.context());
                }
            }));
        }
    }

    @Test
    public void cleanLogKeepsTheNewestTwentyEntriesNewestFirst() {
        Phone.setSdkInt(22);
        SharedPreferences prefs = Phone.context().getSharedPreferences("cache_clear_log", Context.MODE_PRIVATE);
        StringBuilder twenty = new StringBuilder();
        // Builds "20_20;19_19;…;1_1;", a full log of 20 entries with the newest first.
        for (int i = 20; i >= 1; i--) {
            twenty.append(i).append('_').append(i).append(';');
        }
        // Both screens that write the log are checked against the same full log, which is reset
        // before each one.
        for (int writer = 0; writer < 2; writer++) {
            prefs.edit().putString("clear_log", twenty.toString()).commit();
            if (writer == 0) {
                new MainActivity().saveClearLog(Phone.context(), 99);
            } else {
                new CacheListActivity().saveCleanLog(Phone.context(), 99);
            }
            String[] entries = prefs.getString("clear_log", "").split(";");
            // After one more entry the log still has 20: the new entry is first, 20_20 moves to
            // second, 2_2 is last and 1_1 is dropped.
            assertEquals(20, entries.length);
            assertTrue(entries[0], entries[0].matches("\\d+_99"));
            assertEquals("20_20", entries[1]);
            assertEquals("2_2", entries[19]);
        }
    }
}
