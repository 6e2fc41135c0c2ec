/*
 * Schedules a one-shot memory-check broadcast two days ahead and judges memory low when available
 * memory is under half of the total.
 */
package cn.brirovia.cacheclear.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 内存检查工具类
 * 
 */
public class MemoryCheckUtil
{
	public final static String ACTION_MEMORY_CHECK = "cn.brirovia.cacheclear.action.MEMORYCHECK";
	// 检查时间间隔 2天
	private static final int CHECK_TIME_INTERVAL = 2 * 24 * 3600 * 1000;
	private static final float LOW_MEMORY_RATE = 0.5f;

	/**
	 * 发送内存检查广播
	 * 
	 * @param context
	 */
	public static void sendAsyBoradCast(Context context)
	{
		Intent intent = new Intent(ACTION_MEMORY_CHECK);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same action and request code 0 give the same PendingIntent, so cancel drops any
		// alarm set earlier and only one stays pending; RTC does not wake a sleeping device.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		am.cancel(operation);
		am.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + CHECK_TIME_INTERVAL, operation);
	}
	
	/**
	 * 判断内存是不是小到了一定程度了
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAavailableMemoryLow(Context context)
	{
		long avail = MemoryUtil.getAvailMemory(context);
		long total = MemoryUtil.getTotalMemory(context);
		// The zero check avoids a division by zero; for example, 300 available of 1000 total gives
		// 0.3, which counts as low.
		return total != 0 && (float) avail / total < LOW_MEMORY_RATE;
	}

}
