// Stand-in for the ad library's banner (not the real SDK): no ad is fetched or shown; it keeps
// the unit id and the layout it was started in, and follows the host's lifecycle calls.
package com.menue.adlibs.admob;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdMob {
    private final Activity activity;
    private String unitId;
    private LinearLayout container;
    private boolean paused;

    public AdMob(Activity activity) {
        this.activity = activity;
    }

    public void set(String unitId) {
        this.unitId = unitId;
    }

    public void buildAd() {
    }

    public void start(LinearLayout container) {
        this.container = container;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        container = null;
    }
}
