/*
 * Lets the user view and edit an account's out-of-office reply: a state (off, on or scheduled), a
 * start and end date-time, who the reply applies to, and the internal and external messages. For
 * an EAS account opened fresh, ExchangeOofLoader fetches the current settings through the
 * account's Store in the background into the mOof…Value fields, and initView then copies them into
 * the widgets and wires the listeners. Otherwise initView runs at once on the field defaults, with
 * any saved start and end times. The chosen start and end instants live as Date tags on the date
 * and time buttons, which the pickers, onSaveInstanceState, checkValidate and saveOutOfOffice all
 * read. Pressing OK validates the form, builds a settings Bundle and hands it to
 * OutOfOfficeSaveTask, which writes it through the Store and closes the screen on success.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.mail.Store;
import com.android.emailcommon.logger.mLog;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.pantech.widget.SkyWheelDatePicker;
import com.pantech.widget.SkyWheelDatePickerDialog;
import com.pantech.widget.SkyWheelTimePicker;
import com.pantech.widget.SkyWheelTimePickerDialog;

import java.text.DateFormat;
import java.util.Date;

/**
 * Acts as the click listener only for the top cancel and OK buttons; every other widget gets its
 * own anonymous listener in initView.
 */
public class AccountSettingsOutOfOfficeFragment extends Fragment implements OnClickListener  {
    /**
     * Comes from the "account" argument in onCreate and is reloaded by id in onCreateView, so
     * later code sees the stored record rather than the parceled copy.
     */
    private Account mAccount;
    /**
     * Owns the loader and save tasks so that onDestroy can cancel them together.
     */
    private EmailAsyncTask.Tracker mTaskTracker;
    private Context mContext;
    /**
     * Locale-aware date and time formatters from the platform, used to render the button labels
     * from the Date tags.
     */
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;

    private View mTopButtonCancel;
    private View mTopButtonOk;

    /**
     * mContentsView and mProgressView are toggled as a pair: one is visible while the other is
     * gone, around each load and save.
     */
    private View mContentsView;
    private View mProgressView;
    private TextView mProgressTextView;

    /**
     * Both spinners hold SpinnerOption items whose value is an Integer 0, 1 or 2, and the code
     * casts getSelectedItem() to read that value.
     */
    private Spinner mOofState;
    private View mOof_Show;
    private View mOofTime_Show;

    private Button mOofStartDate;
    private Button mOofStartTime;
    private Button mOofEndDate;
    private Button mOofEndTime;

    private Spinner mOofAppliesTo;

    private EditText mOofInternalMessage;

    private View mOofExternal_Show;
    private CheckBox mOofSetSameInternal;
    private View mOofExternalMessage_Show;
    private EditText mOofExternalMessage;

    /**
     * These fields mirror the settings Bundle from the Store. ExchangeOofLoader writes them on its
     * background thread, and initView reads them on the UI thread after onSuccess. When no load
     * runs, initView shows these defaults: state 0, times 0 (meaning "use the default day"), and
     * nothing enabled.
     */
    private int mOofStateValue = 0; //OFF
    private long mOofStartTimeValue = 0;
    private long mOofEndTimeValue = 0;
    private int mOofInternalEnableValue = 0;
    private String mOofInternalMessageValue = "";
    private String mOofInternalTypeValue = "TEXT";
    private int mOofExternalEnableValue = 0;
    private String mOofExternalMessageValue = "";
    private String mOofExternalTypeValue = "TEXT";
    private int mOofUnknownExternalEnableValue = 0;
    private String mOofUnknownExternalMessageValue = "";
    private String mOofUnknownExternalTypeValue = "TEXT";

    /**
     * Only one dialog of each kind is kept, so opening a picker dismisses any earlier one, and
     * onDestroy can dismiss whatever is still showing.
     */
    private SkyWheelDatePickerDialog mDatePickerDialog;
    private SkyWheelTimePickerDialog mTimePickerDialog;

    /**
     * Kept non-null by setCallback, so the click handlers can call it without a null check; the
     * empty instance simply drops the requests.
     */
    private Callback mCallback = EmptyCallback.INSTANCE;

    /**
     * Receives a date or time pick request when the wheel-picker flag on Email is off. The
     * argument is the button's current Date tag in milliseconds, which the host can use as the
     * picker's starting value. The host is expected to report the result back through the public
     * set…FromPicker methods.
     */
    public interface Callback {
        public void onStartDatePick(long currentTime);
        public void onStartTimePick(long currentTime);
        public void onEndDatePick(long currentTime);
        public void onEndTimePick(long currentTime);
    }

    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();

