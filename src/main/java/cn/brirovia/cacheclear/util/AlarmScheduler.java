/*
 * Schedules a single MEMORYCHECK broadcast two days from now through AlarmManager.
 */
package cn.brirovia.cacheclear.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {

    public static void scheduleMemoryCheck(Context context) {
        Intent intent = new Intent("cn.brirovia.cacheclear.action.MEMORYCHECK");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Cancelling first with an equal PendingIntent drops any earlier pending check, so
        // repeated calls leave one alarm, set two days after the latest call.
        alarmManager.cancel(pendingIntent);
        //two days later
        long time = Calendar.getInstance().getTimeInMillis() + 2 * 24 * 3600 * 1000;
        // RTC does not wake the device, so a sleeping device receives the broadcast only after it
        // wakes.
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }
}
