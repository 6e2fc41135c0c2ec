/*
 * Robolectric tests of the history-clean screen and the calls-and-messages clean screen, each
 * opened from the main screen's button. The history test toggles the row checkboxes and shows that
 * only the ticked rows decide what is cleared, using the clipboard as the visible effect. The
 * calls tests first fill fake SMS, MMS and call-log stores through PhoneStores, then tick one box
 * at a time and read back what each clean left. cleanWith waits for the completion toast, because
 * the deletes finish after the click returns. One test pins SDK_INT to 22, and tearDown restores
 * the captured level.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** History clean and calls/messages clean, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndCallsTest {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri MMS = Uri.parse("content://mms");
    /**
     * Every checkbox on the calls screen, in the order the tests tick them one by one.
     */
    private static final int[] BOXES = {R.id.missing_call_checkbox, R.id.call_record_checkbox,
        R.id.dial_record_checkbox, R.id.send_sms_mms_checkbox, R.id.accepted_sms_mms_checkbox,
        R.id.draft_sms_mms_checkbox, R.id.send_failure_sms_mms};
    private final int sdkInt = Build.VERSION.SDK_INT;

    @After
    public void tearDown() {
        Phone.setSdkInt(sdkInt);
    }

    /**
     * Asserts the main screen started the expected screen, then builds it from the captured
     * intent.
     */
    private static <T extends android.app.Activity> T open(int button, Class<T> screen) throws Exception {
        MainActivity main = MainScreen.start();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The main looper is idled first so the ListView has laid out its rows; getChildAt returns
     * only rows that are on screen.
     */
    private static CheckBox historyBox(HistoryCleanActivity history, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        return (CheckBox) list.getChildAt(row).findViewById(R.id.history_item_checkbox);
    }

    @Test
    public void historyCleanClearsOnlyTheTickedItems() throws Exception {
        HistoryCleanActivity history = open(R.id.clean_history, HistoryCleanActivity.class);
        android.view.View clean = history.findViewById(R.id.btn_clean);
        // The clean button is enabled only while at least one box is ticked, and unticking the
        // last box disables it again.
        assertFalse(clean.isEnabled());
        historyBox(history, 1).performClick();
        assertTrue(clean.isEnabled());
        historyBox(history, 1).performClick();
        assertFalse(clean.isEnabled());

        // The select-all button alternates: the first press ticks all three rows and the second
        // unticks them.
        history.findViewById(R.id.btn_allchoice).performClick();
        for (int row = 0; row < 3; row++) {
            assertTrue(historyBox(history, row).isChecked());
        }
        history.findViewById(R.id.btn_allchoice).performClick();
        for (int row = 0; row < 3; row++) {
            assertFalse(historyBox(history, row).isChecked());
        }
        assertFalse(clean.isEnabled());

        // With only row 0 ticked, the clean leaves the clipboard alone.
        Phone.copyToClipboard("secret");
        historyBox(history, 0).performClick();
        clean.performClick();
        assertEquals("secret", Phone.clipboardText());

        // These clicks toggle rows 0 and 2, and the clean that follows empties the clipboard and
        // shows the completion toast.
        historyBox(history, 0).performClick();
        historyBox(history, 2).performClick();
        clean.performClick();
        assertEquals("", Phone.clipboardText());
        assertEquals("Clean complete", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Arguments come in column-name and value pairs, and each value is stored as an Integer; an
     * odd count makes the i + 1 read go past the end of the array.
     */
    private static void insert(Uri uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], Integer.valueOf(columnsAndValues[i + 1]));
        }
        Phone.context().getContentResolver().insert(uri, values);
    }

    /** The rows of a store, as "column values" joined by commas in insertion order. */
    private static String rows(Uri uri) {
        ContentResolver resolver = Phone.context().getContentResolver();
        StringBuilder rows = new StringBuilder();
        // Sorting by _id keeps the insertion order, so the expected strings below follow the seed
        // order; column 1, and column 2 when present, hold the seeded values.
        try (Cursor cursor = resolver.query(uri, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(rows.length() > 0 ? "," : "").append(cursor.getInt(1));
                if (cursor.getColumnCount() > 2) {
                    rows.append('/').append(cursor.getInt(2));
                }
            }
        }
        return rows.toString();
    }

    /**
     * Seeds SMS rows with types 1 to 6, MMS rows as msg_box/m_type pairs, and one call-log row for
     * each of the three call types.
     */
    private static void seedStores() {
        PhoneStores.install();
        for (int type = 1; type <= 6; type++) {
            insert(SMS, "type", String.valueOf(type));
        }
        int[][] mms = {{1, 132}, {2, 128}, {3, 128}, {4, 128}, {4, 130}, {5, 128}};
        for (int[] row : mms) {
            insert(MMS, "msg_box", String.valueOf(row[0]), "m_type", String.valueOf(row[1]));
        }
        for (int type : new int[] {CallLog.Calls.INCOMING_TYPE, CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.MISSED_TYPE}) {
            insert(CallLog.Calls.CONTENT_URI, "type", String.valueOf(type));
        }
    }

    /** Ticks just the given box, presses clean and waits for the cleancomplete toast. */
    private static void cleanWith(final CallActivity calls, int box) throws Exception {
        ((CheckBox) calls.findViewById(box)).setChecked(true);
        // The toast record is reset first, so a toast left from an earlier clean can't end this
        // wait.
        ShadowToast.reset();
        calls.findViewById(R.id.btn_clean).performClick();
        Phone.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Clean complete".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((CheckBox) calls.findViewById(box)).setChecked(false);
    }

    @Test
    public void callsCleanFollowsTheBoxesAndDeletesTheirMessages() throws Exception {
        seedStores();
        CallActivity calls = open(R.id.tongxun_clear_btn, CallActivity.class);
        android.view.View clean = calls.findViewById(R.id.btn_clean);
        assertFalse(clean.isEnabled());
        // Each box on its own is enough to enable the clean button.
        for (int box : BOXES) {
            ((CheckBox) calls.findViewById(box)).setChecked(true);
            assertTrue(clean.isEnabled());
            ((CheckBox) calls.findViewById(box)).setChecked(false);
            assertFalse(clean.isEnabled());
        }
        calls.findViewById(R.id.btn_allchoice).performClick();
        for (int box : BOXES) {
            assertTrue(((CheckBox) calls.findViewById(box)).isChecked());
        }
        calls.findViewById(R.id.btn_allchoice).performClick();
        for (int box : BOXES) {
            assertFalse(((CheckBox) calls.findViewById(box)).isChecked());
        }
        assertFalse(clean.isEnabled());

        // The sent box removes SMS type 2 and MMS msg_box 2; the received box then removes type 1
        // and msg_box 1, and the draft box removes type 3 and msg_box 3.
        cleanWith(calls, R.id.send_sms_mms_checkbox);
        assertEquals("1,3,4,5,6", rows(SMS));
        assertEquals("1/132,3/128,4/128,4/130,5/128", rows(MMS));
        cleanWith(calls, R.id.accepted_sms_mms_checkbox);
        assertEquals("3,4,5,6", rows(SMS));
        assertEquals("3/128,4/128,4/130,5/128", rows(MMS));
        cleanWith(calls, R.id.draft_sms_mms_checkbox);
        assertEquals("4,5,6", rows(SMS));
        assertEquals("4/128,4/130,5/128", rows(MMS));
        // The failed box removes SMS types 5 and 6 and MMS rows 4/128 and 5/128, but keeps 4/130,
        // so only one row is left in each store.
        cleanWith(calls, R.id.send_failure_sms_mms);
        assertEquals("4", rows(SMS));
        assertEquals("4/130", rows(MMS));

        // At the default SDK level the missed-call box leaves all three call rows in place.
        cleanWith(calls, R.id.missing_call_checkbox);
        assertEquals("1,2,3", rows(CallLog.Calls.CONTENT_URI));
    }

    @Test
    public void callLogBoxesDeleteTheirCallTypesBelowApi23() throws Exception {
        seedStores();
        // Set before the activity is built, so the screen takes the SDK 22 path from its start.
        Phone.setSdkInt(22);
        CallActivity calls = Robolectric.buildActivity(CallActivity.class).setup().get();
        // Each call box removes one more of the three seeded calls, and the SMS store stays
        // untouched throughout.
        cleanWith(calls, R.id.missing_call_checkbox);
        assertEquals("1,2", rows(CallLog.Calls.CONTENT_URI));
        cleanWith(calls, R.id.call_record_checkbox);
        assertEquals("2", rows(CallLog.Calls.CONTENT_URI));
        cleanWith(calls, R.id.dial_record_checkbox);
        assertEquals("", rows(CallLog.Calls.CONTENT_URI));
        assertEquals("1,2,3,4,5,6", rows(SMS));
    }
}
