/*
 * Inflates the notification settings from an XML resource and binds two timed windows: a
 * do-not-disturb window stored in MailPrefs and a reduced-sync window stored in
 * BatterySavingPrefs. Each window is stored as one int that packs start hour, start minute, end
 * hour and end minute into its four bytes, from highest to lowest. The helpers here unpack that
 * int for display and for seeding the time picker. Tapping a start or end row opens a picker at
 * the stored time, saves the new endpoint while keeping the other one, and sets the window's
 * switch off when the two endpoints end up equal and on otherwise. A changed reduced-sync window
 * also reschedules work through PowerSavingManager.
 */
package com.norvavio.multiwindow.ui.setting;

import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.preference.CheckBoxPreference;

import com.android.email.R;
import com.velberia.mail.optimize.battery.BatterySavingPrefs;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.mail.appcompat.app.WpsTimePickerDialog;
import com.norvavio.mail.work.optimize.battery.PowerSavingManager;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

import java.util.TimeZone;

import miuix.pickerwidget.date.DateUtils;
import miuix.preference.TextPreference;

public class NotificationSettingFragment extends BasePreferenceFragment {

    /**
     * Row leading to the alert list; its on/off text is refreshed in onResume, not here.
     */
    private TextPreference mNotification;
    /**
     * Do-not-disturb switch; both its own listener and the picker callback update it and the
     * stored flag.
     */
    private CheckBoxPreference disturb;
    private CheckBoxPreference reducePreference;

    private BatterySavingPrefs batterySavingPrefs;
    private MailPrefs mailPrefs;

