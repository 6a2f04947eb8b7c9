/*
 * List preference whose summary tracks the display entry of the current value and is refreshed on
 * every setValue call.
 */
package com.android.email.ui.settings;

import android.preference.ListPreference;

/**
 * A {@link ListPreference} whose summary shows the entry for the selected value.
 */
public class FancySummaryListPreference extends ListPreference {
    /**
     * Returns null when the value is unknown or beyond the entries array, which clears the
     * summary.
     */
    private CharSequence getEntryForValue(String value) {
        final CharSequence[] entries = getEntries();
        int valueIndex = findIndexOfValue(value);
        if ((valueIndex >= 0) && (valueIndex < entries.length)) {
            return entries[valueIndex];
        }
        return null;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        setSummary(getEntryForValue(value));
    }

    protected FancySummaryListPreference() {
        super(null);
    }
}
