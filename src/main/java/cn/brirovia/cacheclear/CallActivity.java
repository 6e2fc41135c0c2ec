/*
 * Lets the user pick which call-log and SMS categories to erase, then deletes them through
 * CallLogCleaner and SmsCleaner. Seven checkboxes feed cleanSelected, and the clean button is
 * enabled only while at least one is checked; onCheckedChanged and toggleAll keep it in step. A
 * press on clean runs cleanRunnable on a new thread, which deletes, appends a log entry and then
 * posts to handler. The handler shows a toast and, below Android M, a notification. An AdMob
 * banner follows the activity lifecycle through onResume, onPause and onDestroy.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.brirovia.cacheclear.util.CallLogCleaner;
import cn.brirovia.cacheclear.util.SmsCleaner;

import com.menue.adlibs.admob.AdMob;

import java.util.Random;

public class CallActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button allChoiceButton;
    private Button cleanButton;

    private CheckBox missingCallCheckbox;
    private CheckBox callRecordCheckbox;
    private CheckBox dialRecordCheckbox;
    private CheckBox sendSmsCheckbox;
    private CheckBox acceptedSmsCheckbox;
    private CheckBox draftSmsCheckbox;
    private CheckBox sendFailureSmsCheckbox;
    private AdMob adMob;

    /**
     * Built during field initialization on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may touch the UI. The message content is ignored: any
     * message means a clean finished.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(CallActivity.this, R.string.cleancomplete, Toast.LENGTH_SHORT).show();
            String cleanComplete = getResources().getString(R.string.cleancomplete);
            // The title argument is passed empty; showNotification takes its title from
            // R.string.cacheclean instead.
            showNotification("", cleanComplete);
        };
    };

    /**
     * Runs off the UI thread so deletions do not block the screen. The message is sent only after
     * cleanSelected returns, so the toast never appears before the work is done.
     */
    Runnable cleanRunnable = new Runnable() {

        @Override
        public void run() {
            CallActivity.this.cleanSelected();
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_activity_layout);

        initViews();
    }

    public void initViews() {
        allChoiceButton = (Button) findViewById(R.id.btn_allchoice);
        cleanButton = (Button) findViewById(R.id.btn_clean);

        missingCallCheckbox = (CheckBox) findViewById(R.id.missing_call_checkbox);
        callRecordCheckbox = (CheckBox) findViewById(R.id.call_record_checkbox);
        dialRecordCheckbox = (CheckBox) findViewById(R.id.dial_record_checkbox);
        sendSmsCheckbox = (CheckBox) findViewById(R.id.send_sms_mms_checkbox);
        acceptedSmsCheckbox = (CheckBox) findViewById(R.id.accepted_sms_mms_checkbox);
        draftSmsCheckbox = (CheckBox) findViewById(R.id.draft_sms_mms_checkbox);
        sendFailureSmsCheckbox = (CheckBox) findViewById(R.id.send_failure_sms_mms);

        allChoiceButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        // Starts disabled; onCheckedChanged enables it once any box is checked.
        cleanButton.setEnabled(false);

        missingCallCheckbox.setOnCheckedChangeListener(this);
        callRecordCheckbox.setOnCheckedChangeListener(this);
        dialRecordCheckbox.setOnCheckedChangeListener(this);
        sendSmsCheckbox.setOnCheckedChangeListener(this);
        acceptedSmsCheckbox.setOnCheckedChangeListener(this);
        draftSmsCheckbox.setOnCheckedChangeListener(this);
        sendFailureSmsCheckbox.setOnCheckedChangeListener(this);

        // The ad unit id is set before buildAd, and start places the banner in the openxad
        // container; the lifecycle methods below use this same instance.
        adMob = new AdMob(this);
        adMob.set("ca-app-pub-0000000000000000/0000000000");
        adMob.buildAd();
        adMob.start((LinearLayout) findViewById(R.id.openxad));

        setupMoreAppIcon();
    }

    /**
     * 広告表示設定
     */
    private void setupMoreAppIcon() {

        Random rand = new Random();
        // nextInt(2) yields 0 or 1 with equal odds, so the icon is visible on about half of the
        // launches.
        int next = rand.nextInt(2);

        ImageView iconMoreApp = (ImageView) findViewById(R.id.tacoty_cross_more_app);

        switch (next) {

        case 0:
            iconMoreApp.setVisibility(View.VISIBLE);
            break;

        case 1:
            iconMoreApp.setVisibility(View.INVISIBLE);
            break;

            default:
        }

        // The listener is attached in both branches and opens the link in whatever app handles
        // ACTION_VIEW for that URI.
        iconMoreApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_allchoice:
                toggleAll();
                break;

            case R.id.btn_clean:
                // A new Thread is created for each press rather than reused.
                new Thread(cleanRunnable).start();
                break;

            default:
        }
    }

    /**
     * Each checked box triggers one delete, in layout order, and unchecked boxes are skipped. The
     * log always records size 0 because no byte count is tracked here. Synchronized, so cleans
     * started by quick presses run one after another and each adds its log entry.
     */
    private synchronized void cleanSelected(){
        if(missingCallCheckbox.isChecked()){
            CallLogCleaner.deleteMissedCalls(this);
        }

        if(callRecordCheckbox.isChecked()){
            CallLogCleaner.deleteIncomingCalls(this);
        }

        if(dialRecordCheckbox.isChecked()){
            CallLogCleaner.deleteOutgoingCalls(this);
        }

        if(sendSmsCheckbox.isChecked()){
            SmsCleaner.deleteSentMessages(this);
        }

        if(acceptedSmsCheckbox.isChecked()){
            SmsCleaner.deleteInboxMessages(this);
        }

        if(draftSmsCheckbox.isChecked()){
            SmsCleaner.deleteDraftMessages(this);
        }

        if(sendFailureSmsCheckbox.isChecked()){
            SmsCleaner.deleteAllMessages(this);
        }

        // Runs after every selected delete, on the same background thread.
        writeClearLog(this, 0);
    }

    /**
     * 消去完了通知
     */
    private void showNotification(String title, String text) {
        // From Android M on, no notification or sound is produced, and the toast is the only sign
        // of completion.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("bbmf_hyman",
                Context.MODE_WORLD_READABLE);
        // A missing "music" key counts as true, so notifications appear until that key is stored
        // as false.
        boolean hasMusic = sharedPreferences.getBoolean("music", true);

        if (!hasMusic) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        CharSequence appName = getResources().getString(R.string.cacheclean);

        Intent i = new Intent(this, CallActivity.class);
        // Tapping the notification reopens this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon).setContentTitle(appName)
                .setWhen(System.currentTimeMillis()).setContentText(text)
                .setContentIntent(contentIntent).build();

        // A tap dismisses the notification, and the default system sound plays when it is posted.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        // The id is always 0, so each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    /**
     * 全選択貼替
     */
    private void toggleAll() {
        // All seven are cleared only when every one is checked; any other mix, such as three of
        // seven checked, makes the button check all seven. Each setChecked that changes a box also
        // fires onCheckedChanged, which recomputes the clean button, so the explicit setEnabled
        // calls agree with it.
        if (missingCallCheckbox.isChecked() && callRecordCheckbox.isChecked()
                && dialRecordCheckbox.isChecked() && sendSmsCheckbox.isChecked()
                && acceptedSmsCheckbox.isChecked() && draftSmsCheckbox.isChecked()
                && sendFailureSmsCheckbox.isChecked()) {
            missingCallCheckbox.setChecked(false);
            callRecordCheckbox.setChecked(false);
            dialRecordCheckbox.setChecked(false);
            sendSmsCheckbox.setChecked(false);
            acceptedSmsCheckbox.setChecked(false);
            draftSmsCheckbox.setChecked(false);
            sendFailureSmsCheckbox.setChecked(false);

            cleanButton.setEnabled(false);

            return;
        }

        missingCallCheckbox.setChecked(true);
        callRecordCheckbox.setChecked(true);
        dialRecordCheckbox.setChecked(true);
        sendSmsCheckbox.setChecked(true);
        acceptedSmsCheckbox.setChecked(true);
        draftSmsCheckbox.setChecked(true);
        sendFailureSmsCheckbox.setChecked(true);

        cleanButton.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adMob.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adMob.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adMob.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * ログ書込み
     */
    public void writeClearLog(Context context, long cleanedSize) {
        // From Android M on, nothing is logged, and CleanLogActivity shows an empty list there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("cache_clear_log",
                Context.MODE_PRIVATE);

        // Entries are "millis_size;" strings, newest first, each ending in a semicolon. An empty
        // store splits to one empty element and is left as is, so the first write gives
        // "millis_0;".
        String logS = sp.getString("clear_log", "");
        String[] logs = logS.split(";");

        String logNew = logS;

        // The log is capped at 20 entries. Searching back from length-2 skips the final semicolon
        // and finds the one before the oldest entry, so substring keeps everything up to it. With
        // 20 stored, 19 remain, and the new entry brings the total back to 20.
        if (logs.length > 19) {
            logNew = logS.substring(0, logS.lastIndexOf(";", logS.length() - 2) + 1);
        }

        logNew = System.currentTimeMillis() + "_" + cleanedSize + ";" + logNew;
        // commit writes synchronously; here that happens on the clean thread, not the UI thread.
        sp.edit().putString("clear_log", logNew).commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button is enabled first, then disabled only if none of the seven boxes is checked,
        // so it reflects the whole set rather than just the box that changed.
        cleanButton.setEnabled(true);
        if(!missingCallCheckbox.isChecked() && !callRecordCheckbox.isChecked()
                && !dialRecordCheckbox.isChecked() && !sendSmsCheckbox.isChecked()
                && !draftSmsCheckbox.isChecked() && !sendFailureSmsCheckbox.isChecked()
                && !acceptedSmsCheckbox.isChecked()){
            cleanButton.setEnabled(false);
        }
    }

}
