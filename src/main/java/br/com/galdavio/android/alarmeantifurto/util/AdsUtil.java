/*
 * One interstitial shared through a static field, so loading and showing act on the same instance.
 */
package br.com.galdavio.android.alarmeantifurto.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad: loaded when the wizard opens and shown when it closes.
 */
public class AdsUtil {

    public static final InterstitialAd interstitialAd = new InterstitialAd();

    public static void loadAd() {
        // Skips a new request while an ad is already loaded and not yet shown.
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showAd(Activity activity) {
        // Does nothing if the ad has not loaded yet.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show(activity);
        }
    }
}