    public static NotificationSettingFragment getInstance() {
        return new NotificationSettingFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        mailPrefs = MailPrefs.get(mActivity);
        batterySavingPrefs = BatterySavingPrefs.getInstance(mActivity);
        // The resource must be inflated before any findPreference call, since each lookup below
        // casts its result and expects the key to exist in that XML.
        setPreferencesFromResource(R.xml.settings_notification_preferences, rootKey);
        mNotification = (TextPreference) findPreference("notification_notifications");
        mNotification.setOnPreferenceClickListener((preference) -> {
            navigate(R.id.notification_to_alert_list);
            return true;
        });
        final TextPreference disturbStart = (TextPreference) findPreference("notification_disturb_start");
        disturbStart.setOnPreferenceClickListener((preference) -> {
            // The packed time is read when the row is clicked, not captured once, so the picker
            // always opens at the latest saved window.
            showReduceTimePicker(disturbStart, mailPrefs.getDoNotDisturbTime(), true);
            return true;
        });
        final TextPreference disturbEnd = (TextPreference) findPreference("notification_disturb_end");
        disturbEnd.setOnPreferenceClickListener((preference) -> {
            showReduceTimePicker(disturbEnd, mailPrefs.getDoNotDisturbTime(), false);
            return true;
        });
        disturb = (CheckBoxPreference) findPreference("notification_disturb");
        disturb.setOnPreferenceChangeListener((preference, newValue) -> {
            Boolean value = (Boolean) newValue;
            // The start and end rows are enabled only while the switch is on, and the new value is
            // saved at once.
            disturbStart.setEnabled(value);
            disturbEnd.setEnabled(value);
            mailPrefs.setDoNotDisturbSwitch(value);
            return true;
        });
        final TextPreference reduceStart = (TextPreference) findPreference("notification_reduce_start");
        reduceStart.setOnPreferenceClickListener((preference) -> {
            showSilenceTimePicker(reduceStart, batterySavingPrefs.getReduceSyncTime(), true);
            return true;
        });
        final TextPreference reduceEnd = (TextPreference) findPreference("notification_reduce_end");
        reduceEnd.setOnPreferenceClickListener((preference) -> {
            showSilenceTimePicker(reduceEnd, batterySavingPrefs.getReduceSyncTime(), false);
            return true;
        });
        reducePreference = (CheckBoxPreference) findPreference("notification_reduce");
        reducePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            Boolean value = (Boolean) newValue;
            reduceStart.setEnabled(value);
            reduceEnd.setEnabled(value);
            batterySavingPrefs.setReduceSyncFrequency(value);
            return true;
        });
        // Sets the initial state: both rows show the unpacked times and follow the stored switch.
        // The same local is then reused for the reduced-sync window.
        int time = mailPrefs.getDoNotDisturbTime();
        boolean checked = mailPrefs.getDoNotDisturbSwitch();
        disturbStart.setText(summaryForStartTime(time));
        disturbEnd.setText(summaryForEndTime(time));
        disturb.setChecked(checked);
        disturbStart.setEnabled(checked);
        disturbEnd.setEnabled(checked);
        time = batterySavingPrefs.getReduceSyncTime();
        checked = batterySavingPrefs.getIsReduceSyncFrequency();
        reduceStart.setText(summaryForStartTime(time));
        reduceEnd.setText(summaryForEndTime(time));
        reducePreference.setChecked(checked);
        reduceStart.setEnabled(checked);
        reduceEnd.setEnabled(checked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume instead of once at creation, so the label shows the current setting
        // after returning from another screen.
        mNotification.setText(mailPrefs.areNotificationsEnabled() ?
                R.string.notification_on : R.string.notification_off);
    }

    /**
     * The start endpoint sits in the top two bytes. For example, 0x161E0700 gives hour 0x16 = 22
     * and minute 0x1E = 30, so the start is 22:30. The hour uses a plain signed shift with no
     * mask, which is exact for any hour below 128.
     */
    private String summaryForStartTime(int time) {
        int hour = time >> 24;
        int minute = (time >> 16) & 0xff;
        return summaryForStartTime(hour, minute);
    }

    private String summaryForStartTime(int hour, int minute) {
        // Converts the time to milliseconds after midnight and formats it in GMT, so no local
        // offset moves the clock value. For example, 22:30 gives (1320 + 30) * 60 * 1000 =
        // 81,000,000 ms.
        long time = (60 * hour + minute) * 60 * 1000L;
        final String summary = DateUtils.formatDateTime(mActivity, time, 12,
                TimeZone.getTimeZone("GMT"));
        return summary;
    }

    /**
     * The end endpoint sits in the low two bytes, so 0x161E0700 yields 7:00. Formatting reuses the
     * start overload, which does not depend on which endpoint it shows.
     */
    private String summaryForEndTime(int time) {
        int hour = (time >> 8) & 0xff;
        int minute = (time) & 0xff;
        return summaryForStartTime(hour, minute);
    }

    public void showTimePicker(int hour, int minute,
                               WpsTimePickerDialog.OnTimeSetListenerWps listener) {
        // The clock uses 24-hour mode exactly when the device's system setting does.
        WpsTimePickerDialog dialog = new WpsTimePickerDialog(mActivity, listener, hour, minute,
                DateFormat.is24HourFormat(mActivity));
        dialog.show();
    }

    /**
     * hour and minute are the endpoint being edited; oHour and oMinute are the opposite endpoint,
     * kept so the save call can write it back unchanged. With 0x161E0700 and start true, the
     * picker opens at 22:30 and keeps the 7:00 end; with start false, it opens at 7:00 and keeps
     * 22:30.
     */
    public void showReduceTimePicker(TextPreference textPreference, int time, boolean start) {
        int hour = start ? time >> 24 : (time >> 8) & 0xff;
        int minute = start ? (time >> 16) & 0xff : time & 0xff;
        final int oHour = start ? (time >> 8) & 0xff : time >> 24;
        // Picks the minute byte of the opposite endpoint: the low byte when editing the start, and
        // the byte above the end hour when editing the end.
        final int oMinute = (!start ? time >> 16 : time) & 0xff;
        final int oldHour = hour;
        final int oldMinute = minute;
        showTimePicker(hour, minute, new WpsTimePickerDialog.OnTimeSetListenerWps() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                // Nothing is written when the picked time equals the one shown. The switch logic
                // below still runs, so confirming an unchanged time turns the switch on unless the
                // window is empty.
                if (hourOfDay != oldHour || minute != oldMinute) {
                    if (start) {
                        mailPrefs.setDoNotDisturbTime(hourOfDay, minute, oHour, oMinute);
                    } else {
                        mailPrefs.setDoNotDisturbTime(oHour, oMinute, hourOfDay, minute);
                    }
                    textPreference.setText(summaryForStartTime(hourOfDay, minute));
                }
                // Equal start and end mean an empty window, so the switch is turned off; any other
                // result turns it on, even if it was off before.
                if (hourOfDay == oHour && minute == oMinute) {
                    disturb.setChecked(false);
                    mailPrefs.setDoNotDisturbSwitch(false);
                } else {
                    disturb.setChecked(true);
                    mailPrefs.setDoNotDisturbSwitch(true);
                }
            }
        });
    }

    /**
     * Uses the same byte layout and endpoint selection as showReduceTimePicker, applied to the
     * reduced-sync window in BatterySavingPrefs.
     */
    public void showSilenceTimePicker(TextPreference textPreference, int time, boolean start) {
        int hour = start ? time >> 24 : (time >> 8) & 0xff;
        int minute = start ? (time >> 16) & 0xff : time & 0xff;
        final int oHour = start ? (time >> 8) & 0xff : time >> 24;
        final int oMinute = (!start ? time >> 16 : time) & 0xff;
        final int oldHour = hour;
        final int oldMinute = minute;
        showTimePicker(hour, minute, new WpsTimePickerDialog.OnTimeSetListenerWps() {
            @Override
            public void onTimeSet(int hourOfDay, int minute) {
                if (hourOfDay != oldHour || minute != oldMinute) {
                    if (start) {
                        batterySavingPrefs.setReduceSyncTime(hourOfDay, minute, oHour, oMinute);
                    } else {
                        batterySavingPrefs.setReduceSyncTime(oHour, oMinute, hourOfDay, minute);
                    }
                    textPreference.setText(summaryForStartTime(hourOfDay, minute));
                    // Runs only after an actual change and only after the new window is saved, and
                    // it is built with the same prefs object that was just updated.
                    new PowerSavingManager(mActivity, batterySavingPrefs).replaceWork();
                }
                // An empty window turns the reduced-sync switch and flag off; any other window
                // turns them on.
                if (hourOfDay == oHour && minute == oMinute) {
                    reducePreference.setChecked(false);
                    batterySavingPrefs.setReduceSyncFrequency(false);
                } else {
                    reducePreference.setChecked(true);
                    batterySavingPrefs.setReduceSyncFrequency(true);
                }
            }
        });
    }

}
