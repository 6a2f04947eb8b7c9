/*
 * Lets the user turn a cancel-sending delay on or off and pick its period. loadSettings runs on
 * each resume, binds the checkbox and list to the stored Preferences and seeds mTimeOut.
 * onPreferenceChange writes each change back to Preferences at once. onPause then writes the
 * timeout to the cancelSendingMessageTimeout column through the Account content URI, using 0 when
 * the checkbox is off. onAttach must run before onCreate, since the context it saves is what
 * onCreate uses to get Preferences.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.android.email.Preferences;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.AppLogging;
import com.android.emailcommon.utility.Log;

public class AccountSettingsCancelSendingMessageFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {
    private CheckBoxPreference mCancelSendingMessage;

    private ListPreference mCancelSendingMessagePeriod;
    private Context mContext;

    private Preferences mPreferences;
    /**
     * Period chosen in the list; this is the value written to accounts on pause.
     */
    long mTimeOut = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.cancel_sending_message);
        // mContext is already set here because the framework calls onAttach before onCreate.
        mPreferences = Preferences.getPreferences(mContext);
    }

    @Override public void onResume() {
        if (mPreferences != null) {
            loadSettings();
        }
        super.onResume();
    }
    @Override
    public void onPause() {
        if (mCancelSendingMessage != null) {
            ContentValues cv = new ContentValues();
            // An unchecked box forces the written timeout to 0, while the period kept in
            // Preferences is left as it is.
            if (!mCancelSendingMessage.isChecked()) {
                mTimeOut = 0;
            }
            cv.put("cancelSendingMessageTimeout", mTimeOut);
            // No selection is passed, so the update is not limited to one account row.
            mContext.getContentResolver().update(
                    Account.CONTENT_URI,
                    cv, null, null);
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (activity instanceof AccountSettings) {
            // Connect up our unique aspects
            ((AccountSettings) activity).onAttach(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("cancel_sending_message".equals(key)) {
            // The checkbox is updated and saved, and the period list's enabled state follows it.
            mCancelSendingMessage.setChecked((Boolean)newValue);
            mPreferences.setCancelSendingMessage((Boolean)newValue);
            // enable or disable the period setting along with the checkbox
            mCancelSendingMessagePeriod.setEnabled(mCancelSendingMessage.isChecked());
            AppLogging.insertLog(getActivity().getApplicationContext(), "com.android.email", "DESD", mPreferences.getCancelSendingMessage() ? "On" : "Off");
            return true;
        } else if ("cancel_sending_message_period".equals(key)) {
            mCancelSendingMessagePeriod.setValue((String)newValue);
            mCancelSendingMessagePeriod.setSummary(mCancelSendingMessagePeriod.getEntry());
            // List values are numeric strings; e.g. "5" becomes 5, which is both saved and kept in
            // mTimeOut for onPause.
            mTimeOut = Long.parseLong((String)newValue);
            mPreferences.setCancelSendingMessagePeriod(mTimeOut);
            return true;
        }
        return false;
    }

    private void loadSettings() {
        // Listeners are attached here rather than in onCreate, so they are set again on every
        // resume.
        mCancelSendingMessage =
            (CheckBoxPreference) findPreference("cancel_sending_message");
        if (mCancelSendingMessage != null) {
            mCancelSendingMessage.setChecked(mPreferences.getCancelSendingMessage());
            mCancelSendingMessage.setOnPreferenceChangeListener(this);
        }
        mCancelSendingMessagePeriod =
            (ListPreference) findPreference("cancel_sending_message_period");
        if (mCancelSendingMessagePeriod != null) {
            mCancelSendingMessagePeriod.setValue(Long.toString(mPreferences.getCancelSendingMessagePeriod()));
            mCancelSendingMessagePeriod.setSummary(mCancelSendingMessagePeriod.getEntry());
            mCancelSendingMessagePeriod.setOnPreferenceChangeListener(this);
            // disable menu if switch is off
            if (mCancelSendingMessage != null) {
                mCancelSendingMessagePeriod.setEnabled(mCancelSendingMessage.isChecked());
            } else {
                Log.d("AccountSettingsCancelSendingMessageFragment", "mCancelSendingMessage is null, disable mCancelSendingMessagePeriod");
                mCancelSendingMessagePeriod.setEnabled(false);
            }
            // Seeds mTimeOut from storage, so onPause writes the saved period even if the user
            // changes nothing.
            mTimeOut = mPreferences.getCancelSendingMessagePeriod();
        }
    }
}
