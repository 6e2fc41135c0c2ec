/*
 * Deletes call-log rows of one call type and returns how many were removed, and computes an hour
 * offset on a repeating schedule from the current clock time.
 */
package cn.brirovia.cacheclear.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.CallLog;

import java.util.Calendar;

public class CallClearUtil
{
	/**
	 * 清除未接来电记录
	 * 
	 * @param context
	 * @return 返回删除的记录数目
	 */
	public static int clearMissedRecord(Context context)
	{
		ContentResolver cr = context.getContentResolver();

		// The type is bound as a selection argument; the resolver returns the number of deleted
		// rows, 0 when none match.
		final String where = CallLog.Calls.TYPE + "=?";
		final String[] selectionArgs = new String[]
		{ String.valueOf(CallLog.Calls.MISSED_TYPE) };
		int num = cr.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);
		return num;
	}

	/**
	 * 清除已接来电记录
	 * 
	 * @param context
	 * @return 返回删除的记录数目
	 */
	public static int clearIncomingRecord(Context context)
	{
		ContentResolver cr = context.getContentResolver();

		final String where = CallLog.Calls.TYPE + "=?";
		final String[] selectionArgs = new String[]
		{ String.valueOf(CallLog.Calls.INCOMING_TYPE) };
		int num = cr.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);
		return num;
	}

	/**
	 * 清除已拔去电记录
	 * 
	 * @param context
	 * @return 返回删除的记录数目
	 */
	public static int clearOutgoingRecord(Context context)
	{
		ContentResolver cr = context.getContentResolver();

		final String where = CallLog.Calls.TYPE + "=?";
		final String[] selectionArgs = new String[]
		{ String.valueOf(CallLog.Calls.OUTGOING_TYPE) };
		int num = cr.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);
		return num;
	}

	/**
	 * 计算从参考小时起，按 hour 小时的间隔到最近启动点的小时偏移
	 */
	public static int computeFireHour(int referenceHour,int referenceMinute, int hour)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);	
		int nowMinute = calendar.get(Calendar.MINUTE);	
		
		// Steps up by hour to the first slot not before now (minutes break a tie at equal hours),
		// or down to the smallest slot still after nowHour, then returns slot minus referenceHour.
		// Reference 8:30, step 4, now 16:45: 8→12→16→20, returning 12. Reference 20, step 4, now
		// 9: 20→16→12, returning −8. hour must be positive, and results are not wrapped at 24.
		int nResult = referenceHour ;

		if( referenceHour <= nowHour )
		{
			// 找到第一个 >= 当前小时的那一个
			while (true)
			{
				if( nResult < nowHour || nResult == nowHour && referenceMinute < nowMinute ) 
				{
					nResult += hour;
					continue;
				} else	break;
			}			
		} else {
			// 往回找
			while (true)
			{
				if( nResult - hour > nowHour ) 
				{
					nResult -= hour;
					continue;
				} else	break;				
			}
		}
		

		return nResult - referenceHour;
	}
}
