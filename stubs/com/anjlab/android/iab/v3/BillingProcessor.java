package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the in-app billing library, a billing service that is not rebuilt here. The
 * service answers, but a purchase is never paid, so nothing is ever bought.
 */
public class BillingProcessor {

    public BillingProcessor(Context context) {
    }

    public static boolean isIabServiceAvailable(Context context) {
        // Fixed true here; the library asks the device's billing service.
        return true;
    }

    public boolean purchase(Activity activity, String productId) {
        Log.i("BillingProcessor", "stand-in billing: " + productId + " not paid");
        return false;
    }
}
