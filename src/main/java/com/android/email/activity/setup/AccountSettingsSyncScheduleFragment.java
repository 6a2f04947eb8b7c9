/*
 * Hosts a settings screen for an email account's sync schedule: peak and off-peak check
 * frequencies, peak start and end times, peak days, a peak-schedule switch and roaming behaviour.
 * onCreate pulls a SyncScheduleData from the fragment arguments, the account, or the saved state,
 * copies it into plain fields, and binds each preference to those fields. Preference listeners and
 * the time picker update the fields and raise a static "save on exit" flag. onPause turns the
 * fields back into a SyncScheduleData and commits it to the account, then reschedules sync or push
 * for it. Times are kept as minutes since midnight and split into hour and minute only for display
 * and for the picker.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TimePicker;

import com.android.email.Controller;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.legacypush.ImapPushAlarm;
import com.android.email.service.MailService;
import com.android.email.syncnconnect.utils.SncExchangeProfileUtils;
import com.android.email.util.EmailFeature;
import com.android.email.util.EmailPolicyUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.utility.AppLogging;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.SyncScheduler;
import com.android.emailcommon.utility.Utility;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements PeakTimeButtonPreference.Callback so the combined start/end time preference can
 * report button clicks and its own creation back to this fragment.
 */
public class AccountSettingsSyncScheduleFragment extends PreferenceFragment implements PeakTimeButtonPreference.Callback {

    private static final String TAG = AccountSettingsSyncScheduleFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; the listeners set it through onPreferenceChanged,
     * onPause reads it, and onCreate and a completed onSave clear it.
     */
    private static boolean mSaveOnExit = false;
    private Account mAccount;

    /**
     * Public and static, so all instances share one array; index i matches bit i of the packed
     * peak-day mask (see restorePeakDaysArray and getPeakDays).
     */
    public static boolean[] mPeakDaysArray = { false, false, false, false, false, false, false };
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;
    /**
     * Minutes since midnight; for example 8:30 is stored as 510. setHoursAndMinutes treats -1 as
     * "use the current time".
     */
    private int mSyncStartTime;
    private int mSyncEndTime;
    /**
     * Filled only from the saved instance state; on a fresh start they stay 0, so the start and
     * end hour fields read 0:00 until onResume or onPreferenceCreated recomputes them from
     * mSyncStartTime and mSyncEndTime.
     */
    private int tmpStartTime;
    private int tmpEndTime;
    private int mPeakSchedule;
    private int mOffPeakSchedule;
    /**
     * Only 0 and 1 are ever assigned here; it is left at 0 on non-phone devices because
     * restoreSettings skips the copy there.
     */
    private int mRoamingSchedule = 0;
    private PreferenceCategory mPeakScheduleCatagory;
    private CheckBoxPreference mCheckboxPeakSchedule;
    private boolean mIsPeakScheduleOn;

    private final Calendar mCalendar = Calendar.getInstance();

    private ListPreference peakSchedule;
    private ListPreference offPeakSchedule;
    private PeakTimeButtonPreference peakStartEndTime;
    private Preference peakDays;
    private ListPreference whileRoaming;

