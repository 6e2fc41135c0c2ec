/*
 * Drives the app's boot and memory-check receivers through real broadcasts, and its schedule
 * through a direct call to CacheClearReceiver.scheduleClean, then reads alarms and notifications
 * back from Robolectric's shadows. Times are January 2031 wall-clock values in the default zone,
 * and the shared clock is moved forward to them, so the app's own clock reads see the test's now.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** Boot, memory check and the clean schedule's first trigger (the app's clock reads are Robolectric's here). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.brirovia.cacheclear")
public class ReceiverTest {

    private static SharedPreferences settings(boolean autoClean, String time, String frequency) {
        // Writes the preferences file that scheduling reads; commit returns only after the write,
        // so the next broadcast or call sees these values.
        SharedPreferences prefs = Phone.context().getSharedPreferences("bbmf_prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("auto_clean", autoClean).putString("clean_time", time)
                .putString("clean_frequency", frequency).commit();
        return prefs;
    }

    private static void broadcast(String action) {
        Phone.context().sendBroadcast(new Intent(action));
        // Robolectric queues the broadcast on the main looper; idling it runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes seconds and milliseconds, so at(5, 9, 0) is exactly 09:00:00.000 and
        // equals an alarm trigger to the millisecond.
        calendar.clear();
        calendar.set(2031, Calendar.JANUARY, day, hour, minute);
        return calendar;
    }

    @Test
    public void bootSchedulesFromTheSavedSettingsOnlyWithAutoClean() {
        settings(false, "21:30", "3");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With auto_clean off, boot leaves no clean alarm.
        assertNull(Phone.cleanAlarm());

        settings(true, "21:30", "3");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        ScheduledAlarm alarm = Phone.cleanAlarm();
        // Frequency 3 repeats every two days: 2 × 86,400,000 = 172,800,000 ms.
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        // Only the time of day is checked; the trigger's date depends on where the clock stands at
        // boot.
        assertEquals(21, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
    }

    @Test
    public void memoryCheckWarnsAndChecksAgainInTwoDays() {
        broadcast("cn.brirovia.cacheclear.action.MEMORYCHECK");
        NotificationManager manager = (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(Phone.context().getString(R.string.low_memory_msg),
                shadowOf(posted.get(0)).getContentText().toString());
        long next = Phone.alarm("cn.brirovia.cacheclear.action.MEMORYCHECK").getTriggerAtMs();
        // Accepts a trigger up to a minute either side of the clock's now plus two days.
        assertTrue(Math.abs(System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_DAY - next) < 60000);
    }

    @Test
    public void firstTriggerFollowsTheFrequency() {
        // {clean time, frequency, now (day, hour, minute), first trigger (day, hour, minute)}
        Object[][] cases = {
            {"9:00", "1", 1, 10, 0, 1, 21, 0},   // every 12 hours, morning time passed: tonight
            {"21:00", "1", 2, 22, 0, 3, 9, 0},   // every 12 hours, evening time passed: tomorrow morning
            {"9:00", "2", 4, 10, 0, 5, 9, 0},    // daily, time passed: tomorrow
            {"9:00", "3", 6, 8, 0, 8, 9, 0},     // every 2 days: two days on, even before the time
            {"8:00", "8", 10, 14, 30, 10, 17, 0}, // every 3 hours from 8: slots 8, 11, 14, then 17
            {"20:00", "9", 12, 10, 0, 12, 12, 0}, // every 4 hours from 20, now 10: back to 12
        };
        // Cases are in time order, so each advance moves the clock forward.
        for (Object[] c : cases) {
            SharedPreferences prefs = settings(true, (String) c[0], (String) c[1]);
            long now = at((Integer) c[2], (Integer) c[3], (Integer) c[4]).getTimeInMillis();
            // Advances by the gap to this case's now; from case one's Jan 1 10:00 to case two's
            // Jan 2 22:00 that is 36 hours.
            ShadowSystemClock.advanceBy(now - ShadowSystem.currentTimeMillis(), TimeUnit.MILLISECONDS);
            CacheClearReceiver.scheduleClean(Phone.context(), prefs);
            // The message, such as 9:00 every 1, names the failing case.
            assertEquals(c[0] + " every " + c[1], at((Integer) c[5], (Integer) c[6], (Integer) c[7]).getTimeInMillis(),
                    Phone.cleanAlarm().getTriggerAtMs());
        }
    }
}
