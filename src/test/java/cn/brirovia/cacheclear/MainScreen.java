/*
 * Test helper that brings up the main screen as the launcher would: it registers fake StatFs
 * numbers for the data directory, starts whatever activity the package's launch intent names, and
 * clears the first-start consent dialog. start() runs these steps in that order, so StorageStats
 * sees the fake partition and the returned activity sits behind no dialog.
 */
package cn.brirovia.cacheclear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app the way the launcher does: the manifest's launcher activity, on a 32 GB data partition with 8 GB free. */
public final class MainScreen {
    private MainScreen() {
    }

    public static void givePhoneStorage() {
        // 4096-byte blocks: 32 GB in all, 8 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 7812500, 1953125, 1953125);
    }

    public static ActivityController<? extends Activity> launch() throws Exception {
        // The activity class is taken from the manifest's launch intent, so the test follows
        // whatever the manifest declares the launcher to be.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.brirovia.cacheclear");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Idling runs work the activity posted during setup, such as showing the consent dialog,
        // before callers look for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The consent dialog of the first start, answered with the given button; null when none shows. */
    public static AlertDialog answerConsent(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be one that is already dismissed, so only a showing dialog counts
        // as a consent prompt.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.getButton(button).performClick();
        // The click's effects are posted, so the looper is idled before the caller checks
        // preferences or screens.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Launches the app and chooses non-personalized ads in the consent dialog. */
    public static MainActivity start() throws Exception {
        givePhoneStorage();
        ActivityController<? extends Activity> controller = launch();
        answerConsent(DialogInterface.BUTTON_NEGATIVE);
        return (MainActivity) controller.get();
    }
}
