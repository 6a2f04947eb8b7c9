/*
 * Lets a user view and change an Exchange account's automatic out-of-office reply. It loads the
 * current settings from the account's Store on a background task, shows them through two switches,
 * date and time pickers and a message row, and writes them back on Save. The host
 * AccountSettingOutOfOfficeActivity owns the editable settings object (mOofSettings), which the
 * pickers and switches update. mOofSetting keeps the copy last loaded or saved, so the Save button
 * lights only when the two differ. Times are held as local Date objects for display and stored as
 * UTC text in the settings. A warning dialog and a network check may come before loading, and each
 * exit reports a result to the Callback: 0 after a successful save, 2 when loading is abandoned
 * for lack of network, and 1 otherwise.
 */
package com.android.email.activity.eas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.email.mail.Store;
import com.android.emailcommon.eas.ExchangeContent;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.android.email.preferences.AccountPreferences;
import com.android.mail.ui.PanelPaddingController;
import com.huawei.emailcommon.utility.HwUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The {@code AccountSettingOutOfOfficeFragment} class is fragment used for handling of operations related to Out of
 * Office settings.
 */
public class AccountSettingOutOfOfficeFragment extends Fragment implements DialogInterface.OnDismissListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/** TAG. */
	private static final String TAG = "AccountSettingOutOfOfficeFragment";
	/**
	 * Bundle keys under which onSaveInstanceState stores the edited start and end and the loaded
	 * snapshot; onCreate reads them back.
	 */
	protected static final String START_TIME = "start_time";
	protected static final String END_TIME = "end_time";
	protected static final String ORIGINAL_OOF_SETTING = "original_oof_setting";
	/** Progress dialog. */
	private ProgressDialog mPdlg;
	/** Callback handler for this fragment. */
	protected Callback mCallback = EmptyCallback.INSTANCE;
	/** Error dialog. */
	private AlertDialog mErrorDlg;
	/**
	 * Alert for an out-of-range schedule, kept so onDestroy can dismiss it.
	 */
	private AlertDialog mAlertDlg;

	/**
	 * Supplies the account whose settings are loaded and saved; set in onCreateView from the host
	 * activity.
	 */
	private SetupDataFragment mSetupData;
	/**
	 * Running load and save tasks, kept so a new start, a cancelled progress dialog or onDestroy
	 * can cancel them.
	 */
	private AsyncTask<?, ?, ?> mLoadOutOfOfficeTask;
	private AsyncTask<?, ?, ?> mSaveOutOfOfficeTask;
	/**
	 * Set while the warning dialog is shown and cleared by its buttons; onSaveInstanceState uses
	 * it, with mNoLongerNotify's state, to decide whether the dialog is shown again after
	 * re-creation.
	 */
	private AlertDialog mOofWarning;
	private CheckBox mNoLongerNotify;
	protected Context mContext;

	/* loaded data for view */
	private ExchangeContent.OofSettings mOofSetting;
	/**
	 * The 'T' and 'Z' are quoted literals, so the formatter adds no zone of its own. It writes and
	 * reads wall-clock time in the device's default zone, and the convert methods shift by the
	 * local offset so the text carries UTC values.
	 */
	private static String OOF_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private SimpleDateFormat mOofDateTimeFormat;

	/* View */
	private View mView;
	/**
	 * Master switch; together with mUseTimeBase it decides the state written by
	 * refreshSettingInActivity.
	 */
	private Switch mUseOof;

	/**
	 * Scheduled switch; the date and time fields are enabled only when this and mUseOof are both
	 * on.
	 */
	private Switch mUseTimeBase;
	private LinearLayout mTimeRangeGroup;
	private TextView mTimeRangeView;
	private TextView mTimeRangeSummaryView;

	private TextView mStartDateText;
    private TextView mEndDateText;
    private TextView mEndTimeLabel;
    private TextView mStartTimeLabel;
    private TextView mStartTimeText;
    private TextView mEndTimeText;

	private TextView mEditMessagePrimaryLabel;
	private TextView mEditMessageSubLabel;
	private LinearLayout mEditMessageLayout;
	private Button mSaveButton;

	private DateClickListener mStartDateClicklistener;
	private DateClickListener mEndDateClicklistener;
	private TimeClickListener mStartTimeClicklistener;
	private TimeClickListener mEndTimeClicklistener;

	/**
	 * Local-time start and end of the schedule. The same Date objects are handed to the click
	 * listeners, so the pickers change them in place; when a load replaces them, the listeners are
	 * re-pointed with setDate and setTime.
	 */
	private Date mStartTime;
	private Date mEndTime;

	private PanelPaddingController mPanelPaddingController;
	private Resources mResources;
	private AccountSettingOutOfOfficeActivity mAccountSettings;

	/**
	 * Reports how the screen ended so the host can act on it; this class passes 0, 1 or 2.
	 */
	public interface Callback {
		/**
		 * Called when the fragment has finished, with a result code.
		 */
		void onComplete(int result);
	}

	/**
	 * Empty callback implementation. To avoid setting callback after creation, or setting it to null, we set it to
	 * this callback to ignore an callbacks to activity.
	 */
	private static class EmptyCallback implements Callback {
		/**
		 * Shared no-op used before a callback is set and after detach, so calls through mCallback
		 * need no null check.
		 */
		public static final Callback INSTANCE = new EmptyCallback();

		@Override
		public void onComplete(int result) {
		}
	}

    /**
     * Subtracts the default zone's offset at the given instant. With the zone at UTC+2, a Date for
     * 10:00 local (08:00 UTC) becomes 06:00 UTC. The OOF formatter prints that as 08:00, which is
     * the original instant's UTC clock, followed by the literal Z.
     */
    public static Date convertGMTZeroTimeZone(Date gmtOffsetTime) {
        Calendar cal = Calendar.getInstance();
        TimeZone gmtZone = cal.getTimeZone();

        // The offset includes any daylight saving in effect at that instant.
        int gtmOffset = gmtZone.getOffset(gmtOffsetTime.getTime());

        long zeroTime = gmtOffsetTime.getTime() - gtmOffset;
        return new Date(zeroTime);
    }

	/**
	 * Uses the user's system settings, so the field text follows the locale and, for time, the
	 * 12/24-hour choice.
	 */
	public static DateFormat getSystemTimeFormat(Context context) {
		return android.text.format.DateFormat.getTimeFormat(context);
	}

	public static DateFormat getSystemDateFormat(Context context) {
		return android.text.format.DateFormat.getDateFormat(context);
	}

    /**
     * Inverse of convertGMTZeroTimeZone: the formatter parses UTC text as if it were local, and
     * adding the offset restores the real instant. Parsing 08:00Z at UTC+2 gives 06:00 UTC; adding
     * two hours gives 08:00 UTC, shown as 10:00 local.
     */
    public static Date convertLocalTimeZone(Date gmtZeroTime){
        Calendar cal = Calendar.getInstance();
        TimeZone gmtZone = cal.getTimeZone();

        int gtmOffset = gmtZone.getOffset(gmtZeroTime.getTime());

        long offsetTime = gmtZeroTime.getTime() + gtmOffset;
        return new Date(offsetTime);
	}

	/**
	 * Returns string resource ID for error message based on retrieved error code.
	 *
	 * @param errorCode retrieved error code
	 * @return string resource id for appropriate error message
	 */
	private static int getOofErrorMsg(int errorCode) {
		// Status codes come from load or save. The default also covers 0, which the tasks pass
		// when the store failed or gave no answer.
		switch (errorCode) {
		case 2:
			return R.string.account_setting_out_of_office_fragment_0254;
		case 5:
			return R.string.account_setting_out_of_office_fragment_0255;
		case 6:
			return R.string.account_setting_out_of_office_fragment_029a;
		case 257:
			return R.string.account_setting_out_of_office_fragment_0258;
		default:
			return R.string.account_setting_out_of_office_fragment_025d;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResources = getResources();
		setHasOptionsMenu(true);
		LogUtils.d(TAG, "onCreate->savedInstanceState is null:" + (savedInstanceState == null));
		// On re-creation, restore the edited times and the loaded snapshot; onCreateView then
		// rebuilds the controls from the activity's settings instead of loading again.
		if (savedInstanceState != null) {
			mStartTime = (Date) savedInstanceState.getSerializable(START_TIME);
			mEndTime = (Date) savedInstanceState.getSerializable(END_TIME);
			mOofSetting = savedInstanceState.getParcelable(ORIGINAL_OOF_SETTING);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes every item others put in the menu, so this screen shows none.
		menu.clear();
	}

	/**
	 * Opens a date picker seeded from its Date. The clicked view is passed on to DateListener,
	 * which uses it to tell start from end.
	 */
	private class DateClickListener implements View.OnClickListener {
		private Date mDate;

		private boolean mIsEnd;

		public DateClickListener(Date date, boolean isEnd) {
			mDate = date;
			mIsEnd = isEnd;
		}

		public void setDate(Date date) {
			mDate = date;
		}

		@Override
		public void onClick(View v) {
			// Date.getYear counts years since 1900, and both Date and the picker count months from
			// zero, so only the year needs shifting.
			DatePickerDialog dialog = new DatePickerDialog(mContext, new DateListener(v), mDate.getYear() + 1900,
					mDate.getMonth(), mDate.getDate());
			if (mIsEnd) {
				dialog.setTitle(R.string.eas_oof_end_date_title);
			} else {
				dialog.setTitle(R.string.eas_oof_start_date_title);
			}
			dialog.show();
		}

	}

	/**
	 * Applies a chosen date to the start or end Date and keeps the end from falling before the
	 * start. It then writes both into the activity's settings as UTC text and refreshes the fields
	 * and the Save button.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {
		private final View mView;

		public DateListener(View view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int monthDay) {
			/**
			 * {@link DatePickerDialog.OnDateSetListener} callback to point out the user chose another date.
			 */
			if (mAccountSettings.mOofSettings == null) {
				// Without loaded settings there is nothing to write to, so the choice is dropped.
				LogUtils.e(TAG, "onDateSet->settings is null");
				return;
			}
			if (mView == mStartDateText) {
				mStartTime.setYear(year - 1900);
				mStartTime.setMonth(month);
				mStartTime.setDate(monthDay);
				// Moving the start past the end drags the end's date along but keeps its time of
				// day; if the end still precedes the start, updateTimeControls pulls the start
				// back.
				if (mEndTime.before(mStartTime)) {
					mEndTime.setYear(mStartTime.getYear());
					mEndTime.setMonth(mStartTime.getMonth());
					mEndTime.setDate(mStartTime.getDate());
				}
				// Both values are written because the end may have just changed.
				mAccountSettings.mOofSettings.mStartTime = mOofDateTimeFormat
						.format(convertGMTZeroTimeZone(mStartTime));
				mAccountSettings.mOofSettings.mEndTime = mOofDateTimeFormat.format(convertGMTZeroTimeZone(mEndTime));
			} else {
				mEndTime.setYear(year - 1900);
				mEndTime.setMonth(month);
				mEndTime.setDate(monthDay);
				// The current moment, used for the range check and as the base for a replacement
				// end.
				Date tempTime = new Date();
				// True when the end is before the start, before now, or equal to the start.
				// Example: now is day D 14:25, start is D 09:00, and the user picks end D-1. The
				// end is before now, so setEndTime gives D+1 14:00:00 with the current-time
				// message; that end is not before the start, so it stays.
				if (isBeforeOrEqualesTime(mStartTime, mEndTime)) {
					int value = SHOW_END_DATE_BEFORE_START_DATE;
					if (mEndTime.before(tempTime)) {
						value = SHOW_END_DATE_BEFORE_CURRENT_DATE;
						setEndTime(tempTime);
					}
					// Checked after the current-time repair, so an end moved to tomorrow can still
					// be brought level with a later start date; the message then becomes the
					// start-order one.
					if (mEndTime.before(mStartTime)) {
						value = SHOW_END_DATE_BEFORE_START_DATE;
						mEndTime.setYear(mStartTime.getYear());
						mEndTime.setMonth(mStartTime.getMonth());
						mEndTime.setDate(mStartTime.getDate());
					}
					// The alert is also shown when the end equals the start and was left
					// unchanged.
					showTimeSelectionAlertDialog(value);
				}
				mAccountSettings.mOofSettings.mEndTime = mOofDateTimeFormat.format(convertGMTZeroTimeZone(mEndTime));
			}
			/**
			 * Show the selected start and end times in the controls.
			 */
			updateTimeControls();
			/**
			 * Method used for checking if Save button should get enabled or disabled in Out of Office settings screen.
			 */
			enableSaveButtonIfNeed();
		}
	}

	/**
	 * Moves the end to the same hour tomorrow, at minute and second zero. Date normalises an
	 * overflowing day, so the 31st plus one becomes the 1st of the next month.
	 */
	private void setEndTime(Date tempTime) {
		mEndTime.setYear(tempTime.getYear());
		mEndTime.setMonth(tempTime.getMonth());
		mEndTime.setDate(tempTime.getDate() + 1);
		mEndTime.setHours(tempTime.getHours());
		mEndTime.setMinutes(0);
		mEndTime.setSeconds(0);
	}

	/**
	 * Reads the clock itself, so the result can change between calls; equality is compared to the
	 * millisecond.
	 */
	private boolean isBeforeOrEqualesTime(Date start_time, Date end_time) {
		Date tempTime = new Date();
		if (end_time.before(start_time) || end_time.before(tempTime)) {
			return true;
		}
		if (end_time.equals(start_time)) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a time picker seeded from its Date and titled for start or end; false asks for the
	 * 12-hour view.
	 */
	private class TimeClickListener implements View.OnClickListener {
		private Date mTime;

		private boolean mIsEnd;

		public TimeClickListener(Date time, boolean is_end) {
			mTime = time;
			mIsEnd = is_end;
		}

		public void setTime(Date time) {
			mTime = time;
		}

		@Override
		public void onClick(View v) {
			TimePickerDialog dialog = new TimePickerDialog(mContext, new TimeListener(v), mTime.getHours(), mTime
					.getMinutes(), false);
			if (mIsEnd) {
				dialog.setTitle(R.string.eas_oof_end_date_title);
			} else {
				dialog.setTitle(R.string.eas_oof_start_date_title);
			}
			dialog.show();
		}

	}

	/**
	 * Same flow as DateListener, but for hour and minute; seconds are zeroed on the edited time.
	 */
	private class TimeListener implements TimePickerDialog.OnTimeSetListener {
		private final View mView;

		public TimeListener(View view) {
			mView = view;
		}

		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			/**
			 * {@link TimePickerDialog.OnTimeSetListener} callback to point out the user chose another time.
			 */
			if (mAccountSettings.mOofSettings == null) {
				LogUtils.e(TAG, "onTimeSet->settings is null");
				return;
			}
			if (mView == mStartTimeText) {
				mStartTime.setHours(hour);
				mStartTime.setMinutes(minute);
				mStartTime.setSeconds(0);
				// A later start pulls the end's time of day up to it and leaves the end's date
				// unchanged.
				if (mEndTime.before(mStartTime)) {
					mEndTime.setHours(mStartTime.getHours());
					mEndTime.setMinutes(mStartTime.getMinutes());
					mEndTime.setSeconds(mStartTime.getSeconds());
				}
				mAccountSettings.mOofSettings.mStartTime = mOofDateTimeFormat
						.format(convertGMTZeroTimeZone(mStartTime));
				mAccountSettings.mOofSettings.mEndTime = mOofDateTimeFormat.format(convertGMTZeroTimeZone(mEndTime));
			} else {
				mEndTime.setHours(hour);
				mEndTime.setMinutes(minute);
				mEndTime.setSeconds(0);
				Date tempTime = new Date();
				// Same range rule as for dates: an end before now is replaced by the same hour
				// tomorrow before it is compared with the start.
				if (isBeforeOrEqualesTime(mStartTime, mEndTime)) {
					int value = SHOW_END_TIME_BEFORE_START_TIME;
					if (mEndTime.before(tempTime)) {
						value = SHOW_END_TIME_BEFORE_CURRENT_TIME;
						setEndTime(tempTime);
					}
					if (mEndTime.before(mStartTime)) {
						value = SHOW_END_TIME_BEFORE_START_TIME;
						mEndTime.setHours(mStartTime.getHours());
						mEndTime.setMinutes(mStartTime.getMinutes());
						mEndTime.setSeconds(mStartTime.getSeconds());
					}
					showTimeSelectionAlertDialog(value);
				}
				mAccountSettings.mOofSettings.mEndTime = mOofDateTimeFormat.format(convertGMTZeroTimeZone(mEndTime));
			}
			/**
			 * Show the selected start and end times in the controls.
			 */
			updateTimeControls();
			/**
			 * Method used for checking if Save button should get enabled or disabled in Out of Office settings screen.
			 */
			enableSaveButtonIfNeed();
		}
	}

	/**
	 * Shows the four date and time fields in system formats and returns early until both Dates
	 * exist. If the end precedes the start, the start is moved to the end with milliseconds
	 * dropped: an end of 12:00:00.750 gives a start of 12:00:00.000.
	 */
	private void updateTimeControls() {
		if (mEndTime == null || mStartTime == null) {
			LogUtils.d(TAG, "updateTimeControls->no need to update");
			return;
		}
		if (mEndTime.before(mStartTime)) {
			mStartTime.setTime(mEndTime.getTime() - mEndTime.getTime() % 1000);
		}
		DateFormat systemDateFormat = getSystemDateFormat(mContext);
		DateFormat systemTimeFormat = getSystemTimeFormat(mContext);
		mStartDateText.setText(systemDateFormat.format(mStartTime));
		mEndDateText.setText(systemDateFormat.format(mEndTime));
		mStartTimeText.setText(systemTimeFormat.format(mStartTime));
		mEndTimeText.setText(systemTimeFormat.format(mEndTime));
	}

	/**
	 * Date and time variants share values, so either name selects the same message in
	 * showTimeSelectionAlertDialog.
	 */
	private static final int SHOW_END_TIME_BEFORE_START_TIME = -1;
	private static final int SHOW_END_DATE_BEFORE_START_DATE = -1;
	private static final int SHOW_END_TIME_BEFORE_CURRENT_TIME = -2;
	private static final int SHOW_END_DATE_BEFORE_CURRENT_DATE = -2;

	/**
	 * Displays alert dialog on OOF options screen for precise scheduling Out of Office.
	 *
	 * @param type alert dialog type
	 */
	private void showTimeSelectionAlertDialog(int type) {
		/**
		 * Show well-composed error dialog if there is any problem regarding scheduling period. For example, end
		 * date is before than or equals start date and end date and time is before than current date and time.
		 */
		mAlertDlg = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) null).create();
		// Only -1 and -2 set a message; any other type shows the alert with icon and button but no
		// text.
		switch (type) {
		case SHOW_END_TIME_BEFORE_START_TIME:
			mAlertDlg.setMessage(mResources.getString(R.string.eas_end_time_error_msg));
			break;
		case SHOW_END_TIME_BEFORE_CURRENT_TIME:
			mAlertDlg.setMessage(mResources.getString(R.string.eas_end_current_time_error_msg));
			break;
		default:
			break;
		}
		mAlertDlg.show();
	}

	/**
	 * Method initialize screen based on the OOF settings held by the activity.
	 */
	private void initControls() {
		// Listeners are attached before the switches are set, so each setChecked that changes a
		// switch runs onCheckedChanged and rewrites the activity's state. For a stored state 2
		// with both switches starting off, turning on the master switch first yields state 1, and
		// then turning on the scheduled switch yields 2.
		mUseOof.setOnCheckedChangeListener(this);
		mUseTimeBase.setOnCheckedChangeListener(this);
		mTimeRangeGroup.setOnClickListener(this);

		// Settings come from a successful load or from the activity's retained copy; without them
		// the switches keep their layout state.
		if (mAccountSettings.mOofSettings == null) {
			LogUtils.e(TAG, "initControls->settings is null");
			return;
		}
		LogUtils.d(TAG, "initControls->state:" + mAccountSettings.mOofSettings.mOofState);
		// 0 is off, 1 is on without a schedule, and any other value is treated as scheduled,
		// matching refreshSettingInActivity.
		switch (mAccountSettings.mOofSettings.mOofState) {
		case 0:
			mUseOof.setChecked(false);
			enableTimeRangeGroup(false);
			setTimeBaseControlsEnabled(false);
			enableEditMessageLayout(false);
			break;
		case 1:
			mUseOof.setChecked(true);
			enableTimeRangeGroup(true);
			setTimeBaseControlsEnabled(false);
			enableEditMessageLayout(true);
			break;
		default:
			mUseOof.setChecked(true);
			mUseTimeBase.setChecked(true);
			enableTimeRangeGroup(true);
			enableEditMessageLayout(true);
			break;
		}
		updateTimeControls();
	}

	/**
	 * Enables or disables the labels and the date and time fields that open the pickers.
	 */
	private void setTimeBaseControlsEnabled(boolean enabled) {
		mStartTimeLabel.setEnabled(enabled);
		mEndTimeLabel.setEnabled(enabled);
		mStartDateText.setEnabled(enabled);
		mEndDateText.setEnabled(enabled);
		mStartTimeText.setEnabled(enabled);
		mEndTimeText.setEnabled(enabled);
	}

	/**
	 * Shows error dialog with appropriate content.
	 *
	 * @param errorCode retrieved error code
	 */
	private void showErrorDialog(int errorCode) {
		/**
		 * Display well-composed error dialog if some problem occurs during Out of Office settings scheduling.
		 */
		mErrorDlg = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) null).create();
		mErrorDlg.setTitle(getString(R.string.eas_exceptions_other));
		mErrorDlg.setMessage(getString(getOofErrorMsg(errorCode)));
		// Closing this dialog calls onDismiss, which ends the screen with result 1.
		mErrorDlg.setOnDismissListener(this);
		mErrorDlg.show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Context for dialogs and pickers; the tasks use its application context.
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host's callback, so later task results or dialog events report nowhere.
		mCallback = EmptyCallback.INSTANCE;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the tasks and dismisses any open dialog, so none keeps running or stays open
		// after the fragment goes.
		Utility.cancelTaskAndInterrupt(mSaveOutOfOfficeTask);
		Utility.cancelTaskAndInterrupt(mLoadOutOfOfficeTask);
		if (mPdlg != null) {
			mPdlg.dismiss();
		}
		if (mErrorDlg != null) {
			mErrorDlg.dismiss();
		}
		if (mAlertDlg != null) {
			mAlertDlg.dismiss();
		}
		if (mOofWarning != null) {
			mOofWarning.dismiss();
		}
	}

	public void setCallback(Callback callback) {
		// A null callback is replaced by the no-op; the context is also taken again from the
		// current activity.
		mCallback = (callback == null) ? EmptyCallback.INSTANCE : callback;
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateView-> savedInstanceState is null:" + (savedInstanceState == null) + ",mView is null:"
				+ (mView == null));
		// The view is built only once; a later call reuses it with its current state.
		if (mView != null) {
			return mView;
		}
		mView = inflater.inflate(R.layout.account_settings_out_of_office, container, false);
		// The host must be an AccountSettingOutOfOfficeActivity and also a SetupDataContainer; the
		// casts here and below throw otherwise.
		mAccountSettings = (AccountSettingOutOfOfficeActivity) getActivity();
		// The current time is used until a load or restored state supplies the real times.
		if (mStartTime == null) {
			mStartTime = new Date();
		}
		if (mEndTime == null) {
			mEndTime = new Date();
		}
		// Locale.US keeps digits and field names in the pattern independent of the user's locale.
		mOofDateTimeFormat = new SimpleDateFormat(OOF_DATE_TIME_FORMAT, Locale.US);
		mStartTimeLabel = (TextView) UiUtilities.getView(mView, R.id.out_of_office_messagetime_start_label);
		mEndTimeLabel = (TextView) UiUtilities.getView(mView, R.id.out_of_office_messagetime_end_label);
		mStartDateText = (TextView) UiUtilities.getView(mView, R.id.start_date_text);
		// Each listener shares the Date object it is given; see mStartTime.
		mStartDateClicklistener = new DateClickListener(mStartTime, false);
		mStartDateText.setOnClickListener(mStartDateClicklistener);
		mEndDateText = (TextView) UiUtilities.getView(mView, R.id.end_date_text);
		mEndDateClicklistener = new DateClickListener(mEndTime, true);
		mEndDateText.setOnClickListener(mEndDateClicklistener);
		mStartTimeText = (TextView) UiUtilities.getView(mView, R.id.start_time_text);
		mStartTimeClicklistener = new TimeClickListener(mStartTime, false);
		mStartTimeText.setOnClickListener(mStartTimeClicklistener);
		mEndTimeText = (TextView) UiUtilities.getView(mView, R.id.end_time_text);
		mEndTimeClicklistener = new TimeClickListener(mEndTime, true);
		mEndTimeText.setOnClickListener(mEndTimeClicklistener);
		mSaveButton = (Button) UiUtilities.getView(mView, R.id.button_save);
		mSaveButton.setOnClickListener(this);
		Button cancelButton = (Button) UiUtilities.getView(mView, R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		mEditMessagePrimaryLabel = (TextView) UiUtilities.getView(mView, R.id.edit_message_primary_label);
		mEditMessageSubLabel = (TextView) UiUtilities.getView(mView, R.id.edit_message_sub_label);
		mEditMessageLayout = (LinearLayout) UiUtilities.getView(mView, R.id.edit_message_layout);
		mEditMessageLayout.setOnClickListener(this);

		mUseOof = (Switch) UiUtilities.getView(mView, R.id.account_settings_out_of_office_enable_switch);
		mUseTimeBase = (Switch) UiUtilities.getView(mView, R.id.out_of_office_scheduled);
		mTimeRangeView = (TextView) UiUtilities.getView(mView, R.id.out_of_office_start_time_title);
		mTimeRangeSummaryView = (TextView) UiUtilities.getView(mView, R.id.out_of_office_start_time_summary);
		mTimeRangeGroup = (LinearLayout) UiUtilities.getView(mView, R.id.out_of_office_out_of_office_scheduled);
		final Context context = getActivity();
		final SetupDataFragment.SetupDataContainer setupDataContainer = (SetupDataFragment.SetupDataContainer) context;
		mSetupData = setupDataContainer.getSetupData();
		// First creation: warn if needed, otherwise check the network and load. Save stays off
		// until settings are loaded and then changed.
		if (savedInstanceState == null) {
			if (shouldShowWarningDialog()) {
				showOofWaringDialog(false);
			} else {
				loadOofSettingsIfNetworkOk();
			}
			enableSaveButton(false);
		} else {
			// Re-creation: show the warning dialog again if it was up, keeping its checkbox;
			// otherwise rebuild the controls from the activity's settings without reloading.
			final boolean showOofWarning = savedInstanceState.getBoolean("oof_warning_shown", true);
			if (showOofWarning) {
				final boolean noLongerChecked = savedInstanceState.getBoolean("oof_warning_checkbox_checked", false);
				showOofWaringDialog(noLongerChecked);
			} else {
				initControls();
				updateTimeControls();
				setTimeBaseControlsEnabled(mAccountSettings.isTimeBased());
			}
			enableSaveButtonIfNeed();
		}
		mPanelPaddingController = new PanelPaddingController(getActivity());
		mPanelPaddingController.onCreateView(mView);
		return mView;
	}

	/**
	 * Opens the message editor in the host; any failure is logged instead of thrown.
	 */
	public void onEditMessageClicked() {
		try {
			mAccountSettings.showEditMessageFragment();
		} catch (final Exception e) {
			LogUtils.e(TAG, "onOutOfOfficeSettings->Error while trying to invoke sender settings.", e);
		}
	}

	/**
	 * Save action on settings screen.
	 *
	 * @return true - if no error occured, false otherwise
	 */
	private boolean save() {
		/**
		 * Error on save action.
		 */
		if (!HwUtils.isNetworkInfoAccessable(mContext)) {
			// Without network the save is not attempted; the user sees an alert and stays on the
			// screen.
			AlertDialog dlg = new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) null).setMessage(
							mResources.getString(R.string.eas_no_network_connectiviy_toast)).create();
			dlg.show();
			return false;
		}
		/**
		 * If no connection problems, start saving the OOF settings and return true for no error. Otherwise, send
		 * the warning dialog and return false.
		 */
		startSaveOutOfOffice();
		return true;
	}

	/**
	 * Cancelling with back stops both tasks and ends the screen with result 1; touches outside the
	 * dialog do not cancel it.
	 */
	private void showProgressDlg(String msg) {
		mPdlg = new ProgressDialog(mContext);
		mPdlg.setMessage(msg);
		mPdlg.setCancelable(true);
		mPdlg.setCanceledOnTouchOutside(false);
		mPdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utility.cancelTaskAndInterrupt(mLoadOutOfOfficeTask);
				Utility.cancelTaskAndInterrupt(mSaveOutOfOfficeTask);
				mCallback.onComplete(1);
			}
		});
		mPdlg.show();
	}

	/**
	 * Clears the field, so a second call does nothing; the load task calls this twice.
	 */
	private void destroyProgressDlg() {
		if (mPdlg != null) {
			mPdlg.dismiss();
			mPdlg = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also saves the activity title, the edited times and the loaded snapshot.
		outState.putString("AccountServerBaseFragment.title", (String) getActivity().getTitle());
		outState.putSerializable(START_TIME, mStartTime);
		outState.putSerializable(END_TIME, mEndTime);
		outState.putParcelable(ORIGINAL_OOF_SETTING, mOofSetting);
		// Records whether the warning dialog was up and the state of its checkbox; onCreateView
		// reads both back.
		if (mOofWarning != null) {
			outState.putBoolean("oof_warning_shown", true);
			outState.putBoolean("oof_warning_checkbox_checked", mNoLongerNotify.isChecked());
		} else {
			outState.putBoolean("oof_warning_shown", false);
		}
		LogUtils.d(TAG, "onSaveInstanceState->");
	}

	/**
	 * Called for the error dialog; the screen ends with result 1.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		mCallback.onComplete(1);
	}

	/**
	 * Fetches the server's settings behind a progress dialog, then fills in the times and controls
	 * or shows an error.
	 */
	private class LoadOutOfOfficeTask extends AsyncTask<Void, Void, Bundle> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg(mResources.getString(R.string.eas_oof_load_progress_msg));
		}

		@Override
		protected Bundle doInBackground(Void... args) {
			final Account account = mSetupData.getAccount();
			final Context context = mContext.getApplicationContext();
			Bundle bundle = null;
			try {
				final Store store = Store.getInstance(account, context);
				// A MessagingException leaves the bundle null, which onPostExecute reports as
				// error 0.
				bundle = store.getOutOfOfficeSettings(account.mId);
			} catch (MessagingException me) {
				LogUtils.e(TAG, "Error while getting oof settings");
			}
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			destroyProgressDlg();
			// A cancelled task shows no error; only a failed one does.
			if (result == null || isCancelled()) {
				if (!isCancelled()) {
					showErrorDialog(0);
				}
			} else {
				int status = result.getInt("oof_status");
				// mOofSetting stays the server snapshot, while the activity gets its own copy to
				// edit, so enableSaveButtonIfNeed can tell edits from the original.
				mOofSetting = result.getParcelable("oof_data");
				if (mOofSetting != null) {
					String strColumn = mOofSetting.mStartTime;
					String strColumn2 = mOofSetting.mEndTime;
					if (strColumn != null) {
						try {
							// The server text is UTC, so it is parsed and then passed through
							// convertLocalTimeZone to get the local instant. New Date objects
							// replace the old ones, so the listeners are re-pointed; a parse
							// failure keeps the previous time.
							mStartTime = convertLocalTimeZone(mOofDateTimeFormat.parse(strColumn));
							mStartDateClicklistener.setDate(mStartTime);
							mStartTimeClicklistener.setTime(mStartTime);
						} catch (ParseException e) {
							LogUtils.e(TAG, "Error while getting oof settings" + e);
						}
					}
					if (strColumn2 != null) {
						try {
							mEndTime = convertLocalTimeZone(mOofDateTimeFormat.parse(strColumn2));
							mEndDateClicklistener.setDate(mEndTime);
							mEndTimeClicklistener.setTime(mEndTime);
						} catch (ParseException e) {
							LogUtils.e(TAG, "Error while getting oof settings" + e);
						}
					}
					LogUtils.d(TAG, "load->origin state:" + mOofSetting.mOofState);
					mAccountSettings.mOofSettings = new ExchangeContent.OofSettings(mOofSetting);
				}
				destroyProgressDlg();
				// Only status 1 counts as success. Any other value, including a missing status
				// read as 0, shows the mapped error.
				if (status != 1) {
					showErrorDialog(status);
				} else {
					initControls();
				}
			}
		}
	}

	/**
	 * Sends the activity's edited settings to the server and reports the resulting status.
	 */
	private class SaveOutOfOfficeTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDlg(mResources.getString(R.string.eas_oof_save_progress_msg));
		}

		@Override
		protected Integer doInBackground(Void... args) {
			final Account account = mSetupData.getAccount();
			final Context context = mContext.getApplicationContext();
			int status = 0;
			// The edited settings become the new snapshot before they are sent.
			mOofSetting = new ExchangeContent.OofSettings(mAccountSettings.mOofSettings);
			try {
				final Store store = Store.getInstance(account, context);
				// The store takes the settings as their bundle and answers with the status in its
				// "oof_status" (no answer: no status).
				final Bundle answer = store.setOutOfOfficeSettings(account.mId,
						ExchangeContent.OofSettings.storeOofSettingsToBundle(mOofSetting));
				// status stays 0 if the store throws, which shows the default error.
				status = answer == null ? 0 : answer.getInt("oof_status");
				LogUtils.d(TAG, "=======================================");
				LogUtils.d(TAG, "OOF SETTING SET");
				LogUtils.d(TAG, "=======================================");
			} catch (MessagingException me) {
				LogUtils.e(TAG, "Error while setting oof settings" + me);
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			destroyProgressDlg();
			if (result == null || isCancelled()) {
				if (!isCancelled()) {
					showErrorDialog(0);
				}
			} else {
				// Status 1 closes the screen with result 0; other values pick an error message.
				if (result.intValue() != 1) {
					showErrorDialog(result);
				} else {
					mCallback.onComplete(0);
				}
			}
		}
	}

	/**
	 * Cancels any earlier load before starting a new one on the thread-pool executor.
	 */
	public void startLoadOutOfOffice() {
		Utility.cancelTaskAndInterrupt(mLoadOutOfOfficeTask);
		mLoadOutOfOfficeTask = new LoadOutOfOfficeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void startSaveOutOfOffice() {
		Utility.cancelTaskAndInterrupt(mSaveOutOfOfficeTask);
		mSaveOutOfOfficeTask = new SaveOutOfOfficeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void doCancel() {
		mCallback.onComplete(1);
	}

	/**
	 * Date and time fields need both switches on; the scheduled switch and the message row follow
	 * the master switch alone.
	 */
	private void doUseOofSwitchStateChanged(boolean sChecked) {
		enableTimeRangeGroup(sChecked);
		enableEditMessageLayout(sChecked);
		setTimeBaseControlsEnabled(sChecked && mUseTimeBase.isChecked());
	}

	/**
	 * Maps the switches to the stored state. Off gives state 0 and internal 0; on gives state 1,
	 * or 2 when scheduled, with internal 1.
	 */
	private void refreshSettingInActivity() {
		if (mAccountSettings.mOofSettings == null) {
			LogUtils.e(TAG, "refreshSettinsStatusInActivity->oof settings in activity is null");
			return;
		}
		if (mUseOof.isChecked() == true) {
			if (mUseTimeBase.isChecked() == true) {
				mAccountSettings.mOofSettings.mOofState = 2;
			} else {
				mAccountSettings.mOofSettings.mOofState = 1;
			}
			mAccountSettings.mOofSettings.mInternalEnabled = 1;
		} else {
			mAccountSettings.mOofSettings.mOofState = 0;
			mAccountSettings.mOofSettings.mInternalEnabled = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_save:
			// Equal start and end are refused with the end-before-start message.
			if (mStartTime.equals(mEndTime)) {
				showTimeSelectionAlertDialog(SHOW_END_DATE_BEFORE_START_DATE);
			} else {
				save();
			}
			break;
		case R.id.button_cancel:
			doCancel();
			break;
		case R.id.edit_message_layout:
			onEditMessageClicked();
			break;
		case R.id.out_of_office_out_of_office_scheduled:
			// Tapping the scheduled row toggles the switch, which then runs onCheckedChanged.
			mUseTimeBase.setChecked(!mUseTimeBase.isChecked());
			break;
		default:
			LogUtils.e(TAG, "onClick->unknown view");
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.account_settings_out_of_office_enable_switch:
			doUseOofSwitchStateChanged(isChecked);
			refreshSettingInActivity();
			break;
		case R.id.out_of_office_scheduled:
			// The switch is disabled while the master switch is off, so its fields stay off then.
			setTimeBaseControlsEnabled(isChecked && buttonView.isEnabled());
			refreshSettingInActivity();
			break;
		default:
			LogUtils.e(TAG, "onCheckedChanged->unknown view,checked:" + isChecked);
			break;
		}
		// Runs after every change, since the state just written may now match or differ from the
		// snapshot.
		enableSaveButtonIfNeed();
	}

	/**
	 * Override the method onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Sets the screen title again and refreshes the Save button and the time fields.
		AccountSettingOutOfOfficeActivity.setSettingsActivityTitle(getActivity(), R.string.eas_oof_screen_title);
		enableSaveButtonIfNeed();
		updateTimeControls();
		LogUtils.d(TAG, "onResume");
	}

	/**
	 * Enable save button if the OOF settings state has been changed.
	 */
	private void enableSaveButtonIfNeed() {
		// Save stays off until a snapshot exists and the edited settings differ from it by
		// equalsForUi.
		boolean isNeed = false;
		if (mOofSetting != null && !mOofSetting.equalsForUi(mAccountSettings.mOofSettings)) {
			isNeed = true;
		}
		enableSaveButton(isNeed);
	}

	/**
	 * Enable save button in mSaveButton object.
	 * @param isNeed flag value
	 */
	private void enableSaveButton(boolean isNeed) {
		mSaveButton.setEnabled(isNeed);
	}

	/**
	 * Enable edit message layout that Enter out of office message changes.
	 * @param isEnable message is enabled or not
	 */
	private void enableEditMessageLayout(boolean isEnable) {
		mEditMessagePrimaryLabel.setEnabled(isEnable);
		mEditMessageSubLabel.setEnabled(isEnable);
		mEditMessageLayout.setEnabled(isEnable);
	}

	/**
	 * Enable time range group switch and time textviews.
	 * @param isEnable switch is enabled or not
	 */
	private void enableTimeRangeGroup(boolean isEnable) {
		// The row is made unclickable rather than disabled, so taps on it stop reaching onClick.
		mUseTimeBase.setEnabled(isEnable);
		mTimeRangeView.setEnabled(isEnable);
		mTimeRangeGroup.setClickable(isEnable);
		mTimeRangeSummaryView.setEnabled(isEnable);
	}

	/**
	 * Check if the warning dialog should be shown to user. Decision is based on all of the following:
	 * <ol>
	 * <li>Domain of the account's e-mail address</li>
	 * <li>AccountPreferences status for warning</li>
	 * </ol>
	 *
	 * @return result to show OOF warning dialog
	 */
	private boolean shouldShowWarningDialog() {
		// Pattern.matches needs the whole address to match, so only addresses ending in one of the
		// two listed domains skip the warning. Every other address sees it unless the preference
		// says not to.
		return !Pattern.matches(".*@((corp\\.example)|(relay\\.example))", mSetupData
				.getAccount().mEmailAddress) && shouldNotifyOofWarningByPreference();
	}

	/**
	 * Load OOF settings from server if network is available, otherwise,
	 * show warning dialog.
	 */
	private void loadOofSettingsIfNetworkOk() {
		// With network the load starts; otherwise an alert appears, and closing it ends the screen
		// with result 2.
		if (HwUtils.isNetworkInfoAccessable(mContext)) {
			startLoadOutOfOffice();
		} else {
			final AlertDialog dlg = new AlertDialog.Builder(mContext).setIcon(
					android.R.drawable.ic_dialog_alert).setPositiveButton(
					android.R.string.yes, (DialogInterface.OnClickListener)null).setMessage(
					mResources.getString(R.string.eas_no_network_connectiviy_toast)).create();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mCallback.onComplete(2);
				}
			});
			dlg.show();
		}
	}

	/**
	 * Show a alert dialog for OOF warning.
	 *
	 * @param noLongerChecked Checked or not of no longer notify
	 */
	private void showOofWaringDialog(boolean noLongerChecked) {
		// Builds the warning with a "no longer notify" checkbox, pre-set from the saved state.
		final View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.custom_dialog_warning_content, null);
		mNoLongerNotify = (CheckBox)dialogView.findViewById(R.id.check_multi_hint_box);
		mNoLongerNotify.setChecked(noLongerChecked);
		mOofWarning = new AlertDialog.Builder(mContext).setTitle(
				R.string.sync_des_oof_setting_tip).setView(dialogView).setNegativeButton(
				R.string.cancel_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel clears the marker and ends the screen with result 1.
						mOofWarning = null;
						mCallback.onComplete(1);
					}
				}).setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK stores the opt-out if checked, clears both references so a state save
						// records no dialog, and then continues to the network check and load.
						if (mNoLongerNotify.isChecked()) {
							setNoLongerNotifyOofWarning();
						}
						mOofWarning = null;
						mNoLongerNotify = null;
						loadOofSettingsIfNetworkOk();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the warning with back also ends the screen with result 1.
						mCallback.onComplete(1);
					}
				}).create();
		mOofWarning.show();
	}

    /**
     * @return true if the OOF warning should be shown according to the account preferences
     */
    private boolean shouldNotifyOofWarningByPreference() {
        // Preferences are looked up by the account's e-mail address.
        final Account account = mSetupData.getAccount();
        final AccountPreferences mAccountPreferences =
                AccountPreferences.get(mContext, account.getEmailAddress());
        return mAccountPreferences.shouldNotifyOofWarning();
    }

    /**
     * Stores the user's opt-out in the same per-address preferences that
     * shouldNotifyOofWarningByPreference reads.
     */
    private void setNoLongerNotifyOofWarning() {
       final Account account = mSetupData.getAccount();
       final AccountPreferences mAccountPreferences =
                AccountPreferences.get(mContext, account.getEmailAddress());
       mAccountPreferences.setNoLongerNotify();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controller exists only after onCreateView.
        if(mPanelPaddingController != null){
            mPanelPaddingController.onConfigurationChanged(newConfig);
        }
    }

}
