/*
 * Lets the user turn scheduled sending on or off for a message being composed, pick the send date
 * and time, and return the choice to the caller. The caller passes CHECK_RESERVED and SETTING_TIME
 * (epoch milliseconds as text) in the intent. These values seed reservedDate, which every picker
 * and label reads and updates. A build flag decides whether date and time are chosen through wheel
 * picker dialogs or through managed EmailCommonDialog instances. On OK, an enabled schedule is
 * accepted only if it lies after the current minute, and the result intent carries the same two
 * keys back.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.emailcommon.logger.LL;
import com.pantech.widget.SkyWheelDatePicker;
import com.pantech.widget.SkyWheelDatePickerDialog;
import com.pantech.widget.SkyWheelTimePicker;
import com.pantech.widget.SkyWheelTimePickerDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageComposeReservationSetting extends Activity implements
		View.OnClickListener {

	/**
	 * These extra keys serve both the incoming intent and the result intent, so the caller reads
	 * back under the same names what it sent.
	 */
	public String CHECK_RESERVED = "CHECK_RESERVED";
	public String SETTING_TIME = "SETTING_TIME";

	/**
	 * Starts as the incoming flag. The wheel picker listeners set it to true so that later pickers
	 * open on reservedDate instead of the current clock.
	 */
	public boolean mIsReserved;
	public String mReservedTime;

	private Context mContext;
	/**
	 * The single holder of the chosen moment. It is built in GetAndSetIntentValue before any view
	 * reads it, then replaced or changed in place by each picker confirmation.
	 */
	private Date reservedDate;

	private Button mDateSetting;
	private Button mTimeSetting;
	private Switch mReserveOnOff;
	private View mReserveCheckBody;
	private CheckBox mReserveCheck;
	private TextView mDateSettingText;
	private TextView mTimeSettingText;

	/**
	 * The checkbox stands in here because setDateTimeClickLayout hides the switch, so all on/off
	 * logic goes through this field.
	 */
	private CompoundButton mReserveButton;

	private View mReserveOK;
	private View mReserveCancel;

	private SkyWheelTimePickerDialog mTimePickerDialog;
	private SkyWheelDatePickerDialog mDatePickerDialog;

	private java.text.DateFormat dateFormat;
	private java.text.DateFormat timeFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final ActionBar actionBar = getActionBar();
		// XOR with the mask flips only the home-as-up bit, so when that bit is clear this turns
		// the up arrow on. onOptionsItemSelected handles the arrow.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		actionBar
				.setTitle(R.string.advanced_reservation_send_mode_setting_title);

		super.onCreate(savedInstanceState);
		mContext = this;

		// Must run before the layout setup below, which formats reservedDate and sets the checkbox
		// from mIsReserved.
		GetAndSetIntentValue();
		setContentView(R.layout.message_compose_reservation_setting);
		setDateTimeClickLayout();
	}

	@Override
	protected void onResume() {
		setFormatToSeoulTimeZone(dateFormat);
		setFormatToSeoulTimeZone(timeFormat);
		super.onResume();

		if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
			LocalVoiceController.getInstance().register(null, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
			LocalVoiceController.getInstance().unRegister();
		}
	}

	@Override
	protected void onDestroy() {

		// Dismissing open pickers here keeps them from outliving the activity's window.
		if (mTimePickerDialog != null) {
			if (mTimePickerDialog.isShowing()) {
				mTimePickerDialog.dismiss();
			}
			mTimePickerDialog = null;
		}
		if (mDatePickerDialog != null) {
			if (mDatePickerDialog.isShowing()) {
				mDatePickerDialog.dismiss();
			}
			mDatePickerDialog = null;
		}

		super.onDestroy();
	}

    private void setFormatToSeoulTimeZone(java.text.DateFormat formatter) {
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the moment stored by onSaveInstanceState and redraws both button labels with
		// it.
		reservedDate = new Date(
				savedInstanceState
						.getLong("com.android.email.activity.MessageComposeReservationSetting.setTime"));
		if (reservedDate != null) {
			mDateSetting.setText(dateFormat.format(reservedDate));
			mTimeSetting.setText(timeFormat.format(reservedDate));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// reservedDate is always set in onCreate, so it is present when the state is saved.
		outState.putLong(
				"com.android.email.activity.MessageComposeReservationSetting.setTime",
				reservedDate.getTime());
		super.onSaveInstanceState(outState);
	}

	private void GetAndSetIntentValue() {
		Intent getIntent = getIntent();
		mIsReserved = getIntent.getBooleanExtra(CHECK_RESERVED, false);
		mReservedTime = getIntent.getStringExtra(SETTING_TIME);

		if (mIsReserved) {
			// The extra must hold epoch milliseconds as decimal text; parseLong throws if it is
			// absent or not numeric.
			reservedDate = new Date(Long.parseLong(mReservedTime));
		} else {
			// With no schedule, the default is now with seconds cleared, so 14:37:52 becomes
			// 14:37:00.
			reservedDate = new Date(System.currentTimeMillis());
			reservedDate.setSeconds(0);
		}
	}

	private void setDateTimeClickLayout() {
		// Both formats follow the device locale and its 12/24-hour setting.
		dateFormat = android.text.format.DateFormat.getDateFormat(this);
		timeFormat = android.text.format.DateFormat.getTimeFormat(this);

		mReserveOK = findViewById(R.id.advanced_mode_ok_btn);
		mReserveCancel = findViewById(R.id.advanced_mode_cancel_btn);

		mReserveOnOff = (Switch) findViewById(R.id.reservation_switch);
		mReserveCheckBody = findViewById(R.id.reservation_checkbox_layout);
		mReserveCheck = (CheckBox) findViewById(R.id.reservation_checkboxbutton);

		mReserveOK.setOnClickListener(this);
		mReserveCancel.setOnClickListener(this);

		// Only the checkbox variant is shown; the switch stays in the layout but hidden.
		mReserveOnOff.setVisibility(View.GONE);
		mReserveCheckBody.setVisibility(View.VISIBLE);

		mReserveButton = mReserveCheck;

		// When the surrounding row gains focus, focus moves on to the checkbox so that key
		// navigation lands on the control itself.
		findViewById(R.id.reservation_check_layout).setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.getId() == R.id.reservation_check_layout
								&& hasFocus) {
							mReserveButton.requestFocus();
						}
					}
				});

		mReserveButton.setOnClickListener(this);

		// The state is set before the listener is attached, so it does not fire setOnOff. setOnOff
		// is applied explicitly at the end instead.
		mReserveButton.setChecked(mIsReserved);
		mReserveButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setOnOff(isChecked);
					}
				});

		mDateSetting = (Button) findViewById(R.id.reservation_send_date);
		mTimeSetting = (Button) findViewById(R.id.reservation_send_time);

		mDateSetting.setOnClickListener(this);
		mTimeSetting.setOnClickListener(this);

		mDateSettingText = (TextView) findViewById(R.id.reservation_send_date_title);
		mTimeSettingText = (TextView) findViewById(R.id.reservation_send_time_title);

		mDateSetting.setText(dateFormat.format(reservedDate));
		mTimeSetting.setText(timeFormat.format(reservedDate));

		setOnOff(mIsReserved);
	}

	/**
	 * The date and time buttons and their titles are enabled and focusable only while scheduling
	 * is checked, so a disabled schedule cannot be edited.
	 */
	private void setOnOff(boolean isChecked) {
		if (isChecked) {
			mDateSettingText.setEnabled(true);
			mDateSetting.setEnabled(true);
			mDateSetting.setFocusable(true);
			mTimeSettingText.setEnabled(true);
			mTimeSetting.setEnabled(true);
			mTimeSetting.setFocusable(true);
		} else {
			mDateSettingText.setEnabled(false);
			mDateSetting.setEnabled(false);
			mDateSetting.setFocusable(false);
			mTimeSettingText.setEnabled(false);
			mTimeSetting.setEnabled(false);
			mTimeSetting.setFocusable(false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		EmailCommonDialog dialog = null;
		switch (id) {
		case 1:
			dialog = new EmailCommonDialog(this, 5);
			dialog.setSoundEffectOnShowEnabled(false);
			dialog.setTitle(R.string.reservation_alert_title_date);
			// Date years count from 1900, so 2024 is stored as 124 and 1900 is added back here.
			// Months are zero-based.
			dialog.updateDate(reservedDate.getYear() + 1900,
					reservedDate.getMonth(), reservedDate.getDate());
			dialog.setPositiveButton(R.string.ok_action,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogN, int which) {
							// picker values: 1 = year, 2 = month, 3 = date
							int year = ((EmailCommonDialog) dialogN)
									.getPickerValue(1);
							int month = ((EmailCommonDialog) dialogN)
									.getPickerValue(2);
							int date = ((EmailCommonDialog) dialogN)
									.getPickerValue(3);
							int hour = reservedDate.getHours();
							int minute = reservedDate.getMinutes();
							// Builds a new moment from the picked day while keeping the existing
							// hour and minute.
							reservedDate = new Date(year - 1900, month, date,
									hour, minute);
							mDateSetting.setText(dateFormat.format(reservedDate));
							dialogN.dismiss();
						}
					});
			break;
		case 2:
			dialog = new EmailCommonDialog(this, 6);
			dialog.setSoundEffectOnShowEnabled(false);
			dialog.setTitle(R.string.reservation_alert_title_time);
			dialog.updateTime(reservedDate.getHours(),
					reservedDate.getMinutes());
			dialog.setPositiveButton(R.string.ok_action,
					new DialogInterface.OnClickListener() {
						// Writes hour and minute into reservedDate in place, so its day is kept.
						public void onClick(DialogInterface dialogN, int which) {
							// picker values: 4 = hour, 5 = minute
							reservedDate
									.setHours(((EmailCommonDialog) dialogN)
											.getPickerValue(4));
							reservedDate
									.setMinutes(((EmailCommonDialog) dialogN)
											.getPickerValue(5));
							mTimeSetting.setText(timeFormat.format(reservedDate));
							dialogN.dismiss();
						}
					});
			break;
		default:
			break;
		}

		return dialog;
	}

	private void showDatePicker() {
		if (mDatePickerDialog != null) {
			if (mDatePickerDialog.isShowing()) {
				mDatePickerDialog.dismiss();
			}
			mDatePickerDialog = null;
		}

		int nYear;
		int nMonth;
		int nDay;

		// Seeds from reservedDate once a schedule exists or a wheel picker has been confirmed;
		// otherwise seeds from today.
		if (mIsReserved) {
			nYear = reservedDate.getYear() + 1900;
			nMonth = reservedDate.getMonth();
			nDay = reservedDate.getDate();
		} else {
			// when user access reservation_editor at the 1st time
			Calendar c = Calendar.getInstance();
			nYear = c.get(Calendar.YEAR);
			nMonth = c.get(Calendar.MONTH);
			nDay = c.get(Calendar.DAY_OF_MONTH);
		}
		mDatePickerDialog = new SkyWheelDatePickerDialog(mContext,
				new DatePickerListener(), nYear, nMonth, nDay);
		mDatePickerDialog.setTitle(R.string.reservation_alert_title_date);
		mDatePickerDialog.setCanceledOnTouchOutside(true);
		mDatePickerDialog.show();
	}

	/**
	 * Converts a 12-hour value plus an AM_PM flag (0 = AM) to 0–23. For example, 3 PM gives 15, 0
	 * PM gives 12 and 12 AM gives 0, while any hour above 12 returns -1.
	 */
	private int get12Hto24H(int hour, int amPmSelector) {
		int bHour = -1;
		if (hour > 12)
			return bHour;
		else if (amPmSelector == 0) { // AM
			if (hour > 11)
				bHour = 0;
			else
				bHour = hour;
		} else { // PM
			if (hour < 12)
				bHour = hour + 12;
			else
				bHour = hour;
		}
		return bHour;
	}

	private void showTimePicker() {
		if (mTimePickerDialog != null) {
			if (mTimePickerDialog.isShowing()) {
				mTimePickerDialog.dismiss();
			}
		}
		int nHour;
		int nMin;

		if (mIsReserved) {
			nHour = reservedDate.getHours();
			nMin = reservedDate.getMinutes();
		} else {
			// when user access reservation_editor at the 1st time
			Calendar c = Calendar.getInstance();
			int nAmPmSelector = c.get(Calendar.AM_PM);
			// Calendar.HOUR runs 0–11, so noon arrives as 0 with PM and becomes 12.
			int nHour12H = c.get(Calendar.HOUR);
			nHour = get12Hto24H(nHour12H, nAmPmSelector);
			nMin = c.get(Calendar.MINUTE);
		}
		mTimePickerDialog = new SkyWheelTimePickerDialog(mContext,
				new TimePickerListener(), nHour, nMin, false);
		mTimePickerDialog.setTitle(R.string.reservation_alert_title_time);
		mTimePickerDialog.setCanceledOnTouchOutside(true);
		mTimePickerDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reservation_send_date:
			if (Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
				showDatePicker();
			} else {
				// Removing the dialog first forces onCreateDialog to run again with the current
				// values.
				removeDialog(1);
				showDialog(1);
			}
			break;

		case R.id.reservation_send_time:
			if (Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
				showTimePicker();
			} else {
				removeDialog(2);
				showDialog(2);
			}
			break;
		case R.id.advanced_mode_cancel_btn:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.advanced_mode_ok_btn:
			String reservedDateString = null;
			// If unchecked, reservedDateString stays null and is returned as SETTING_TIME.
			if (mReserveButton.isChecked()) {
				// Compares against the present minute. A time one minute ahead gives 60 and is
				// accepted; the current minute gives 0 and is rejected.
				Date sysDate = new Date(System.currentTimeMillis());
				sysDate.setSeconds(0);
				// the reservation time must lie in the future
				if ( difference(reservedDate, sysDate) > 0) {
                        reservedDateString = Long.toString(reservedDate.getTime());
				} else {
					if ( LL.VEGA_SUPPORT_TOAST_THEHE ) {
						UiUtilities.showToast(getApplicationContext(), getString(R.string.toast_time_error2));
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_time_error2), Toast.LENGTH_SHORT).show();
					}
					// Leaves the activity open so the user can pick another time.
					break;
				}
			}
			Intent dataIntent = new Intent();
			dataIntent.putExtra(CHECK_RESERVED, mReserveButton.isChecked());
			dataIntent.putExtra(SETTING_TIME, reservedDateString);

			setResult(RESULT_OK, dataIntent);
			finish();
			break;
		default:
			break;
		}
	}

	private class DatePickerListener implements
			SkyWheelDatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(SkyWheelDatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			int hour = reservedDate.getHours();
			int minute = reservedDate.getMinutes();

			// Keeps the hour and minute already chosen, so only the day changes.
			reservedDate = new Date(year - 1900, monthOfYear, dayOfMonth, hour,
					minute);
			mDateSetting.setText(dateFormat.format(reservedDate));
			mIsReserved = true;
			mDatePickerDialog = null;
		}
	}

	private class TimePickerListener implements
			SkyWheelTimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(SkyWheelTimePicker view, int hourOfDay,
				int minute) {
			// Changes the shared Date in place, so the day chosen earlier is preserved.
			reservedDate.setHours(hourOfDay);
			reservedDate.setMinutes(minute);
			mTimeSetting.setText(timeFormat.format(reservedDate));
			mIsReserved = true;
			mTimePickerDialog = null;
		}
	}

	/**
	 * Returns dateA minus dateB in whole seconds. Integer division truncates toward zero, so a gap
	 * under one second counts as 0.
	 */
	private long difference(Date dateA, Date dateB) {
		return (dateA.getTime() - dateB.getTime()) / 1000;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
