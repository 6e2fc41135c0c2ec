// Stand-in for the ad library's interstitial (not the real SDK): no ad is fetched, so show()
// has nothing to show and at once tells a set listener that the ad was closed.
package com.menue.adlibs.admob;

import android.app.Activity;

public class AdMobInterstitial {
    public interface Listener {
        void onAdLoaded();

        void onAdClosed();

        void onAdFailed();
    }

    private Listener listener;

    public AdMobInterstitial(Activity activity, String unitId) {
    }

    public AdMobInterstitial load() {
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void release() {
        listener = null;
    }
}
