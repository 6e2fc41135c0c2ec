// Stand-in for the ad library's interstitial builder (not the real SDK).
package com.menue.adlibs.admob;

import android.app.Activity;

public class AdmobInterstitialBuilder {
    private final Activity activity;
    private final String unitId;

    public AdmobInterstitialBuilder(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public AdMobInterstitial build() {
        return new AdMobInterstitial(activity, unitId).load();
    }
}
