// Stand-in for the ad library's banner (not the real SDK): no ad is fetched or shown, so the
// layout it is started in stays empty and the lifecycle calls have nothing to do.
package com.menue.adlibs.admob;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdMob {
    public AdMob(Activity activity) {
    }

    public void set(String unitId) {
    }

    public void buildAd() {
    }

    public void start(LinearLayout container) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
