/*
 * Broadcast receiver that handles three actions. After boot it re-arms the repeating clean alarm
 * when automatic cleaning is on. On the clean action it totals every installed package's cache,
 * runs the CacheClearHelper steps and posts a notification with that total below Android M. On the
 * memory-check action it posts a low-memory notice and re-arms that check. scheduleClean turns the
 * saved clean time and frequency into a first trigger time plus a repeat interval for
 * SettingActivity.scheduleAlarm, and both notices use id 0, so a newer one replaces the older.
 */
package cn.brirovia.cacheclear;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import cn.brirovia.cacheclear.util.AlarmScheduler;
import cn.brirovia.cacheclear.util.CacheSizeCalculator;
import cn.brirovia.cacheclear.util.CallLogCleaner;

import java.util.Calendar;
import java.util.List;

public class CacheClearReceiver extends BroadcastReceiver {
	/**
	 * Assigned from the bbmf_prefs file at the start of every onReceive; showLowMemoryNotification
	 * reads this field, so it may only run after that assignment.
	 */
	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		preferences = context.getSharedPreferences("bbmf_prefs",
				Context.MODE_PRIVATE);
		// when the phone is booted, we set the repeat alarm
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Automatic cleaning counts as on when the key was never saved, so a device that never
			// changed the setting still gets its alarm after boot.
			if (preferences.getBoolean("auto_clean", true)) {
				scheduleClean(context, preferences);
			}
		} else if (action.equals("cn.brirovia.cacheclear.action.CACHECLEAR")) {
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(0);
			// The caches are measured before they are freed, as the clean-all task does.
			long size = 0;
			// A new calculator is made per package, and the sum is the figure the notification
			// reports, not a value returned by the freeing steps.
			for (ApplicationInfo appInfo : appInfos) {
				size += new CacheSizeCalculator().getPackageCacheSize(context, appInfo.packageName);
			}
			CacheClearHelper.freeStorage(packageManager);
			CacheClearHelper.clearGmailSuggestions(context);
			CacheClearHelper.clearClipboard(context);
			CacheClearHelper.clearRecentSuggestions(context);
			showCleanNotification(context, size);
		} else if (action.equals("cn.brirovia.cacheclear.action.MEMORYCHECK")) {
			// Notify first, then arm the next check, so each delivery of this action schedules the
			// one after it.
			showLowMemoryNotification(context);
			AlarmScheduler.scheduleMemoryCheck(context);
		}

	}

	/**
	 * Builds the first trigger as today's date at the clean time, moved forward by the frequency
	 * rule, and hands it with the matching repeat interval to SettingActivity.scheduleAlarm.
	 */
	public static void scheduleClean(Context context, SharedPreferences pref) {
		String cleanTime = pref.getString("clean_time", "9:00");
		// clean_time is "H:MM", with the hour before the colon and the minutes after, e.g. "21:30"
		// gives 21 and 30; a value with no colon makes substring throw.
		int cleanHour = Integer.parseInt(cleanTime.substring(0, cleanTime.indexOf(":")));
		int cleanMinute = Integer.parseInt(cleanTime.substring(cleanTime.indexOf(":") + 1));

		long current = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(current);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);

		// The calendar now holds today's date at the clean time, with seconds and milliseconds
		// zeroed so the alarm lands exactly on the minute.
		calendar.set(Calendar.HOUR_OF_DAY, cleanHour);
		calendar.set(Calendar.MINUTE, cleanMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Frequency is stored as a numeric string code; a non-number throws NumberFormatException,
		// and a code outside 1 to 10 falls to default and schedules nothing.
		String freqStr = pref.getString("clean_frequency", "2").trim();
		int freq = Integer.parseInt(freqStr);
		switch (freq) {
		case 1:
			// every 12 hours
			if ((currentHour > cleanHour)
					|| ((currentHour == cleanHour) && (currentMinute > cleanMinute))) {
				// Reached only when today's clean time has passed (a later hour, or the same hour
				// with a later minute; the very same minute stays today). A 9:00 clean seen at
				// 15:00 moves to 21:00 today; a 21:00 clean seen at 22:00 moves one day on and
				// back 12 hours, to 9:00 tomorrow.
				if (cleanHour < 12) {
					calendar.add(Calendar.HOUR_OF_DAY, 12);
				} else {
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					calendar.add(Calendar.HOUR_OF_DAY, -12);
				}

			}
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_HALF_DAY);
			break;
		case 2:
			// 1days
			if ((currentHour > cleanHour)
					|| ((currentHour == cleanHour) && (currentMinute > cleanMinute))) {
				// A 9:00 daily clean seen at 10:15 first fires at 9:00 tomorrow; seen at 8:00 it
				// fires at 9:00 today.
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY);
			break;
		// Multi-day frequencies skip the passed-time test and always start 2, 3 or 7 days after
		// today's clean time.
		case 3:
			// 2days
			calendar.add(Calendar.DAY_OF_YEAR, 2);
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 2);
			break;
		case 4:
			// 3days
			calendar.add(Calendar.DAY_OF_YEAR, 3);
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 3);
			break;
		case 5:
			calendar.add(Calendar.DAY_OF_YEAR, 7);
			// 7 days
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7);
			break;
		// Hourly frequencies add the whole-hour offset from CallLogCleaner.getDelayUntilNextSlot,
		// for slots of 1, 2, 3, 4 or 8 hours, to today's clean time and then repeat every that
		// many hours.
		case 6:
			// hours
			calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(
					cleanHour, cleanMinute, 1));
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_HOUR);
			break;
		case 7:
			calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(
					cleanHour, cleanMinute, 2));
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_HOUR * 2);
			break;
		case 8:
			calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(
					cleanHour, cleanMinute, 3));
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_HOUR * 3);
			break;
		case 9:
			calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(
					cleanHour, cleanMinute, 4));
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_HOUR * 4);
			break;
		case 10:
			calendar.add(Calendar.HOUR_OF_DAY, CallLogCleaner.getDelayUntilNextSlot(
					cleanHour, cleanMinute, 8));
			SettingActivity.scheduleAlarm(context, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_HOUR * 8);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns without notifying on Android M and above. The sound switch here comes from the
	 * bbmf_hyman file, not the bbmf_prefs file that the low-memory notice reads.
	 */
	private void showCleanNotification(Context context, long size) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"bbmf_hyman", Context.MODE_WORLD_READABLE);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, CleanLogActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setContentText(
						context.getString(R.string.totalclean,
								Formatter.formatFileSize(context, size)))
				.setContentIntent(pendingIntent).build();
		// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so
		// tapping the notice opens the clean log and removes it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (preferences.getBoolean("music", true)) {
			// Sound plays unless "music" is explicitly false; a missing key counts as on.
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notificationManager.notify(0, notification);
	}

	/**
	 * Tapping opens MainActivity; unlike the clean notice, this one is posted on every Android
	 * version.
	 */
	private void showLowMemoryNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setContentText(context.getString(R.string.low_memory_msg))
				.setContentIntent(pi).build();

		if (preferences.getBoolean("music", true)) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);
	}
}
