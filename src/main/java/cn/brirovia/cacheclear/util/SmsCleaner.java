/*
 * Deletes SMS and MMS rows by folder: sent, inbox, drafts, and a combined pass over failed, queued
 * and outbox items. Each method issues its deletes through the ContentResolver one after another
 * and returns the sum of the row counts the provider reports. SMS rows are matched on their type
 * column and MMS rows on msg_box, with no Android version check.
 */
package cn.brirovia.cacheclear.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

public class SmsCleaner {
    private static final Uri smsUri = Uri.parse("content://sms");
    private static final Uri mmsUri = Uri.parse("content://mms");
    public static int deleteSentMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT)};
        // The sent-box SMS count is added first, and the MMS count below adds to the same total.
        affectedRows += resolver.delete(smsUri, whereClause, params);
        // Sent-box MMS rows (msg_box 2) are send requests, m_type 128. deleteAllMessages removes
        // the outbox ones (msg_box 4).
        whereClause = "msg_box=? and m_type=?";
        String[] mmsParams = {String.valueOf(Telephony.Mms.MESSAGE_BOX_SENT), 
                String.valueOf(128)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
    
    public static int deleteInboxMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX)};
        affectedRows += resolver.delete(smsUri, whereClause, params);
        // Every inbox MMS is removed whatever its m_type, unlike the sent-box filter above.
        whereClause = "msg_box=?";
        String[] mmsParams = {String.valueOf(Telephony.Mms.MESSAGE_BOX_INBOX)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
    
    public static int deleteDraftMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(Telephony.Sms.MESSAGE_TYPE_DRAFT)};
        affectedRows += resolver.delete(smsUri, whereClause, params);
        whereClause = "msg_box=?";
        // Draft MMS are matched on msg_box alone, like the inbox.
        String[] mmsParams = {String.valueOf(Telephony.Mms.MESSAGE_BOX_DRAFTS)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
    
    public static int deleteAllMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        //Failed SMS
        String whereClause = "type=?";
        String[] params = {String.valueOf(Telephony.Sms.MESSAGE_TYPE_FAILED)};
        affectedRows += resolver.delete(smsUri, whereClause, params);
        whereClause = "type=?";
        // Queued SMS are removed by a second delete with the same clause, and the two counts add
        // up.
        String[] queuedParams = {String.valueOf(Telephony.Sms.MESSAGE_TYPE_QUEUED)};
        affectedRows += resolver.delete(smsUri, whereClause, queuedParams);
        
        //MMS in outbox of type 128
        whereClause = "msg_box=? and m_type=?";
        String[] mmsParamsOutbox = {String.valueOf(Telephony.Mms.MESSAGE_BOX_OUTBOX),
                String.valueOf(128)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParamsOutbox);
        
        //Failed MMS
        whereClause = "msg_box=?";
        String[] mmsParams = {String.valueOf(Telephony.Mms.MESSAGE_BOX_FAILED)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        // The total covers four deletes: failed and queued SMS, outbox MMS send requests, and
        // failed MMS.
        return affectedRows;
    }
}
