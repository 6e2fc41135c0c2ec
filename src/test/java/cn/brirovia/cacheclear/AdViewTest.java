/*
 * Robolectric test of the banner view's tap handling: a touch on the view must start nothing while
 * no ad data exists, and once a click link is stored through OpenXAdData the same touch must start
 * an activity viewing that link.
 */
package cn.brirovia.cacheclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;

import com.beldelin.mk.libs.openxad.OpenXAdData;
import com.beldelin.mk.libs.openxad.OpenXAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The openxad banner view. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    @Test
    public void aTapOpensTheAdOnlyOnceOneHasLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenXAdView view = new OpenXAdView(activity, null);
        activity.setContentView(view);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        view.dispatchTouchEvent(down);
        // The same ACTION_DOWN event is reused for both taps, so only the data set in between
        // changes the outcome.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The link carries an HTML-escaped ampersand; the expected Uri below shows the view
        // unescapes it before opening.
        OpenXAdData.setData(null, "http://ads.example/click?a=1&amp;b=2");
        view.dispatchTouchEvent(down);
        assertEquals(Uri.parse("http://ads.example/click?a=1&b=2"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
