/*
 * Shows and edits a reduced-sync quiet period: a checkbox that turns the mode on or off, plus a
 * start and an end time of day. onCreate binds the three preferences and initTimeData loads the
 * stored state into fields, keeping a second copy of it. The checkbox and time pickers change only
 * the fields and the screen. onDestroy compares the fields with that copy, writes back only what
 * changed, and sends a broadcast if anything was written.
 */
package com.velberia.email.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.DateFormat;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.optimize.battery.BatterySavingPrefs;
import com.velberia.mail.preferences.MyPreference;

import java.util.TimeZone;

import miui.app.TimePickerDialog;
import miui.date.DateUtils;
import miui.preference.PreferenceActivity;
import miui.widget.TimePicker;

/**
 * Settings screen for the reduced-sync quiet period: an on/off checkbox plus start and end times.
 * Edits are held in fields and only written to BatterySavingPrefs when the activity is destroyed.
 */
public class SaveBatterySettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String START_TIME_PREFERENCE_KEY = "do_not_disturb_starttime_preference";
    private static final String END_TIME_PREFERENCE_KEY = "do_not_disturb_endTime_preference";
    private static final String REDUCE_SYNC_FREQUENCY_PREFERENCE_KEY = "reduce_the_receiving_frequencye";
    private static final int MINUTE_TO_MILLIONSECOND = 60 * 1000;

    private CheckBoxPreference mSyncFrequencyPreference;
    private MyPreference mStartTimePreference;
    private MyPreference mEndTimePreference;
    /**
     * Working values edited by the time pickers; they are saved only in onDestroy.
     */
    private int mStartMinute;
    private int mStartHour;
    private int mEndHour;
    private int mEndMinute;

    /**
     * Values as loaded in initTimeData, kept so onDestroy can tell which settings changed.
     */
    private int mOldEndHour;
    private int mOldEndMinute;
    private int mOldStartHour;
    private int mOldStartMinute;
    private boolean mOldReduceState;

    private BatterySavingPrefs mMailPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.reduce_receive_frequencye);
        mMailPrefs = BatterySavingPrefs.getInstance(getApplicationContext());
        mStartTimePreference = (MyPreference)getPreferenceScreen().findPreference(START_TIME_PREFERENCE_KEY);
        mStartTimePreference.setOnPreferenceClickListener(this);
        mEndTimePreference = (MyPreference)getPreferenceScreen().findPreference(END_TIME_PREFERENCE_KEY);
        mEndTimePreference.setOnPreferenceClickListener(this);
        mSyncFrequencyPreference = (CheckBoxPreference)getPreferenceScreen().findPreference(REDUCE_SYNC_FREQUENCY_PREFERENCE_KEY);
        mSyncFrequencyPreference.setOnPreferenceChangeListener(this);
        setTitle(getResources().getString(R.string.save_power_title));
        initTimeData();
    }

    private void initTimeData() {
        final int timeSetting = mMailPrefs.getReduceSyncTime();
        // The stored int packs four bytes: start hour, start minute, end hour, end minute, from
        // high to low. For example, 22:30 to 07:00 is 0x161E0700, giving 22, 30, 7 and 0.
        mStartHour = timeSetting >> 24;
        mStartMinute = (timeSetting >> 16) & 0xff;
        mEndHour = (timeSetting >> 8) & 0xff;
        mEndMinute = timeSetting & 0xff;

        mOldStartHour = mStartHour;
        mOldStartMinute = mStartMinute;
        mOldEndHour = mEndHour;
        mOldEndMinute = mEndMinute;

        mOldReduceState = mMailPrefs.getIsReduceSyncFrequency();
        mSyncFrequencyPreference.setChecked(mOldReduceState);
        // The time rows can be used only while the quiet period is on.
        if (!mSyncFrequencyPreference.isChecked()) {
            mStartTimePreference.setEnabled(false);
            mEndTimePreference.setEnabled(false);
        } else {
            mStartTimePreference.setEnabled(true);
            mEndTimePreference.setEnabled(true);
        }
        setSummaryForStartTime();
        setSummaryForEndTime();
    }

    private void setSummaryForStartTime() {
        // Minutes since midnight become milliseconds, formatted in GMT so no local offset shifts
        // the shown time. For example, 22:30 gives (22*60+30)*60000 = 81,000,000 ms.
        String temp = DateUtils.formatDateTime((mStartHour * 60 + mStartMinute) * MINUTE_TO_MILLIONSECOND,
                12, TimeZone.getTimeZone("GMT"));
        mStartTimePreference.setRightTextValue(temp);
    }

    private void setSummaryForEndTime() {
        String temp = DateUtils.formatDateTime((mEndHour * 60 + mEndMinute) * MINUTE_TO_MILLIONSECOND,
                12, TimeZone.getTimeZone("GMT"));
        mEndTimePreference.setRightTextValue(temp);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        boolean reduceState = false;
        if (REDUCE_SYNC_FREQUENCY_PREFERENCE_KEY.equals(key)) {
            // This runs before the checkbox stores its new value, so isChecked still holds the old
            // state and its negation is the state being set. For any other key reduceState stays
            // false, but the checkbox is the only preference given this listener.
            if (!mSyncFrequencyPreference.isChecked()) {
                reduceState = true;
            } else {
                reduceState = false;
            }
        }

        if (!reduceState) {
            mStartTimePreference.setEnabled(false);
            mEndTimePreference.setEnabled(false);
        } else {
            mStartTimePreference.setEnabled(true);
            mEndTimePreference.setEnabled(true);
        }
        // Returning true lets the checkbox accept the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (START_TIME_PREFERENCE_KEY.equals(key)) {
            showTimePicker(true);
        } else if (END_TIME_PREFERENCE_KEY.equals(key)) {
            showTimePicker(false);
        }
        return false;
    }

    /**
     * The dialog opens at the current working time for the chosen end of the period.
     */
    public void showTimePicker(final boolean start) {
        int hour, minute;
        if (start) {
            hour = mStartHour;
            minute = mStartMinute;
        } else {
            hour = mEndHour;
            minute = mEndMinute;
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        if (start) {
                            mStartHour = hour;
                            mStartMinute = minute;
                            setSummaryForStartTime();
                        } else {
                            mEndHour = hour;
                            mEndMinute = minute;
                            setSummaryForEndTime();
                        }
                    }
        }, hour, minute, DateFormat.is24HourFormat(getBaseContext()));
        timePickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        boolean shouldSend = false;
        // The checkbox state is written only when it differs from the value loaded at start.
        if (mOldReduceState != mSyncFrequencyPreference.isChecked()) {
            mMailPrefs.setReduceSyncFrequency(mSyncFrequencyPreference.isChecked());
            shouldSend = true;

            // One of two events is recorded, depending on whether the mode was turned on or off.
            if (mSyncFrequencyPreference.isChecked()) {
                //on
                KingsoftAgent.onEventHappened("WPSMAIL_GS0E");
            } else {
                //off
                KingsoftAgent.onEventHappened("WPSMAIL_GS0F");
            }
        }
        // The times are saved only if at least one of the four parts changed.
        if (mOldStartMinute != mStartMinute || mOldStartHour != mStartHour
                || mOldEndHour != mEndHour || mOldEndMinute != mEndMinute) {
            // if user select same time, we think he don't want to set the time
            if (mStartHour == mEndHour && mStartMinute == mEndMinute) {
                // This runs after the checkbox state is written, so equal start and end times turn
                // the mode off even if the user just turned it on.
                mMailPrefs.setReduceSyncFrequency(false);
            }
            mMailPrefs.setReduceSyncTime(mStartHour, mStartMinute, mEndHour, mEndMinute);
            shouldSend = true;
        }
        // At most one broadcast is sent, whether one or both settings changed.
        if (shouldSend) {
            sendBroadcast(new Intent("com.velberia.email.action.battery_setting_changed"));
        }
        super.onDestroy();
    }

}
