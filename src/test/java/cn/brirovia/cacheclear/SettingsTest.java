/*
 * Opens the settings screen from the main screen's button, taps its rows as a user would, and
 * checks the alarm, preferences, summaries, started activities and interstitial swap each tap
 * leaves; the log tests seed the stored log string and check the log screen. tearDown restores any
 * SDK level changed through Phone.setSdkInt.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the clean log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Read when JUnit builds the test object, before the test body runs, so tearDown restores the
     * runner's own level even after setSdkInt(22).
     */
    private final int sdkInt = Build.VERSION.SDK_INT;

    @After
    public void tearDown() {
        Phone.setSdkInt(sdkInt);
    }

    /** Taps a preference's row, as a user does. */
    private static void tap(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares the preference object with each adapter item by identity, so the row's
            // position follows the screen's layout rather than a fixed index.
            if (settings.findPreference(key) == rows.getItem(i)) {
                // Clicks through the list with the row's view, position and id, as a tap does;
                // idling then runs what the click posted.
                list.performItemClick(rows.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void settingsScheduleTheCleanAndOpenLogAndPolicy() throws Exception {
        MainActivity main = MainScreen.start();
        main.findViewById(R.id.settings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals("Every day", settings.findPreference("clean_frequency").getSummary());

        // The first tap must leave no clean alarm; the second turns auto-clean on again before the
        // frequency is changed.
        tap(settings, "auto_clean");
        assertNull(Phone.cleanAlarm());

        tap(settings, "auto_clean");
        tap(settings, "clean_frequency");
        // Item 0 of the frequency list is Every 12 hours, which reschedules with a 12-hour
        // interval.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, Phone.cleanAlarm().getIntervalMs());
        assertEquals("Every 12 hours", settings.findPreference("clean_frequency").getSummary());

        tap(settings, "clean_time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = settings.getSharedPreferences("bbmf_prefs", Context.MODE_PRIVATE);
        // The hour is stored without padding and the minute with it: 7 and 5 give 7:05.
        assertEquals("7:05", prefs.getString("clean_time", null));
        assertEquals("7:05", settings.findPreference("clean_time").getSummary());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(Phone.cleanAlarm().getTriggerAtMs());
        // Calendar.HOUR is the 12-hour field, so this holds for 07:05 and for 19:05.
        assertEquals(7, at.get(Calendar.HOUR));
        assertEquals(5, at.get(Calendar.MINUTE));

        tap(settings, "clean_log");
        assertEquals(CleanLogActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        AdcApplication app = (AdcApplication) settings.getApplication();
        com.menue.adlibs.admob.AdMobInterstitial shown = app.getAd();
        tap(settings, "interad");
        // Compared by identity: the tap must leave the application holding a different
        // interstitial object.
        assertTrue("shown, closed and replaced by a fresh one", shown != app.getAd());
        tap(settings, "privacy_policy");
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.privacy_policy_url)), policy.getData());
    }

    @Test
    public void cleanLogListsAndClearsEntriesBelowApi23() {
        Phone.setSdkInt(22);
        SharedPreferences log = Phone.context().getSharedPreferences("cache_clear_log", Context.MODE_PRIVATE);
        // Entries are a time in milliseconds and a size, joined by an underscore and each ended by
        // a semicolon.
        log.edit().putString("clear_log", "1700000000000_2048;1690000000000_1;").commit();
        CleanLogActivity screen = Robolectric.buildActivity(CleanLogActivity.class).setup().get();
        ListAdapter rows = ((ListView) screen.findViewById(R.id.log)).getAdapter();
        // k counts hours 1 to 24, so midnight prints as 24; the expected text uses the default
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd k:mm:ss");
        // 2048 shows as 2.05 kB: 2048 / 1000 = 2.048, rounded to two places.
        assertEquals(format.format(new Date(1700000000000L)) + "   2.05 kB", rows.getItem(0));
        // A size of 1 leaves nothing after the three spaces.
        assertEquals(format.format(new Date(1690000000000L)) + "   ", rows.getItem(1));

        screen.findViewById(R.id.log_clean).performClick();
        assertEquals("", log.getString("clear_log", null));
        assertEquals("Clean complete", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cleanLogIsEmptyFromApi23AndBothButtonsClose() {
        Phone.context().getSharedPreferences("cache_clear_log", Context.MODE_PRIVATE).edit()
                .putString("clear_log", "1700000000000_2048;").commit();
        // A fresh screen per button, since each click finishes the one it is on.
        for (int button : new int[] {R.id.log_clean, R.id.log_cancel}) {
            CleanLogActivity screen = Robolectric.buildActivity(CleanLogActivity.class).setup().get();
            // No setSdkInt here, so the screen sees the runner's level and lists no rows even with
            // an entry stored.
            assertEquals(0, ((ListView) screen.findViewById(R.id.log)).getAdapter().getCount());
            screen.findViewById(button).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
