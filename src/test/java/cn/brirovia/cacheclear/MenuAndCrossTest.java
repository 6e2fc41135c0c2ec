/*
 * Robolectric tests of the main screen's options menu and of the cross-promotion screen. Menu
 * items either start an activity right away or open the feedback dialog, and choose() tells the
 * two apart by whether an activity was started. The cross-promotion test checks the order, names
 * and icons of the five rows, the market page a row opens, and the back button.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldelin.puzzle.cross.CrossPromoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's menu and the cross promotion list. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndCrossTest {

    /**
     * Idles after selection so posted work runs, then returns the started intent, or null when the
     * item opened a dialog instead.
     */
    private static Intent choose(MainActivity main, int item) {
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuOpensSettingsPagesAndFeedbackMail() throws Exception {
        MainActivity main = MainScreen.start();
        // The settings item opens SettingActivity; the next two open a web page and this app's own
        // market page.
        assertEquals(SettingActivity.class.getName(), choose(main, R.id.set).getComponent().getClassName());
        Intent more = choose(main, R.id.more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("http://apps.example/"), more.getData());
        Intent score = choose(main, R.id.score);
        assertEquals(Intent.ACTION_VIEW, score.getAction());
        assertEquals(Uri.parse("market://details?id=cn.brirovia.cacheclear"), score.getData());

        // Feedback starts nothing at first, because it opens a confirmation dialog.
        assertNull(choose(main, R.id.feedback));
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
        assertEquals("CacheClear feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is model, SDK and release joined by underscores, then a newline and the
        // feedback_declaration string.
        assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"
                + main.getString(R.string.feedback_declaration), mail.getStringExtra(Intent.EXTRA_TEXT));

        // Pressing the negative button instead closes the dialog without starting any mail.
        assertNull(choose(main, R.id.feedback));
        feedback = ShadowAlertDialog.getLatestAlertDialog();
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(feedback.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void crossPromotionListsFiveAppsAndOpensTheirMarketPage() {
        CrossPromoteActivity cross = Robolectric.buildActivity(CrossPromoteActivity.class,
                new Intent().putExtra(CrossPromoteActivity.EVENT_ID_KEY, "event")).setup().get();
        ListView list = (ListView) cross.findViewById(R.id.cross_app_list);
        String[] names = {"Amazing Sudoku", "App Lock", "Cache Clear", "Battery Saver", "System Optimize"};
        int[] icons = {R.drawable.tacoty_cross_amazingsudoku, R.drawable.tacoty_cross_applock,
            R.drawable.tacoty_cross_cacheclear, R.drawable.tacoty_cross_batterysaver, R.drawable.tacoty_cross_systemoptimize};
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], Phone.text(row, R.id.cross_app_name));
            ImageView icon = (ImageView) row.findViewById(R.id.cross_app_icon);
            // Each icon is checked by the resource it was created from, so a swapped drawable
            // fails the test even when the name is right.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Row 2 promotes this app itself, so its market page has the app's own package id.
        list.getChildAt(2).performClick();
        Intent market = shadowOf(cross).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=cn.brirovia.cacheclear"), market.getData());

        // The title's back view finishes the screen.
        cross.findViewById(R.id.cross_title_back).performClick();
        assertTrue(cross.isFinishing());
    }
}
