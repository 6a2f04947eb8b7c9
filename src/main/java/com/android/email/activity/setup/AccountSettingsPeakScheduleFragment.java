/*
 * Lets the user edit an account's peak-time sync schedule: which days are peak days, when the peak
 * window starts and ends, and the sync frequencies used inside and outside that window. Every
 * edit, whether from a list preference or from a time picker, goes through onPreferenceChange.
 * That method changes the in-memory PeakSchedule, marks the screen dirty and calls loadSettings to
 * refresh summaries and enabled states. Nothing is stored until onPause, where saveSettings
 * commits the schedule, works out the interval that applies right now, writes it to the account
 * and to three mailboxes, and restarts the peak-time alarm. Times are held as hour*100+minute
 * integers, so 9:30 is 930.
 */
package com.android.email.activity.setup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.logger.mLog;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.PeakSchedule;
import com.android.emailcommon.utility.Utility;
import com.pantech.widget.SkyWheelTimePicker;
import com.pantech.widget.SkyWheelTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AccountSettingsPeakScheduleFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {
    
    private ListPreference mPeakFrequency;
    private ListPreference mOffPeakFrequency;
    private MultiSelectListPreference mPeakDays;
    private Preference mPeakStartTime;
    private Preference mPeakEndTime;
    /**
     * Working copy of the schedule; edits change it immediately, but it reaches storage only
     * through saveSettings.
     */
    private PeakSchedule mPeakSchedule;
    private Account mAccount;
    /**
     * Set by every accepted preference change and read in onPause, so a visit with no edits writes
     * nothing.
     */
    private boolean mSaveOnExit;
    /**
     * Cached platform master auto-sync state; loadSettings and saveSettings both branch on it, and
     * the observer compares against it to detect a flip.
     */
    private boolean mMasterSyncAuto;
    /**
     * Day names indexed by the day numbers stored in mPeakSchedule.mPeakDays.
     */
    private String[] arrayDay;
    private ContentObserver mAccountObserver;
    
    /**
     * The wheel dialog currently on screen, if any; kept so it can be dismissed before a new one
     * opens and when the fragment is destroyed.
     */
    private SkyWheelTimePickerDialog mTimePickerDialog;
    
    private class TimePickerStartListener implements SkyWheelTimePickerDialog.OnTimeSetListener {
        public void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute) {
            int getHour = hourOfDay;
            int getMinutes = minute;
            // Packs the picked time the same way the schedule stores it, e.g. 14:05 becomes 1405,
            // and feeds it through the normal change path.
            setPeakStartTimeFromPicker(getHour*100+getMinutes);
            mTimePickerDialog = null;
        }
    }
    private class TimePickerEndListener implements SkyWheelTimePickerDialog.OnTimeSetListener {
        public void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute) {
            int getHour = hourOfDay;
            int getMinutes = minute;
            setPeakEndTimeFromPicker(getHour*100+getMinutes);
            mTimePickerDialog = null;
        }
    }

    /**
     * Null object used when no activity callback is set, so the click handlers can call mCallback
     * without a null check.
     */
    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onStartPeakPick(int startTime) { }
        @Override
        public void onEndPeakPick(int endTime) { }
    }

    /**
     * Callback to activity
     */
    public static interface Callback {
        public void onEndPeakPick(int endTime);
        public void onStartPeakPick(int startTime);
    }

    private Callback mCallback = EmptyCallback.INSTANCE;

    public void setCallback(Callback callback) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            mLog.d("AccountSettingsPeakScheduleFragment",
                    "setCallback(callback:" + callback + ")");
        }
        // A null argument restores the no-op callback instead of leaving mCallback null.
        mCallback = callback == null ? EmptyCallback.INSTANCE : callback;
    }

    public void setPeakStartTimeFromPicker(int time) {    	
    	// Reuses onPreferenceChange so a picked start time gets the same ordering check against
    	// the end time, the dirty flag and the refresh.
    	onPreferenceChange(mPeakStartTime, time);       
    }

    public void setPeakEndTimeFromPicker(int time) {
    	onPreferenceChange(mPeakEndTime, time);       
    }
    
	private void showTimePicker(int time, String preferenceKey) {        
        // Closes any earlier dialog first so only one picker is ever showing.
        if(mTimePickerDialog != null && mTimePickerDialog.isShowing()) {
            mTimePickerDialog.dismiss();
        }
       
        // Unpacks the stored time, e.g. 1730 gives hour 17 and minute 30.
        int nHour = time/100;
        int nMin = time%100;
       
        // The key decides which listener receives the result; any other key shows no dialog.
        if(preferenceKey.equals("peak_start_time")) {
            mTimePickerDialog = new SkyWheelTimePickerDialog (getActivity(), 
                                                                                                               new TimePickerStartListener(), 
                                                                                                               nHour,
                                                                                                               nMin,false);
            mTimePickerDialog.setTitle(R.string.peak_start_time_popup);			
			mTimePickerDialog.setCanceledOnTouchOutside(true);
			mTimePickerDialog.show();
        } else if(preferenceKey.equals("peak_end_time")) {
            mTimePickerDialog = new SkyWheelTimePickerDialog (getActivity(), 
                                                                                                               new TimePickerEndListener(), 
                                                                                                               nHour,
                                                                                                               nMin,false);
            mTimePickerDialog.setTitle(R.string.peak_end_time_popup);
            mTimePickerDialog.setCanceledOnTouchOutside(true);
            mTimePickerDialog.show();
        }
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_settings_peak_preferences);

        // Retrieve preferences, and set OnPreferenceChangeListener
        mAccount = (Account) getArguments().getParcelable("account");
        // Requires an "account" parcelable in the fragment arguments; the schedule is loaded by
        // that account's id.
        mPeakSchedule = PeakSchedule.restorePeakScheduleWithAccountKeyandOrder(getActivity(),
                mAccount.mId);

        mPeakDays = (MultiSelectListPreference) findPreference("peak_days");
        mPeakStartTime = findPreference("peak_start_time");
        mPeakEndTime = findPreference("peak_end_time");
        mPeakFrequency = (ListPreference) findPreference("peak_frequency");
        mOffPeakFrequency = (ListPreference) findPreference("off_peak_frequency");

        mPeakFrequency.setOnPreferenceChangeListener(this);        
        mPeakDays.setOnPreferenceChangeListener(this);
        mPeakStartTime.setOnPreferenceChangeListener(this);
        mPeakEndTime.setOnPreferenceChangeListener(this);
        mOffPeakFrequency.setOnPreferenceChangeListener(this);
        mPeakStartTime.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {

                        // A build flag chooses between the in-fragment wheel dialog and asking the
                        // hosting activity, through the callback, to show its own picker.
                        if(Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
                            showTimePicker((int)mPeakSchedule.mStartTime, 
                                                           mPeakStartTime.getKey());
                        } else {
                            mCallback.onStartPeakPick((int) mPeakSchedule.mStartTime);
                        }
                        return true;
                    }
                });
        mPeakEndTime.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {

                        if(Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
                            showTimePicker((int)mPeakSchedule.mEndTime, 
                                                           mPeakEndTime.getKey());
                        } else {
                            mCallback.onEndPeakPick((int) mPeakSchedule.mEndTime);
                        }
                        return true;
                    }
                });
        
        // Must be loaded before loadSettings, which sizes its day flags from this array.
        arrayDay = getResources().getStringArray(R.array.pref_Peak_days_names);
        mSaveOnExit = false;
        
        // Read before the first loadSettings, which uses it to decide whether the controls are
        // enabled.
        mMasterSyncAuto = ContentResolver.getMasterSyncAutomatically();
        loadSettings();
        
        mAccountObserver = new ContentObserver(Utility.getMainHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Reloads only when the master auto-sync state has actually changed, not on every
                // account notification; open list dialogs are closed first so they don't keep
                // showing the old values.
                if (ContentResolver.getMasterSyncAutomatically() != mMasterSyncAuto) {
                    mMasterSyncAuto = ContentResolver.getMasterSyncAutomatically();
                    if (mPeakDays != null) {
                    	mPeakDays.onActivityDestroy();
                    }
                    if(mPeakFrequency != null) {
                    	mPeakFrequency.onActivityDestroy();
                    }
                    if(mOffPeakFrequency != null) {
                    	mOffPeakFrequency.onActivityDestroy();
                    }
                    loadSettings();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        View root = getView();
        // Keeps the list's top and bottom padding but removes its left and right padding.
        ListView list = root != null ? (ListView) root.findViewById(android.R.id.list) : null;
        if (list != null) {
            int top = list.getPaddingTop();
            int bottom = list.getPaddingBottom();
            list.setPadding(0, top, 0, bottom);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getContentResolver().registerContentObserver(Account.NOTIFIER_URI, true,
                mAccountObserver);
        // Runs the check once straight away to catch a master auto-sync change made while the
        // fragment was paused.
        mAccountObserver.onChange(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves before the observer is unregistered, and only when something was edited.
        if (mSaveOnExit) {
            saveSettings();
        }
        getActivity().getContentResolver().unregisterContentObserver(mAccountObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Closes the list preferences' dialogs before the state is saved.
        if (mPeakDays != null) {
        	mPeakDays.onActivityDestroy();
        }
        if(mPeakFrequency != null) {
        	mPeakFrequency.onActivityDestroy();
        }
        if(mOffPeakFrequency != null) {
        	mOffPeakFrequency.onActivityDestroy();
        }
        super.onSaveInstanceState(outState);
    }

    private void loadSettings() {

        // Only day numbers below arrayDay.length get a flag, so any other value in mPeakDays is
        // left out of the summary text but still goes into the value set below.
        final boolean[] checkDay = new boolean[arrayDay.length]; 
        for (int i = 0; i < arrayDay.length; i++) {
            if (mPeakSchedule.mPeakDays.contains(i)) {
                checkDay[i] = true;
            }
        }

        // The multi-select preference holds its values as strings, so day 2 becomes "2".
        Set<String> set = new HashSet<String>();
        for (Integer dayvalue : mPeakSchedule.mPeakDays) {
            set.add(dayvalue.toString());
        }
        mPeakDays.setValues(set);
        mPeakDays.setSummary(getSummaryFromCheckDay(checkDay));

        mPeakStartTime.setSummary(getSummaryFromDate(mPeakSchedule.mStartTime));
        mPeakEndTime.setSummary(getSummaryFromDate(mPeakSchedule.mEndTime));

        // With master auto-sync off, every control is disabled and both frequency lists show the
        // "-1" entry. The stored intervals in mPeakSchedule are left unchanged, so they come back
        // when sync is turned on again.
        if (!mMasterSyncAuto) {
            mPeakDays.setEnabled(false);
            mPeakStartTime.setEnabled(false);
            mPeakEndTime.setEnabled(false);
            mPeakFrequency.setEnabled(false);
            mOffPeakFrequency.setEnabled(false);
            mPeakFrequency.setValue(String.valueOf(-1));
            mPeakFrequency.setSummary(mPeakFrequency.getEntry());
            mOffPeakFrequency.setValue(String.valueOf(-1));
            mOffPeakFrequency.setSummary(mOffPeakFrequency.getEntry());
        } else {
            mPeakDays.setEnabled(true);
            mPeakStartTime.setEnabled(true);
            mPeakEndTime.setEnabled(true);
            mPeakFrequency.setEnabled(true);
            mOffPeakFrequency.setEnabled(true);
            mPeakFrequency.setValue(String.valueOf(mPeakSchedule.mPeakSyncInterval));
            mPeakFrequency.setSummary(mPeakFrequency.getEntry());
            mOffPeakFrequency.setValue(String.valueOf(mPeakSchedule.mOffPeakSyncInterval));
            mOffPeakFrequency.setSummary(mOffPeakFrequency.getEntry());
        }
    }

    private String getSummaryFromCheckDay(boolean[] checkDay) {
        // Joins the names of the checked days with ", ", e.g. flags for days 0 and 2 give the
        // first and third names; with no day checked the result is an empty string.
        StringBuffer sumBuf = new StringBuffer();
        boolean first = true;
        for (int i=0; i < checkDay.length; i++) {
            if (checkDay[i]) {
                if (first) {
                    sumBuf.append(arrayDay[i]);
                    first = false;
                } else {
                    sumBuf.append(", ").append(arrayDay[i]);
                }
            }
        }
        return sumBuf.toString();
    }

    private String getSummaryFromDate(long date) {
        // Splits the packed time, e.g. 1330 gives hour 13 and minute 30; only the hour and minute
        // fields of today's calendar are set before formatting.
        int hour = (int)date / 100;
        int minute = (int)date % 100;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        SimpleDateFormat time_format;
        // In 24-hour mode 1330 shows as "13:30"; otherwise the pattern puts the AM/PM marker
        // before the 12-hour time.
        if (DateFormat.is24HourFormat(getActivity()))
            time_format = new SimpleDateFormat("HH:mm");
        else
            time_format = new SimpleDateFormat("aa h:mm");

        return time_format.format(cal.getTime());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preferenceKey = preference.getKey();
        if (preferenceKey.equals("peak_frequency")) {
            mPeakSchedule.mPeakSyncInterval =
                    Integer.parseInt((String)newValue);
        } else if (preferenceKey.equals("off_peak_frequency")) {
            mPeakSchedule.mOffPeakSyncInterval =
                    Integer.parseInt((String)newValue);
        } else if (preferenceKey.equals("peak_days")) {
            // The multi-select supplies a set of day-number strings; the schedule's day set is
            // rebuilt from scratch so days that were unchecked drop out.
            Iterator stringIterator = ((HashSet)newValue).iterator();
            mPeakSchedule.mPeakDays.clear();
            while (stringIterator.hasNext()){
                mPeakSchedule.mPeakDays.add(Integer.parseInt((String)stringIterator.next()));
            }
        } else if (preferenceKey.equals("peak_start_time")) {
        	Integer intValue = (Integer) newValue;
            mPeakSchedule.mStartTime = intValue;
            // Keeps start no later than end by moving end up to start, e.g. start 1800 with end
            // 1700 makes end 1800. The end time's stored hour and minute are rewritten as 18 and 0
            // to match.
            if (mPeakSchedule.mStartTime > mPeakSchedule.mEndTime) {
                mPeakSchedule.mEndTime = mPeakSchedule.mStartTime;

                SharedPreferences.Editor editor = preference.getEditor();
                editor.putInt("peak_end_time.hour", (int)(mPeakSchedule.mEndTime/100));
                editor.putInt("peak_end_time.minute", (int)(mPeakSchedule.mEndTime%100));
                editor.commit();
            }
        } else if (preferenceKey.equals("peak_end_time")) {
        	Integer intValue = (Integer) newValue;
            mPeakSchedule.mEndTime = intValue;
            // Mirror case: an end time earlier than the start pulls the start time down to the new
            // end time.
            if (mPeakSchedule.mStartTime > mPeakSchedule.mEndTime) {
                mPeakSchedule.mStartTime = mPeakSchedule.mEndTime;

                SharedPreferences.Editor editor = preference.getEditor();
                editor.putInt("peak_start_time.hour", (int)(mPeakSchedule.mStartTime/100));
                editor.putInt("peak_start_time.minute", (int)(mPeakSchedule.mStartTime%100));
                editor.commit();
            }
        } else {
            // Unknown keys are rejected, so the preference does not store the new value and the
            // schedule stays clean.
            return false;
        }
        mSaveOnExit = true;
        // Refreshes every summary, since one change can move the other time or alter the enabled
        // state.
        loadSettings();
        return true;
    }

    private int getSyncInterval(int syncInterval) {
        // Folds -3 and -4 into -2 so the mailbox comparison in saveSettings treats those values as
        // equal to -2.
        if (syncInterval == -3 || syncInterval == -4) {
            return -2;
        } else {
            return syncInterval;
        }
    }
   
    @Override
    public void onDestroy() {
        
        // Dismisses a picker left open so it does not outlive the fragment, then closes the list
        // preferences' dialogs.
        if(mTimePickerDialog!= null) { 
            if(mTimePickerDialog.isShowing())
                mTimePickerDialog.dismiss();
            mTimePickerDialog= null;
        }
        if (mPeakDays != null) {
        	mPeakDays.onActivityDestroy();
        }
        if(mPeakFrequency != null) {
        	mPeakFrequency.onActivityDestroy();
        }
        if(mOffPeakFrequency != null) {
        	mOffPeakFrequency.onActivityDestroy();
        }
        super.onDestroy();
    }

    private void saveSettings() {
        PeakScheduleSettingsUtils.commitSettings(getActivity(), mPeakSchedule);

        Calendar calendar = Calendar.getInstance();
        // Maps Calendar.DAY_OF_WEEK onto the schedule's day numbering: MONDAY (2) gives 0 and
        // SUNDAY (1) gives 6.
        int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Packs the current time like the stored times, e.g. 08:45 gives 845.
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

        // determine current sync interval at peak time or off-peak time
        boolean isInPeakTime = false;
        // Both bounds are exclusive, so at exactly the start or end time the off-peak interval is
        // used; with start equal to end, no time is peak.
        if (mPeakSchedule.mPeakDays.contains(day) && time > mPeakSchedule.mStartTime &&
                time < mPeakSchedule.mEndTime) {
            isInPeakTime = true;
        }

        int interval;
        if (isInPeakTime) {
            interval = mPeakSchedule.mPeakSyncInterval;
        } else {
            interval = mPeakSchedule.mOffPeakSyncInterval;
        }

        if (mMasterSyncAuto) {
            // Master auto sync is on so set the sync interval directly
            mAccount.setSyncInterval(interval);
            mAccount.setPrevSyncInterval(-99);

            android.accounts.Account acct = new android.accounts.Account(mAccount.mEmailAddress,
                    "com.android.exchange");
            if(interval == -1) {
                ContentResolver.setSyncAutomatically(acct, "com.android.email.provider", false);
            } else {
                ContentResolver.setSyncAutomatically(acct, "com.android.email.provider", true);
            }

        } else {
            // Master auto sync is off so keep the interval as the previous sync interval
            mAccount.setSyncInterval(-1);
            mAccount.setPrevSyncInterval(interval);
        }
        ContentValues cv = AccountSettingsUtils.getAccountContentValues(mAccount);
        mAccount.update(getActivity(), cv);

        // for contact and calendar sync
        android.accounts.Account acct = new android.accounts.Account(mAccount.mEmailAddress,
                "com.android.exchange");
        boolean isCheckedSyncContacts = false;
        // Contacts and calendar count as enabled only when the platform auto-syncs that authority
        // for this account and master auto-sync is on.
        if (ContentResolver.getSyncAutomatically(acct, "com.android.contacts")
                && mMasterSyncAuto) {
            isCheckedSyncContacts = true;
        }
        boolean isCheckedSyncCalendar = false;
        if (ContentResolver.getSyncAutomatically(acct, "com.android.calendar")
                && mMasterSyncAuto) {
            isCheckedSyncCalendar = true;
        }

        // for mailbox: inbox, contacts, calendar
        int[] mailboxTypes = {0, 66, 65};
        // The first mailbox follows the chosen interval; the other two get -2 when their sync is
        // enabled and -1 otherwise.
        int[] mailboxIntervals = {interval,
                isCheckedSyncContacts ? -2 : -1,
                isCheckedSyncCalendar ? -2 : -1
        };

        for (int n = 0; n < mailboxTypes.length; n++) {
            long mailboxId = Mailbox.findMailboxOfType(getActivity(), mAccount.mId,
                    mailboxTypes[n]);
            // A missing mailbox of a type, or one whose row cannot be loaded, is skipped rather
            // than created.
            if (mailboxId != -1L) {
                Mailbox mailbox = Mailbox.restoreMailboxWithId(getActivity(), mailboxId);
                if (mailbox == null) {
                    continue;
                }
                // Writes only when the normalized current interval differs, so mailboxes already
                // at the target value are not rewritten.
                if (getSyncInterval(mailbox.mSyncInterval) != mailboxIntervals[n]) {
                    ContentValues cvm = mailbox.toContentValues();
                    // Mailboxes follow the same rule as the account: with master sync off the
                    // target interval is kept as the previous value and the active interval
                    // becomes -1.
                    if (mMasterSyncAuto) {
                        cvm.put("syncInterval", mailboxIntervals[n]);
                        cvm.put("prevSyncInterval", -99);
                    } else {
                        cvm.put("syncInterval", -1);
                        cvm.put("prevSyncInterval", mailboxIntervals[n]);
                    }
                    mailbox.update(getActivity(), cvm);
                }
            }
        }
        // Schedules the peak-time alarm for one second from now so the new schedule takes effect
        // without waiting for the next window boundary.
        EmailPeakTimeSyncAlarmReceiver.startPeakTimeAlarm(getActivity(),
                System.currentTimeMillis() + 1000L);
    }
}
