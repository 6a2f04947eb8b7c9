/*
 * Shows and edits one account's out-of-office setting, which is read from the local store through
 * OutOfOfficeController, and sends it to or fetches it from the server. onCreateView binds the
 * views, initTimeSetting fills in today's defaults, and InitOOFSetting then overwrites them from
 * the stored setting. The picker dialogs change two Calendars in place, and adjustBoundedDate
 * keeps the end no earlier than the start or the current time. Sync and save each run an AsyncTask
 * that passes the shared OOFResults callback to the controller. Replies are forwarded through
 * OOFSettingHandler to the main thread, where the result methods dismiss the progress dialog,
 * re-enable the button and reload the setting.
 */
package com.android.exchange.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.OutOfOfficeController;
import com.android.emailcommon.provider.OutOfOfficeSetting;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The Out of Office setting page.
 */
public class OOFSettingFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Key for the account id extra that createIntent adds; onCreateView reads the account from the
     * arguments bundle instead, not from this extra.
     */
    private final static String EXTRA_ACCOUNT_ID = "com.android.email.activity.setup._ACCOUNT_ID";
    /**
     * Key under which getArgs stores the Account parcelable and under which onCreateView reads it
     * back.
     */
    private final static String BUNDLE_KEY_ACCOUNT = "OOFSettingFragment.account";
    
    protected Context mContext;
    protected Activity mActivity;
    
    private Button mSaveButton;
    
    private Button mSyncFromServer;
    /**
     * One callback object per fragment; it is created once in onCreateView and its handler is
     * cleared in onDestroy.
     */
    private OOFResults mOOFResult = null;
    private CheckBox mOOFUse;
    private CheckBox mOOFUseTimeBase;
    private Button mStartDate;
    private Button mStartTime;
    private Button mEndDate;
    private Button mEndTime;
    private Button mSendContact;
    private EditText mInternalMessage;
    private EditText mExternalMessage;
    private TextView mexternalView;
    
    private ProgressDialog mProgressDialog;
    
    /**
     * Stays -1 when the arguments hold no account, and in that case -1 is passed unchanged to
     * every controller lookup.
     */
    private long mAccountID = -1;
    
    /**
     * Created in onCreateView on the main thread, so the messages it receives are handled there;
     * both tasks copy it into the callback before calling the controller.
     */
    private OOFSettingHandler mHandler = null;
    
    /**
     * 24-hour pattern for both time buttons, matching the 24-hour mode in which the time pickers
     * are opened.
     */
    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Hold the range being edited; the picker listeners change them in place, and buildData copies
     * their times into the setting at save time.
     */
    Calendar mStartCal = Calendar.getInstance();    
    Calendar mEndCal = Calendar.getInstance();
    /**
     * A single listener of each kind serves both the start and the end pickers; the onSet* methods
     * retarget it before each dialog is shown.
     */
    DateListener mDateListener = new DateListener();
    TimeSetListener mTimeSetListener = new TimeSetListener();
    /**
     * Labels for the external-reply choice, indexed by mSingleChoiceID. SetOOFSendContact maps the
     * button label back to flags by comparing text, so entries 0, 1 and 2 must equal the off,
     * from-contact and all-other strings that InitOOFSetting pairs with those indexes.
     */
    CharSequence[] items;
    /**
     * Selected index into items, set by InitOOFSetting and by a click in the send-contact list.
     */
    private int mSingleChoiceID;
    
    /**
     * Most recently started tasks, or null; kept so the back key and onDestroy can cancel them.
     */
    SyncFromServerTask mSyncFromServerTask = null;
    saveOOFSettingToServerTask mSaveOOFSettingToServerTask = null;
    
    /**
     * Null when no stored setting exists for the account; buildData creates one on the first save.
     */
    private OutOfOfficeSetting mOOFSetting = null;
    
    /**
     * Builds an intent aimed at this class; the account extra is added only when the id is not -1,
     * so -1 yields an intent without it.
     */
    public static Intent createIntent(Context context, long accountId) {
        Intent intent = new Intent(context, OOFSettingFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (accountId != -1) {
            intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        }
        return intent;
    }
    
    /**
     * Wraps the account in the arguments bundle that onCreateView casts back to Account.
     */
    public static synchronized Bundle getArgs(Account account) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_ACCOUNT, account);
        return args;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields hold the same activity: mContext is used for dialogs, toasts and controller
        // calls, and mActivity for onBackPressed.
        mContext = activity;
        mActivity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches clicks for the buttons registered in onCreateView and initTimeSetting. Cancel
        // leaves the screen at once, and save leaves it only after the server reports success.
        switch (v.getId()) {
        case R.id.btn_sync:
            onSyncFromServer();
            break;
        case R.id.start_date:
            onSetStartDate();
            break;
        case R.id.start_time:
            onSetStartTime();
            break;
        case R.id.end_date:
            onSetEndDate();
            break;
        case R.id.end_time:
            onSetEndTime();
            break;
        case R.id.send_contact:
            showSendContactDialog();
            break;
        case R.id.btn_cancel:
        	mActivity.onBackPressed();
        	break;
        case R.id.btn_save:
            onSaveSetting();
            break;
        default:
            break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(Email.DEBUG){
            Log.d("Email", "OOF Setting Fragment onCreateView");
        }
        // Created before any task can start, so each task finds a handler to put into the
        // callback.
        mHandler = new OOFSettingHandler();
        View view = inflater.inflate(R.layout.out_of_office_settings_fragment, container, false);
        // getArguments must not be null here; an argument bundle without an account leaves
        // mAccountID at -1.
        final Account account = (Account) getArguments().getParcelable(BUNDLE_KEY_ACCOUNT);
        if (account != null) {
            mAccountID = account.mId;
        }
        mSyncFromServer = (Button) view.findViewById(R.id.btn_sync);
        mSyncFromServer.setOnClickListener(this);
        // Created only once per fragment instance, so a recreated view reuses the same callback
        // object.
        if (mOOFResult == null) {
            mOOFResult = new OOFResults();
        }
        
        mOOFUse = (CheckBox) view.findViewById(R.id.ooof_use);
        mOOFUseTimeBase = (CheckBox) view.findViewById(R.id.ooof_use_time_base);            
        mStartDate = (Button) view.findViewById(R.id.start_date);
        mStartTime = (Button) view.findViewById(R.id.start_time);
        mEndDate = (Button) view.findViewById(R.id.end_date);
        mEndTime = (Button) view.findViewById(R.id.end_time);
        mSendContact = (Button) view.findViewById(R.id.send_contact);
        mInternalMessage = (EditText) view.findViewById(R.id.ooof_internal_message);
        mExternalMessage = (EditText) view.findViewById(R.id.ooof_external_message);
        mexternalView = (TextView) view.findViewById(R.id.ooof_external_View);
        mOOFUse.setOnCheckedChangeListener(this);
        mOOFUseTimeBase.setOnCheckedChangeListener(this);
        // Loaded before InitOOFSetting, which reads it; a null result leaves the form unchecked,
        // with the time and contact controls disabled.
        mOOFSetting = OutOfOfficeController.getOutOfOfficeSettingByAccountId(mContext, mAccountID);
        mSaveButton = (Button) view.findViewById(R.id.btn_save);
        mSaveButton.setOnClickListener(this);
        mSendContact = (Button) view.findViewById(R.id.send_contact);
        mSendContact.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        items = getResources().getStringArray(R.array.ooof_send_from_contact);
        // Order matters: initTimeSetting registers the picker listeners and sets today's defaults,
        // and InitOOFSetting then replaces them when a stored setting exists.
        initTimeSetting();
        InitOOFSetting();
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this fragment's handler from the callback, so a reply that arrives later does
        // not reach a destroyed fragment; the setting is kept so a late save reply still stores it.
        if (null != mOOFResult) {
            mOOFResult.mSyncHandler = null;
        }
        LogHelper.d("Email", "setOutOfOfficeSettingsStatus  onDestroy");
        cancelAllTasks();
        dismissProgressDialog();
    }
    
    private void cancelAllTasks() {
        // Each reference is cleared after cancelling, so the back-key handlers later find no task
        // to cancel.
        Utility.cancelTaskAndInterrupt(mSyncFromServerTask);
        mSyncFromServerTask = null;
        Utility.cancelTaskAndInterrupt(mSaveOOFSettingToServerTask);
        mSaveOOFSettingToServerTask = null;
    }
    
    /**
     * Maps the status onto the two boxes. STATUS_TIME_BASED checks both, STATUS_GLOBAL checks only
     * the first, and STATUS_DISABLED unchecks the first but checks the time-based box, since it is
     * not global. Each change fires onCheckedChanged.
     */
    private void CheckedStatus() {
        if (mOOFSetting.mStatus == OutOfOfficeSetting.STATUS_DISABLED) {
            mOOFUse.setChecked(false);
        } else {
            mOOFUse.setChecked(true);
        }
        if (mOOFSetting.mStatus == OutOfOfficeSetting.STATUS_GLOBAL) {
            mOOFUseTimeBase.setChecked(false);
        } else {
            mOOFUseTimeBase.setChecked(true);
        }
    }
    
    /**
     * Formats a date for the buttons with the year and an abbreviated weekday and month, in the
     * device's locale format.
     */
    private String getDateFormat(Date date) {
        String title = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        return title;
    }
    
    private void InitOOFSetting() {
        if (mOOFSetting != null) {
            // Enabling first follows the boxes' current values. CheckedStatus then changes them,
            // and each change re-runs onOOFUse or onSelectUseTime. onSelectUseTime runs last, so
            // the date and time buttons end up following the time-based box.
            onOOFUse();
            CheckedStatus();
            onSelectUseTime();
            // A missing start or end becomes the current moment and is written back into the
            // setting object itself.
            if(mOOFSetting.mStartTime == null) {
                mOOFSetting.mStartTime = new Date();
            }
            if (mOOFSetting.mEndTime == null) {
                mOOFSetting.mEndTime = new Date();
            }
            // Replaces the midnight and 23:59 defaults that initTimeSetting placed in the
            // calendars.
            mStartCal.setTime(mOOFSetting.mStartTime);
            mEndCal.setTime(mOOFSetting.mEndTime);

            mStartDate.setText(getDateFormat(mOOFSetting.mStartTime));
            mEndDate.setText(getDateFormat(mOOFSetting.mEndTime));
            mStartTime.setText(mTimeFormat.format(mOOFSetting.mStartTime));
            mEndTime.setText(mTimeFormat.format(mOOFSetting.mEndTime));
            mInternalMessage.setText(mOOFSetting.mAppliesToInternalBody);
            mExternalMessage.setText(mOOFSetting.mAppliesToExternalKnownBody);
            // The known-contact flag is tested first, so when both flags are set, index 1 and the
            // known body win.
            if (mOOFSetting.mAppliesToExternalKnownEnable) {
                mExternalMessage.setText(mOOFSetting.mAppliesToExternalKnownBody);
                mSendContact.setText(R.string.ooof_send_from_contact);
                mexternalView.setVisibility(View.VISIBLE);
                mExternalMessage.setVisibility(View.VISIBLE);
                mSingleChoiceID = 1;
            } else if (mOOFSetting.mAppliesToExternalUnknownEnable) {
                mExternalMessage.setText(mOOFSetting.mAppliesToExternalUnknownBody);
                mSendContact.setText(R.string.ooof_send_all_other);
                mexternalView.setVisibility(View.VISIBLE);
                mExternalMessage.setVisibility(View.VISIBLE);
                mSingleChoiceID = 2;
            } else {
                mSendContact.setText(R.string.ooof_send_message_off);
                mexternalView.setVisibility(View.GONE);
                mExternalMessage.setVisibility(View.GONE);
                mSingleChoiceID = 0;
            }
        } else {
            // With no stored setting, both boxes are cleared and the time and contact controls are
            // disabled.
            mOOFUse.setChecked(false);
            mOOFUseTimeBase.setChecked(false);
            mSendContact.setEnabled(false);
            mexternalView.setVisibility(View.GONE);
            mExternalMessage.setVisibility(View.GONE);
            mStartDate.setEnabled(false);
            mStartTime.setEnabled(false);
            mEndDate.setEnabled(false);
            mEndTime.setEnabled(false);
        }
    }
    
    /**
     * Sets the start calendar to 00:00:00.000 and the end to 23:59:00.000 on the date each
     * calendar already holds, and shows today's date on both date buttons. Example: the buttons
     * read today, 00:00 to 23:59.
     */
    private void initTimeSetting() {
        Date today = new Date();
        
        mStartCal.set(Calendar.HOUR_OF_DAY, 0);
        mStartCal.set(Calendar.MINUTE, 0);
        mStartCal.set(Calendar.SECOND, 0);
        mStartCal.set(Calendar.MILLISECOND, 0);
        
        mEndCal.set(Calendar.HOUR_OF_DAY, 23);
        mEndCal.set(Calendar.MINUTE, 59);
        mEndCal.set(Calendar.SECOND, 0);
        mEndCal.set(Calendar.MILLISECOND, 0);
        
        mStartDate.setOnClickListener(this);
        mStartTime.setOnClickListener(this);
        mEndDate.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        
        mStartDate.setText(getDateFormat(today));
        mEndDate.setText(getDateFormat(today));
        
        mStartTime.setText("00:00");
        mEndTime.setText("23:59");
    }
    
    /**
     * The four date and time buttons follow use only while the time-based box is checked. Example:
     * use is true and time-based is unchecked, so the buttons keep whatever state onSelectUseTime
     * left them in.
     */
    private void useControlEnable(boolean use) {
        mOOFUseTimeBase.setEnabled(use);
        mInternalMessage.setEnabled(use);
        
        if (mOOFUseTimeBase.isChecked()) {
            mStartDate.setEnabled(use);
            mStartTime.setEnabled(use);
            mEndDate.setEnabled(use);
            mEndTime.setEnabled(use);
        }
        mSendContact.setEnabled(use);
        mExternalMessage.setEnabled(use);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on user taps and on every setChecked that changes a value, including those made by
        // CheckedStatus and InitOOFSetting.
        switch (buttonView.getId()) {
        case R.id.ooof_use:
            onOOFUse();
            break;
        case R.id.ooof_use_time_base:
            onSelectUseTime();
            break;
        default:
            break;
        }
        
    }
    
    private void onOOFUse() {
        boolean use = mOOFUse.isChecked();
        useControlEnable(use);
    }
    
    private void onSelectUseTime() {
        boolean use = mOOFUseTimeBase.isChecked();
        mStartDate.setEnabled(use);
        mStartTime.setEnabled(use);
        mEndDate.setEnabled(use);
        mEndTime.setEnabled(use);
    }
    
    /**
     * Points the shared listener at the start button and mStartCal, and opens the picker on that
     * calendar's current date.
     */
    private void onSetStartDate() {
        mDateListener.mLabelView = mStartDate;
        mDateListener.mDateTime = mStartCal;
        new DatePickerDialog(mContext,
                mDateListener,
                mStartCal.get(Calendar.YEAR),
                mStartCal.get(Calendar.MONTH),
                mStartCal.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    /**
     * Opens in 24-hour mode on mStartCal's current hour and minute.
     */
    private void onSetStartTime() {
        mTimeSetListener.mLabelView = mStartTime;
        mTimeSetListener.mDateTime = mStartCal;
        new TimePickerDialog(mContext,
                mTimeSetListener,
                mStartCal.get(Calendar.HOUR_OF_DAY),
                mStartCal.get(Calendar.MINUTE),
                true).show();
    }
    
    /**
     * Same as onSetStartDate, but retargeted to the end button and mEndCal.
     */
    private void onSetEndDate() {
        mDateListener.mLabelView = mEndDate;
        mDateListener.mDateTime = mEndCal;
        new DatePickerDialog(mContext,
                mDateListener,
                mEndCal.get(Calendar.YEAR),
                mEndCal.get(Calendar.MONTH),
                mEndCal.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    private void onSetEndTime() {
        mTimeSetListener.mLabelView = mEndTime;
        mTimeSetListener.mDateTime = mEndCal;
        new TimePickerDialog(mContext,
                mTimeSetListener,
                mEndCal.get(Calendar.HOUR_OF_DAY),
                mEndCal.get(Calendar.MINUTE),
                true).show();
    }
    
    /**
     * Two clamps run in order, and the start is never changed. Example: the start is tomorrow at
     * 10:00 and the end is set to tomorrow at 09:00, so the end becomes 10:00. If the end then
     * still lies before now, it becomes now, cut to the whole minute, e.g. 14:37:00.000.
     */
    private void adjustBoundedDate() {
        Date now = new Date();
    
        if (mEndCal.getTimeInMillis() < mStartCal.getTimeInMillis()) {
            mEndCal.setTime(mStartCal.getTime());
            mEndDate.setText(getDateFormat(mEndCal.getTime()));
            mEndTime.setText(mTimeFormat.format(mEndCal.getTime()));
        }

        if (mEndCal.getTimeInMillis() < now.getTime()) {
            mEndCal.setTime(now);
            mEndCal.set(Calendar.SECOND, 0);
            mEndCal.set(Calendar.MILLISECOND, 0);
            mEndDate.setText(getDateFormat(mEndCal.getTime()));
            mEndTime.setText(mTimeFormat.format(mEndCal.getTime()));
        }
    }
    
    private void onSyncFromServer() {
        // Stays disabled until a result method or the back key re-enables it, so a second tap
        // cannot start a parallel sync.
        mSyncFromServer.setEnabled(false);
        createProgressDialog();
        // Replaces any earlier key listener on the reused dialog. Back dismisses the dialog and
        // cancels the task if it has not finished; returning false leaves the key to the dialog's
        // own handling.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                    int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    mSyncFromServer.setEnabled(true);
                    if (mSyncFromServerTask != null
                            && mSyncFromServerTask.getStatus() != AsyncTask.Status.FINISHED) {
                        Utility.cancelTaskAndInterrupt(mSyncFromServerTask);
                        mSyncFromServerTask = null;
                    }
                }
                return false;
            }
        });
        mProgressDialog.setMessage(getString(R.string.ooof_sync_setting));
        mProgressDialog.show();
        // Runs with no parameters; the task reads mAccountID and mOOFResult from the fragment.
        mSyncFromServerTask = (SyncFromServerTask) new SyncFromServerTask().execute();
    }
    
    /**
     * Reuses an existing dialog, so the sync and save paths share one instance until it is
     * dismissed.
     */
    private void createProgressDialog() {
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } 
    }
    
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so the next createProgressDialog builds a fresh dialog.
            mProgressDialog = null;
        }
    }

    private void onSaveSetting() {
        LogHelper.d("Email", "setOutOfOfficeSettingsStatus on Save Click Event!");
        // Must run before the task starts, because the task sends mOOFSetting as buildData leaves
        // it.
        buildData();
        mSaveButton.setEnabled(false);
        createProgressDialog();
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                    int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    mSaveButton.setEnabled(true);
                    if (mSaveOOFSettingToServerTask != null
                            && mSaveOOFSettingToServerTask.getStatus() != AsyncTask.Status.FINISHED) {
                        Utility.cancelTaskAndInterrupt(mSaveOOFSettingToServerTask);
                        mSaveOOFSettingToServerTask = null;
                    }
                }
                return false;
            }
        });
        mProgressDialog.setMessage(getString(R.string.ooof_sync_setting));
        mProgressDialog.show();
        mSaveOOFSettingToServerTask = (saveOOFSettingToServerTask) new saveOOFSettingToServerTask().execute();
    }
    
    /**
     * A click in the list only records the index; OK applies the label and shows or hides the
     * external message. Cancel keeps the old label, but an index already clicked stays in
     * mSingleChoiceID and is preselected the next time the dialog opens.
     */
    private void showSendContactDialog() {
        new AlertDialog.Builder(mContext)
        .setTitle(getString(R.string.ooof_send))
        .setNegativeButton(R.string.cancel_action, null)
        .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {                
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mSendContact.setText(items[mSingleChoiceID]);
                if (mSingleChoiceID == 0) {
                    mexternalView.setVisibility(View.GONE);
                    mExternalMessage.setVisibility(View.GONE);
                } else {
                    mexternalView.setVisibility(View.VISIBLE);
                    mExternalMessage.setVisibility(View.VISIBLE);
                }               
            }
        })
        .setSingleChoiceItems(items, mSingleChoiceID,                
                new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int item) {                 
                mSingleChoiceID = item;
            }
        })
        .show();
    }
    
    /**
     * Status comes from the two boxes: first box unchecked gives disabled, both checked give
     * time-based, and the first alone gives global. Start and end times are copied in every case,
     * even when the status is not time-based.
     */
    private void buildData() {
        if (mOOFSetting == null) {
            mOOFSetting = new OutOfOfficeSetting();
        }
        mOOFSetting.mAccountId = mAccountID;
        mOOFSetting.mStatus = OutOfOfficeSetting.STATUS_DISABLED;
        if (mOOFUse.isChecked()) {
            if (mOOFUseTimeBase.isChecked()) {
                mOOFSetting.mStatus = OutOfOfficeSetting.STATUS_TIME_BASED;
            } else {
                mOOFSetting.mStatus = OutOfOfficeSetting.STATUS_GLOBAL;
            }
        }
        mOOFSetting.mStartTime = mStartCal.getTime();
        mOOFSetting.mEndTime = mEndCal.getTime();
        SetOOFSendContact();
    }
    
    /**
     * The internal reply is always enabled. The external flags come from the button label compared
     * with the three strings; a label that matches none leaves the flags as they were. Both
     * external bodies receive the same text, and each empty or null body type becomes
     * BODY_TYPE_TEXT.
     */
    private void SetOOFSendContact() {
        mOOFSetting.mAppliesToInternalEnable = true;
        mOOFSetting.mAppliesToInternalBody = mInternalMessage.getText().toString();
        if (mOOFSetting.mAppliesToExternalKnownBodyType == null 
                || mOOFSetting.mAppliesToExternalKnownBodyType.length() <= 0) {
            mOOFSetting.mAppliesToExternalKnownBodyType = OutOfOfficeSetting.BODY_TYPE_TEXT;
        }
        if (mSendContact.getText().toString().equals(getText(R.string.ooof_send_message_off))) {
            mOOFSetting.mAppliesToExternalKnownEnable = false;
            mOOFSetting.mAppliesToExternalUnknownEnable = false;
        } else if (mSendContact.getText().toString().equals(getText(R.string.ooof_send_from_contact))) {
            mOOFSetting.mAppliesToExternalKnownEnable = true;
            mOOFSetting.mAppliesToExternalUnknownEnable = false;
        } else if (mSendContact.getText().toString().equals(getText(R.string.ooof_send_all_other))) {
            mOOFSetting.mAppliesToExternalKnownEnable = false;
            mOOFSetting.mAppliesToExternalUnknownEnable = true;
        }
        mOOFSetting.mAppliesToExternalKnownBody = mExternalMessage.getText().toString();
        mOOFSetting.mAppliesToExternalUnknownBody = mExternalMessage.getText().toString();
        if (mOOFSetting.mAppliesToExternalKnownBodyType == null 
                || mOOFSetting.mAppliesToExternalKnownBodyType.length() <= 0) {
            mOOFSetting.mAppliesToExternalKnownBodyType = OutOfOfficeSetting.BODY_TYPE_TEXT;
        }
        if (mOOFSetting.mAppliesToInternalBodyType == null 
                || mOOFSetting.mAppliesToInternalBodyType.length() <= 0) {
            mOOFSetting.mAppliesToInternalBodyType = OutOfOfficeSetting.BODY_TYPE_TEXT;
        }
        if (mOOFSetting.mAppliesToExternalUnknownBodyType == null 
                || mOOFSetting.mAppliesToExternalUnknownBodyType.length() <= 0) {
            mOOFSetting.mAppliesToExternalUnknownBodyType = OutOfOfficeSetting.BODY_TYPE_TEXT;
        }
    }
    
    /**
     * Re-reads the setting from the local store and refills the whole form through InitOOFSetting,
     * replacing any unsaved edits.
     */
    private void onGetOOFResultSucess() {
        dismissProgressDialog();
        mSyncFromServer.setEnabled(true);
        mOOFSetting = OutOfOfficeController
                .getOutOfOfficeSettingByAccountId(mContext, mAccountID);
        InitOOFSetting();
    }
    
    private void onGetOOFResultFaile() {
        Toast.makeText(mContext, R.string.account_setup_failed_dlg_server_message, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
        mSyncFromServer.setEnabled(true);
    }
    
    /**
     * Re-reads the stored setting, shows a toast and leaves the screen.
     */
    private void onSetOOFResultSucess() {
        dismissProgressDialog();
        mSaveButton.setEnabled(true);
        mOOFSetting = OutOfOfficeController
                .getOutOfOfficeSettingByAccountId(mContext, mAccountID);
        Toast.makeText(mContext, R.string.information_save_success, Toast.LENGTH_SHORT).show();
        mActivity.onBackPressed();
    }
    
    private void onSetOOFResultFaile() {
        Toast.makeText(mContext, R.string.account_setup_failed_dlg_server_message, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
        mSaveButton.setEnabled(true);
        
    }

    /**
     * Always returns null and does nothing in onPostExecute; the outcome arrives only through the
     * OOFResults callback. A RemoteException is reported as a fetch failure through the same
     * handler path.
     */
    private class SyncFromServerTask extends AsyncTask<Long, Void, OutOfOfficeSetting> {
        private Exception ex = null;
        @Override
        protected OutOfOfficeSetting doInBackground(Long... params) {
            try {
                // Aimed at this fragment's handler before the request, because the callback
                // reports through it.
                mOOFResult.mSyncHandler = mHandler;
                OutOfOfficeController.getOutOfOfficeSettingFromServer(
                        mContext, mAccountID, mOOFResult);
            } catch (RemoteException e) {
                e.printStackTrace();
                OOFSettingHandler handler = mOOFResult.mSyncHandler;
                if (handler != null) {
                    handler.getOOFResultFaile();
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(OutOfOfficeSetting result) {
        }
    }
    
    /**
     * Works like SyncFromServerTask, but also puts the setting to send into the callback.
     */
    private class saveOOFSettingToServerTask extends AsyncTask<Long, Void, OutOfOfficeSetting> {
        private Exception ex = null;

        @Override
        protected OutOfOfficeSetting doInBackground(Long... params) {
            try {
                mOOFResult.mSyncHandler = mHandler;
                // setOutOfOfficeSettingsStatus writes this object to the local store when the
                // server reports success.
                mOOFResult.mSyncOOF = mOOFSetting;
                OutOfOfficeController.setOutOfOfficeSettingToServer(mContext,
                        mOOFSetting, mOOFResult);
            } catch (RemoteException e) {
                e.printStackTrace();
                OOFSettingHandler handler = mOOFResult.mSyncHandler;
                if (handler != null) {
                    handler.setOOFResultFaile();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(OutOfOfficeSetting result) {
        }
    }
    
    /**
     * Applies the picked hour and minute to whichever calendar onSetStartTime or onSetEndTime
     * assigned, leaving seconds unchanged, then clamps the range.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        public Button mLabelView = null;
        public Calendar mDateTime = null;

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mDateTime.set(Calendar.MINUTE, minute);
            mLabelView.setText(mTimeFormat.format(mDateTime.getTime()));
            adjustBoundedDate();
        }
    }
    
    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment; the range
     * is then clamped.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {
        public Button mLabelView = null;
        public Calendar mDateTime = null;

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mDateTime.set(Calendar.YEAR, year);
            mDateTime.set(Calendar.MONTH, monthOfYear);
            mDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mLabelView.setText(getDateFormat(mDateTime.getTime()));
            adjustBoundedDate();
        }
    }
    
    /**
     * Of all the service callbacks, only the two out-of-office status methods act; a statusCode of
     * 0 means success, and any other value means failure.
     */
    private class OOFResults extends IEmailServiceCallback.Stub {
        private OOFSettingHandler mSyncHandler = null;
        private OutOfOfficeSetting mSyncOOF = null;

        /** Sync progress is no concern of this screen. */
        @Override
        public void onSyncStatus(long accountId, long mailboxId, int progress, int statusCode) {
        }

        @Override
        public void syncMailboxListStatus(long accountId, int statusCode, int progress)
                throws RemoteException {
        }

        @Override
        public void syncMailboxStatus(long mailboxId, int statusCode, int progress)
                throws RemoteException {
        }

        @Override
        public void loadAttachmentStatus(long messageId, long attachmentId, int statusCode,
                int progress) throws RemoteException {
        }

        @Override
        public void sendMessageStatus(long messageId, String subject, int statusCode, int progress)
                throws RemoteException {
        }

        @Override
        public void loadMessageBodyStatus(long messageId, int statusCode, int progress)
                throws RemoteException {
        }

        @Override
        public void getOutOfOfficeSettingsStatus(long accountId, int statusCode)
                throws RemoteException {
            // Report only to the handler set by the sync task; the reply is dropped once the
            // fragment is destroyed and the handler cleared.
            OOFSettingHandler handler = mSyncHandler;
            if (handler == null) {
                return;
            }
            // Example: statusCode 0 posts GET_OOF_RESULT_SUECESS; any other value posts the
            // failure message.
            if (statusCode != 0) {
                handler.getOOFResultFaile();
             } else {
                handler.getOOFResultSucess();
             }
        }

        @Override
        public void setOutOfOfficeSettingsStatus(long accountId, int statusCode)
                throws RemoteException {
            OOFSettingHandler handler = mSyncHandler;
            OutOfOfficeSetting setting = mSyncOOF;
            if (statusCode != 0) {
                // The reply is dropped when no handler is set.
                if (handler != null) {
                    handler.setOOFResultFaile();
                }
             } else {
                 // The local update is called before the handler is notified, so the re-read in
                 // onSetOOFResultSucess comes after it. The update still runs when the handler has
                 // already been cleared.
                 if (setting != null) {
                     LogHelper.d("Email", "setOutOfOfficeSettingsStatus update "
                             + setting.mAppliesToInternalBody);
                     OutOfOfficeController.updateOutOfOffice(mContext, setting);
                 }
                 if (handler != null) {
                     handler.setOOFResultSucess();
                 }
             }
        }

        @Override
        public void setRecoveryPasswordSettingsStatus(long accountId, int statusCode)
                throws RemoteException {
        }

        @Override
        public void downloadRemainDataStatus(long accountId, long messageId,
                int statusCode, int progress) throws RemoteException {
        }

        @Override
        public void downloadSMIMEDataStatus(long accountId, long messageId,
                int statusCode, int progress) throws RemoteException {
        }
    }
    
    /**
     * Turns callback and task calls from any thread into calls to the result methods on the main
     * thread. The helper methods post to the fragment's current mHandler rather than to this
     * instance.
     */
    private class OOFSettingHandler extends Handler {

        /**
         * Message codes dispatched by handleMessage, one for each of the four result methods.
         */
        private static final int GET_OOF_RESULT_SUECESS = 1;
        private static final int GET_OOF_RESULT_FAILE = 2;
        private static final int SET_OOF_RESULT_SCUESS = 3;
        private static final int SET_OOF_RESULT_FAILE = 4;
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_OOF_RESULT_SUECESS:
                onGetOOFResultSucess();
                break;
            case GET_OOF_RESULT_FAILE:
                onGetOOFResultFaile();
                break;
            case SET_OOF_RESULT_SCUESS:
                onSetOOFResultSucess();
                break;
            case SET_OOF_RESULT_FAILE:
                onSetOOFResultFaile();
                break;
            default:
                // Codes other than 1 to 4 fall through to the base Handler.
                super.handleMessage(msg);
            }
        }
        
        public void getOOFResultSucess() {
            Message msg = Message.obtain(mHandler, GET_OOF_RESULT_SUECESS);
            mHandler.sendMessage(msg);
        }
        
        public void getOOFResultFaile() {
            Message msg = Message.obtain(mHandler, GET_OOF_RESULT_FAILE);
            mHandler.sendMessage(msg);
        }
        
        public void setOOFResultSucess() {
            Message msg = Message.obtain(mHandler, SET_OOF_RESULT_SCUESS);
            mHandler.sendMessage(msg);
        }
        
        public void setOOFResultFaile() {
            Message msg = Message.obtain(mHandler, SET_OOF_RESULT_FAILE);
            mHandler.sendMessage(msg);
        }
    }
}
