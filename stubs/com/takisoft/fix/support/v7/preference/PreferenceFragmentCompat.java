package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

/**
 * Stand-in for the preference-v7 fix library, which is not served: the Support Library's
 * PreferenceFragmentCompat, handing its creation call on to onCreatePreferencesFix.
 */
public abstract class PreferenceFragmentCompat extends android.support.v7.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey);
}
