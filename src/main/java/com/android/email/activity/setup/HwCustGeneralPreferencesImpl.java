/*
 * Sets up a list preference that chooses whether the mail list shows subject or sender, gated by a
 * system property read once at class load. Initialization fills the title and entries, turns an
 * empty value into subject, and writes the summary. It also installs a listener that refreshes the
 * summary on each change. When a chosen value differs from the one in effect at setup, a
 * display-type change is flagged in MailPrefs.
 */
package com.android.email.activity.setup;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.preferences.MailPrefs;
import com.huawei.emailcommon.utility.HwUtility;

public class HwCustGeneralPreferencesImpl extends HwCustGeneralPreferences {
    private static final String TAG = "HwCustGeneralPreferencesImpl";

    public static final boolean ENABLED_LIST_DISPLAY_TYPE = "true".equals(
            (String)HwUtility.operateSystemPropertiesString("ro.config.list_display_type", "false", "get"));

    /**
     * Stored preference values. Any value other than SENDER_ENTRY is summarized as subject.
     */
    public static final String SUBJECT_ENTRY = "0";
    public static final String SENDER_ENTRY = "1";

    public HwCustGeneralPreferencesImpl() {

    }

    @Override
    public boolean isListDisplayTypeEnabled() {
        return ENABLED_LIST_DISPLAY_TYPE;
    }

    @Override
    public void initDisplayTypePreference(PreferenceScreen preferenceScreen, final ListPreference displayTypePreference) {
        if (preferenceScreen != null && displayTypePreference != null) {
            setDisplayTypePreferenceEntries(displayTypePreference);
            String displayType = displayTypePreference.getValue();
            if (TextUtils.isEmpty(displayType)) {
                displayType = SUBJECT_ENTRY;
            }
            // Captured once, so every later change is compared with the value at setup, not with
            // the previous pick. For example, starting at "0", picking "1" sets the change flag.
            // Picking "0" afterwards does not set it again, and the flag is not cleared here.
            final String selected = displayType;
            displayTypePreference.setValue(selected);
            // Passing the same value as both entry and old value means the first summary never
            // raises the change flag.
            setDisplayTypeSummary(displayTypePreference, selected, selected);

            displayTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    setDisplayTypeSummary(displayTypePreference, (String) newValue, selected);
                    // Returning true lets the preference store the new value.
                    return true;
                }
            });
            LogUtils.i(TAG, "Display type enabled");
        }
    }

    @Override
    public void setDisplayTypePreferenceEntries(ListPreference displayTypePreference) {
        displayTypePreference.setTitle(R.string.list_display_type_title);
        displayTypePreference.setDialogTitle(R.string.list_display_type_title);
        displayTypePreference.setEntries(R.array.list_display_type_entries);
        displayTypePreference.setEntryValues(R.array.list_display_type_values);
    }

    private void setDisplayTypeSummary(ListPreference displayTypePreference, String entry, String oldValue) {
        if (SENDER_ENTRY.equals(entry)) {
            displayTypePreference.setSummary(R.string.list_display_type_sender);
        } else {
            displayTypePreference.setSummary(R.string.list_display_type_subject);
        }
        // If the preference has no context, the summary is still updated but the flag is not
        // recorded.
        if (!TextUtils.equals(entry, oldValue) && displayTypePreference.getContext() != null) {
            MailPrefs.get(displayTypePreference.getContext()).setListDisplayTypeChanged(true);
        }
    }
}
