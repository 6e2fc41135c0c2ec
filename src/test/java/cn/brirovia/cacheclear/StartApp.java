/*
 * Starts the app through MainScreen.start, prints each visible text in the main screen's view tree
 * depth first, and saves the decor view as a PNG. NATIVE graphics mode has Robolectric draw real
 * pixels into the bitmap.
 */
package cn.brirovia.cacheclear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. Robolectric, the app's host here, launches the
 * manifest's launcher activity, the consent dialog is answered, and the main screen's texts are
 * printed and drawn to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        MainActivity main = MainScreen.start();
        printTexts(main.getWindow().getDecorView());
        View screen = main.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target folder is
        // missing.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown needs this view and every ancestor visible and attached, so texts in hidden
        // branches are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
