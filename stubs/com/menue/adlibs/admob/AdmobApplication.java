// Stand-in for the ad library's Application (not the real SDK): it only holds the app's
// interstitials so that one screen can show what another one loaded.
package com.menue.adlibs.admob;

import android.app.Application;

public class AdmobApplication extends Application {
    private AdMobInterstitial ad;
    private AdMobInterstitial interstitial;

    public void setAd(AdMobInterstitial ad) {
        this.ad = ad;
    }

    public AdMobInterstitial getAd() {
        return ad;
    }

    public void setInterstitial(AdMobInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    public AdMobInterstitial getInterstitial() {
        return interstitial;
    }
}
