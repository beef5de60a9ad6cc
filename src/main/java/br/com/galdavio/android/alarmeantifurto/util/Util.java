/*
 * Static state and helpers shared across screens: billing fields written by AppActivity, a network
 * check, and one-shot text to speech used by the alarm screen.
 */
package br.com.galdavio.android.alarmeantifurto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;

import com.anjlab.android.iab.v3.BillingProcessor;

public class Util {

    /**
     * True only once the ads have been bought.
     */
    public static boolean isPremium = false;

    /**
     * Set by AppActivity when it connects to the billing service.
     */
    public static boolean billingAvailable = false;
    public static BillingProcessor billingHelper;

    /**
     * An ad can only be loaded and shown while a network connection is up.
     */
    public static boolean canShowAds(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Speaks the text once the text to speech engine is ready.
     */
    public static void speakText(Context context, final String text) {
        // One-element array so the listener can reach the engine being constructed, which a final
        // local cannot name in its own initializer.
        final TextToSpeech[] tts = new TextToSpeech[1];
        // The application context keeps the engine from holding on to the calling activity.
        tts[0] = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // QUEUE_FLUSH drops anything still queued, and the text doubles as the
                    // utterance id; any status other than SUCCESS speaks nothing.
                    tts[0].speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
                }
            }
        });
    }
}
