/*
 * Lets the user edit one account's regular sync interval and its peak schedule: a set of weekdays,
 * a start and end time, a peak interval and an on/off switch. onCreate reads the account id and
 * protocol from the intent and wires the views. It then loads the account on a background task,
 * whose onPostExecute fills the views through setViewsValue. Edits only change fields of the
 * activity: the day buttons set bits in a seven-bit mask, and the time pickers write into two
 * shared Date objects. In onPause, if the account has loaded and getDataEditStatus finds a
 * difference from the stored account, the values are written back in the background and
 * PeakSchedulingService is started with "modify".
 */
package com.huawei.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.preferences.AccountPreferences;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;
import com.android.mail.ui.BaseActionbarActivity;
import com.huawei.cust.HwCustUtils;
import com.huawei.email.service.PeakSchedulingService;

import java.util.Date;

/**
 * Handles its own clicks on the two frequency rows and checked changes from the seven day buttons
 * and the peak switch.
 */
public class SyncScheduleActivity extends BaseActionbarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, com.android.emailcommon.provider.BaseEmailContent.AccountColumns {
    private ToggleButton mSunToggleButton;

    private ToggleButton mMonToggleButton;

    private ToggleButton mTueToggleButton;

    private ToggleButton mWedToggleButton;

    private ToggleButton mThuToggleButton;

    private ToggleButton mFfriToggleButton;

    private ToggleButton mSatToggleButton;

    private Button mStartTimeButton;

    private Button mEndTimeButton;

    private TextView mCheckSyncFrequencyView;

    private TextView mCheckPeakFrequencyView;

    /**
     * Peak weekdays as a seven-bit mask, with Sunday at 0x40 down to Saturday at 0x01. For
     * example, "1000001" from the account parses to 65, meaning Sunday and Saturday.
     */
    private int mPeakDays;

    /**
     * Text form of the mask in the stored layout of seven binary digits. It is rebuilt from
     * mPeakDays just before each save.
     */
    private String mPeakSyncDays;

    /**
     * Stored sync interval as a decimal string, so it can be matched against the String entries of
     * mSyncFrequencyValues.
     */
    private String mSyncInterval;

    private String mPeakSyncInterval;

    /**
     * Shared with the TimeClickListener built in onCreate, which reads hours and minutes from this
     * same object each time it opens a picker. Only its hour, minute and second are changed by
     * this class.
     */
    private Date mStartTime;

    private Date mEndTime;

    /**
     * Hour and minute copies of the peak window, filled from the account on load and from the Date
     * objects by updateTimeControls. These, not the Dates, are compared and saved.
     */
    private int mPeakSyncStartTimeHour;

    private int mPeakSyncStartTimeMinute;

    private int mPeakSyncEndTimeHour;

    private int mPeakSyncEndTimeMinute;

    private boolean mPeakSyncEnabled;

    /**
     * Labels for whichever frequency dialog is open; showSyncFrequencyDialog assigns an entries
     * array here, not a values array.
     */
    private CharSequence[] mFrequencyValues;

    /**
     * Interval values parallel to mSyncFrequencyEntries; a position chosen in the dialog indexes
     * both arrays.
     */
    private CharSequence[] mSyncFrequencyValues;


    /**
     * Refers to the same array object as mPeakFrequencyEntries, since both are taken from
     * info.syncIntervalStrings, so relabeling one relabels the other.
     */
    private CharSequence[] mSyncFrequencyEntries;

    private CharSequence[] mPeakFrequencyEntries;

    private CharSequence[] mPeakFrequencyValues;

    /**
     * Index into the parallel entries and values arrays. It is set from the account in
     * setViewsValue and from the dialog in updateFrequencyValue.
     */
    private int mSyncFrequencySelected;

    private int mPeakFrequencySelected;

    /**
     * Scratch index for the open dialog; updateFrequencyValue copies it into the sync or peak
     * index depending on which flag is set.
     */
    private int mFrequencySelected;

    private String mFrequencyDialogTitle;

    /**
     * At most one of this and mIsPeakFrequencySelected is true, because showSyncFrequencyDialog
     * clears both and then sets the one for the clicked row.
     */
    private boolean mIsSyncFrequencySelected = false;

