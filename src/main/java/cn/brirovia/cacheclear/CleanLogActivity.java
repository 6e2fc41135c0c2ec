/*
 * Lists the clean history stored under "clear_log" in the "cache_clear_log" preferences and lets
 * the user erase it. Before Android M, initLogFromPrefs parses the entries written by
 * writeClearLog, binds them to a ListView and wires the clean button to wipe the store. From M on,
 * setupEmptyLog shows an empty list and both buttons only close the screen, since the writers log
 * nothing there.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

public class CleanLogActivity extends Activity {

    private ArrayList<String> logItems;
    private Button logCleanButton;
    private Button logCancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cacheclear_log);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            setupEmptyLog();
        }else{
            initLogFromPrefs();
        }
    }

    private void setupEmptyLog(){
        ListView logList = (ListView) findViewById(R.id.log);
    
        String[] logs = {};
    
        logItems = new ArrayList<String>();
    
        for (String log : logs) {
            logItems.add(log);
        }
    
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(CleanLogActivity.this,
                R.layout.cacheclear_log_item, logItems);
    
        logList.setAdapter(adapter);
    
        logCleanButton = (Button) findViewById(R.id.log_clean);
    
        logCleanButton.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                // Nothing is stored from M on, so clean has nothing to erase and just closes.
                finish();
            }
        });
    
        logCancelButton = (Button) findViewById(R.id.log_cancel);
    
        logCancelButton.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * ログを読み込んで表示
     */
    private void initLogFromPrefs() {

        ListView logList = (ListView) findViewById(R.id.log);

        final SharedPreferences sp = getSharedPreferences("cache_clear_log",
                Context.MODE_PRIVATE);

        // Read once here and captured by the clean listener, so that listener sees the store as it
        // was when the screen opened.
        final String logS = sp.getString("clear_log", "");

        String[] logs;

        // An empty store is handled apart because formatLogEntries would split it into one empty
        // entry, and parseLong would throw on that entry.
        if (logS.equals("")) {

            logs = new String[] {};

        } else {

            logs = formatLogEntries(logS);

        }

        logItems = new ArrayList<String>();

        for (String log : logs) {

            logItems.add(log);

        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(CleanLogActivity.this,
                R.layout.cacheclear_log_item, logItems);

        logList.setAdapter(adapter);

        logCleanButton = (Button) findViewById(R.id.log_clean);

        logCleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty log the store is left untouched and the screen just closes.
                // Otherwise the key is reset to an empty string, the list is emptied and
                // refreshed, and a toast confirms before closing.
                if (!logS.equals("")) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("clear_log", "");
                    edit.commit();
                    if (logItems.size() > 0) {
                        logItems.clear();
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(CleanLogActivity.this, R.string.cleancomplete, Toast.LENGTH_SHORT)
                            .show();
                    CleanLogActivity.this.finish();
                }
                finish();
            }
        });

        logCancelButton = (Button) findViewById(R.id.log_cancel);

        logCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == 4) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each entry must be two decimal fields joined by an underscore, millis then bytes; anything
     * else makes parseLong throw or buf[1] go out of bounds. Entries are rewritten in place and
     * keep the stored newest-first order.
     */
    private String[] formatLogEntries(String origStr) {
        String[] splited = origStr.split(";");
        for (int i = 0; i < splited.length; i++) {
            String[] buf = splited[i].split("_");
            String date = DateFormat.format("yyyy-MM-dd k:mm:ss", new Date(Long.parseLong(buf[0])))
                    .toString();
            long size = Long.parseLong(buf[1]);
            // Sizes of 0 or 1 show only the date. Both writers log 0, so "T_0" becomes the
            // formatted date followed by three spaces, while "T_2048" also shows about 2 KB.
            if (size > 1) {
                splited[i] = date + "   " + Formatter.formatFileSize(this, size);
            } else {
                splited[i] = date + "   ";
            }
        }
        return splited;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