        @Override public void onStartDatePick(long currentTime) { }
        @Override public void onStartTimePick(long currentTime) { }
        @Override public void onEndDatePick(long currentTime) { }
        @Override public void onEndTimePick(long currentTime) { }
    }

    /**
     * A null argument is mapped to the no-op instance rather than stored, which keeps the non-null
     * rule on mCallback.
     */
    public void setCallback(Callback callback) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            mLog.d("AccountSettingsOutOfOfficeFragment", "setCallback(callback:" + callback + ")");
        }
        mCallback = (callback == null) ? EmptyCallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(Activity activity) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            mLog.i("AccountSettingsOutOfOfficeFragment", "onAttach()");
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            mLog.i("AccountSettingsOutOfOfficeFragment", "onActivityCreated()");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            mLog.i("AccountSettingsOutOfOfficeFragment", "onSaveInstanceState()");
        }
        // 0 is the "nothing set" value, which setOofStartTime and setOofEndTime turn back into
        // their default day and time.
        long oofStartTime = 0;
        long oofEndTime = 0;
        // The start and end time buttons carry the same Date instances as their date buttons, so
        // reading the date buttons' tags is enough.
        Object oofStartTimeTag = mOofStartDate.getTag();
        if (oofStartTimeTag != null && oofStartTimeTag instanceof Date) {
            oofStartTime = ((Date)oofStartTimeTag).getTime();
        }
        Object oofEndTimeTag = mOofEndDate.getTag();
        if (oofEndTimeTag != null && oofEndTimeTag instanceof Date) {
            oofEndTime = ((Date)oofEndTimeTag).getTime();
        }

        outState.putLong("account_settings_oof_start_time", oofStartTime);
        outState.putLong("account_settings_oof_end_time", oofEndTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", "AccountSettingsOutOfOfficeFragment onCreate");
        }
        super.onCreate(savedInstanceState);
        // The arguments must contain an "account" parcelable; a missing bundle would fail here on
        // the first dereference.
        Bundle b = getArguments();
        mAccount = (Account)b.getParcelable("account");
        // Created here rather than in onCreateView so a single tracker serves every task started
        // during the fragment's life.
        mTaskTracker = new EmailAsyncTask.Tracker();
        // Needed so that onPrepareOptionsMenu is called, where the compose item is hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Email.DEBUG) {
            Log.d("Email", "AccountSettingsOutOfOfficeFragment onCreateView");
        }
        final View view = inflater.inflate(R.layout.account_settings_out_of_office_fragment, container, false);
        // The hosting activity serves as the Context for formatters, strings, adapters and both
        // tasks.
        mContext = getActivity();

        // Set up buttons
        mTopButtonCancel = UiUtilities.getView(view, R.id.top_cancel_button);
        mTopButtonOk = UiUtilities.getView(view, R.id.top_ok_button);

        mTopButtonCancel.setOnClickListener(this);
        mTopButtonOk.setOnClickListener(this);

        // Created before initView runs, since setOofStartTime and setOofEndTime format with them
        // straight away.
        mDateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(mContext);

        // Find & store all state-related fields
        mContentsView = UiUtilities.getView(view, R.id.contents);
        mProgressView = UiUtilities.getView(view, R.id.progress);
        mProgressTextView = (TextView) UiUtilities.getView(view, R.id.progress_textview);

        mOofState = (Spinner)UiUtilities.getView(view, R.id.account_settings_oof_state);
        mOof_Show = UiUtilities.getView(view, R.id.account_settings_oof_show);
        mOofTime_Show = UiUtilities.getView(view, R.id.account_settings_oof_time_show);
        mOofStartDate = (Button)UiUtilities.getView(view, R.id.account_settings_oof_start_date);
        mOofStartTime = (Button)UiUtilities.getView(view, R.id.account_settings_oof_start_time);
        mOofEndDate = (Button)UiUtilities.getView(view, R.id.account_settings_oof_end_date);
        mOofEndTime = (Button)UiUtilities.getView(view, R.id.account_settings_oof_end_time);
        mOofAppliesTo = (Spinner)UiUtilities.getView(view, R.id.account_settings_oof_appliesto);
        mOofInternalMessage = (EditText)UiUtilities.getView(view, R.id.account_settings_oof_internal_message);
        mOofExternal_Show = UiUtilities.getView(view, R.id.account_settings_oof_external_show);
        mOofSetSameInternal = (CheckBox)UiUtilities.getView(view, R.id.account_settings_oof_external_set_same_internal);
        mOofExternalMessage_Show = UiUtilities.getView(view, R.id.account_settings_oof_external_message_show);
        mOofExternalMessage = (EditText)UiUtilities.getView(view, R.id.account_settings_oof_external_message);

        //[ OOF State Spinner
        SpinnerOption[] oofState = {
                new SpinnerOption(0,
                        mContext.getString(R.string.account_settings_oof_state_OFF)),
                new SpinnerOption(1,
                        mContext.getString(R.string.account_settings_oof_state_ON)),
                new SpinnerOption(2,
                        mContext.getString(R.string.account_settings_oof_state_SCHEDULED))
        };

        ArrayAdapter<SpinnerOption> oofStateAdapter = new ArrayAdapter<SpinnerOption>(mContext,
                android.R.layout.simple_spinner_item, oofState);
        oofStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOofState.setAdapter(oofStateAdapter);
        //] OOF State Spinner

        //[ OOF Applies Spinner
        SpinnerOption[] oofAppliesTo = {
                new SpinnerOption(0,
                        mContext.getString(R.string.account_settings_oof_appliesto_internalOnly)),
                new SpinnerOption(1,
                        mContext.getString(R.string.account_settings_oof_appliesto_contactsOnly)),
                new SpinnerOption(2,
                        mContext.getString(R.string.account_settings_oof_appliesto_all))
        };

        ArrayAdapter<SpinnerOption> oofAppliesToAdapter = new ArrayAdapter<SpinnerOption>(mContext,
                android.R.layout.simple_spinner_item, oofAppliesTo);
        oofAppliesToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOofAppliesTo.setAdapter(oofAppliesToAdapter);
        //] OOF Applies Spinner

        mAccount = Account.restoreAccountWithId(getActivity(), mAccount.mId);
        // Loads from the server only on a fresh start of an EAS account. On recreation, or for any
        // other account type, the content is shown at once and filled from defaults plus the saved
        // start and end times.
        if (mAccount.isEasAccount(mContext) && savedInstanceState == null) {
            // The loader shows the progress view first and calls initView(null) in onSuccess, so
            // the widgets are filled and wired only after the settings arrive.
            new ExchangeOofLoader(mTaskTracker, mContext).executeParallel();
        } else {
            mContentsView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            initView(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.cmd_compose);
        item.setVisible(false);
    }

    /**
     * Dismisses any time dialog that is open, then opens one seeded with the hour and minute of
     * the given instant in local time. The id picks which listener, and so which end of the range,
     * receives the result. For example, a time of 14:30 opens the wheel at hour 14, minute 30, in
     * 12-hour mode because the last argument is false.
     */
    private void showTimePicker(long time, int id) {
        int nHour = 0;
        int nMin = 0;
        if(mTimePickerDialog != null && mTimePickerDialog.isShowing()) {
            mTimePickerDialog.dismiss();
        }

        Date date = new Date(time);
        nHour = date.getHours();
        nMin = date.getMinutes();

        switch (id) {
            case R.id.account_settings_oof_start_time:
                mTimePickerDialog = new SkyWheelTimePickerDialog(mContext,
                        new TimePickerStartListener(), nHour, nMin, false);
                mTimePickerDialog.setTitle(R.string.account_settings_oof_start_time);
                mTimePickerDialog.setCanceledOnTouchOutside(true);
                mTimePickerDialog.show();
                break;

            case R.id.account_settings_oof_end_time:
                mTimePickerDialog = new SkyWheelTimePickerDialog(mContext,
                        new TimePickerEndListener(), nHour, nMin, false);
                mTimePickerDialog.setTitle(R.string.account_settings_oof_end_time);
                mTimePickerDialog.setCanceledOnTouchOutside(true);
                mTimePickerDialog.show();
                break;
        }
    }

    /**
     * Drops any earlier date dialog, then opens one seeded with the instant's local calendar date.
     */
    private void showDatePicker(long time, int id) {
        if (mDatePickerDialog != null) {
            if (mDatePickerDialog.isShowing()) {
                mDatePickerDialog.dismiss();
            }
            mDatePickerDialog = null;
        }

        // Date.getYear() counts from 1900 and getMonth() from 0. A date of 15 March 2024 is passed
        // as 124 + 1900 = 2024, month 2 and day 15, which are the values the picker dialog takes.
        Date date = new Date(time);
        switch (id) {
            case R.id.account_settings_oof_start_date:
                mDatePickerDialog = new SkyWheelDatePickerDialog(mContext,
                        new DatePickerStartListener(), date.getYear() + 1900, date.getMonth(), date.getDate());
                mDatePickerDialog.setTitle(R.string.account_settings_oof_start_date);
                mDatePickerDialog.setCanceledOnTouchOutside(true);
                mDatePickerDialog.show();
                break;

            case R.id.account_settings_oof_end_date:
                mDatePickerDialog = new SkyWheelDatePickerDialog(mContext,
                        new DatePickerEndListener(), date.getYear() + 1900, date.getMonth(), date.getDate());
                mDatePickerDialog.setTitle(R.string.account_settings_oof_end_date);
                mDatePickerDialog.setCanceledOnTouchOutside(true);
                mDatePickerDialog.show();
                break;
        }
    }

    /**
     * Fills every widget from the mOof…Value fields first and attaches the listeners afterwards.
     * Saved times, when present, override the loaded or default ones, because their setters run
     * second.
     */
    private void initView(Bundle savedInstanceState) {
        setOofStateSpinner();
        setOofStartTime(mOofStartTimeValue);
        setOofEndTime(mOofEndTimeValue);
        setOofAppliesToSpinner();
        setOofInternalMessage();
        // Must run before setOofExternalMessage, which reads the checkbox that this call sets.
        setOofSameWithInternal();
        setOofExternalMessage();

        // When the saved value is 0, the setters fall back to the same default day and time used
        // on a fresh start.
        if (savedInstanceState != null) {
            setOofStartTime(savedInstanceState.getLong(
                    "account_settings_oof_start_time", 0));
            setOofEndTime(savedInstanceState.getLong(
                    "account_settings_oof_end_time", 0));
        }

        mOofState.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the selection's SpinnerOption value rather than the position, so the
                // branch keys on 0, 1 or 2 regardless of list order.
                int selectedId = (Integer)((SpinnerOption)mOofState.getSelectedItem()).value;
                setOofStateSelected(selectedId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each of the four button handlers does nothing unless the button carries a Date tag. They
        // open the built-in wheel dialog when the Email flag allows it, and otherwise pass the
        // current instant to mCallback.
        mOofStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object timeTag = v.getTag();
                if (timeTag != null && timeTag instanceof Date) {
                    Date time = (Date)timeTag;
                    if(Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
                        showDatePicker(time.getTime(), mOofStartDate.getId());
                    } else {
                        mCallback.onStartDatePick(time.getTime());
                    }
                }
            }
        });

        mOofStartTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object timeTag = v.getTag();
                if (timeTag != null && timeTag instanceof Date) {
                    Date time = (Date)timeTag;
                    if(Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
                        showTimePicker(time.getTime(), mOofStartTime.getId());
                    } else {
                        mCallback.onStartTimePick(time.getTime());
                    }
                }
            }
         });

        mOofEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object timeTag = v.getTag();
                if (timeTag != null && timeTag instanceof Date) {
                    Date time = (Date)timeTag;
                    if(Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
                        showDatePicker(time.getTime(), mOofEndDate.getId());
                    } else {
                        mCallback.onEndDatePick(time.getTime());
                    }
                }

            }
        });

        mOofEndTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object timeTag = v.getTag();
                if (timeTag != null && timeTag instanceof Date) {
                    Date time = (Date)timeTag;
                    if(Email.VEGA_SUPPORT_WHEEL_DATE_AND_TIME_PICKER_POPUP) {
                        showTimePicker(time.getTime(), mOofEndTime.getId());
                    } else {
                        mCallback.onEndTimePick(time.getTime());
                    }
                }
            }
         });

        mOofAppliesTo.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                int selectedId = (Integer)((SpinnerOption)mOofAppliesTo.getSelectedItem()).value;
                setOofAppliesToSelected(selectedId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Toggling the checkbox only shows or hides the external editor; the external text is
        // kept, and saveOutOfOffice decides which text to send.
        mOofSetSameInternal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOofSameWithInternalUI(isChecked);
            }
        });

        // Removes the empty-field error that checkValidate set, as soon as the field holds text
        // again. While the field is still empty the error stays.
        TextWatcher internalMessageTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(mOofInternalMessage.getError())
                        && !TextUtils.isEmpty(mOofInternalMessage.getText())) {
                    mOofInternalMessage.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        mOofInternalMessage.addTextChangedListener(internalMessageTextWatcher);

        TextWatcher externalMessageTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(mOofExternalMessage.getError())
                        && !TextUtils.isEmpty(mOofExternalMessage.getText())) {
                    mOofExternalMessage.setError(null);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        mOofExternalMessage.addTextChangedListener(externalMessageTextWatcher);

        //[ for GUI sound
        mOofState.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                return false;
            }
        });

        // The message fields get the sound listener only when the Email clear-button flag is off.
        if(!Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT) {
            mOofInternalMessage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    return false;
                }
            });
        }

        mOofAppliesTo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                return false;
            }
        });

        // An empty click listener; the checked state is handled by the OnCheckedChangeListener set
        // above.
        mOofSetSameInternal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if(!Email.VEGA_CLEAR_BUTTON_FOR_EDIT_TEXT) {
            mOofExternalMessage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    return false;
                }
            });
        }
        //] for GUI sound
    }

    /**
     * Builds local midnight of the picked day. The year goes back to the Date form counted from
     * 1900, and the month stays 0-based. setOofStartDateFromPicker takes only the year, month and
     * day from it.
     */
    private class DatePickerStartListener implements SkyWheelDatePickerDialog.OnDateSetListener {
        public void onDateSet(SkyWheelDatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Date resultDate = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
            setOofStartDateFromPicker(resultDate.getTime());
        }
    }

    private class DatePickerEndListener implements SkyWheelDatePickerDialog.OnDateSetListener {
        public void onDateSet(SkyWheelDatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Date resultDate = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
            setOofEndDateFromPicker(resultDate.getTime());

        }
    }

    /**
     * setOofStartTimeFromPicker reads only the hour and minute of this Date and keeps the date
     * from the existing tag, so the fixed date fields here do not reach the result. The reference
     * is cleared because the dialog has finished.
     */
    private class TimePickerStartListener implements SkyWheelTimePickerDialog.OnTimeSetListener {
        public void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute) {
            int getHour = hourOfDay;
            int getMinutes = minute;
            Date resultDate = new Date(2000, 1, 1, getHour, getMinutes, 0);
            setOofStartTimeFromPicker(resultDate.getTime());
            mTimePickerDialog = null;
        }
    }
    private class TimePickerEndListener implements SkyWheelTimePickerDialog.OnTimeSetListener {
        public void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute) {
            int getHour = hourOfDay;
            int getMinutes = minute;
            Date resultDate = new Date(2000, 1, 1, getHour, getMinutes, 0);
            setOofEndTimeFromPicker(resultDate.getTime());
            mTimePickerDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled before the fragment goes away, so a late load or save result does
        // not try to update views or call getActivity() after the fragment is destroyed.
        mTaskTracker.cancellAllInterrupt();
        // Open dialogs are dismissed here so they do not outlive the fragment's context.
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

    /**
     * Selects the spinner option for the loaded state through SpinnerOption, and applies the
     * matching visibility directly rather than waiting for the selection listener.
     */
    private void setOofStateSpinner() {
        SpinnerOption.setSpinnerOptionValue(mOofState, mOofStateValue);
        setOofStateSelected(mOofStateValue);
    }

    /**
     * 1 (on) shows the message section and hides the time range; 2 (scheduled) shows both; any
     * other value hides the whole message section and leaves the time row's visibility unchanged.
     */
    private void setOofStateSelected(int selectedId) {
        switch (selectedId) {
            case 1:
                mOof_Show.setVisibility(View.VISIBLE);
                mOofTime_Show.setVisibility(View.GONE);
                break;
            case 2:
                mOof_Show.setVisibility(View.VISIBLE);
                mOofTime_Show.setVisibility(View.VISIBLE);
                break;
            default:
                mOof_Show.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A time of 0 stands for "not set" and becomes today at 00:00:00 local time. The division and
     * multiplication by 1000 first drop the milliseconds; for example 12:34:56.789 becomes
     * 12:34:56.000, and the hour, minute and second setters then clear the rest.
     */
    private void setOofStartTime(long time) {
        Date date;
        if(time == 0) {
            date = new Date(System.currentTimeMillis()/(1000)*(1000));
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
        } else {
            date = new Date(time);
        }

        // The date and time buttons share one Date instance as their tag, so both always describe
        // the same start instant.
        mOofStartDate.setTag(date);
        mOofStartDate.setText(mDateFormat.format(date));
        mOofStartTime.setTag(date);
        mOofStartTime.setText(mTimeFormat.format(date));
    }

    /**
     * Joins the picked calendar day with the hour and minute already on the start tag, with
     * seconds set to 0. For example, a current start of 5 May 09:30 and a pick of 7 May give 7 May
     * 09:30. Without a Date tag, the hour and minute come from the picked value itself. Only the
     * date label is refreshed, because the time part did not change.
     */
    public void setOofStartDateFromPicker(long time) {
        Object startOofTimeTag = mOofStartDate.getTag();
        Date startOofTime;
        if(startOofTimeTag != null && startOofTimeTag instanceof Date) {
            startOofTime = new Date(((Date)startOofTimeTag).getTime());
        } else {
            startOofTime = new Date(time);
        }

        Date resultDate = new Date(time);
        Date date = new Date(resultDate.getYear(), resultDate.getMonth(), resultDate.getDate(),
                startOofTime.getHours(), startOofTime.getMinutes(), 0);

        mOofStartDate.setTag(date);
        mOofStartTime.setTag(date);
        mOofStartDate.setText(mDateFormat.format(date.getTime()));
    }

    /**
     * The reverse of the date case: the day comes from the existing tag and the hour and minute
     * from the picked value. A tag of 7 May 09:30 and a pick of 17:45 give 7 May 17:45. Only the
     * time label is redrawn.
     */
    public void setOofStartTimeFromPicker(long time) {
        Object startOofDateTag = mOofStartTime.getTag();
        Date startOofTime;
        if(startOofDateTag != null && startOofDateTag instanceof Date) {
            startOofTime = new Date(((Date)startOofDateTag).getTime());
        } else {
            startOofTime = new Date(time);
        }

        Date resultDate = new Date(time);
        Date date = new Date(startOofTime.getYear(), startOofTime.getMonth(), startOofTime.getDate(),
                resultDate.getHours(), resultDate.getMinutes(), 0);

        mOofStartDate.setTag(date);
        mOofStartTime.setTag(date);
        mOofStartTime.setText(mTimeFormat.format(date.getTime()));
    }

    /**
     * A time of 0 becomes 23:59:00 seven days from today. setDate rolls past the end of the month,
     * so 28 January plus 7 gives 4 February at 23:59.
     */
    private void setOofEndTime(long time) {
        Date date;
        if(time == 0) {
            date = new Date(System.currentTimeMillis()/(1000)*(1000));
            date.setHours(23);
            date.setMinutes(59);
            date.setSeconds(0);
            date.setDate(date.getDate() + 7);
        } else {
            date = new Date(time);
        }

        mOofEndDate.setTag(date);
        mOofEndDate.setText(mDateFormat.format(date));
        mOofEndTime.setTag(date);
        mOofEndTime.setText(mTimeFormat.format(date));
    }

    /**
     * Same joining rule as the start date: picked day plus the hour and minute already on the end
     * tag. Both end buttons then receive the new Date.
     */
    public void setOofEndDateFromPicker(long time) {
        Object endOofTimeTag = mOofEndDate.getTag();
        Date endOofTime;
        if(endOofTimeTag != null && endOofTimeTag instanceof Date) {
            endOofTime = new Date(((Date)endOofTimeTag).getTime());
        } else {
            endOofTime = new Date(time);
        }

        Date resultDate = new Date(time);
        Date date = new Date(resultDate.getYear(), resultDate.getMonth(), resultDate.getDate(),
                endOofTime.getHours(), endOofTime.getMinutes(), 0);

        mOofEndDate.setTag(date);
        mOofEndTime.setTag(date);
        mOofEndDate.setText(mDateFormat.format(date.getTime()));
    }

    /**
     * Keeps the end tag's day and takes the picked hour and minute, writing the combined Date to
     * both end buttons.
     */
    public void setOofEndTimeFromPicker(long time) {
        Object endOofDateTag = mOofEndTime.getTag();
        Date endOofTime;
        if(endOofDateTag != null && endOofDateTag instanceof Date) {
            endOofTime = new Date(((Date)endOofDateTag).getTime());
        } else {
            endOofTime = new Date(time);
        }

        Date resultDate = new Date(time);
        Date date = new Date(endOofTime.getYear(), endOofTime.getMonth(), endOofTime.getDate(),
                resultDate.getHours(), resultDate.getMinutes(), 0);

        mOofEndDate.setTag(date);
        mOofEndTime.setTag(date);
        mOofEndTime.setText(mTimeFormat.format(date.getTime()));
    }

    /**
     * Derives the spinner position from the loaded enable flags, with the widest audience winning.
     * Unknown-external enabled gives 2 (everyone), else external enabled gives 1 (contacts), else
     * 0 (internal only). When internal replies are disabled, the spinner is left at its current
     * selection.
     */
    private void setOofAppliesToSpinner() {
        if (mOofInternalEnableValue == 1) {
            if (mOofUnknownExternalEnableValue == 1) {
                SpinnerOption.setSpinnerOptionValue(mOofAppliesTo, 2);
                setOofAppliesToSelected(2);
            } else if (mOofExternalEnableValue == 1) {
                SpinnerOption.setSpinnerOptionValue(mOofAppliesTo, 1);
                setOofAppliesToSelected(1);
            } else {
                SpinnerOption.setSpinnerOptionValue(mOofAppliesTo, 0);
                setOofAppliesToSelected(0);
            }
        }
    }

    /**
     * 0 hides the external-message section and 1 or 2 show it; any other value leaves it as it is.
     */
    private void setOofAppliesToSelected(int selectedId) {
        switch (selectedId) {
            case 0:
                mOofExternal_Show.setVisibility(View.GONE);
                break;
            case 1:
                mOofExternal_Show.setVisibility(View.VISIBLE);
                break;
            case 2:
                mOofExternal_Show.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the internal editor only when the internal flag is non-zero, and puts the cursor at
     * the end of the text. Otherwise the editor keeps whatever it already holds.
     */
    private void setOofInternalMessage() {
        if (mOofInternalEnableValue != 0) {
            if (!TextUtils.isEmpty(mOofInternalTypeValue)) {
                mOofInternalTypeValue = "TEXT";
            }

            if ("HTML".equalsIgnoreCase(mOofInternalTypeValue)) {
            }
            if (!TextUtils.isEmpty(mOofInternalMessageValue)) {
                mOofInternalMessage.setText(mOofInternalMessageValue);
                mOofInternalMessage.setSelection(mOofInternalMessage.getText().length());
            } else {
                mOofInternalMessage.setText("");
            }
        }
    }

    /**
     * Decides the initial checkbox state from the loaded texts. An empty or null external text
     * counts as "same". A non-empty external text with an empty internal text counts as
     * "different". Otherwise the two strings are compared exactly, so "Away" and "away" count as
     * different.
     */
    private void setOofSameWithInternal() {
        if (TextUtils.isEmpty(mOofExternalMessageValue)) {
            updateOofSameWithInternalUI(true);
        } else if (TextUtils.isEmpty(mOofInternalMessageValue)) {
            updateOofSameWithInternalUI(false);
        } else {
            updateOofSameWithInternalUI(mOofInternalMessageValue.equals(mOofExternalMessageValue));
        }
    }

    /**
     * Checked hides the external editor, because the internal text will be sent instead; unchecked
     * shows it.
     */
    private void updateOofSameWithInternalUI(boolean same) {
        if (same) {
            mOofSetSameInternal.setChecked(true);
            mOofExternalMessage_Show.setVisibility(View.GONE);
        } else {
            mOofSetSameInternal.setChecked(false);
            mOofExternalMessage_Show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the external flag is set and the checkbox is checked, the external editor copies the
     * text already placed in the internal editor, which depends on setOofInternalMessage having
     * run first. Otherwise it receives the loaded external text, with the cursor moved to the end.
     */
    private void setOofExternalMessage() {
        if (mOofExternalEnableValue != 0) {
            if (mOofSetSameInternal.isChecked()) {
                mOofExternalMessage.setText(mOofInternalMessage.getText());
                mOofExternalMessage.setSelection(mOofExternalMessage.getText().length());
            } else {
                if (!TextUtils.isEmpty(mOofExternalTypeValue)) {
                    mOofExternalTypeValue = "TEXT";
                }

                if ("HTML".equalsIgnoreCase(mOofExternalTypeValue)) {
                }
                if (!TextUtils.isEmpty(mOofExternalMessageValue)) {
                    mOofExternalMessage.setText(mOofExternalMessageValue);
                    mOofExternalMessage.setSelection(mOofExternalMessage.getText().length());
                } else {
                    mOofExternalMessage.setText("");
                }
            }
        }
    }

    /**
     * Returns true when the form may be saved. State 0 (off) passes at once. A schedule whose
     * start is later than its end is rejected with a toast, while equal start and end times pass.
     * An empty internal message is flagged on its field and focused. The external message is
     * required only when the audience is not internal-only and the "same as internal" box is
     * unchecked.
     */
    private boolean checkValidate() {
        int oofState = (Integer)((SpinnerOption)mOofState.getSelectedItem()).value;
        if (oofState == 0) {
            return true;
        }

        if (oofState == 2) {
            Object oofStartDateTag = mOofStartDate.getTag();
            Object oofEndDateTag = mOofEndDate.getTag();
            if (oofStartDateTag != null && oofStartDateTag instanceof Date &&
                    oofEndDateTag != null && oofEndDateTag instanceof Date) {
                long oofStartDateLong = ((Date)oofStartDateTag).getTime();
                long oofEndDateLong = ((Date)oofEndDateTag).getTime();
                if (oofStartDateLong > oofEndDateLong) {
                    Utility.showToast(mContext, R.string.out_of_office_timeset);
                    return false;
                }
            }
        }

        // The error set here is cleared by the text watcher in initView once the field is no
        // longer empty.
        if (TextUtils.isEmpty(mOofInternalMessage.getText())) {
            mOofInternalMessage.setError(mContext.getString(R.string.account_setup_names_empty_error));
            mOofInternalMessage.requestFocus();
            return false;
        } else {
            int oofAppliesTo = (Integer)((SpinnerOption)mOofAppliesTo.getSelectedItem()).value;
            if((oofAppliesTo != 0) && (!mOofSetSameInternal.isChecked())
                    && (TextUtils.isEmpty(mOofExternalMessage.getText()))){
                mOofExternalMessage.setError(mContext
                        .getString(R.string.account_setup_names_empty_error));
                mOofExternalMessage.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Starts from a bundle where every part is disabled, the messages are null and the body types
     * are "TEXT", then enables only what the form selects. State 0 sends just these defaults.
     * State 2 adds the tagged start and end instants. Any state other than 0 enables the internal
     * reply, and audience 1 or 2 adds external replies.
     */
    private void saveOutOfOffice() {
        Bundle saveBundle = new Bundle();

        int oofState = (Integer)((SpinnerOption)mOofState.getSelectedItem()).value;
        saveBundle.putInt("oofState", oofState);
        saveBundle.putLong("oofStartTime", 0);
        saveBundle.putLong("oofEndTime", 0);
        saveBundle.putInt("oofInternalEnable", 0);
        saveBundle.putString("oofInternalMessage", null);
        saveBundle.putString("oofInternalBodyType", "TEXT");
        saveBundle.putInt("oofExternalEnable", 0);
        saveBundle.putString("oofExternalMessage", null);
        saveBundle.putString("oofExternalBodyType", "TEXT");
        saveBundle.putInt("oofUnknownExternalEnable", 0);
        saveBundle.putString("oofUnknownExternalMessage", null);
        saveBundle.putString("oofUnknownExternalBodyType", "TEXT");
        if (oofState != 0) {    // ON or Scheduled
            if (2 == oofState) {
                // start datetime
                Object oofStartDateTag = mOofStartDate.getTag();
                if (oofStartDateTag != null && oofStartDateTag instanceof Date) {
                    saveBundle.putLong("oofStartTime",
                            ((Date)oofStartDateTag).getTime());
                }
                // end datetime
                Object oofEndDateTag = mOofEndDate.getTag();
                if (oofEndDateTag != null && oofEndDateTag instanceof Date) {
                    saveBundle.putLong("oofEndTime",
                            ((Date)oofEndDateTag).getTime());
                }
            }

            // applies to
            saveBundle.putInt("oofInternalEnable", 1);
            // Internal message
            saveBundle.putString("oofInternalMessage",
                    mOofInternalMessage.getText().toString());

            int oofAppliesToValue = (Integer)((SpinnerOption)mOofAppliesTo.getSelectedItem()).value;
            if (1 == oofAppliesToValue) {   // Contacts Only
                saveBundle.putInt("oofExternalEnable", 1);
                // External message
                if(mOofSetSameInternal.isChecked()) {
                    saveBundle.putString("oofExternalMessage",
                            mOofInternalMessage.getText().toString());
                } else {
                    saveBundle.putString("oofExternalMessage",
                            mOofExternalMessage.getText().toString());
                }
            } else if (2 == oofAppliesToValue) {    // All
                saveBundle.putInt("oofExternalEnable", 1);
                saveBundle.putInt("oofUnknownExternalEnable", 1);
                // External message
                if (mOofSetSameInternal.isChecked()) {
                    saveBundle.putString("oofExternalMessage",
                            mOofInternalMessage.getText().toString());
                    saveBundle.putString("oofUnknownExternalMessage",
                            mOofInternalMessage.getText().toString());
                } else {
                    saveBundle.putString("oofExternalMessage",
                            mOofExternalMessage.getText().toString());
                    saveBundle.putString("oofUnknownExternalMessage",
                            mOofExternalMessage.getText().toString());
                }
            }
        }

        // Queued with executeSerial, so saves run one after another and not alongside each other.
        new OutOfOfficeSaveTask(mTaskTracker, mContext).executeSerial(saveBundle);
    }

    @Override
    public void onClick(View view) {
        // Cancel leaves through the activity's back handling. OK saves only when checkValidate
        // passes, and closing the screen is left to the save task's success path.
        switch (view.getId()) {
            case R.id.top_cancel_button:
                // Exit settings activity without taking any action
                getActivity().onBackPressed();
                break;
            case R.id.top_ok_button:
                if (checkValidate()) {
                    saveOutOfOffice();
                }
                break;
        }
    }

    /**
     * Fills the mOof…Value fields from the account's Store, then shows the form. Its result is
     * false when the account is null, when the Store returns no bundle, or when a
     * MessagingException is thrown.
     */
    public class ExchangeOofLoader extends EmailAsyncTask<Void, Void, Boolean> {
        private Context mAsyncContext;
        public ExchangeOofLoader(EmailAsyncTask.Tracker tracker, Context context) {
            super(tracker);
            mAsyncContext = context;
        }
        @Override
        protected void onPreExcute() {
            // Hides the form behind the loading progress view until onSuccess decides what to
            // show.
            mProgressTextView.setText(R.string.out_of_office_progress_loading);
            mContentsView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            super.onPreExcute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            Bundle bundle;
            if (mAccount != null) {
                try {
                    Store store = Store.getInstance(mAccount, mAsyncContext);
                    bundle = store.getOutOfOfficeSettings(mAccount.mId);
                    if (bundle != null) {
                        // Keys missing from the bundle give 0 for ints and null for strings. The
                        // later readers test strings with TextUtils.isEmpty, which handles null.
                        mOofStateValue = bundle.getInt("oofState");
                        mOofStartTimeValue = bundle.getLong("oofStartTime");
                        mOofEndTimeValue = bundle.getLong("oofEndTime");
                        mOofInternalEnableValue = bundle.getInt("oofInternalEnable");
                        mOofInternalMessageValue = bundle.getString("oofInternalMessage");
                        mOofInternalTypeValue = bundle.getString("oofInternalBodyType");
                        mOofExternalEnableValue = bundle.getInt("oofExternalEnable");
                        mOofExternalMessageValue = bundle.getString("oofExternalMessage");
                        mOofExternalTypeValue = bundle.getString("oofExternalBodyType");
                        mOofUnknownExternalEnableValue = bundle.getInt("oofUnknownExternalEnable");
                        mOofUnknownExternalMessageValue = bundle.getString("oofUnknownExternalMessage");
                        mOofUnknownExternalTypeValue = bundle.getString("oofUnknownExternalBodyType");
                        return true;
                    }
                } catch (MessagingException e) {
                    if (Email.DEBUG) {
                        e.printStackTrace();
                        Log.d("Email", "ExchangeOofLoader " + "Exception: " + e.getMessage());
                    }
               }
            }
            return false;
        }
        @Override
        protected void onSuccess(Boolean result) {
            // If loading fails, the screen is not shown at all: a toast is raised and the activity
            // goes back. On success the form is filled through initView(null), so no saved times
            // are applied.
            if (!result) {
                Utility.showToast(mContext, R.string.out_of_office_load_error);
                getActivity().onBackPressed();
            } else {
                mContentsView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                initView(null);
            }
            super.onSuccess(result);
        }
    }

    /**
     * Sends the bundle built by saveOutOfOffice through the Store and returns true only when the
     * Store's reply bundle has oofState equal to 1.
     */
    public class OutOfOfficeSaveTask extends EmailAsyncTask<Bundle, Void, Boolean> {
        private Context mAsyncContext;
        public OutOfOfficeSaveTask(EmailAsyncTask.Tracker tracker, Context context) {
            super(tracker);
            mAsyncContext = context;
        }
        @Override
        protected void onPreExcute() {
            mProgressTextView.setText(R.string.out_of_office_progress_saving);
            mProgressView.setVisibility(View.VISIBLE);
            mContentsView.setVisibility(View.GONE);
            super.onPreExcute();
        }
        @Override
        protected Boolean doInBackground(Bundle... oof) {
            Bundle bundle;
            try {
                Store store = Store.getInstance(mAccount, mAsyncContext);
                bundle = store.setOutOfOfficeSettings(mAccount.mId, oof[0]);
                if (bundle != null) {
                    if (bundle.getInt("oofState") == 1) {
                        return true;
                    }
                }
            } catch (MessagingException e) {
                if (Email.DEBUG) {
                    Log.d("Email", "ExchangeOofSaver " + "Exception: " + e.getMessage());
                }
           }
            return false;
        }
        @Override
        protected void onSuccess(Boolean result) {
            // On failure the form comes back with its entered values so the user can retry. On
            // success a toast names the account, using its display name or, when that is empty,
            // its email address, and the screen closes.
            if (!result) {
                Utility.showToast(mAsyncContext, R.string.out_of_office_save_error);
                mContentsView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
            } else {
                String displayName;
                if (TextUtils.isEmpty(mAccount.getDisplayName())) {
                    displayName = mAccount.getEmailAddress();
                } else {
                    displayName = mAccount.getDisplayName();
                }
                Utility.showToast(mContext, getString(R.string.out_of_office_save_success, displayName));
                getActivity().onBackPressed();
                super.onSuccess(result);
            }
        }
    }
}
