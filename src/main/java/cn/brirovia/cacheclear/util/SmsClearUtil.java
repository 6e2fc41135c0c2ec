/*
 * Deletes SMS rows by type and MMS rows by message box through the content resolver, and each
 * method returns the sum of rows removed from both providers.
 */
package cn.brirovia.cacheclear.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * 短信清理工具类
 * 
 */
public class SmsClearUtil
{

	/**
	 * Every delete targets one of these base URIs, so the selection alone decides which rows go.
	 */
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final Uri MMS_URI = Uri.parse("content://mms");

	/**
	 * 清除发送过的短信
	 * 
	 * @param context
	 * @return 返回清除了的短信数量
	 */
	public static int clearSendedSMS(Context context)
	{
	
		ContentResolver cr = context.getContentResolver();
		String where = "type=?";
		String[] selectionArgs =
		{ String.valueOf(SENT_TYPE) };
		int num = cr.delete(SMS_URI, where, selectionArgs);
		// 删除MMS发送的彩信（m_type 128 为发送请求）
		where = "msg_box=? and m_type=?";
		// Sent MMS must also match m_type 128, so other message types in the sent box are kept.
		int num2 = cr.delete(MMS_URI, where, new String[]
		{ String.valueOf(MMS_SENT), String.valueOf(128) });
		
		return num + num2;
	}

	/**
	 * 清除接受过的短信
	 * 
	 * @param context
	 * @return 返回清除了的短信数量
	 */
	public static int clearAcceptedSMS(Context context)
	{
		ContentResolver cr = context.getContentResolver();
		String where = "type=?";
		String[] selectionArgs =
		{ String.valueOf(INBOX_TYPE) };
		int num = cr.delete(SMS_URI, where, selectionArgs);
		
		// 删除MMS接受的彩信
		where = "msg_box=?";
		int num2 = cr.delete(MMS_URI, where, new String[]
		{ String.valueOf(MMS_INBOX) });
		
		return num + num2;
	}

	/**
	 * 清除草稿
	 * 
	 * @param context
	 * @return 返回清除了的草稿数量
	 */
	public static int clearDraftsSMS(Context context)
	{
		ContentResolver cr = context.getContentResolver();
		String where = "type=?";
		String[] selectionArgs =
		{ String.valueOf(DRAFT_TYPE) };
		int num = cr.delete(SMS_URI, where, selectionArgs);
		
		// 删除彩信草稿
		where = "msg_box=?";
		int num2 = cr.delete(MMS_URI, where, new String[]
		{ String.valueOf(MMS_DRAFTS) });
		
		return num + num2;
	}

	/**
	 * 清除发送错误的短信
	 * 
	 * @param context
	 * @return 返回清除了的短信数量
	 */
	public static int clearSendErrorSMS(Context context)
	{
		ContentResolver cr = context.getContentResolver();
		String where = "type=?";
		int num = cr.delete(SMS_URI, where, new String[]
		{ String.valueOf(FAILED_TYPE) });
		// Both failed and queued SMS count as send errors and are removed in two deletes that
		// share one selection.
		int num2 = cr.delete(SMS_URI, where, new String[]
		{ String.valueOf(QUEUED_TYPE) });
		
		// 删除彩信发送错误
		// 彩信发送中的
		where = "msg_box=?";
		String where2 = "msg_box=? and m_type=?";
		
		// Outbox MMS are deleted only with m_type 128, while failed-box MMS go regardless of
		// m_type.
		int num3 = cr.delete(MMS_URI, where2, new String[]
		{ String.valueOf(MMS_OUTBOX), String.valueOf(128) });
		// 彩信发送错误
		int num4 = cr.delete(MMS_URI, where, new String[]
		{ String.valueOf(MMS_FAILED) });
		
		return num + num2 + num4 + num3;
	}
	
	/**
	 * These type codes and the msg_box codes below follow the values the Android telephony
	 * provider uses for its boxes.
	 */
	private static final int INBOX_TYPE = 1;
	private static final int SENT_TYPE = 2;
	private static final int DRAFT_TYPE = 3;
	private static final int FAILED_TYPE = 5;
	private static final int QUEUED_TYPE = 6;
	
	//////彩信
	private static final int MMS_ALL = 0;
	private static final int MMS_INBOX = 1;// 收件箱
	private static final int MMS_SENT = 2;// 已发送
	private static final int MMS_DRAFTS = 3;// 草稿
	private static final int MMS_OUTBOX = 4;// 发件箱
	private static final int MMS_FAILED = 5;// 发送失败即错误
}
