/*
 * Shows a debug-logging settings screen and sends its edits through a presenter. Change and click
 * events go to DebugSettingsPresenter, which can call back into updateUI to set the controls.
 * Values are loaded from the DebugSettingsPreference singleton in initView. They are written back
 * in saveSettings on pause, but only when the presenter reports a change. The presenter must exist
 * before initView registers listeners, so onCreate builds it first.
 */
package com.velberia.log.view;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.velberia.log.presenter.DebugSettingsPresenter;
import com.velberia.log.utils.DebugSettingsPreference;
import com.norvavio.mail.appcompat.app.PreferenceFragment;

public class DebugSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, IDebugSettingsView {
    /**
     * Static copy of the output_all_log checkbox, set only when saveSettings runs, so other code
     * can read it without a fragment instance.
     */
    public static boolean sOutputAllLog = false;
    private CheckBoxPreference mShowEnvenId;
    private CheckBoxPreference mSaveToDisk;
    private CheckBoxPreference mRecordPeriodic;
    private Preference mLogSavePath;
    private ListPreference mLogSaveTerm;
    private Preference mUpdateDomain;
    private Preference mOutputDB;
    private Preference mOutputReceiveTime;
    private Preference mPrintSchduler;
    private DebugSettingsPresenter mDebugSettingsPresenter;
    private CheckBoxPreference mOutputAllLogLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView because every listener registered there forwards its event to
        // this presenter.
        mDebugSettingsPresenter = new DebugSettingsPresenter(this);
        // The lookups in initView depend on the preferences already being inflated by
        // super.onCreate.
        initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.debug_settings_layout, rootKey);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Returning false tells the preference library not to store the new value or change the
        // widget; the control only changes when the presenter calls updateUI.
        mDebugSettingsPresenter.onPreferenceChange(getContext(), preference.getKey(), o);
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        mDebugSettingsPresenter.onPreferenceClick(getActivity(), preference.getKey());
        // Returning false marks the click as not handled, so the library keeps its default click
        // handling.
        return false;
    }

    private void initView() {
        findPreference("build_info_category");
        findPreference("build_info");
        final DebugSettingsPreference debugSettingsPreference = DebugSettingsPreference.getInstance();

        mOutputAllLogLevel = (CheckBoxPreference) findPreference("output_all_log");
        // Each checkbox starts from the stored singleton value; later edits are not written back
        // until saveSettings.
        mOutputAllLogLevel.setChecked(debugSettingsPreference.getOutputAllLog());
        mOutputAllLogLevel.setOnPreferenceChangeListener(this);

        mShowEnvenId = (CheckBoxPreference) findPreference("change_show_envenid");
        mShowEnvenId.setChecked(debugSettingsPreference.getChangeShowEnventid());
        mShowEnvenId.setOnPreferenceChangeListener(this);

        mSaveToDisk = (CheckBoxPreference) findPreference("save_to_disk");
        mSaveToDisk.setChecked(debugSettingsPreference.getSaveToDisk());
        mSaveToDisk.setOnPreferenceChangeListener(this);

        mLogSavePath = findPreference("log_save_path");
        // The path has no listener and is shown only as a summary; onPause later reads this
        // summary as the path to report.
        mLogSavePath.setSummary(debugSettingsPreference.getLogFilePath(getContext()));

        mLogSaveTerm = (ListPreference) findPreference("log_save_term");
        mLogSaveTerm.setValue(debugSettingsPreference.getLogSaveTerm());
        // getEntry returns the display label that matches the value just set.
        mLogSaveTerm.setSummary(mLogSaveTerm.getEntry());
        mLogSaveTerm.setOnPreferenceChangeListener(this);

        mOutputDB = findPreference("output_db");
        mOutputDB.setOnPreferenceClickListener(this);

        mUpdateDomain = findPreference("update_domain");
        mUpdateDomain.setOnPreferenceClickListener(this);

        mPrintSchduler = findPreference("print_schduler");
        mPrintSchduler.setOnPreferenceClickListener(this);

        mRecordPeriodic = (CheckBoxPreference) findPreference("record_periodic");
        // Unlike the other settings, this one is written to the singleton at once. It returns
        // true, so the library also updates the checkbox without an updateUI round trip.
        mRecordPeriodic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                DebugSettingsPreference.getInstance().recordPeriodic((Boolean) o);
                mDebugSettingsPresenter.recordPeriodic((Boolean) o, getActivity().getApplicationContext());
                return true;
            }
        });

        mOutputReceiveTime = findPreference("output_receive_time");
        mOutputReceiveTime.setOnPreferenceClickListener(this);
    }

    @Override
    public void updateUI(String key, Object o) {
        // Keys other than these four are ignored, so the presenter may report keys that this view
        // has no control for.
        switch (key) {
        case "save_to_disk":
            mSaveToDisk.setChecked((Boolean) o);
            break;
        case "change_show_envenid":
            mShowEnvenId.setChecked((Boolean) o);
            break;
        case "output_all_log":
            mOutputAllLogLevel.setChecked((Boolean) o);
            break;
        case "log_save_term":
            mLogSaveTerm.setValue((String) o);
            // Setting the value alone would leave the old label, so the summary is refreshed from
            // the matching entry.
            mLogSaveTerm.setSummary(mLogSaveTerm.getEntry());
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //退出时，保存数据
        if (mDebugSettingsPresenter.getDataChange()) {
            saveSettings();
        }
        // Runs on every pause, even when nothing changed, and passes the current checkbox, term
        // and the path summary set in initView.
        mDebugSettingsPresenter.refreshLogSetting(true,
                mSaveToDisk.isChecked(),
                mLogSaveTerm.getValue(),
                mLogSavePath.getSummary().toString());
    }

    private void saveSettings() {
        final DebugSettingsPreference turboSettings = DebugSettingsPreference.getInstance();
        turboSettings.setOutputAllLog(mOutputAllLogLevel.isChecked());
        // Updated together with the stored value so the two agree after a save.
        sOutputAllLog = mOutputAllLogLevel.isChecked();
        turboSettings.setSaveToDisk(mSaveToDisk.isChecked());
        turboSettings.setLogSaveTerm(mLogSaveTerm.getValue());
        turboSettings.setChangeShowEnvenid(mShowEnvenId.isChecked());
    }
}
