/*
 * Edits a do-not-disturb switch and its start and end times, both stored in MailPrefs. onCreate
 * binds the switch and two time rows, reads the stored packed time and the switch state, and keeps
 * copies as the old values. Toggling the switch enables or disables the time rows, and tapping a
 * row opens a time picker that updates the in-memory hour and minute and the row's shown time.
 * Nothing is written until onDestroy, which stores the switch if it changed and the times if any
 * changed, turning the switch off when start equals end.
 */
package com.velberia.email.activity.setup;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.DateFormat;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.preferences.MyPreference;

import java.util.TimeZone;

import miui.app.TimePickerDialog;
import miui.date.DateUtils;
import miui.preference.PreferenceActivity;
import miui.widget.TimePicker;

public class DonotDisturbSettingActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Milliseconds per minute, used to turn an hour and minute into a time-of-day offset.
     */
    private static final int MINUTE_TO_MILLIONSECOND = 60 * 1000;
    private static final String DISTURB_PREFERENCE_KEY = "donot_disturb_preference";
    private static final String START_TIME_PREFERENCE_KEY = "do_not_disturb_starttime_preference";
    private static final String END_TIME_PREFERENCE_KEY = "do_not_disturb_endTime_preference";
    private CheckBoxPreference mDisturbPreference;
    private MyPreference mStartTimePreference, mEndTimePreference;
    /**
     * Current in-memory times, changed by the picker and saved in onDestroy.
     */
    private int mStartHour = 0;
    private int mStartMinute = 0;
    private int mEndHour = 0;
    private int mEndMinute = 0;

    /**
     * Values read at start; onDestroy compares against them to decide what to write.
     */
    private int mOldStartHour;
    private int mOldStartMinute;
    private int mOldEndHour;
    private int mOldEndMinute;
    private boolean mOldDisturb;
    /**
     * Read from the intent and used only for the AccountPreferences lookup in onDestroy.
     */
    private String emailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailAddress = getIntent().getStringExtra("emailAddress");
        addPreferencesFromResource(R.xml.not_disturb_preferences);
        // The casts assume the XML defines these keys with these preference types.
        mStartTimePreference = (MyPreference) getPreferenceScreen().findPreference(
                START_TIME_PREFERENCE_KEY);
        mStartTimePreference.setOnPreferenceClickListener(this);
        mEndTimePreference = (MyPreference) getPreferenceScreen().findPreference(
                END_TIME_PREFERENCE_KEY);
        mEndTimePreference.setOnPreferenceClickListener(this);
        mDisturbPreference = (CheckBoxPreference)getPreferenceScreen()
                .findPreference(DISTURB_PREFERENCE_KEY);
        mDisturbPreference.setOnPreferenceChangeListener(this);
        this.setTitle(getResources().getString(R.string.donot_disturb_title));
        initTimeData();
    }

    private void initTimeData() {
        // Packed as start hour, start minute, end hour, end minute, one byte each
        int timeNum = MailPrefs.get(getBaseContext()).getDoNotDisturbTime();
        // For example, a stored 0x16000700 gives start 22:00 and end 07:00. The top byte needs no
        // mask while the hour is below 128, because >> keeps the sign bit.
        mStartHour = (timeNum >> 24);
        mStartMinute = ((timeNum >> 16) & 0xff);
        mEndHour = ((timeNum >> 8) & 0xff);
        mEndMinute = ((timeNum) & 0xff);
        mOldStartHour = mStartHour;
        mOldStartMinute = mStartMinute;
        mOldEndHour = mEndHour;
        mOldEndMinute = mEndMinute;
        mOldDisturb = MailPrefs.get(getBaseContext()).getDoNotDisturbSwitch();
        mDisturbPreference.setChecked(mOldDisturb);
        // The time rows can only be edited while the switch is on.
        if (!mDisturbPreference.isChecked()) {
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
        // Formats the offset as an instant in GMT so it reads as that clock time in any device
        // zone; for example, 22:30 is 1350 minutes, or 81,000,000 ms.
        String temp = DateUtils.formatDateTime(
                (mStartHour * 60 + mStartMinute) * MINUTE_TO_MILLIONSECOND,
                12, TimeZone.getTimeZone("GMT"));
        mStartTimePreference.setRightTextValue(temp);
    }

    private void setSummaryForEndTime() {
        String temp = DateUtils.formatDateTime(
                (mEndHour * 60 + mEndMinute) * MINUTE_TO_MILLIONSECOND, 12,
                TimeZone.getTimeZone("GMT"));
        mEndTimePreference.setRightTextValue(temp);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        boolean disturbEnable = false;
        // The listener runs before the checkbox takes its new value, so isChecked still holds the
        // old state, and unchecked here means it is being turned on.
        if (DISTURB_PREFERENCE_KEY.equals(key)) {
            if (!mDisturbPreference.isChecked()) {
                disturbEnable = true;
            } else {
                disturbEnable = false;
            }
        }
        // Any other key would leave disturbEnable false and disable the rows; only the switch has
        // this listener.
        if (!disturbEnable) {
            mStartTimePreference.setEnabled(false);
            mEndTimePreference.setEnabled(false);
        } else {
            mStartTimePreference.setEnabled(true);
            mEndTimePreference.setEnabled(true);
        }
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
        // Returning false leaves the click to the preference's default handling after the picker
        // opens.
        return false;
    }

    public void showTimePicker(final boolean start) {
        int hour = 0;
        int minute = 0;
        if (start) {
            hour = mStartHour;
            minute = mStartMinute;
        } else {
            hour = mEndHour;
            minute = mEndMinute;
        }
        // The picker opens at the current in-memory time and follows the system's 24-hour setting.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    // Only the fields and the row text change here; nothing is saved until
                    // onDestroy.
                    public void onTimeSet(TimePicker view, int hour, int min) {
                        if (start) {
                            mStartHour = hour;
                            mStartMinute = min;
                            setSummaryForStartTime();
                        } else {
                            mEndHour = hour;
                            mEndMinute = min;
                            setSummaryForEndTime();
                        }
                    }
                }, hour, minute, DateFormat.is24HourFormat(getBaseContext()));
        timePickerDialog.show();
    }

    @Override
    protected void onDestroy() {

        AccountPreferences.get(getBaseContext(), emailAddress);

        // Saves the switch only when it differs from the state read at start, and records an event
        // for the new state.
        if (mOldDisturb != (mDisturbPreference.isChecked())) {
            MailPrefs.get(getBaseContext()).setDoNotDisturbSwitch(
                    mDisturbPreference.isChecked());
            if(mDisturbPreference.isChecked())
                KingsoftAgent.onEventHappened("WPSMAIL_GS09");
            else
                KingsoftAgent.onEventHappened("WPSMAIL_GS0A");
        }

        // The times are saved only if any of the four parts differ from the values read at start.
        if (mOldStartMinute != mStartMinute || mOldStartHour != mStartHour
                || mOldEndHour != mEndHour || mOldEndMinute != mEndMinute) {

        	// Equal start and end times store the switch as off, overriding the switch save above
        	// whatever the checkbox shows.
        	if(mStartHour == mEndHour && mStartMinute == mEndMinute) {
        		MailPrefs.get(getBaseContext()).setDoNotDisturbSwitch(false);
             }
            // The four parts are passed separately; initTimeData reads them back packed one byte
            // each.
            MailPrefs.get(getBaseContext()).setDoNotDisturbTime(
                    mStartHour, mStartMinute, mEndHour, mEndMinute);
        }
        super.onDestroy();
    }
}
