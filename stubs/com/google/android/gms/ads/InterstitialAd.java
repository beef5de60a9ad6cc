package com.google.android.gms.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' interstitial, an ad service that is not rebuilt here: a load is
 * kept until the ad is shown, and showing only logs.
 */
public class InterstitialAd {

    private boolean loaded;

    public void loadAd(AdRequest request) {
        // Loaded at once; the library fetches asynchronously first.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        Log.i("InterstitialAd", "stand-in interstitial shown over " + activity.getClass().getSimpleName());
        loaded = false;
    }
}
