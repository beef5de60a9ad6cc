package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: initializing does
 * nothing.
 */
public class MobileAds {

    /**
     * Empty here, unlike the library, which starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
