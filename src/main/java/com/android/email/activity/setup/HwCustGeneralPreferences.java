package com.android.email.activity.setup;

import android.preference.ListPreference;
import android.preference.PreferenceScreen;

/**
 * Default hooks for the list display type preference: the feature reports disabled, and both setup
 * methods leave the preference untouched.
 */
public class HwCustGeneralPreferences {
    public boolean isListDisplayTypeEnabled() {
        return false;
    }

    public void initDisplayTypePreference(PreferenceScreen preferenceScreen, ListPreference displayTypePreference) {

    }

    public void setDisplayTypePreferenceEntries(ListPreference displayTypePreference) {

    }
}
