/*
 * Shows a title-less summary of the four categories a clean covers and the total size freed, then
 * closes itself after five seconds. The size comes from the launching intent. The close is
 * scheduled on a Timer, which onDestroy cancels.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CleanListActivity extends Activity {
    
    private Timer timer;
    private TimerTask closeTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.cleanlist);
        
        // A byte count; it is 0 when the launching intent lacks the extra.
        long size = getIntent().getLongExtra("widgetCacheCleanSize", 0);
        
        TextView cacheClean = (TextView) findViewById(R.id.cache_clean);
        String cacheCleanR = this.getResources().getString(R.string.cacheclean);
        // Items are numbered by putting "1." to "4." in front of the localized labels.
        cacheClean.setText("1." + cacheCleanR);
        
        TextView clipboard = (TextView) findViewById(R.id.clipboard_history);
        clipboard.setText("2." + this.getResources().getString(R.string.clipboardhistory));
        
        TextView gmailHistory = (TextView) findViewById(R.id.gmail_history);
        gmailHistory.setText("3." + this.getResources().getString(R.string.gmailhistory));
        
        TextView marketHistory = (TextView) findViewById(R.id.market_history);
        marketHistory.setText("4." + this.getResources().getString(R.string.markethistory));
        
        
        TextView dataSize = (TextView) findViewById(R.id.clean_list_data_size);
        String totalCleaned = this.getResources().getString(R.string.totalclean);
        // formatFileSize turns the byte count into a short string with a unit such as KB or MB,
        // and that string is placed into the totalclean format string.
        dataSize.setText(String.format(totalCleaned, Formatter.formatFileSize(this, size)));
        
        timer = new Timer();
        closeTask = new TimerTask() {
            @Override
            public void run() {
                CleanListActivity.this.finish();
            }
        };
        // After 5000 ms the task calls finish from the Timer's own thread, not the UI thread.
        timer.schedule(closeTask, 5000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone no longer closes itself.
        timer.cancel();
    }
}