    private boolean mIsPeakFrequencySelected = false;

    /**
     * Comes from the intent extra "is_autosync_wifi_request"; when set, choosing a sync interval
     * also sets the activity result.
     */
    private boolean mIsWifiAutoSyncRequested;

    /**
     * Set only after setViewsValue has run, so onPause never compares or saves default values when
     * leaving before the load finishes or when no account was found.
     */
    private boolean mAccountLoaded = false;

    private long mAccountId;

    private String mAccountEmail;

    private Context mContext;

    /**
     * Last save task started; updatePeakScheduleData cancels it before starting another.
     */
    private UpdatePeakScheduleDataAsync mUpdatePeakScheduleDataAsync;

    /**
     * Keeps only the most recent warning dialog; each call to showAlertDialog replaces it.
     */
    private AlertDialog mAlertDlg;

    private Switch mPeakScheduleSwitch;

    private RelativeLayout accountSyncActivitySyncFrequency;

    private RelativeLayout accountSyncActivityPeakFrequency;

    private LinearLayout peakScheduleChildItemLayout;

    private Resources mResources;

    private TimeClickListener mStartTimeClicklistener;

    private TimeClickListener mEndTimeClicklistener;

    /**
     * Null when HwCustUtils.createObj returns null; every use in this class is guarded by a null
     * check.
     */
    private HwCustSyncScheduleActivity mHwCustSyncScheduleActivity;

    /**
     * Default colors; onCreate replaces both with the checked_toggle_button_color and
     * unchecked_toggle_button_color resources.
     */
    private int mCheckedToggleButtonColor = Color.argb(255, 0, 125, 255);

    private int mUncheckedToggleButtonColor = Color.argb(128, 0, 0, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_schedule_activity_00c4);

        // Retrieve the intent and extract the values
        Intent i = getIntent();
        String protocol = null;
        try {
            // A BadParcelableException raised anywhere in this block is logged and ends onCreate,
            // so none of the later view setup or the account load runs.
            protocol = i.getStringExtra("protocol");
            // Defaults to -1 when the extra is absent; the save task refuses ids that are not
            // positive.
            mAccountId = i.getLongExtra("accountId", -1);
            mAccountEmail = i.getStringExtra("accountEmail");
            mIsWifiAutoSyncRequested = i.getBooleanExtra("is_autosync_wifi_request", false);

            // Set the value for the start and end time dialog picker
            mStartTime = new Date();
            mEndTime = new Date();
            mStartTimeButton = (Button) findViewById(R.id.peak_start_time_button);
            // Each listener keeps a reference to its Date, so changes made later by TimeListener
            // become the picker's starting time.
            mStartTimeClicklistener = new TimeClickListener(mStartTime, false);
            mStartTimeButton.setOnClickListener(mStartTimeClicklistener);
            mEndTimeButton = (Button) findViewById(R.id.peak_end_time_button);
            mEndTimeClicklistener = new TimeClickListener(mEndTime, true);
            mEndTimeButton.setOnClickListener(mEndTimeClicklistener);

            mResources = getResources();
            mContext = this;

            EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(mContext, protocol);

            // When no service info is found for the protocol, the frequency arrays stay null.
            if (info != null) {
                mSyncFrequencyEntries = info.syncIntervalStrings;
                mSyncFrequencyValues = info.syncIntervals;

                // Peak choices reuse the regular interval list and labels.
                mPeakFrequencyEntries = info.syncIntervalStrings;
                mPeakFrequencyValues = info.syncIntervals;

                // Both calls receive the same array, so the second rewrites the labels the first
                // already wrote.
                updateCheckFrequencyEntries(mSyncFrequencyEntries, info.name);
                updateCheckFrequencyEntries(mPeakFrequencyEntries, info.name);
            }

        } catch (BadParcelableException e) {
            LogUtils.e("SyncScheduleActivity", "onCreate, BadParcelableException " + e.toString());
            return;
        }

        mCheckSyncFrequencyView = (TextView) findViewById(R.id.account_sync_activity_sync_frequency_summary);
        mCheckPeakFrequencyView = (TextView) findViewById(R.id.account_sync_activity_peak_frequency_summary);

