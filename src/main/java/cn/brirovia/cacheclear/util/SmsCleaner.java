package cn.brirovia.cacheclear.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class SmsCleaner {
    private static final Uri smsUri = Uri.parse("content://sms");
    private static final Uri mmsUri = Uri.parse("content://mms");
    public static int deleteSentMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(2)};
        // Numeric codes are passed as string arguments bound to the ? placeholders.
        affectedRows += resolver.delete(smsUri, whereClause, params);
        // Sent-box MMS rows (msg_box 2) are send requests, m_type 128. deleteAllMessages removes
        // the outbox ones (msg_box 4).
        whereClause = "msg_box=? and m_type=?";
        String[] mmsParams = {String.valueOf(2), 
                String.valueOf(128)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
    
    public static int deleteInboxMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(1)};
        affectedRows += resolver.delete(smsUri, whereClause, params);
        whereClause = "msg_box=?";
        String[] mmsParams = {String.valueOf(1)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
    
    public static int deleteDraftMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        String whereClause = "type=?";
        String[] params = {String.valueOf(3)};
        affectedRows += resolver.delete(smsUri, whereClause, params);
        whereClause = "msg_box=?";
        String[] mmsParams = {String.valueOf(3)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
    
    /**
     * Removes only the types listed below from each provider, not every message.
     */
    public static int deleteAllMessages(Context context) {
        int affectedRows = 0;
        ContentResolver resolver = context.getContentResolver();
        //Failed SMS
        String whereClause = "type=?";
        String[] params = {String.valueOf(5)};
        affectedRows += resolver.delete(smsUri, whereClause, params);
        whereClause = "type=?";
        String[] params_outbox = {String.valueOf(6)};
        affectedRows += resolver.delete(smsUri, whereClause, params_outbox);
        
        //MMS in outbox of type 128
        whereClause = "msg_box=? and m_type=?";
        String[] mmsParamsOutbox = {String.valueOf(4),
                String.valueOf(128)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParamsOutbox);
        
        //Failed MMS
        whereClause = "msg_box=?";
        String[] mmsParams = {String.valueOf(5)};
        affectedRows += resolver.delete(mmsUri, whereClause, mmsParams);
        return affectedRows;
    }
}
