// Stand-in for the ad library's interstitial ad: no ad service is rebuilt here, so its ad never
// loads and the app's code goes on as it does without one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false; the ad library gives true after loading.
        return false;
    }

    public void show() {
    }
}