        mHwCustSyncScheduleActivity = (HwCustSyncScheduleActivity) HwCustUtils.createObj(
                HwCustSyncScheduleActivity.class, new Object[]{});
        if (mHwCustSyncScheduleActivity != null) {
            mHwCustSyncScheduleActivity.initManualSyncInRoamingSetting(this);
        }

        peakScheduleChildItemLayout = (LinearLayout) findViewById(R.id.peak_schedule_setup);
        // The peak rows start hidden; onCheckedChanged shows them once the peak switch is checked.
        peakScheduleChildItemLayout.setVisibility(View.GONE);

        accountSyncActivitySyncFrequency = (RelativeLayout) findViewById(R.id.account_sync_activity_sync_frequency);
        accountSyncActivitySyncFrequency.setOnClickListener(this);

        accountSyncActivityPeakFrequency = (RelativeLayout) findViewById(R.id.account_sync_activity_peak_frequency);
        accountSyncActivityPeakFrequency.setVisibility(View.GONE);
        accountSyncActivityPeakFrequency.setOnClickListener(this);


        mPeakScheduleSwitch = (Switch) findViewById(R.id.account_sync_activity_peak_switch);
        mPeakScheduleSwitch.setOnCheckedChangeListener(this);

        mUncheckedToggleButtonColor = getColor(R.color.unchecked_toggle_button_color);
        mCheckedToggleButtonColor = getColor(R.color.checked_toggle_button_color);

        mSunToggleButton = (ToggleButton)findViewById(R.id.day_sunday);
        mSunToggleButton.setOnCheckedChangeListener(this);
        mMonToggleButton = (ToggleButton)findViewById(R.id.day_monday);
        mMonToggleButton.setOnCheckedChangeListener(this);
        mTueToggleButton = (ToggleButton)findViewById(R.id.day_tuesday);
        mTueToggleButton.setOnCheckedChangeListener(this);
        mWedToggleButton = (ToggleButton)findViewById(R.id.day_wednesday);
        mWedToggleButton.setOnCheckedChangeListener(this);
        mThuToggleButton = (ToggleButton)findViewById(R.id.day_thursday);
        mThuToggleButton.setOnCheckedChangeListener(this);
        mFfriToggleButton = (ToggleButton)findViewById(R.id.day_friday);
        mFfriToggleButton.setOnCheckedChangeListener(this);
        mSatToggleButton = (ToggleButton)findViewById(R.id.day_saturday);
        mSatToggleButton.setOnCheckedChangeListener(this);

        // Reads the account off the main thread. The fields written here are read by
        // onPostExecute, which runs on the main thread after doInBackground returns.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                final Account account = Account.restoreAccountWithId(mContext, mAccountId);
                if (null == account) {
                    LogUtils.e("SyncScheduleActivity", "Account object is null for the id::"
                            + mAccountId);
                    return Boolean.FALSE;
                }
                mSyncInterval = Integer.toString(account.getSyncInterval());
                mPeakSyncInterval = Integer.toString(account.getPeakSyncInterval());
                mPeakSyncStartTimeHour = account.getPeakSyncStartTimeHour();
                mPeakSyncStartTimeMinute = account.getPeakSyncStartTimeMinute();
                mPeakSyncEndTimeHour = account.getPeakSyncEndTimeHour();
                mPeakSyncEndTimeMinute = account.getPeakSyncEndTimeMinute();
                mPeakSyncDays = account.getPeakSyncDays();
                // Stored as an int; only 1 counts as enabled.
                mPeakSyncEnabled = ((account.getPeakSyncEnabled() == 1) ? true : false);
                // Radix 2 turns the stored digit string into the day mask; for example, "0000011"
                // gives 3, meaning Friday and Saturday.
                mPeakDays = Integer.parseInt(mPeakSyncDays, 2);