    private SyncScheduleData mSyncScheduleData;
    /**
     * Set once loadSettings has run and carried across recreation, so onPreferenceCreated can tell
     * whether the fields are already set up.
     */
    private boolean mLoaded;
    /**
     * Kept so a second picker is not opened while one is showing, and so onDestroy can dismiss it.
     */
    private TimePickerDialog timePicker = null;
    private PreferenceActivity pa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in order: read times from saved state, inflate preferences, load the
        // schedule, let saved data replace it, copy it into fields, then bind the preferences to
        // those fields.
        super.onCreate(savedInstanceState);
        // These keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.tmpStartTime = savedInstanceState.getInt("AccountSettingsSyncScheduleFragment.startTime");
            this.tmpEndTime = savedInstanceState.getInt("AccountSettingsSyncScheduleFragment.endTime");
            this.mLoaded = savedInstanceState.getBoolean("AccountSettingsSyncScheduleFragment.loaded", false);
        }

        Context c = getActivity();
        this.pa = ((PreferenceActivity) getActivity());

        addPreferencesFromResource(R.xml.sync_schedule_settings);
        this.mPeakScheduleCatagory = ((PreferenceCategory) findPreference("peak_shedule"));

        // Needs pa to be set already, because it may call finishPreferencePanel when no schedule
        // data is found.
        readDataFromBundle();
        // Saved data wins over the arguments, so edits made before a rotation survive even though
        // they were never committed.
        if (savedInstanceState != null) {
            SyncScheduleData savedSyncScheduleData = (SyncScheduleData) savedInstanceState.getParcelable("com.android.email.SyncScheduleExtra");
            if (savedSyncScheduleData != null) {
                this.mSyncScheduleData = savedSyncScheduleData;
            }
        }
        // Must run before loadSettings, because the setup methods read mPeakSchedule,
        // mOffPeakSchedule, mRoamingSchedule and mIsPeakScheduleOn.
        restoreSettings();

        loadSettings(c);

        c.sendBroadcast(new Intent("refresh_widget"));

        // Binding the preferences above can touch listeners, so the flag is cleared last to avoid
        // a save when nothing was edited.
        mSaveOnExit = false;
    }

    /**
     * Lets an AccountSettings host keep a reference to this fragment; other hosts are not told.
     */
    public void onAttach(Activity act) {
        super.onAttach(act);
        if ((act instanceof AccountSettings)) {
            ((AccountSettings) act).onAttach(this);
        }
    }

    /**
     * Writes the uncommitted field values, not the account's stored data, so onCreate can restore
     * the current edits.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (this.timePicker != null) {
            this.timePicker.onSaveInstanceState();
        }
        super.onSaveInstanceState(outState);
        outState.putInt("AccountSettingsSyncScheduleFragment.startTime", mSyncStartTime);
        outState.putInt("AccountSettingsSyncScheduleFragment.endTime", mSyncEndTime);
        outState.putBoolean("AccountSettingsSyncScheduleFragment.loaded", this.mLoaded);

        // Uses the same key as the fragment argument, so onCreate reads it back with the same code
        // path.
        outState.putParcelable("com.android.email.SyncScheduleExtra", new SyncScheduleData(
                this.mSyncStartTime, this.mSyncEndTime, getPeakDays(), this.mPeakSchedule,
                this.mOffPeakSchedule, this.mRoamingSchedule, this.mIsPeakScheduleOn));
    }

    /**
     * Re-runs every setup method, then converts the minute values into hour and minute fields and
     * relabels both buttons. For example, mSyncEndTime 1080 becomes 18:00.
     */
    public void onResume() {
        super.onResume();
        loadSettings(getActivity());

        Pair<Integer, Integer> hourMinute = setHoursAndMinutes(this.mSyncStartTime);
        this.mStartHour = hourMinute.first;
        this.mStartMinute = hourMinute.second;

        hourMinute = setHoursAndMinutes(this.mSyncEndTime);
        this.mEndHour = hourMinute.first;
        this.mEndMinute = hourMinute.second;

        // The buttons exist only once the preference has built its view, so either may still be
        // null here.
        if (this.peakStartEndTime.getPeakStartBtn() != null) {
            this.peakStartEndTime.getPeakStartBtn().setText(
                    DateFormat.getTimeFormat(getActivity()).format(new Date(0, 0, 0, this.mStartHour, this.mStartMinute)));
        }

        if (this.peakStartEndTime.getPeakEndBtn() != null)
            this.peakStartEndTime.getPeakEndBtn().setText(
                    DateFormat.getTimeFormat(getActivity()).format(new Date(0, 0, 0, this.mEndHour, this.mEndMinute)));
    }

    /**
     * Commits only when some listener or the time picker marked a change.
     */
    public void onPause() {
        super.onPause();
        if (mSaveOnExit)
            onSave();
    }

    /**
     * Static so the anonymous listeners can call it directly; it only raises the flag, and saving
     * waits until onPause.
     */
    public static void onPreferenceChanged() {
        mSaveOnExit = true;
    }

    /**
     * Dismisses the picker so its window does not outlive the activity.
     */
    public void onDestroy() {
        if (this.timePicker != null) {
            this.timePicker.dismiss();
            this.timePicker = null;
        }
        super.onDestroy();
    }

    /**
     * setupPeakStartTime comes first because it looks up peakStartEndTime and registers this
     * fragment as its callback; onResume and onActivityCreated use that reference later.
     */
    private void loadSettings(Context ctx) {
        setupPeakStartTime(ctx);
        setupPeakEndTime(ctx);
        setupPeakDays();
        setupPeakSchedule();
        setupOffPeakSchedule();
        setupRoaming(ctx);
        setupPeakCheckBox();

        // Saved in onSaveInstanceState and checked by onPreferenceCreated.
        this.mLoaded = true;
    }

    public void onBackPressed() {
    }

    /**
     * Every preference in the peak category except the switch itself is enabled or disabled to
     * match mIsPeakScheduleOn. With the switch off, the frequency, time and day rows are greyed
     * out.
     */
    private void setupPeakCheckBox() {
        this.mCheckboxPeakSchedule = ((CheckBoxPreference) findPreference("account_sync_peak_on"));
        this.mCheckboxPeakSchedule.setChecked(this.mIsPeakScheduleOn);
        int count = this.mPeakScheduleCatagory.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            if (!this.mCheckboxPeakSchedule.getKey().equals(
                    this.mPeakScheduleCatagory.getPreference(i).getKey())) {
                this.mPeakScheduleCatagory.getPreference(i).setEnabled(this.mIsPeakScheduleOn);
            }
        }

        // The listener repeats the same enable pass for the new value. Returning true lets the
        // framework record the checkbox state itself.
        this.mCheckboxPeakSchedule
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference peak_toggle, Object newValue) {
                        AccountSettingsSyncScheduleFragment.this.mIsPeakScheduleOn = ((Boolean) newValue).booleanValue();
                        if (AccountSettingsSyncScheduleFragment.this.mPeakScheduleCatagory != null) {
                            int count = AccountSettingsSyncScheduleFragment.this.mPeakScheduleCatagory.getPreferenceCount();
                            for (int i = 0; i < count; i++) {
                                if (!AccountSettingsSyncScheduleFragment.this.mCheckboxPeakSchedule.getKey().equals(
                                        AccountSettingsSyncScheduleFragment.this.mPeakScheduleCatagory.getPreference(i).getKey())) {
                                    AccountSettingsSyncScheduleFragment.this.mPeakScheduleCatagory.getPreference(i)
                                            .setEnabled(AccountSettingsSyncScheduleFragment.this.mIsPeakScheduleOn);
                                }
                            }
                        }

                        AccountSettingsSyncScheduleFragment.onPreferenceChanged();
                        return true;
                    }
                });
    }

    /**
     * Fills the frequency choices for the account when one is known, then selects the entry for
     * mPeakSchedule and shows its label as the summary.
     */
    private void setupPeakSchedule() {
        Context mContext = getActivity();
        this.peakSchedule = ((ListPreference) findPreference("account_sync_peaktime"));
        if (this.mAccount != null) {
            MailboxSettings.setupCheckFrequencyPreferenceOptions(mContext, this.peakSchedule,
                    this.mAccount);
        }

        this.peakSchedule.setValue(Integer.toString(this.mPeakSchedule));
        this.peakSchedule.setSummary(this.peakSchedule.getEntry());
        this.peakSchedule
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (EmailFeature.isNotiPopupWhenChangeSyncSchedule()) {
                            // This reads the value before newValue is applied, so the warning
                            // dialog appears when the previous selection was "-1".
                            if (AccountSettingsSyncScheduleFragment.this.peakSchedule.getValue()
                                    .equals("-1")) {
                                Context context = AccountSettingsSyncScheduleFragment.this.getActivity();

                                final AlertDialog.Builder alert = new AlertDialog.Builder(
                                        context)
                                        .setTitle(R.string.account_settings_warning)
                                        .setMessage(
                                                AccountSettingsSyncScheduleFragment.this
                                                        .getString(R.string.account_settings_msg_charged_according_to_your_data_tariff))
                                        .setPositiveButton(
                                                R.string.okay_action,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int which) {
                                                        di.dismiss();
                                                    }
                                                });

                                alert.show();
                            }
                        }

                        // Applies the value and summary itself and stores the parsed number, so
                        // the framework's own update is skipped by returning false below.
                        AccountSettingsSyncScheduleFragment.this.peakSchedule
                                .setValue((String) newValue);
                        AccountSettingsSyncScheduleFragment.this.peakSchedule
                                .setSummary(AccountSettingsSyncScheduleFragment.this.peakSchedule
                                        .getEntry());
                        AccountSettingsSyncScheduleFragment.this.mPeakSchedule = Integer
                                .parseInt((String) newValue);

                        AccountSettingsSyncScheduleFragment.onPreferenceChanged();
                        return false;
                    }
                });
    }

    /**
     * Works like setupPeakSchedule but for the off-peak frequency; here the options setup is
     * called even when mAccount is null.
     */
    private void setupOffPeakSchedule() {
        Context mContext = getActivity();

        this.offPeakSchedule = ((ListPreference) findPreference("account_sync_offpeaktime"));
        MailboxSettings.setupCheckFrequencyPreferenceOptions(mContext, this.offPeakSchedule,
                this.mAccount);
        this.offPeakSchedule.setValue(Integer.toString(this.mOffPeakSchedule));
        this.offPeakSchedule.setSummary(this.offPeakSchedule.getEntry());
        this.offPeakSchedule
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (EmailFeature.isNotiPopupWhenChangeSyncSchedule()) {
                            // Same check as the peak listener: it looks at the value held before
                            // the change.
                            if (AccountSettingsSyncScheduleFragment.this.offPeakSchedule.getValue()
                                    .equals("-1")) {
                                Context context = AccountSettingsSyncScheduleFragment.this.getActivity();

                                final AlertDialog.Builder alert = new AlertDialog.Builder(
                                        context)
                                        .setTitle(R.string.account_settings_warning)
                                        .setMessage(
                                                AccountSettingsSyncScheduleFragment.this
                                                        .getString(R.string.account_settings_msg_charged_according_to_your_data_tariff))
                                        .setPositiveButton(
                                                R.string.okay_action,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int which) {
                                                        di.dismiss();
                                                    }
                                                });

                                alert.show();
                            }
                        }

                        AccountSettingsSyncScheduleFragment.this.offPeakSchedule
                                .setValue((String) newValue);
                        AccountSettingsSyncScheduleFragment.this.offPeakSchedule
                                .setSummary(AccountSettingsSyncScheduleFragment.this.offPeakSchedule
                                        .getEntry());
                        AccountSettingsSyncScheduleFragment.this.mOffPeakSchedule = Integer
                                .parseInt((String) newValue);

                        AccountSettingsSyncScheduleFragment.onPreferenceChanged();
                        return false;
                    }
                });
    }

    /**
     * Letting list items take focus allows the start and end time buttons inside a row to receive
     * key focus.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getListView() != null) {
            getListView().setItemsCanFocus(true);
        }

        // peakStartEndTime was bound in onCreate through loadSettings, so it exists by this point.
        this.peakStartEndTime.setKeyHandler(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Moving up from the time buttons selects the second-to-last adapter item and gives
                // focus back to the list.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                    AccountSettingsSyncScheduleFragment.this.getListView().playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
                    AccountSettingsSyncScheduleFragment.this.getListView().setSelection(
                            AccountSettingsSyncScheduleFragment.this.getListView().getAdapter().getCount() - 2);
                    AccountSettingsSyncScheduleFragment.this.getListView().requestFocus();

                    // Returning true consumes the key press; other keys fall through to default
                    // handling.
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The click listener returns false, so the framework's own click handling for the preference
     * still runs.
     */
    private void setupPeakDays() {
        this.peakDays = findPreference("account_sync_peakdays");

        this.peakDays.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference p) {
                return false;
            }
        });
    }

    /**
     * The roaming row is removed entirely on non-phone devices, or when the app-wide roaming
     * preference is not 1.
     */
    private void setupRoaming(Context context) {
        this.whileRoaming = ((ListPreference) findPreference("account_sync_while_roaming"));
        SecurityPolicy securityPolicy = SecurityPolicy.getInstance(getActivity());
        PolicySet policySet = null;

        if ((Utility.isNonPhone(context)) || (EmailUtility.getRoamingPreference(context) != 1)) {
            if (this.whileRoaming != null) {
                getPreferenceScreen().removePreference(this.whileRoaming);
            }
            return;
        }

        // Two option sets: one with only the manual choice (value "0"), and one with manual plus
        // "use above settings" (values "0" and "1").
        CharSequence[] roamingType1 = new CharSequence[1];
        roamingType1[0] = context.getString(R.string.sync_schedule_roaming_manual);
        CharSequence[] roamingType1entryValues = new CharSequence[1];
        roamingType1entryValues[0] = "0";
        CharSequence[] roamingType2 = new CharSequence[2];
        roamingType2[0] = context.getString(R.string.sync_schedule_roaming_manual);
        roamingType2[1] = context.getString(R.string.sync_schedule_roaming_use_above_settings);
        CharSequence[] roamingType2entryValues = new CharSequence[2];
        roamingType2entryValues[0] = "0";
        roamingType2entryValues[1] = "1";

        // When the account's security policy requires manual sync while roaming, only the single
        // manual option is offered.
        if (securityPolicy != null) {
            policySet = securityPolicy.getAccountPolicy(this.mAccount.mId);
        }

        if (policySet != null && policySet.mRequireManualSyncWhenRoaming) {
            this.whileRoaming.setEntries(roamingType1);
            this.whileRoaming.setEntryValues(roamingType1entryValues);
        } else {
            this.whileRoaming.setEntries(roamingType2);
            this.whileRoaming.setEntryValues(roamingType2entryValues);
        }

        // position is the index written as the selected value. With the two-option list it starts
        // from the account's stored roaming schedule, and this also replaces the mSyncScheduleData
        // field with the account's copy.
        int position = 0;
        CharSequence[] roaming_check_entries = this.whileRoaming.getEntries();
        if (roaming_check_entries.length == 2) {
            this.mSyncScheduleData = this.mAccount.getSyncScheduleData();
            if (this.mSyncScheduleData != null) {
                position = this.mSyncScheduleData.getRoamingSchedule();
            }
        }

        // A field value of 1 forces position 1 whatever the stored data says; 0 keeps the position
        // found above.
        switch (this.mRoamingSchedule) {
            case 0:
                break;
            case 1:
                position = 1;
        }

        this.whileRoaming.setValue(Integer.toString(position));
        this.whileRoaming.setSummary(this.whileRoaming.getEntry());
        this.whileRoaming.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Parses the chosen entry value ("0" or "1") and mirrors it into mRoamingSchedule;
                // any other value leaves the field unchanged.
                int value = Integer.parseInt((String) newValue);

                AccountSettingsSyncScheduleFragment.this.whileRoaming.setValue((String) newValue);
                AccountSettingsSyncScheduleFragment.this.whileRoaming.setSummary(AccountSettingsSyncScheduleFragment.this.whileRoaming.getEntry());

                switch (value) {
                    case 0:
                        AccountSettingsSyncScheduleFragment.this.mRoamingSchedule = 0;
                        break;
                    case 1:
                        AccountSettingsSyncScheduleFragment.this.mRoamingSchedule = 1;
                }

                AccountSettingsSyncScheduleFragment.onPreferenceChanged();
                // As with the frequency lists, the value and summary were set explicitly above, so
                // the framework update is skipped.
                return false;
            }
        });
    }

    /**
     * Binds the combined time preference and registers this fragment as its callback; the hour and
     * minute come from the saved-state start time.
     */
    private void setupPeakStartTime(Context context) {
        this.peakStartEndTime = ((PeakTimeButtonPreference) findPreference("account_sync_peakstartendtime"));
        Pair<Integer, Integer> hourMinute = setHoursAndMinutes(this.tmpStartTime);
        this.mStartHour = hourMinute.first;
        this.mStartMinute = hourMinute.second;
        this.peakStartEndTime.setCallback(this);
    }

    /**
     * Only the end fields are set here; the shared preference was already bound in
     * setupPeakStartTime.
     */
    private void setupPeakEndTime(Context context) {
        Pair<Integer, Integer> hourMinute = setHoursAndMinutes(this.tmpEndTime);
        this.mEndHour = hourMinute.first;
        this.mEndMinute = hourMinute.second;
    }

    /**
     * isStartTime picks which pair of hour and minute fields seeds the dialog, and which button
     * and minute field the result goes to.
     */
    private void showTimePickerDialog(Context context, final PeakTimeButtonPreference preference,
            final boolean isStartTime) {
        // Opens a new dialog only when none exists or the previous one is closed, so repeated taps
        // do not stack pickers.
        if ((this.timePicker == null) || (!this.timePicker.isShowing())) {
            int hour = this.mEndHour;
            int minute = this.mEndMinute;
            if (isStartTime) {
                hour = this.mStartHour;
                minute = this.mStartMinute;
            } else {
                hour = this.mEndHour;
                minute = this.mEndMinute;
            }

            // On confirm, the chosen time is shown on the matching button and stored as minutes
            // since midnight. For example, 14:45 becomes 885. The change is then marked for saving
            // on pause.
            this.timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    if (isStartTime) {
                        preference.getPeakStartBtn().setText(
                                DateFormat.getTimeFormat(AccountSettingsSyncScheduleFragment.this.getActivity()).format(new Date(0, 0, 0, hour,
                                        minute)));
                        AccountSettingsSyncScheduleFragment.this.mSyncStartTime = AccountSettingsSyncScheduleFragment.this.getMinuteOfDay(hour,
                                minute);
                    } else {
                        preference.getPeakEndBtn().setText(
                                DateFormat.getTimeFormat(AccountSettingsSyncScheduleFragment.this.getActivity()).format(new Date(0, 0, 0, hour,
                                        minute)));
                        AccountSettingsSyncScheduleFragment.this.mSyncEndTime = AccountSettingsSyncScheduleFragment.this.getMinuteOfDay(hour,
                                minute);
                    }

                    AccountSettingsSyncScheduleFragment.onPreferenceChanged();
                }
            }, hour, minute, DateFormat.is24HourFormat(context));
            // -1 is DialogInterface.BUTTON_POSITIVE; this relabels the positive button and keeps
            // the dialog itself as its click listener.
            this.timePicker.setButton(-1, getString(R.string.action_set), this.timePicker);
            // Touching outside does not cancel, so the picker only closes through its buttons.
            this.timePicker.setCanceledOnTouchOutside(false);
            this.timePicker.show();
        }
    }

    /**
     * Reads the schedule from the arguments first, but when an account is passed, the account's
     * own schedule data replaces it.
     */
    private void readDataFromBundle() {
        this.mSyncScheduleData = null;
        this.mSyncScheduleData = ((SyncScheduleData) getArguments().getParcelable(
                "com.android.email.SyncScheduleExtra"));

        this.mAccount = ((Account) getArguments().getParcelable("extraAccount"));
        if (this.mAccount != null) {
            this.mSyncScheduleData = this.mAccount.getSyncScheduleData();
        }
        // With no data from either source, the panel is asked to close. onCreate still continues,
        // and restoreSettings then falls back to defaults.
        if (this.mSyncScheduleData == null) {
            Log.e(TAG, "Expecting SyncScheduleData in parcelable extra EXTRA_SCHEDULE");

            this.pa.finishPreferencePanel(this, 0, null);
        }
    }

    /**
     * Fills a default schedule when none was found, then copies every part into fields. The
     * roaming value is copied only on phone devices.
     */
    private void restoreSettings() {
        if (this.mSyncScheduleData == null) {
            this.mSyncScheduleData = new SyncScheduleData(
                    Account.DEFAULT_PEAK_START_MINUTE,
                    Account.DEFAULT_PEAK_END_MINUTE,
                    62, -2, -2, Account.CHECK_ROAMING_DEFAULT);
        }

        this.mPeakSchedule = this.mSyncScheduleData.getPeakSchedule();
        this.mOffPeakSchedule = this.mSyncScheduleData.getOffPeakSchedule();
        if (!Utility.isNonPhone(getActivity().getApplicationContext())) {
            this.mRoamingSchedule = this.mSyncScheduleData.getRoamingSchedule();
        }
        // Overwrites the shared static day array from the schedule's bit mask.
        restorePeakDaysArray();
        this.mSyncStartTime = this.mSyncScheduleData.getStartMinute();
        this.mSyncEndTime = this.mSyncScheduleData.getEndMinute();
        this.mIsPeakScheduleOn = this.mSyncScheduleData.getIsPeakScheduleOn();
    }

    /**
     * Builds a SyncScheduleData from the current fields, stores it through one of two paths, and
     * sets it as the activity result.
     */
    private void onSave() {
        // When device policy forbids changing settings for this account, nothing is stored, and
        // mSaveOnExit stays raised.
        if (!EmailPolicyUtility.isEmailSettingsChangeAllowed(getActivity(), this.mAccount.mId)) {
            return;
        }

        SyncScheduleData newSyncScheduleData = new SyncScheduleData(this.mSyncStartTime,
                this.mSyncEndTime, getPeakDays(), this.mPeakSchedule, this.mOffPeakSchedule,
                this.mRoamingSchedule, this.mIsPeakScheduleOn);

        Intent returnData = new Intent();
        returnData.putExtra("com.android.email.SyncScheduleExtra", newSyncScheduleData);

        // For accounts that isSnc reports true, the data is saved through AccountSettingsUtils and
        // the SNC profile is refreshed; all other accounts go through the commit path below.
        if (Controller.isSnc(this.mAccount.mId)) {
            AccountSettingsUtils.saveSyncScheduleData(getActivity(), this.mAccount,
                    newSyncScheduleData);

            new SncExchangeProfileUtils(getActivity()).updateSncProfile();
        } else {
            // Sets the data on the account object and commits it; the receive HostAuth is then
            // loaded from its key when missing and the account already has a database id.
            this.mAccount.setSyncScheduleData(newSyncScheduleData);
            AccountSettingsUtils.commitSettings(getActivity(), this.mAccount, true);
            if ((this.mAccount.mHostAuthRecv == null) && (this.mAccount.mId > 0L)) {
                this.mAccount.mHostAuthRecv = HostAuth.restoreHostAuthWithId(getActivity(),
                        this.mAccount.mHostAuthKeyRecv);
            }

            // Receive protocols other than "eas" are rescheduled at once through MailService.
            if ((this.mAccount.mHostAuthRecv != null)
                    && (!"eas".equals(this.mAccount.mHostAuthRecv.mProtocol))) {
                Log.d(TAG, "SyncShcedule.onSave(): reschedule sync immediately");
                MailService.actionReschedule(getActivity());
            }

            // For accounts that support IMAP push, push is started or stopped to match the
            // schedule at this moment. The push alarm is then reset to the second value returned
            // by getIsPeakAndNextAlarm for the new data.
            if (EmailUtility.isIMAPPushSupported(this.mAccount)) {
                if (this.mAccount.isPushScheduledNow(getActivity())) {
                    Controller.getInstance().startPush(this.mAccount.mId);
                } else {
                    Controller.getInstance().stopPush(this.mAccount.mId);
                }
                ImapPushAlarm.resetAlarm(this.mAccount.mId,
                        SyncScheduler.getIsPeakAndNextAlarm(this.mAccount
                                .getSyncScheduleData()).second);
            }
        }

        // Cleared only after a successful store, so an edit is not saved twice.
        mSaveOnExit = false;

        if (getActivity() != null) {
            // The result carries the new schedule under the same key used for the arguments.
            getActivity().setResult(Activity.RESULT_OK, returnData);
        }

        // Records a "SYNC" entry through AppLogging after each completed save.
        AppLogging.insertLog(getActivity(), "com.android.email", "SYNC");
    }

    /**
     * Bit i of the stored mask sets day i. For example, a mask of 5 (binary 101) marks days 0 and
     * 2 and clears the other five.
     */
    private void restorePeakDaysArray() {
        int peakDays = this.mSyncScheduleData.getPeakDay();
        int flag = 1;
        for (int i = 0; i < 7; i++) {
            mPeakDaysArray[i] = ((peakDays & flag) != 0);
            flag <<= 1;
        }
    }

    // Packs the seven day flags into a bit mask, bit i for day i.
    private byte getPeakDays() {
        // Seven bits fit in a byte, so the cast keeps every flag. For example, days 0 and 2 set
        // give 1 | 4 = 5, the inverse of restorePeakDaysArray.
        byte peakDays = 0;
        for (int i = 0; i < 7; i++) {
            if (mPeakDaysArray[i]) {
                peakDays = (byte) ((1 << i) | peakDays);
            }
        }
        return peakDays;
    }

    /**
     * Splits minutes since midnight into hour and minute. For example, 510 gives (8, 30). Despite
     * the name, it returns a pair and changes no fields.
     */
    private Pair<Integer, Integer> setHoursAndMinutes(int time) {
        int hour = 0;
        int minute = 0;

        // -1 means "now": fields 11 and 12 of Calendar are HOUR_OF_DAY and MINUTE, read from
        // mCalendar as it was created with the fragment.
        if (time == -1) {
            hour = this.mCalendar.get(11);
            minute = this.mCalendar.get(12);
        } else {
            hour = time / 60;
            minute = time % 60;
        }

        return new Pair<Integer, Integer>(hour, minute);
    }

    /**
     * The inverse of setHoursAndMinutes for in-range values: 8 and 30 give 510.
     */
    private int getMinuteOfDay(int hourOfDay, int minute) {
        return hourOfDay * 60 + minute;
    }

    /**
     * Refreshes both hour and minute pairs from the current minute values before opening the
     * picker, so it starts at the last chosen time and not at a stale one.
     */
    @Override
    public void onButtonClick(boolean isStartTime) {
        Pair<Integer, Integer> hourMinute = setHoursAndMinutes(this.mSyncStartTime);
        this.mStartHour = hourMinute.first;
        this.mStartMinute = hourMinute.second;
        hourMinute = setHoursAndMinutes(this.mSyncEndTime);
        this.mEndHour = hourMinute.first;
        this.mEndMinute = hourMinute.second;

        if (isStartTime) {
            showTimePickerDialog(getActivity(), this.peakStartEndTime, true);
        } else
            showTimePickerDialog(getActivity(), this.peakStartEndTime, false);
    }

    /**
     * Called through the Callback once the preference has its buttons. Either branch labels the
     * start button with the time in mSyncStartTime.
     */
    @Override
    public void onPreferenceCreated() {
        Pair<Integer, Integer> hourMinute = setHoursAndMinutes(this.mSyncStartTime);
        this.mStartHour = hourMinute.first;
        this.mStartMinute = hourMinute.second;
        Pair<Integer, Integer> tempHourMinute;
        if (this.mLoaded) {
            tempHourMinute = setHoursAndMinutes(this.mSyncStartTime);
            this.mEndHour = tempHourMinute.first;
            this.mEndMinute = tempHourMinute.second;
            this.peakStartEndTime.getPeakStartBtn().setText(
                    DateFormat.getTimeFormat(getActivity()).format(new Date(0, 0, 0, tempHourMinute.first, tempHourMinute.second)));
        } else {
            this.peakStartEndTime.getPeakStartBtn().setText(
                    DateFormat.getTimeFormat(getActivity()).format(new Date(0, 0, 0, this.mStartHour, this.mStartMinute)));
        }

        // The end fields are recomputed here from mSyncEndTime, replacing whatever the start-time
        // branch above left in them, and the end button is labelled from that value.
        hourMinute = setHoursAndMinutes(this.mSyncEndTime);
        this.mEndHour = hourMinute.first;
        this.mEndMinute = hourMinute.second;

        if (this.mLoaded) {
            tempHourMinute = setHoursAndMinutes(this.mSyncEndTime);
            this.mEndHour = tempHourMinute.first;
            this.mEndMinute = tempHourMinute.second;
            this.peakStartEndTime.getPeakEndBtn().setText(
                    DateFormat.getTimeFormat(getActivity()).format(new Date(0, 0, 0, tempHourMinute.first, tempHourMinute.second)));
        } else {
            this.peakStartEndTime.getPeakEndBtn().setText(
                    DateFormat.getTimeFormat(getActivity()).format(new Date(0, 0, 0, this.mEndHour, this.mEndMinute)));
        }
    }
}
