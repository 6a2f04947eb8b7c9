/*
 * Display settings for the message list: auto fit, preview line count, top line info and checkbox
 * hiding. loadSettings runs on every resume, reads Preferences into each control and attaches this
 * fragment as their listener. onPreferenceChange saves each change, refreshes widgets for the list
 * options and calls reloadDynamicSummaries, so the summaries follow the stored values. Preview
 * lines are stored separately for easy mode and normal mode, and MessageListXL.mIsEasyMode picks
 * between them on every read and write. Usage events are logged with AppLogging.
 */
package com.android.email.activity.setup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.MessageListXL;
import com.android.email.util.EmailFeature;
import com.android.email.widget.WidgetManager;
import com.android.emailcommon.utility.AppLogging;

public class AccountSettingsDisplayFragment extends PreferenceFragment implements
Preference.OnPreferenceChangeListener {
    private Preferences mPreferences;
    private CheckBoxPreference mAutoFit;
    private ListPreference mPreView;
    private ListPreference mTopMode;
    private CheckBoxPreference mHideCheckboxes;
    /**
     * Replaced in onConfigurationChanged, so it holds the latest configuration.
     */
    private Configuration mConfiguration = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_settings_display_preferences);
        mConfiguration = getResources().getConfiguration();
        // Needed so that onPrepareOptionsMenu is called, which hides the menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        loadSettings();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("auto_fit".equals(key)) {
            mAutoFit.setChecked((Boolean)newValue);
            mPreferences.setAutoFit((Boolean)newValue);
            // Keeps the static EmailFeature.isUseAutofit in step with the stored value.
            EmailFeature.isUseAutofit = ((Boolean)newValue).booleanValue();
            AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DAFC", ((Boolean)newValue).booleanValue() ? "On" : "Off");
            return true;
        } else if ("preview_line".equals(key)) {
            if (MessageListXL.mIsEasyMode) {
                // Stores the index of the chosen value, not the value itself; e.g. choosing the
                // third entry stores 2.
                mPreferences.setPreViewLineEasyMode(mPreView.findIndexOfValue((String)newValue));
            } else {
                mPreferences.setPreViewLine(mPreView.findIndexOfValue((String)newValue));
            }
            // All widgets are refreshed after a list setting changes.
            WidgetManager.getInstance().updateAllWidgets();
            reloadDynamicSummaries();
            // Indexes 0 to 3 are logged as none to three lines; any other index logs nothing.
            switch (mPreView.findIndexOfValue((String)newValue))
            {
                case 0:
                    AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DMPL", "NONE");
                    break;
                case 1:
                    AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DMPL", "1_LINE");
                    break;
                case 2:
                    AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DMPL", "2_LINES");
                    break;
                case 3:
                    AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DMPL", "3_LINES");
                    break;
            }
            return true;
        } else if ("top_line_info_mode".equals(key)) {
            mPreferences.setTopLineInfoMode(mTopMode.findIndexOfValue((String)newValue));
            WidgetManager.getInstance().updateAllWidgets();
            reloadDynamicSummaries();
            // Only indexes 0 and 1 are logged.
            switch (mTopMode.findIndexOfValue((String)newValue))
            {
                case 0:
                    AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DTLL", "SUBJECT");
                    break;
                case 1:
                    AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DTLL", "SENDER");
                    break;
            }
            return true;
        } else if ("hide_checkboxes".equals(key)) {
            mHideCheckboxes.setChecked((Boolean)newValue);
            mPreferences.setHideCheckboxes((Boolean)newValue);
            AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DHTV", ((Boolean)newValue).booleanValue() ? "On" : "Off");
            return true;
        }
        return false;
    }
    private void loadSettings() {
        // Fetched again on each resume; mPreferences stays null until the first resume, so
        // onPreferenceChange depends on this having run.
        mPreferences = Preferences.getPreferences(getActivity());
        PreferenceCategory DisplayCategory = (PreferenceCategory) findPreference("display_settings");
        mAutoFit = (CheckBoxPreference) findPreference("auto_fit");
        if (mAutoFit != null) {
            mAutoFit.setChecked(mPreferences.getAutoFit());
            mAutoFit.setOnPreferenceChangeListener(this);
        }
        // When the flag hides the option, the checkbox is removed from the category; otherwise the
        // static flag is synced from storage.
        if (!EmailFeature.showAutofitOptionMenu) {
            if(mAutoFit !=null) {
                DisplayCategory.removePreference(mAutoFit);
            }
        } else {
            EmailFeature.isUseAutofit = mPreferences.getAutoFit();
        }
        mPreView =  (ListPreference) findPreference("preview_line");
        if (mPreView != null) {
            if (MessageListXL.mIsEasyMode) {
                // The stored index selects the list entry directly, for whichever mode is active.
                mPreView.setValueIndex(mPreferences.getPreViewLineEasyMode());
                mPreView.setOnPreferenceChangeListener(this);
            } else {
                mPreView.setValueIndex(mPreferences.getPreViewLine());
                mPreView.setOnPreferenceChangeListener(this);
            }
        }
        mTopMode = (ListPreference) findPreference("top_line_info_mode");
        if (mTopMode != null) {
            mTopMode.setValueIndex(mPreferences.getTopLineInfoMode());
            mTopMode.setOnPreferenceChangeListener(this);
        }
        // Called after both lists are bound, so their summaries reflect the stored values.
        reloadDynamicSummaries();
        mHideCheckboxes = (CheckBoxPreference) findPreference("hide_checkboxes");
        if (mHideCheckboxes != null) {
            mHideCheckboxes.setChecked(mPreferences.getHideCheckboxes());
            mHideCheckboxes.setOnPreferenceChangeListener(this);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        //To Hide the action bar menu item
        int size = menu.size();
        // Every item present in the menu is hidden on this screen.
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(false);
        }
    }
    /**
     * Entry labels for the preview list, loaded on first use and cached for the fragment's life.
     */
    CharSequence[] mLineSummaries;
    /**
     * Reads the stored indexes again rather than the new value passed to onPreferenceChange; an
     * index outside the array leaves the summary null. E.g. a stored index of 2 in a four-entry
     * array shows the third label.
     */
    private void reloadDynamicSummaries() {
        int entry = 0;
        if (MessageListXL.mIsEasyMode) {
            entry = mPreferences.getPreViewLineEasyMode();
        } else {
            entry = mPreferences.getPreViewLine();
        }
        if (mLineSummaries == null) {
            mLineSummaries = getActivity().getResources().getTextArray(R.array.general_preference_preview_line_entries);
        }
        CharSequence summary = null;
        if (entry >= 0 && entry < mLineSummaries.length) {
            summary = mLineSummaries[entry];
        }
        if (mPreView != null) {
            mPreView.setSummary(summary);
        }
        int topmode = mPreferences.getTopLineInfoMode();
        if (mTopModeSummaries == null) {
            // Top-line summaries are taken from the values array, indexed by the stored mode.
            mTopModeSummaries = getActivity().getResources().getTextArray(R.array.account_settings_top_line_info_values);
        }
        summary = null;
        if (topmode >= 0 && topmode < mTopModeSummaries.length) {
            summary = mTopModeSummaries[topmode];
        }
        if (mTopMode != null) {
            mTopMode.setSummary(summary);
        }
    }
    /**
     * Top-line summary texts, loaded on first use and cached like mLineSummaries.
     */
    CharSequence[] mTopModeSummaries;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mConfiguration = newConfig;
        super.onConfigurationChanged(newConfig);
    }
}