                if (mHwCustSyncScheduleActivity != null) {
                    mHwCustSyncScheduleActivity.retriveRoamingSetting(account);
                }
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // setViewsValue runs before mAccountLoaded is set, so the onCheckedChanged calls
                // its setChecked calls trigger finish before any save can happen.
                if (result) {
                    setViewsValue();
                    mAccountLoaded = true;
                } else {
                    LogUtils.e("SyncScheduleActivity", "account is null, hence no user interaction is possible:");
                    finish();
                }
            }
        }.execute();

    }


    @Override
    public void onClick(View v) {
        // The custom object sees every click first, including clicks that the switch below
        // ignores.
        if (mHwCustSyncScheduleActivity != null) {
            mHwCustSyncScheduleActivity.handleOnClick(v);
        }

        // Both rows use the same dialog builder, which tells them apart by view id.
        switch (v.getId()) {
            case R.id.account_sync_activity_peak_frequency:
                showSyncFrequencyDialog(v.getContext(), v).show();
                break;
            case R.id.account_sync_activity_sync_frequency:
                showSyncFrequencyDialog(v.getContext(), v).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Day buttons keep mPeakDays in step with their checked state and recolor their text. OR
        // sets the day's bit, and XOR on uncheck flips it back. For example, mask 62 with Sunday
        // checked gives 62 | 0x40 = 126, and unchecking Sunday gives 126 ^ 0x40 = 62.
        if (buttonView instanceof ToggleButton) {
            switch (buttonView.getId()) {
                case R.id.day_sunday:
                    if (isChecked) {
                      mPeakDays |= 0x40;
                      mSunToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x40;
                      mSunToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                    break;
                case R.id.day_monday:
                    if (isChecked) {
                      mPeakDays |= 0x20;
                      mMonToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x20;
                      mMonToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                      break;
                case R.id.day_tuesday:
                    if (isChecked) {
                      mPeakDays |= 0x10;
                      mTueToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x10;
                      mTueToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                    break;
                case R.id.day_wednesday:
                    if (isChecked) {
                      mPeakDays |= 0x08;
                      mWedToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x08;
                      mWedToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                    break;
                case R.id.day_thursday:
                    if (isChecked) {
                      mPeakDays |= 0x04;
                      mThuToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x04;
                      mThuToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                    break;
                case R.id.day_friday:
                    if (isChecked) {
                      mPeakDays |= 0x02;
                      mFfriToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x02;
                      mFfriToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                    break;
                case R.id.day_saturday:
                    if (isChecked) {
                      mPeakDays |= 0x01;
                      mSatToggleButton.setTextColor(mCheckedToggleButtonColor);
                    } else {
                      mPeakDays ^= 0x01;
                      mSatToggleButton.setTextColor(mUncheckedToggleButtonColor);
                    }
                    break;
                default:
                    break;
            }
        } else if (buttonView instanceof Switch) {
            // The switch state sets mPeakSyncEnabled and shows or hides both the peak interval row
            // and the day and time layout.
            if (((Switch) buttonView).isChecked()) {
              mPeakSyncEnabled = true;
              accountSyncActivityPeakFrequency.setVisibility(View.VISIBLE);
              peakScheduleChildItemLayout.setVisibility(View.VISIBLE);
            } else {
              mPeakSyncEnabled = false;
              accountSyncActivityPeakFrequency.setVisibility(View.GONE);
              peakScheduleChildItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds, but does not show, a single-choice dialog for the clicked row, with that row's
     * current index preselected; the caller shows it.
     */
    private Dialog showSyncFrequencyDialog(Context context, View v) {
        mIsSyncFrequencySelected = false;
        mIsPeakFrequencySelected = false;
        if (R.id.account_sync_activity_sync_frequency == v.getId()) {
            mIsSyncFrequencySelected = true;
            // The title may be replaced by the custom object's getNonRoamingTitleString.
            int nonRoamingTitle = R.string.non_roaming_title;
            if (mHwCustSyncScheduleActivity != null) {
                nonRoamingTitle = mHwCustSyncScheduleActivity.getNonRoamingTitleString(nonRoamingTitle);
            }
            mFrequencyDialogTitle = mResources.getString(nonRoamingTitle);
            mFrequencyValues = mSyncFrequencyEntries;
            mFrequencySelected = mSyncFrequencySelected;
        } else if (R.id.account_sync_activity_peak_frequency == v.getId()) {
            mIsPeakFrequencySelected = true;
            mFrequencyDialogTitle = mResources.getString(R.string.frequency_dialog_title);
            mFrequencyValues = mPeakFrequencyEntries;
            mFrequencySelected = mPeakFrequencySelected;
        }

        AlertDialog alertDialog;
        // The cancel button has no listener, so it only closes the dialog and leaves every index
        // unchanged.
        alertDialog = new AlertDialog.Builder(context).setCancelable(true).setTitle(mFrequencyDialogTitle)
                .setNegativeButton(android.R.string.cancel, null)
                .setSingleChoiceItems(mFrequencyValues, mFrequencySelected, new DialogInterface.OnClickListener() {
                    // A tap stores the position, updates the summary through updateFrequencyValue
                    // and closes the dialog; there is no separate confirm step.
                    public void onClick(DialogInterface dialog, int which) {
                        mFrequencySelected = which;
                        updateFrequencyValue();
                        dialog.cancel();
                    }
                }).create();
        return alertDialog;
    }

    /**
     * Opens a TimePickerDialog seeded from its Date; mIsEnd only chooses the title.
     */
    private class TimeClickListener implements View.OnClickListener {
        private Date mTime;

        private boolean mIsEnd;

        public TimeClickListener(Date time, boolean isEnd) {
            mTime = time;
            mIsEnd = isEnd;
        }

        @Override
        public void onClick(final View v) {
            // The final false is is24HourView, so the picker uses the 12-hour layout regardless of
            // the system setting. The button labels, by contrast, follow getSystemTimeFormat.
            TimePickerDialog timePicker = new TimePickerDialog(v.getContext(), new TimeListener(v), mTime
                    .getHours(), mTime.getMinutes(), false);
            if (mIsEnd) {
                timePicker.setTitle(R.string.sync_schedule_activity_0238);
            } else {
                timePicker.setTitle(R.string.sync_schedule_activity_0237);
            }
            timePicker.show();
        }
    }

    /**
     * Applies the picked time for whichever button opened the picker, found by comparing the
     * stored view with mStartTimeButton.
     */
    private class TimeListener implements TimePickerDialog.OnTimeSetListener {
        private final View mView;

        public TimeListener(View view) {
            mView = view;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int alertType = 0; // -1 when the end time is before the start time, 0 otherwise.
            // Moving the start past the end drags the end along without a warning; for example,
            // end 10:00 and a new start of 11:15 gives an end of 11:15.
            if (mView == mStartTimeButton) {
                mStartTime.setHours(hourOfDay);
                mStartTime.setMinutes(minute);
                mStartTime.setSeconds(0);
                if (mEndTime.before(mStartTime)) {
                    mEndTime.setHours(mStartTime.getHours());
                    mEndTime.setMinutes(mStartTime.getMinutes());
                    mEndTime.setSeconds(mStartTime.getSeconds());
                }
            } else {
                // An end before the start is snapped to the start and a warning is shown; for
                // example, start 09:00 and a picked end of 08:30 leaves the end at 09:00.
                mEndTime.setHours(hourOfDay);
                mEndTime.setMinutes(minute);
                mEndTime.setSeconds(0);
                if (mEndTime.before(mStartTime)) {
                    if (mEndTime.before(mStartTime)) {
                        alertType = -1;
                        mEndTime.setHours(mStartTime.getHours());
                        mEndTime.setMinutes(mStartTime.getMinutes());
                        mEndTime.setSeconds(mStartTime.getSeconds());
                    }
                    showAlertDialog(alertType);
                }
            }
            // Runs for both branches, so the int fields and button labels pick up any snapping.
            updateTimeControls();
        }
    }

    /**
     * Copies the Dates into the int fields that getDataEditStatus compares and the save task
     * writes, then relabels both buttons.
     */
    private void updateTimeControls() {
        mPeakSyncStartTimeHour = mStartTime.getHours();
        mPeakSyncEndTimeHour = mEndTime.getHours();
        mPeakSyncStartTimeMinute = mStartTime.getMinutes();
        mPeakSyncEndTimeMinute = mEndTime.getMinutes();

        java.text.DateFormat df = getSystemTimeFormat(mContext);
        mStartTimeButton.setText(df.format(mStartTime));
        mEndTimeButton.setText(df.format(mEndTime));
    }

    /**
     * Only alertType -1 adds a message text; the one call site passes -1.
     */
    private void showAlertDialog(int alertType) {
        mAlertDlg = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null).create();
        if (-1 == alertType) {
            mAlertDlg.setMessage(getResources().getString(R.string.sync_schedule_activity_023c));
        }
        mAlertDlg.show();
    }

    /**
     * Returns a time formatter that follows the user's 12- or 24-hour setting.
     */
    public static java.text.DateFormat getSystemTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /**
     * Days 1 to 7 mean Sunday to Saturday, and each tests bit 0x40 >> (day - 1), so day 7 tests
     * 0x01. The method sets the matching button to the bit's state and returns whether the bit is
     * set. Any other day number returns false and touches nothing.
     */
    public boolean isPeakDay(int day, int iweek) {
        boolean flag = false;
        switch (day) {
            case 1:
                if ((0x40 & iweek) == 0x40) {
                    // Sunday is Set
                    flag = true;
                    // This branch sets no color; onCheckedChanged colors the button when
                    // setChecked changes its state.
                    mSunToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mSunToggleButton.setChecked(false);
                    mSunToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            case 2:
                if ((0x20 & iweek) == 0x20) {
                    flag = true;
                    mMonToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mMonToggleButton.setChecked(false);
                    mMonToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            case 3:
                if ((0x10 & iweek) == 0x10) {
                    flag = true;
                    mTueToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mTueToggleButton.setChecked(false);
                    mTueToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            case 4:
                if ((0x08 & iweek) == 0x08) {
                    flag = true;
                    mWedToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mWedToggleButton.setChecked(false);
                    mWedToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            case 5:
                if ((0x04 & iweek) == 0x04) {
                    flag = true;
                    mThuToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mThuToggleButton.setChecked(false);
                    mThuToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            case 6:
                if ((0x02 & iweek) == 0x02) {
                    flag = true;
                    mFfriToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mFfriToggleButton.setChecked(false);
                    mFfriToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            case 7:
                if ((0x01 & iweek) == 0x01) {
                    flag = true;
                    mSatToggleButton.setChecked(true);
                } else {
                    flag = false;
                    mSatToggleButton.setChecked(false);
                    mSatToggleButton.setTextColor(mUncheckedToggleButtonColor);
                }
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * Needs the fields filled by the load task and the frequency arrays from onCreate. The return
     * value of isPeakDay is unused here; only its button updates matter.
     */
    private void setViewsValue() {
        for (int i = 1; i <= 7; i++) {
            isPeakDay(i, mPeakDays);
        }
        // A stored interval missing from the values falls back to position 1. The same position
        // then picks the summary label, because entries and values are parallel.
        mSyncFrequencySelected = getFreqPositionFromInterval(mSyncInterval, mSyncFrequencyValues);
        mPeakFrequencySelected = getFreqPositionFromInterval(mPeakSyncInterval, mPeakFrequencyValues);
        mCheckSyncFrequencyView.setText(mSyncFrequencyEntries[mSyncFrequencySelected]);
        mCheckPeakFrequencyView.setText(mPeakFrequencyEntries[mPeakFrequencySelected]);

        // Only hour and minute are set; the date part stays at the moment the Dates were created.
        mStartTime.setHours(mPeakSyncStartTimeHour);
        mStartTime.setMinutes(mPeakSyncStartTimeMinute);
        mEndTime.setHours(mPeakSyncEndTimeHour);
        mEndTime.setMinutes(mPeakSyncEndTimeMinute);
        java.text.DateFormat df = getSystemTimeFormat(mContext);
        mStartTimeButton.setText(df.format(mStartTime));
        mEndTimeButton.setText(df.format(mEndTime));
        // When this changes the switch state, onCheckedChanged shows or hides the peak rows to
        // match the account.
        mPeakScheduleSwitch.setChecked(mPeakSyncEnabled);

        if (mHwCustSyncScheduleActivity != null) {
            mHwCustSyncScheduleActivity.setManualInRoamingSummary();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only after a successful load and only when something differs from the stored
        // account. The service is started right after the save task is queued, not after it
        // finishes.
        if (mAccountLoaded && getDataEditStatus()) {
            updatePeakScheduleData(mAccountId);
            PeakSchedulingService.startPeakScheduleService(this, "modify", mAccountId);
        }
    }

    /**
     * Reads the account again and returns true at the first difference, checking in order: the
     * custom setting, days, start and end time, sync interval, peak interval, then the switch. A
     * missing account counts as unchanged, so nothing is saved.
     */
    private boolean getDataEditStatus() {
        final Account account = Account.restoreAccountWithId(this, mAccountId);
        if (null == account) {
            LogUtils.e("SyncScheduleActivity", "Account object is null for the id::" + mAccountId);
            return false;
        }
        if (mHwCustSyncScheduleActivity != null && mHwCustSyncScheduleActivity.isRoamingSettingEdited(this, account)) {
            return true;
        }

        // The mask is written as the stored seven digits, Sunday first (62 becomes "0111110"), and
        // compared as text, not as a number.
        if (!Integer.toBinaryString(0x80 | mPeakDays).substring(1).equals(account.getPeakSyncDays())) {
            return true;
        }

        if (mPeakSyncStartTimeHour != account.getPeakSyncStartTimeHour()) {
            return true;
        }

        if (mPeakSyncStartTimeMinute != account.getPeakSyncStartTimeMinute()) {
            return true;
        }

        if (mPeakSyncEndTimeHour != account.getPeakSyncEndTimeHour()) {
            return true;
        }

        if (mPeakSyncEndTimeMinute != account.getPeakSyncEndTimeMinute()) {
            return true;
        }

        // Values are compared as integers after trimming, so a value such as " 15" matches a
        // stored 15.
        if (Integer.parseInt(getFreqIntervalFromPosition(mSyncFrequencySelected, mSyncFrequencyValues).trim()) != account
                .getSyncInterval()) {
            return true;
        }

        if (Integer.parseInt(getFreqIntervalFromPosition(mPeakFrequencySelected, mPeakFrequencyValues).trim()) != account
                .getPeakSyncInterval()) {
            return true;
        }
        int peakSyncEnable = mPeakSyncEnabled ? 1 : 0;
        if (peakSyncEnable != account.getPeakSyncEnabled()) {
            return true;
        }
        return false;
    }

    private void updatePeakScheduleData(long accountId) {
        // The previous task, if any, goes to Utility.cancelTaskAndInterrupt before a new one is
        // created.
        if (null != mUpdatePeakScheduleDataAsync) {
            Utility.cancelTaskAndInterrupt(mUpdatePeakScheduleDataAsync);
        }
        mUpdatePeakScheduleDataAsync = new UpdatePeakScheduleDataAsync();
        // Converted here, before execute, because the background task writes this string rather
        // than the mask: seven digits, Sunday first, as the account keeps them.
        mPeakSyncDays = Integer.toBinaryString(0x80 | mPeakDays).substring(1);
        // The 0x80 bit forces an eight-digit string so that leading zero days survive, and
        // substring(1) drops it. With only Saturday, 1 becomes 0x81, then "10000001", then
        // "0000001".
        mUpdatePeakScheduleDataAsync.execute(accountId);
    }

    /**
     * Writes on a background thread from the activity's fields as they are when it runs, except
     * mPeakSyncDays, which is set just before execute.
     */
    private class UpdatePeakScheduleDataAsync extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            long accountId = params[0];
            // Ids of zero or below skip both writes but still reach refreshPeriodicSyncs below.
            if (accountId > 0) {
                ContentValues cv = new ContentValues();
                // The regular interval goes into the Account row as the value's text.
                cv.put("syncInterval", getFreqIntervalFromPosition(mSyncFrequencySelected, mSyncFrequencyValues));
                // The peak schedule has no columns in the program's Account table: it is kept in the
                // account's preferences, where Account.getPeakSync* read it.
                Account account = Account.restoreAccountWithId(mContext, mAccountId);
                // The preferences are looked up by the account's email address and saved with
                // commit, which writes synchronously on this worker thread.
                if (account != null) {
                    AccountPreferences.get(mContext, account.getEmailAddress()).getEditor()
                            .putInt("peakSyncInterval", Integer.parseInt(getFreqIntervalFromPosition(
                                    mPeakFrequencySelected, mPeakFrequencyValues).trim()))
                            .putInt("peakSyncStartTimeHour", mPeakSyncStartTimeHour)
                            .putInt("peakSyncStartTimeMinute", mPeakSyncStartTimeMinute)
                            .putInt("peakSyncEndTimeHour", mPeakSyncEndTimeHour)
                            .putInt("peakSyncEndTimeMinute", mPeakSyncEndTimeMinute)
                            .putString("peakSyncDays", mPeakSyncDays)
                            .putInt("peakSyncEnabled", (mPeakSyncEnabled ? 1 : 0)).commit();
                }

                if (mHwCustSyncScheduleActivity != null) {
                    // The custom object may add its own columns to cv before the single update.
                    mHwCustSyncScheduleActivity.putRoamingSetting(cv);
                }

                // The row is chosen by mAccountId, not by the passed id; onPause passes
                // mAccountId, so the two match.
                Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, mAccountId);
                getContentResolver().update(uri, cv, null, null);
            } else {
                LogUtils.e("SyncScheduleActivity", "error in doInBackground ,invalid accoun id:" + accountId);
            }

            if (mHwCustSyncScheduleActivity != null) {
                mHwCustSyncScheduleActivity.refreshPeriodicSyncs(mContext, mAccountId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Returns the index of the first String entry equal to the interval. When none matches, the
     * result is 1, the second entry, as the account settings screen falls back. Non-String entries
     * never match.
     */
    private int getFreqPositionFromInterval(String interval, CharSequence[] frequencyValues) {
        // An empty array also returns 1. If the interval equals the fourth String entry, the loop
        // breaks with i at 3, and 3 is returned.
        int i = 0;
        for (CharSequence s : frequencyValues) {
            if (s instanceof String && ((String) s).equals(interval)) {
              break;
            }
            i++;
        }
        return i < frequencyValues.length ? i : 1;
    }

    /**
     * pos must be a valid index into frequencyValues; callers trim the text and parse it as an
     * int.
     */
    private String getFreqIntervalFromPosition(int pos, CharSequence[] frequencyValues) {
        return frequencyValues[pos].toString();
    }

    /**
     * Applies the dialog choice to the sync or peak index, according to the flags set when the
     * dialog opened, and updates that row's summary.
     */
    private void updateFrequencyValue() {
        if (mIsSyncFrequencySelected) {
            mSyncFrequencySelected = mFrequencySelected;
            mCheckSyncFrequencyView.setText(mSyncFrequencyEntries[mSyncFrequencySelected]);
            if (mIsWifiAutoSyncRequested) {
                Intent returnIntent = new Intent();
                // The extra is true only for position 0. The result reaches the caller when this
                // activity finishes, and a later choice overwrites it.
                returnIntent.putExtra("is_sync_autopush", mSyncFrequencySelected == 0);
                setResult(android.app.Activity.RESULT_OK, returnIntent);
            }
        } else if (mIsPeakFrequencySelected) {
            mPeakFrequencySelected = mFrequencySelected;
            mCheckPeakFrequencyView.setText(mPeakFrequencyEntries[mPeakFrequencySelected]);
        }
    }


    /**
     * Relabels entries in place with plural strings built from R.array.custom_intervals. With
     * three custom values, a non-Exchange list has indexes 1 to 3 replaced and an Exchange list
     * has indexes 2 to 4, so entries must hold at least offset plus that many items.
     */
    private void updateCheckFrequencyEntries(final CharSequence[] entries, final String accountType) {
        // Custom interval labels overwrite the entries from this index on;
        // Exchange starts one position later.
        final int firstCustomEntry = 1;
        final int offset;
        final int[] customIntervals;
        // accountType is the service info name that onCreate passes in.
        if ("Exchange".equals(accountType)) {
            offset = firstCustomEntry + 1;
        } else {
            offset = firstCustomEntry;
        }
        customIntervals = getResources().getIntArray(R.array.custom_intervals);
        for (int i = 0; i < customIntervals.length; i++) {
            // getQuantityString picks the plural form from the count and also uses the count as
            // the format argument.
            entries[offset + i] = getResources().getQuantityString(R.plurals.sync_schedule_activity_0008, customIntervals[i],
                    customIntervals[i]);
        }
    }
}
