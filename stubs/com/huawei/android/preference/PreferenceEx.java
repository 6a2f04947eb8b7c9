// Stand-in for the Huawei framework's PreferenceEx (device framework, served by no registry): its extension of the
// platform's Preference. setPreferenceId gives a preference's row an id on Huawei devices; the platform's Preference
// has no such id and nothing of the program looks its rows up by one, so the id is not kept here.
package com.huawei.android.preference;

import android.preference.Preference;

public class PreferenceEx {
    private PreferenceEx() {
    }

    public static void setPreferenceId(Preference preference, int id) {
    }
}
