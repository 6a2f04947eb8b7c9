/*
 * Lets the user switch a scheduled-send time on or off and pick its date and time, then returns
 * the choice to the caller in the "RESERVATION_TIME" extra. The incoming extra seeds the static
 * mCalendar and the on/off state in initialize. Date and time picker dialogs write into mCalendar
 * and refresh the two buttons through refreshReservationTime. Done checks the time against
 * checkReservationTime before finishing; a cleared checkbox returns 0. mCalendar and the cached
 * year/month/day/hour/minute fields must stay in step, so every change to mCalendar is followed by
 * refreshReservationTime.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.Utility;

import java.text.DateFormat;
import java.util.Calendar;

public class SettingsReservationActivity extends Activity implements View.OnClickListener {
	private LinearLayout mReservationOnOff = null;

	private CheckBox mReservationCheckBox;

	private static boolean mIsEasyMode;

	private Button mDateView;

	private Button mTimeView;

	private DateFormat mDateFormat;

	private DateFormat mTimeFormat;

	private AlertDialog mDialog;

	/**
	 * Holds the time being edited; it is static and public, is replaced by each initialize, and is
	 * read by the pickers, the Done handlers and the save/restore callbacks.
	 */
	public static Calendar mCalendar;

	protected Context mContext = null;

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to keep the checkbox
	 * state and the chosen time across recreation.
	 */
	private static final String RESERVATION_CHECK = "com.android.email.activity.SettingsReservationActivity.ReservationCheck";

	private static final String RESERVATION_TIMEMILLI = "com.android.email.activitiy.SettingsReservationActivity.ReservationSetTime";

	/**
	 * Today's date at creation time, used only as the lower bound of the date picker.
	 */
	private int mMinDate = 0;

	private int mMinMonth = 0;

	private int mMinYear = 0;

	private int mMin = 0;

	private int mHour = 0;

	private int mHourofDay = 0;

	/**
	 * Cached from mCalendar by refreshReservationTime; they seed the pickers, and each picker
	 * listener combines them with the newly picked part.
	 */
	private int mDay = 0;

	private int mMonth = 0;

	private int mYear = 0;

	private MenuItem mMenuCancel = null;

	private MenuItem mMenuDone = null;

	/**
	 * While true, onStart forces the checkbox on; it turns false once state has been saved, so a
	 * later restart of the same instance leaves the user's choice alone.
	 */
	private boolean isFirstEntered = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = SettingsReservationActivity.this;
		Email.logv("SettingsReservationActivity ", "onCreate CaLl: " + "savedInstanceState = " + savedInstanceState);

		// The layout must be set before initialize, which looks up its views by id.
		setContentViewByGUIThemeOfPreference(false);
		initialize();

	}

	private void setContentViewByGUIThemeOfPreference(boolean isBlack) {
		Email.logd("SettingsReservationActivity ", "setContentViewByGUIThemeOfPreference");

		setTheme(R.style.EmailComposer_white);
		setContentView(R.layout.settings_reservation_white);

	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshReservationTime(mCalendar.getTimeInMillis());
		// On recreation Android calls onRestoreInstanceState after onStart, so the saved checkbox
		// state overrides this forced "on" state.
		if (isFirstEntered) {
			mReservationCheckBox.setChecked(true);
			mDateView.setEnabled(true);
			mDateView.setFocusable(true);
			mTimeView.setEnabled(true);
			mTimeView.setFocusable(true);
		}
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Year, month and day come from the cached fields, and seconds are set to 0,
					// so a time of 14:30 yields exactly 14:30:00.
					mCalendar.set(mYear, mMonth, mDay, hourOfDay, minute, 0);
					refreshReservationTime(mCalendar.getTimeInMillis());

					// The return value is ignored: a bad time only shows a warning and is kept
					// until Done checks it again.
					isEnableReservationTime(mCalendar.getTimeInMillis());
				}
			});

		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Only year through minute are set, so seconds stay as they were;
					// refreshReservationTime then re-reads every cached field from the new value.
					mCalendar.set(year, monthOfYear, dayOfMonth, mHourofDay, mMin);
					refreshReservationTime(mCalendar.getTimeInMillis());

					isEnableReservationTime(mCalendar.getTimeInMillis());

				}
			});
		}
	};

	/**
	 * Used by onPause so that a picker dialog that is still showing gives up focus and its
	 * keyboard.
	 */
	public void clearFocus() {
		if ((mDialog != null) && (mDialog.getCurrentFocus() != null)) {
			// The keyboard is hidden first: hideSoftKeyboard reads the focused view, which clearing drops.
			hideSoftKeyboard();
			mDialog.getCurrentFocus().clearFocus();
		}
	}

	// hide soft keyboard
	private void hideSoftKeyboard() {
		if (mDialog != null) {
			View focusView = mDialog.getCurrentFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		// Hides any keyboard still open on the activity's own window before pausing.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Samsung's isInputMethodShown/forceHideSoftInput: the window shows the keyboard (its ime insets), hidden from it.
		android.view.WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
		if (insets != null && insets.isVisible(android.view.WindowInsets.Type.ime())) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		if ((mDialog != null) && mDialog.isShowing()) {
			clearFocus();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Formats are re-read so that a locale or 12/24-hour change made while paused shows up at
		// once.
		mDateFormat = android.text.format.DateFormat.getDateFormat(this);

		mTimeFormat = android.text.format.DateFormat.getTimeFormat(this);

		refreshReservationTime(mCalendar.getTimeInMillis());

		mIsEasyMode = EmailFeature.isEasyHomeMode(mContext);
		// In easy home mode the screen closes straight away and sets no result.
		if (mIsEasyMode) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(RESERVATION_CHECK, mReservationCheckBox.isChecked());
		outState.putLong(RESERVATION_TIMEMILLI, mCalendar.getTimeInMillis());
		// Marks that state exists, so that onStart stops forcing the checkbox on for this
		// instance.
		isFirstEntered = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		boolean reservationCheck = savedInstanceState.getBoolean(RESERVATION_CHECK, false);
		mReservationCheckBox.setChecked(reservationCheck);
		// The date and time buttons follow the checkbox, as in the row's click handler.
		if (reservationCheck) {
			mDateView.setEnabled(true);
			mTimeView.setEnabled(true);
		} else {
			mDateView.setEnabled(false);
			mTimeView.setEnabled(false);

		}

		// A missing or zero time is not applied, so the value that onStart already shows stays in
		// place.
		long reservationTime = savedInstanceState.getLong(RESERVATION_TIMEMILLI, 0);
		if (reservationTime > 0) {
			refreshReservationTime(reservationTime);

		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed so that its window does not outlive the activity.
		if ((mDialog != null) && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A custom Done/Cancel bar replaces the standard action bar; the menu itself gets no items
		// here.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.custom_action_bar_donecancel);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowHomeEnabled(false);

		View customView = actionBar.getCustomView();

		if (customView != null) {
			Button mCancelButton = (Button) customView.findViewById(R.id.menu_cancel);
			mCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing without setResult leaves the caller with RESULT_CANCELED.
					finish();
				}
			});

			Button mDoneButton = (Button) customView.findViewById(R.id.menu_done);
			mDoneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A checked box finishes only when the time passes the check; otherwise a
					// warning dialog shows and the screen stays open.
					if (mReservationCheckBox.isChecked()) {

						if (isEnableReservationTime(mCalendar.getTimeInMillis())) {
							setResultData();
							finish();
						}

					} else {
						// An unchecked box returns 0, the same value that initialize reads as
						// "off".
						setCancelResultDate();
						finish();
					}
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Runs the same logic as the custom Done button.
		case 1:
			if (mReservationCheckBox.isChecked()) {

				if (isEnableReservationTime(mCalendar.getTimeInMillis())) {
					setResultData();
					finish();
				}

			} else {
				setCancelResultDate();
				finish();
			}
			break;
		case 2:
			finish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	private void initialize() {
		Email.logv("SettingsReservationActivity ", "initialize CaLl: ");
		mDateFormat = android.text.format.DateFormat.getDateFormat(this);
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(this);

		// The whole row acts as the toggle; each click flips the checkbox and turns the date and
		// time buttons on or off to match.
		mReservationOnOff = (LinearLayout) findViewById(R.id.reservation_on_off);
		mReservationOnOff.setClickable(true);
		mReservationOnOff.setFocusable(true);

		mReservationOnOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mReservationCheckBox.isChecked()) {

					mReservationCheckBox.setChecked(false);
					mReservationCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					mDateView.setEnabled(false);
					mDateView.setFocusable(false);
					mTimeView.setEnabled(false);
					mTimeView.setFocusable(false);

				} else {

					mReservationCheckBox.setChecked(true);
					mReservationCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					mDateView.setEnabled(true);
					mDateView.setFocusable(true);
					mTimeView.setEnabled(true);
					mTimeView.setFocusable(true);
				}
			}
		});
		mReservationCheckBox = (CheckBox) findViewById(R.id.reservation_checkbox);

		mReservationCheckBox.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mDateView = (Button) findViewById(R.id.date);
		mTimeView = (Button) findViewById(R.id.time);

		mDateView.setOnClickListener(this);
		mTimeView.setOnClickListener(this);

		// mCalendar must exist before refreshReservationTime runs below, and the minimum date is
		// taken from it before the incoming time replaces its value.
		mCalendar = Calendar.getInstance();
		mMinYear = mCalendar.get(Calendar.YEAR);
		mMinMonth = mCalendar.get(Calendar.MONTH);
		mMinDate = mCalendar.get(Calendar.DATE);

		// A missing extra gives 0, which shows the current time with the checkbox off.
		long reservationTime = getIntent().getLongExtra("RESERVATION_TIME", 0);

		refreshReservationTime(reservationTime);

		if (reservationTime <= 0) {
			mReservationCheckBox.setChecked(false);
			mDateView.setEnabled(false);
			mDateView.setFocusable(false);
			mTimeView.setEnabled(false);
			mTimeView.setFocusable(false);
		} else {
			mReservationCheckBox.setChecked(true);
			mDateView.setEnabled(true);
			mDateView.setFocusable(true);
			mTimeView.setEnabled(true);
			mTimeView.setFocusable(true);
		}
	}

	private void setResultData() {
		Email.logv("SettingsReservationActivity ", "setResultData CaLl: ");

		Intent i = getIntent();
		// The result travels back in the launching intent under the same key that initialize read.
		i.putExtra("RESERVATION_TIME", mCalendar.getTimeInMillis());
		setResult(Activity.RESULT_OK, i);
	}

	private void setCancelResultDate() {
		Email.logv("SettingsReservationActivity ", "setResultData CaLl: ");

		Intent i = getIntent();
		// Zero means no scheduled time; it is still reported with RESULT_OK.
		i.putExtra("RESERVATION_TIME", 0L);
		setResult(Activity.RESULT_OK, i);
	}

	/**
	 * Sets mCalendar from the given time, re-caches the picker fields and rewrites both button
	 * labels; zero or a negative time means now.
	 */
	private void refreshReservationTime(long reservationTime) {
		Email.logv("SettingsReservationActivity ", "refreshReservationTime CaLl: " + "reservationTime = "
				+ reservationTime);

		if (reservationTime <= 0) {
			reservationTime = System.currentTimeMillis();
		}

		// Drops the milliseconds, so 1234567 ms becomes 1234000 ms and the time listener's
		// whole-second values compare cleanly.
		reservationTime = (reservationTime / 1000) * 1000;
		mCalendar.setTimeInMillis(reservationTime);
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		mHour = mCalendar.get(Calendar.HOUR);
		// The pickers use the 0–23 hour from here, not the 12-hour value above.
		mHourofDay = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMin = mCalendar.get(Calendar.MINUTE);

		mDateView.setText(mDateFormat.format(reservationTime));
		mTimeView.setAllCaps(Utility.getAllCapsValue());
		mTimeView.setText(mTimeFormat.format(reservationTime));
	}

	/**
	 * Shows the matching warning dialog and returns false when checkReservationTime rejects the
	 * time, or returns true when it is in range.
	 */
	private boolean isEnableReservationTime(long milliSec) {
		Email.logv("SettingsReservationActivity ", "isEnableReservationTime CaLl: " + "milliSec = %d" + milliSec);

		boolean result = true;
		int messageId = checkReservationTime(milliSec);

		if (messageId != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settingsTransmitMessageReservationTitle);

			if (messageId == R.string.settingsReservationCannotTimeBefore5Min) {
				// This message takes a numeric argument, which is filled with 5.
				builder.setMessage(getResources().getString(messageId, 5));

			} else {
				builder.setMessage(messageId);
			}

			// The button has no listener, so pressing it only closes the warning.
			builder.setPositiveButton(getResources().getString(R.string.confirm).toString().toUpperCase(), null);
			builder.create().show();
			result = false;
		}

		return result;
	}

	/**
	 * Returns 0 when the time is strictly in the future and no more than 365 days ahead; otherwise
	 * it returns the id of the message to show, for example the "cannot time" message when
	 * milliSec equals now.
	 */
	public static int checkReservationTime(long milliSec) {
		long now = System.currentTimeMillis();
		int messageId = 0;

		if ((milliSec - now) <= 0) {
			messageId = R.string.settingsReservationCannotTime;
		} else if ((milliSec - now) > (365L * 24 * 60 * 60 * 1000)) {
			messageId = R.string.settingsReservationCannotTimeOver1Year;
		}

		return messageId;
	}

	public void onClick(View v) {

		Email.logv("SettingsReservationActivity ", "onClick CaLl: " + "view = " + v);

		// No new picker opens while one is already showing, which prevents stacked dialogs from
		// repeated taps.
		if ((mDialog == null) || !mDialog.isShowing()) {
			if (v == mDateView) {

				mDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				Time mTime = new Time();
				// Time.set takes day, month, year in that order; this gives midnight of the
				// creation day.
				mTime.set(mMinDate, mMinMonth, mMinYear);

				DatePickerDialog mDatePickerDialog = (DatePickerDialog) mDialog;
				// normalize(true) returns the time in milliseconds, which setMinDate requires.
				mDatePickerDialog.getDatePicker().setMinDate(mTime.normalize(true));
				// A fixed latest selectable day, with month index 11 in Time's 0-based months.
				mTime.set(31, 11, 2036);
				mDatePickerDialog.getDatePicker().setMaxDate(mTime.normalize(true));
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();

			} else if (v == mTimeView) {
				mDialog = new TimePickerDialog(this, mTimeSetListener, mHourofDay, mMin,

				android.text.format.DateFormat.is24HourFormat(this));

				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();

			}
		}
	}
}
