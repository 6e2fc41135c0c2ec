/*
 * Robolectric test of the main screen's first and second start: asking for ad consent, showing
 * storage use from the fake data partition, redrawing the progress bar, and scheduling its two
 * alarms. The second launch comes after the daily clean alarm is cancelled, and shows that consent
 * is asked only once and that launching again does not bring that alarm back.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import cn.brirovia.cacheclear.view.ProgressView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartAsksConsentShowsStorageAndSchedulesAlarms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        MainScreen.givePhoneStorage();
        MainActivity main = (MainActivity) MainScreen.launch().get();
        // Answering with the negative button stores "1" for the non-personalized ads preference.
        assertNotNull("consent dialog", MainScreen.answerConsent(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ADMOB_AD_NON_PERSONALIZED", null));

        // From the registered partition: (7,812,500 − 1,953,125) × 4096 = 24,000,000,000 bytes
        // used of 32,000,000,000, shown with 1000-based units.
        assertEquals("24.00 GB/32.00 GB", ((TextView) main.findViewById(R.id.memory_text)).getText().toString());
        ProgressView bar = (ProgressView) main.findViewById(R.id.progress);
        // The flag is cleared first, so the check below sees only the redraw that setProgress
        // causes.
        Shadows.shadowOf(bar).clearWasInvalidated();
        bar.setProgress(1, 2);
        assertTrue("a new progress redraws the bar", Shadows.shadowOf(bar).wasInvalidated());

        ScheduledAlarm clean = Phone.cleanAlarm();
        assertNotNull(clean);
        // The clean alarm repeats daily, and its trigger time falls at 9:00 local time.
        assertEquals(AlarmManager.INTERVAL_DAY, clean.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(clean.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        ScheduledAlarm check = Phone.alarm("cn.brirovia.cacheclear.action.MEMORYCHECK");
        // two days from now, on the wall clock that Calendar reads
        assertTrue(Math.abs(System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_DAY - check.getTriggerAtMs()) < 60000);

        // Only the clean alarm is cancelled; Phone.alarm skips cancelled PendingIntents, so a null
        // result below means the relaunch scheduled no new one.
        am.cancel(clean.operation);
        MainActivity again = (MainActivity) MainScreen.launch().get();
        assertNull("no second consent dialog", MainScreen.answerConsent(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("24.00 GB/32.00 GB", ((TextView) again.findViewById(R.id.memory_text)).getText().toString());
        assertNull(Phone.cleanAlarm());
    }
}
