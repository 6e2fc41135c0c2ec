/*
 * Deletes call-log entries of one type (missed, incoming or outgoing) and computes an hour offset
 * within a repeating schedule. Each delete returns the number of rows the provider removed. On
 * Android M and later it returns 0 without touching the log.
 */
package cn.brirovia.cacheclear.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.CallLog;

import java.util.Calendar;

public class CallLogCleaner {
    public static int deleteMissedCalls(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(CallLog.Calls.MISSED_TYPE)};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            affectedRows = resolver.delete(CallLog.Calls.CONTENT_URI, whereClause, params);
        }
        return affectedRows;
    }
    
    public static int deleteIncomingCalls(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(CallLog.Calls.INCOMING_TYPE)};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            affectedRows = resolver.delete(CallLog.Calls.CONTENT_URI, whereClause, params);
        }
        return affectedRows;
    }
    
    public static int deleteOutgoingCalls(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(CallLog.Calls.OUTGOING_TYPE)};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            affectedRows = resolver.delete(CallLog.Calls.CONTENT_URI, whereClause, params);
        }
        return affectedRows;
    }
    
    /**
     * Returns the offset in hours from startHour to the first schedule slot that has not passed,
     * not the delay from now. For example, start 8:00, interval 3 and now 13:30 step through hours
     * 8, 11 and 14, which returns 6. interval must be positive, otherwise the loops never end.
     */
    public static int getDelayUntilNextSlot(int startHour, int startMinute, int interval) {
        int time = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);
        if (startHour <= curHour) {
            int hour = startHour;
            // A slot in the current hour counts as passed only when startMinute is earlier than
            // the current minute, so an equal minute keeps that slot.
            while ((hour < curHour) || (hour == curHour && startMinute < curMinute)) {
                hour += interval;
            }
            time = hour - startHour;
        } else {
            int hour = startHour;
            // When the start lies later today, the slots step backwards and minutes are ignored.
            // For example, start 20, interval 4 and now 9 step back to 16 and then 12, which
            // returns -8.
            while ((hour - interval) > curHour) {
                hour -= interval;
            }
            time = hour - startHour;
        }
        return time;
    }
}
