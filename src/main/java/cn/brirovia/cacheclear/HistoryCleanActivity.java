/*
 * Offers three history types, Gmail, Market and clipboard, as a checkbox list and clears the
 * chosen ones through CacheClearHelper. Row checkboxes and the all-choice button both write into
 * selections, where slot k holds k when row k is chosen and -1 when not. The clean button reads
 * slots 0 to 2 and is disabled while all three are negative. Cleaning runs on the UI thread and
 * then adds a size-0 entry to the log that CleanLogActivity shows. An AdMob banner follows the
 * lifecycle, and a random pick shows one of two link icons.
 */
package cn.brirovia.cacheclear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.menue.adlibs.admob.AdMob;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HistoryCleanActivity extends Activity implements View.OnClickListener {

    private HistoryItemAdapter adapter;
    private ListView historyList;
    /**
     * Read only at indexes 0 to 2, one per row, in itemStrings order.
     */
    private List<Integer> selections;

    private Button cleanButton;
    private Button allChoiceButton;

    /**
     * Counts all-choice presses: 1 selects all, and 2 clears all and resets the count to 0, so
     * presses alternate.
     */
    private int clickCount = 0;
    private AdMob adMob;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_clean);

        historyList = (ListView) findViewById(R.id.history_list);

        String[] itemStrings = new String[] { getResources().getString(R.string.gmailhistory),
                getResources().getString(R.string.markethistory),
                getResources().getString(R.string.clipboardhistory) };

        adapter = new HistoryItemAdapter(itemStrings);

        historyList.setAdapter(adapter);

        allChoiceButton = (Button) findViewById(R.id.btn_allchoice);
        cleanButton = (Button) findViewById(R.id.btn_clean);

        allChoiceButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);

        cleanButton.setEnabled(false);

        selections = new ArrayList<Integer>();
        // Three -1 slots, one per row, mark everything unselected at start.
        for (int i = 0; i < 3; i++) {
            selections.add(-1);
        }

        setupMoreAppIcon();

        adMob = new AdMob(this);
        adMob.set("ca-app-pub-0000000000000000/0000000000");
        adMob.buildAd();
        adMob.start((LinearLayout) findViewById(R.id.openxad));
    }

    class HistoryItemAdapter extends BaseAdapter {
        String[] labels;
        LayoutInflater inflater;
        /**
         * One flag for every row. getView applies it to each checkbox it binds, so after a rebind
         * every row shows this flag's state.
         */
        boolean checked;

        public HistoryItemAdapter(String[] list) {
            labels = list;
            inflater = LayoutInflater.from(HistoryCleanActivity.this);
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int index) {
            return labels[index];
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        public void setChecked(boolean isChecked) {
            checked = isChecked;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // Rows are inflated once and then reused; the holder saves the two findViewById
            // lookups on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.history_clean_item, null);
                holder = new ItemViewHolder();
                holder.label = (TextView) convertView.findViewById(
                        R.id.histroy_item_text);
                holder.checkBox = (CheckBox) convertView.findViewById(
                        R.id.history_item_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.checkBox.setChecked(checked);

            holder.label.setText(labels[position]);

            // Each bind replaces the previous listener. position is final, so the listener writes
            // the slot of the row it was bound for.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Any change first enables clean. It is disabled again below if all three
                    // slots are negative, as when the last checked row is unchecked.
                    if(!cleanButton.isEnabled()){
                        cleanButton.setEnabled(true);
                    }

                    if (isChecked) {
                        selections.set(position, position);
                    } else {
                        selections.set(position, -1);
                    }

                    if (selections.get(0) < 0
                            && selections.get(1) < 0
                            && selections.get(2) < 0) {

                        cleanButton.setEnabled(false);
                    }
                }
            });
            return convertView;
        }

        class ItemViewHolder {
            TextView label;
            CheckBox checkBox;
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_allchoice) {
            clickCount++;

            switch (clickCount) {
            case 1:
                adapter.setChecked(true);
                cleanButton.setEnabled(true);
                for (int i = 0; i < 3; i++) {
                    // Inserting 0, 1 and 2 at the front makes slots 0 to 2 read as selected;
                    // earlier values move behind them and are not read.
                    selections.add(i, i);
                }
                // invalidateViews makes getView run again, so every visible checkbox takes the new
                // flag.
                historyList.invalidateViews();
                break;

            case 2:
                adapter.setChecked(false);
                cleanButton.setEnabled(false);
                for(int i = 0; i < 3; i++){
                    // The same front insert with -1 makes slots 0 to 2 read as unselected.
                    selections.add(i, -1);
                }
                clickCount = 0;
                historyList.invalidateViews();
                break;

            default:

            }
        }

        if (v.getId() == R.id.btn_clean) {
            // Slot 0 holds 0 when chosen, so it needs >= 0. Slots 1 and 2 hold 1 and 2, so > 0 and
            // >= 0 agree for them.
            if (selections.get(0) >= 0) {
                CacheClearHelper.clearGmailSuggestions(this);
            }

            if (selections.get(1) > 0) {
                CacheClearHelper.clearRecentSuggestions(this);
            }

            if (selections.get(2) > 0) {
                CacheClearHelper.clearClipboard(this);
            }

            // Runs after the helpers return, since they run on this same thread. The size is 0
            // because nothing is measured.
            writeClearLog(this, 0);

            Toast.makeText(this, this.getString(R.string.cleancomplete), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * アイコン表示設定
     */
    private void setupMoreAppIcon() {

        Random rand = new Random();
        int next = rand.nextInt(2);

        ImageView iconMoreApp = (ImageView) findViewById(R.id.history_tacoty_cross_more_app);
        ImageView tacotyCross = (ImageView) findViewById(R.id.history_tacoty_cross_icon);

        // Exactly one of the two icons is visible, chosen with equal odds, and both open the same
        // link.
        switch (next) {

        case 0:
            iconMoreApp.setVisibility(View.VISIBLE);
            tacotyCross.setVisibility(View.INVISIBLE);
            break;
        case 1:
            iconMoreApp.setVisibility(View.INVISIBLE);
            tacotyCross.setVisibility(View.VISIBLE);
            break;
        default:
        }

        iconMoreApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/"));
                startActivity(intent);
            }
        });

        tacotyCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/"));
                startActivity(intent);
            }
        });

    }

    /**
     * ログ書込み
     */
    public static void writeClearLog(final Context context, final long cleanedSize) {
        // From Android M on, nothing is logged, and CleanLogActivity shows an empty list there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("cache_clear_log",
                Context.MODE_PRIVATE);

        // An empty store splits to one empty element, which is under the cap, so the first write
        // yields just "millis_size;".
        String logS = sp.getString("clear_log", "");
        String[] logs = logS.split(";");

        String logNew = logS;

        // The log is capped at 20 entries. With 20 stored, the substring ends at the semicolon
        // before the oldest entry, found by searching back from length-2 past the final semicolon;
        // 19 remain, and the new entry makes 20 again.
        if (logs.length > 19) {
            logNew = logS.substring(0, logS.lastIndexOf(";", logS.length() - 2) + 1);
        }

        // New entries go in front, so the log reads newest first.
        logNew = System.currentTimeMillis() + "_" + cleanedSize + ";" + logNew;
        sp.edit().putString("clear_log", logNew).commit();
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
}
