/*
 * Implements the screen where the user views and edits an account's Out Of Office auto-reply:
 * on/off or a scheduled date range, an internal reply message, and an optional external reply
 * message with who receives it. onCreateView wires the views, fills the date/time buttons with
 * defaults (now to the same time tomorrow) and starts a background load that asks
 * ServiceController for the server state and copies the stored OutOfOffice record onto the UI. The
 * four date/time strings hold the chosen range; the pickers and their listeners write to them, and
 * Done checks them before saving. Saving builds an OutOfOffice from the views on the UI thread,
 * pushes it through ServiceController in the background, and stores it locally under the account's
 * key only if that push succeeds.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.datepicker.DatePickerDialog;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.utils.ConnectionUtils;
import com.amazon.timepicker.RadialPickerLayout;
import com.amazon.timepicker.TimePickerDialog;
import com.android.email.R;
import com.android.email.service.ServiceController;
import com.android.email.util.OutOfOfficeDateTimeUtils;
import com.android.email.util.SetupUtils;
import com.android.email.util.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.OutOfOffice;
import com.ibm.icu.util.Calendar;

import java.text.ParseException;
import java.util.Date;

/**
 * Provide UI for the setting Out Of Office details of the user.
 */
public class OutOfOfficeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OutOfOfficeFragment.class.getSimpleName();
    /**
     * Read from the fragment arguments under ACCOUNT_ID; the status load skips the server and
     * database lookup when it is -1.
     */
    private long mAccountId;
    public static final String ACCOUNT_ID = "account_id";
    private EditText mReplyWithMessageView;
    private EditText mReplyWithMessageForExternalView;
    private Button mStartDateView;
    private Button mStartTimeView;
    private Button mEndDateView;
    private Button mEndTimeView;
    /**
     * Tracks the value currently shown in an open picker, updated live by the listeners'
     * onCurrentSelectionChanged, so a picker rebuilt after a configuration change reopens on the
     * in-progress choice rather than on the saved value.
     */
    private Calendar mCurrentDateTimePickerSelection = Calendar.getInstance();
    /**
     * Tells the shared DateListener and TimeListener which field a picked value belongs to; set in
     * onClick just before a picker is shown.
     */
    private TimeEntitySelection mTimeEntitySelection = TimeEntitySelection.NONE;
    private ProgressDialog mProgress;
    private AlertDialog mErrorDialog;
    /**
     * These four display strings are the source of truth for the chosen range: onClick rebuilds
     * calendars from them and buildOofInfo converts them to the server format, so they must stay
     * in the format OutOfOfficeDateTimeUtils produces and parses.
     */
    private String mStartDate;
    private String mStartTime;
    private String mEndDate;
    private String mEndTime;
    /**
     * True while the external reply section is open; buildOofInfo sends both external reply flags
     * as false when it is not set.
     */
    private boolean mSendMessageForExternalRecipients;
    private RadioGroup mOofStatusRadioGrp;
    private TextView mRemoveLinkView;
    private TextView mReplyExternalWith;
    private View mContainerView;
    private TextView mAddMessageForExternal;
    private CheckBox mReplyToExternalContacts;
    /**
     * Set to the creation time, then to each picked valid start date; used both to reject past or
     * too-early dates and to decide whether a stored schedule is active right now.
     */
    private Date mCurrentStartDate;
    /**
     * Fragment tags used to find an open picker again in recreateTimeEntityDialog.
     */
    private static final String DATE_PICKER_DIALOG_TAG = "datePicker";
    private static final String TIME_PICKER_DIALOG_TAG = "timePicker";

    // Types of time entities on which the user can click.
    private enum TimeEntitySelection {
        /**
         * Initial state; a picker result arriving while the selection is NONE updates no field.
         */
        NONE,
        START_DATE,
        END_DATE,
        START_TIME,
        END_TIME
    }

    /**
     * The header action bar needs the host activity, so it is set up once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetupUtils.createHeaderActionBar(getActivity(),
                getResources().getString(R.string.oof_title));
    }

    /**
     * Inflates the layout, hooks every clickable view to onClick, sets defaults and then kicks off
     * getAndDisplayCurrentStatus, which may overwrite those defaults when it finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.out_of_office_setting, container, false);
        mContainerView = view;
        Bundle args = this.getArguments();
        // Expects the arguments to carry ACCOUNT_ID; a missing key yields 0 from Bundle.getLong,
        // not -1.
        mAccountId = args.getLong(ACCOUNT_ID);

        Button btnSave = (Button) view.findViewById(R.id.done);
        btnSave.setOnClickListener(this);

        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        mRemoveLinkView = (TextView) view.findViewById(R.id.remove_link);
        mRemoveLinkView.setOnClickListener(this);

        mAddMessageForExternal = (TextView) view.findViewById(R.id.label_add_message_for_external);
        mAddMessageForExternal.setOnClickListener(this);

        mOofStatusRadioGrp = (RadioGroup) view.findViewById(R.id.oof_status_picker);
        // Only the scheduled option shows the from/to rows; both "on" and "off" hide them, since
        // they carry no dates.
        mOofStatusRadioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.oof_set_dates:
                        setDateTimeGroupVisibility(View.VISIBLE);
                        break;
                    case R.id.oof_off:
                        setDateTimeGroupVisibility(View.GONE);
                        break;
                    case R.id.oof_on:
                        setDateTimeGroupVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

        mReplyWithMessageView = (EditText) view.findViewById(R.id.edit_reply_with);
        mReplyExternalWith = (TextView) view.findViewById(R.id.label_reply_with_external);

        mStartDateView = (Button) view.findViewById(R.id.start_date);
        mStartDateView.setOnClickListener(this);

        mStartTimeView = (Button) view.findViewById(R.id.start_time);
        mStartTimeView.setOnClickListener(this);
        mEndDateView = (Button) view.findViewById(R.id.end_date);
        mEndDateView.setOnClickListener(this);
        mEndTimeView = (Button) view.findViewById(R.id.end_time);
        mEndTimeView.setOnClickListener(this);

        // Baseline "now" that start-date validation and the active-schedule check compare against.
        mCurrentStartDate = Calendar.getInstance().getTime();
        mReplyWithMessageForExternalView = (EditText) view
                .findViewById(R.id.edit_reply_external_with);
        mReplyToExternalContacts = (CheckBox) view.findViewById(R.id.allow_external);

        // Both optional sections start hidden; the loaded record or the user's clicks reveal them.
        setDateTimeGroupVisibility(View.GONE);
        setExternalMessageViewVisibility(View.GONE);

        // Defaults span exactly one day: opened at 09:30, start shows today 09:30 and end tomorrow
        // 09:30, with the date and time parts split into separate strings.
        Calendar cal = Calendar.getInstance();
        Date defaultStartDate = cal.getTime();

        mStartDate = OutOfOfficeDateTimeUtils.extractDateFromGivenDateTime(defaultStartDate);
        mStartDateView.setText(mStartDate);
        mStartTime = OutOfOfficeDateTimeUtils.extractTimeFromGivenDateTime(defaultStartDate);
        mStartTimeView.setText(mStartTime);

        cal.add(Calendar.DATE, 1);
        Date defaultEndDate = cal.getTime();

        mEndDate = OutOfOfficeDateTimeUtils.extractDateFromGivenDateTime(defaultEndDate);
        mEndDateView.setText(mEndDate);
        mEndTime = OutOfOfficeDateTimeUtils.extractTimeFromGivenDateTime(defaultEndDate);
        mEndTimeView.setText(mEndTime);

        // Runs asynchronously, so the defaults above stay visible under the progress dialog until
        // the load completes.
        getAndDisplayCurrentStatus();

        return view;
    }

    /**
     * Helper method to set visibility of views associated with date and time.
     * 
     * @param val {@link View#GONE} or {@link View#VISIBLE}
     */
    protected void setDateTimeGroupVisibility(int val) {
        UiUtilities.setVisibilitySafe(mContainerView, R.id.to_row, val);
        UiUtilities.setVisibilitySafe(mContainerView, R.id.from_row, val);
        UiUtilities.setVisibilitySafe(mContainerView, R.id.to_label, val);
        UiUtilities.setVisibilitySafe(mContainerView, R.id.from_label, val);
    }

    /**
     * Display alert message on UI.
     * 
     * @param context
     * @param message : The message to be displayed on the UI.
     */
    private void displayAlertMessage(Context context, String message) {
        // Build error dialog;
        if (mErrorDialog == null) {
            // Built once with the context of the first call and reused; it cannot be dismissed by
            // back or outside touch, only by OK, which cancels it.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            mErrorDialog = dialogBuilder.create();
        }
        // Message is replaced on every call, so the latest error wins.
        mErrorDialog.setMessage(message);
        mErrorDialog.show();

    }

    /**
     * Store the details of the OOF on the server and display a progress dialog.
     */
    private void saveDetails() {
        (new AsyncTask<Void, Void, Boolean>() {
            // Placeholder only; onPreExecute replaces it with the record built from the views.
            OutOfOffice info = new OutOfOffice();

            @Override
            protected void onPreExecute() {
                showProgress(getResources().getString(R.string.oof_uploading_details));
                // Built here on the UI thread because buildOofInfo reads view state, which must
                // not be touched from doInBackground.
                info = buildOofInfo();
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean isSuccess = false;
                Context context = getActivity().getApplicationContext();
                // The record is written locally only after the server accepts it; reusing the
                // account's out-of-office key as the id lets saveOrUpdateForAccount update the
                // existing row instead of adding another.
                if (ServiceController.setOutOfOfficeState(context, mAccountId, info)) {
                    Account account = Account
                            .restoreAccountWithId(getActivity(), mAccountId);
                    info.mId = account.getOutOfOfficeKey();
                    info.saveOrUpdateForAccount(getActivity(), account);
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
                return isSuccess;
            }

            // Dismisses the shared progress dialog, then either leaves the screen on success or
            // keeps the user here with an error so the edit can be retried.
            protected void onPostExecute(Boolean result) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                if (result) {
                    getActivity().onBackPressed();
                } else {
                    displayAlertMessage(getActivity(),
                            getResources().getString(R.string.oof_upload_failure));
                }
            }

            // Maps the checked radio button to a status: "on" gives STATUS_ON_1, "off" gives
            // STATUS_OFF, and the scheduled option gives STATUS_ON_2 plus start and end converted
            // from the four display strings. Each branch also bumps the matching metrics counter.
            private OutOfOffice buildOofInfo() {
                OutOfOffice.Builder infoBuilder = null;
                int checkedId = mOofStatusRadioGrp.getCheckedRadioButtonId();
                if (checkedId == R.id.oof_on) {
                    EmailMetricsLoggingHelper
                            .incrementCounters(
                                    EmailMetricsLoggingHelper.Components.EMAIL_OUT_OF_OFFICE,
                                    EmailMetricsLoggingHelper.Events.OUT_OF_OFFICE_SET_ON);
                    infoBuilder = new OutOfOffice.Builder(OutOfOffice.Status.STATUS_ON_1);
                } else if (checkedId == R.id.oof_off) {
                    EmailMetricsLoggingHelper
                            .incrementCounters(
                                    EmailMetricsLoggingHelper.Components.EMAIL_OUT_OF_OFFICE,
                                    EmailMetricsLoggingHelper.Events.OUT_OF_OFFICE_SET_OFF);
                    infoBuilder = new OutOfOffice.Builder(OutOfOffice.Status.STATUS_OFF);
                } else if (checkedId == R.id.oof_set_dates) {
                    EmailMetricsLoggingHelper
                            .incrementCounters(
                                    EmailMetricsLoggingHelper.Components.EMAIL_OUT_OF_OFFICE,
                                    EmailMetricsLoggingHelper.Events.OUT_OF_OFFICE_SET_SCHEDULE);
                    infoBuilder = new OutOfOffice.Builder(OutOfOffice.Status.STATUS_ON_2);
                    infoBuilder.setStartDate(OutOfOfficeDateTimeUtils
                            .getDateTimeInRequiredFormat(getActivity(), mStartDate, mStartTime));
                    infoBuilder.setEndDate(OutOfOfficeDateTimeUtils.getDateTimeInRequiredFormat(
                            getActivity(), mEndDate, mEndTime));
                }

                // Retrieve the internal reply message.
                String replyMessage = mReplyWithMessageView.getText().toString();
                // The internal message is sent whatever the status, including an empty string.
                infoBuilder.setReplyMessageForInternal(replyMessage);

                // Retrieve the external reply message and rules for sending it.
                String replyMessageForExternal = mReplyWithMessageForExternalView.getText()
                        .toString();
                // The checkbox selects exactly one audience when the external section is open:
                // checked means known contacts only, unchecked means unknown external senders
                // only.
                if (mSendMessageForExternalRecipients) {

                    if (mReplyToExternalContacts.isChecked()) {
                        infoBuilder.setReplyToKnownContacts(true);
                        infoBuilder.setReplyToExternalUnknownContacts(false);
                    } else {
                        infoBuilder.setReplyToKnownContacts(false);
                        infoBuilder.setReplyToExternalUnknownContacts(true);
                    }
                } else {
                    infoBuilder.setReplyToExternalUnknownContacts(false);
                    infoBuilder.setReplyToKnownContacts(false);
                }
                // The external text is sent even when the section is closed; only the two flags
                // decide whether it is used.
                infoBuilder.setReplyMessageForExternal(replyMessageForExternal);
                return infoBuilder.build();
            }
        }).execute();
    }

    /**
     * Picker dialogs are rebuilt only while the activity is resumed, so a configuration change in
     * the background does not show dialogs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity().isResumed()) {
            recreateTimeEntityDialog();
        }
    }

    /**
     * Close previously visible date/time dialog and re-create it to fit in the orientation.
     */
    private void recreateTimeEntityDialog() {
        // Looks up an open picker by tag; at most one is reopened, the date picker taking priority
        // if both exist.
        DatePickerDialog dateDlg = (DatePickerDialog) getFragmentManager().findFragmentByTag(
                DATE_PICKER_DIALOG_TAG);
        TimePickerDialog timeDlg = (TimePickerDialog) getFragmentManager().findFragmentByTag(
                TIME_PICKER_DIALOG_TAG);
        // Reopens from mCurrentDateTimePickerSelection, which holds the value being scrolled to,
        // so the user's unsaved choice survives the rebuild.
        if (dateDlg != null) {
            dateDlg.dismiss();
            showDatePicker(mCurrentDateTimePickerSelection);
        } else if (timeDlg != null) {
            timeDlg.dismiss();
            showTimePicker(mCurrentDateTimePickerSelection);
        }
    }

    /**
     * Display a progress dialog.
     * 
     * @param message
     */
    private void showProgress(String message) {
        // One dialog instance is shared by the load and save tasks; each dismisses it in
        // onPostExecute.
        if (mProgress == null) {
            mProgress = new ProgressDialog(getActivity());
        }
        mProgress.setMessage(message);
        // Non-cancelable and indeterminate, so the user cannot interact with the form while a
        // server call runs.
        mProgress.setCancelable(false);
        mProgress.setIndeterminate(true);
        mProgress.show();
    }

    /**
     * Display any previously-stored out of office status on the server.
     */
    private void getAndDisplayCurrentStatus() {
        (new AsyncTask<Void, Void, Boolean>() {
            // Stays null when the account id is -1, which makes updateDetailsOnUi leave the
            // defaults untouched.
            OutOfOffice mOutOfOfficeInfo;

            @Override
            protected void onPreExecute() {
                showProgress(getResources().getString(
                        R.string.oof_retrieving_status));
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean isSuccess = false;
                // The server call's result only decides whether to show the failure alert; the
                // locally stored record is read either way, so the last saved settings still
                // appear after a failed refresh.
                if (mAccountId != -1) {
                    isSuccess = ServiceController.getOutOfOfficeState(getActivity()
                            .getApplicationContext(), mAccountId);
                    Account account = Account.restoreAccountWithId(getActivity()
                            .getApplicationContext(), mAccountId);
                    mOutOfOfficeInfo = OutOfOffice.restoreOofWithId(getActivity()
                            .getApplicationContext(), account.getOutOfOfficeKey());
                }

                return isSuccess;
            }

            // The UI is updated before the failure alert so the alert appears over whatever could
            // be loaded.
            protected void onPostExecute(Boolean result) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                updateDetailsOnUi();
                if (!result) {
                    displayAlertMessage(getActivity(),
                            getResources().getString(R.string.oof_get_settings_failure));
                }
            }

            /**
             * Update the details retrieved from the server on the UI.
             */
            private void updateDetailsOnUi() {
                // Nothing stored locally: keep the defaults set in onCreateView.
                if (mOutOfOfficeInfo == null) {
                    return;
                }
                Date startDate = null;
                Date endDate = null;
                // Defaults to no button id; the status branches below always assign one.
                int radioBtnId = -1;
                int visibilityOfDateTimeViews = View.GONE;
                OutOfOffice.Status status = mOutOfOfficeInfo.getStatus();
                // Start and end are parsed in sequence, so a parse failure on the end date leaves
                // the new start values shown and the end at its default.
                try {
                    String dateTimeTemplate = getActivity().getString(R.string.oof_date_time_format);

                    // Update start date and time
                    startDate = OutOfOfficeDateTimeUtils.parse(dateTimeTemplate,
                            mOutOfOfficeInfo.getStartDate());
                    mStartTime = OutOfOfficeDateTimeUtils.extractTimeFromGivenDateTime(startDate);
                    mStartTimeView.setText(mStartTime);
                    mStartDate = OutOfOfficeDateTimeUtils.extractDateFromGivenDateTime(startDate);
                    mStartDateView.setText(mStartDate);

                    // Update end date and time
                    endDate = OutOfOfficeDateTimeUtils.parse(dateTimeTemplate,
                            mOutOfOfficeInfo.getEndDate());
                    mEndDate = OutOfOfficeDateTimeUtils.extractDateFromGivenDateTime(endDate);
                    mEndDateView.setText(mEndDate);

                    mEndTime = OutOfOfficeDateTimeUtils.extractTimeFromGivenDateTime(endDate);
                    mEndTimeView.setText(mEndTime);
                } catch (ParseException e) {
                    Logging.log(TAG, "Caught exception while setting date on UI");
                }

                mReplyWithMessageView.setText(mOutOfOfficeInfo
                        .getReplyMessageForInternal());
                mReplyWithMessageForExternalView.setText(mOutOfOfficeInfo
                        .getmReplyMessageForExternal());
                boolean shouldReplyToExternalUnknownContacts = mOutOfOfficeInfo
                        .shouldReplyToExternalUnknownContacts();
                boolean shouldReplyToExternalKnownContacts = mOutOfOfficeInfo
                        .shouldReplyToExternalKnownContacts();

                // Either flag opens the external section; when both are set the checkbox is left
                // unchecked, so a load of known=true, unknown=true followed by a save sends
                // known=false, unknown=true.
                mSendMessageForExternalRecipients = shouldReplyToExternalKnownContacts
                        || shouldReplyToExternalUnknownContacts;
                if (mSendMessageForExternalRecipients) {
                    setExternalMessageViewVisibility(View.VISIBLE);

                    if (shouldReplyToExternalUnknownContacts
                            && shouldReplyToExternalKnownContacts) {
                        mReplyToExternalContacts.setChecked(false);
                    } else {
                        mReplyToExternalContacts.setChecked(shouldReplyToExternalKnownContacts);
                    }
                } else {
                    mReplyToExternalContacts.setChecked(false);
                    setExternalMessageViewVisibility(View.GONE);
                }

                // A schedule that contains the creation time is shown as plainly "on"; example:
                // stored from yesterday to tomorrow, opened today, selects the on button with
                // dates hidden. Otherwise the scheduled option is selected with its dates visible.
                if (status == OutOfOffice.Status.STATUS_ON_2) {
                    if (startDate != null && endDate != null
                            && mCurrentStartDate.after(startDate)
                            && mCurrentStartDate.before(endDate)) {
                        radioBtnId = R.id.oof_on;
                    } else {
                        radioBtnId = R.id.oof_set_dates;
                        visibilityOfDateTimeViews = View.VISIBLE;
                    }
                } else if (status == OutOfOffice.Status.STATUS_ON_1) {
                    radioBtnId = R.id.oof_on;
                } else {
                    radioBtnId = R.id.oof_off;
                }

                // check() also fires the radio listener, which sets the same visibility; the
                // explicit call below keeps the result independent of the listener.
                mOofStatusRadioGrp.check(radioBtnId);
                setDateTimeGroupVisibility(visibilityOfDateTimeViews);
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        // Calendars are rebuilt from the display strings on every click, so each picker starts
        // from the stored value and the Done check uses exactly what will be saved.
        Calendar startCal = OutOfOfficeDateTimeUtils.getCalendarFor(getActivity(), mStartDate,
                mStartTime);
        Calendar endCal = OutOfOfficeDateTimeUtils.getCalendarFor(getActivity(), mEndDate, mEndTime);
        switch (v.getId()) {
            case R.id.done:
                // Log value set.
                EmailMetricsLoggingHelper.incrementCounters(
                        EmailMetricsLoggingHelper.Components.EMAIL_OUT_OF_OFFICE,
                        EmailMetricsLoggingHelper.Events.OUT_OF_OFFICE_SAVED);

                // checkConnectivity gates the save; with no connection nothing is saved and the
                // screen stays open.
                if (ConnectionUtils.checkConnectivity(getActivity(), true)) {
                    // Ensure end date is not before start date.
                    if (endCal.getTime().before(startCal.getTime())) {
                        // Equal start and end pass this check; only an end strictly earlier than
                        // the start is refused.
                        displayAlertMessage(getActivity(), getResources().getString(
                                R.string.oof_end_date_before_start_date_error));
                    } else {
                        saveDetails();
                    }
                }
                break;
            case R.id.cancel:
                EmailMetricsLoggingHelper.incrementCounters(
                        EmailMetricsLoggingHelper.Components.EMAIL_OUT_OF_OFFICE,
                        EmailMetricsLoggingHelper.Events.OUT_OF_OFFICE_CANCELLED);
                getActivity().onBackPressed();
                break;
            // Each picker gets its own fresh calendar, so live changes in the picker do not alter
            // the display strings until a value is confirmed.
            case R.id.start_date:
                mTimeEntitySelection = TimeEntitySelection.START_DATE;
                mCurrentDateTimePickerSelection = startCal;
                showDatePicker(startCal);
                break;
            case R.id.start_time:
                mTimeEntitySelection = TimeEntitySelection.START_TIME;
                mCurrentDateTimePickerSelection = startCal;
                showTimePicker(mCurrentDateTimePickerSelection);
                break;

            case R.id.end_date:
                mTimeEntitySelection = TimeEntitySelection.END_DATE;
                mCurrentDateTimePickerSelection = endCal;
                showDatePicker(endCal);
                break;

            case R.id.end_time:
                // Same as the other picker branches: record the target field before showing, since
                // the listener reads it when the value is set.
                mCurrentDateTimePickerSelection = endCal;
                mTimeEntitySelection = TimeEntitySelection.END_TIME;
                showTimePicker(mCurrentDateTimePickerSelection);
                break;
            case R.id.label_add_message_for_external:
                EmailMetricsLoggingHelper.incrementCounters(
                        EmailMetricsLoggingHelper.Components.EMAIL_OUT_OF_OFFICE,
                        EmailMetricsLoggingHelper.Events.OUT_OF_OFFICE_SET_REPLY_MSG_FOR_EXTERNAL);
                // Opens the external section; the flag is what buildOofInfo reads to decide the
                // external audience.
                mSendMessageForExternalRecipients = true;
                setExternalMessageViewVisibility(View.VISIBLE);
                break;

            case R.id.remove_link:
                // Closes the section and clears the flag, so the external flags are saved as false
                // while the typed text is kept.
                mSendMessageForExternalRecipients = false;
                setExternalMessageViewVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Display the date picker dialog.
     */
    private void showDatePicker(Calendar cal) {
        // Preselect the date held by the given calendar
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The calendar's zero-based month is passed as is, and onDateSet feeds the picker's month
        // straight back into Calendar.set, keeping both ends on the same convention.
        DatePickerDialog.newInstance(new DateListener(), year, month, day).show(
                getFragmentManager(),
                DATE_PICKER_DIALOG_TAG);
    }

    /**
     * Display the time picker dialog.
     */
    private void showTimePicker(Calendar cal) {
        // Preselect the time held by the given calendar
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Seeds the picker with the 24-hour field, so an afternoon value such as 14:05 reopens at
        // 14 and 5.
        TimePickerDialog.create(new TimeListener(), hour, minute, false).show(getFragmentManager(),
                TIME_PICKER_DIALOG_TAG);
    }

    /**
     * Only the hour and minute matter here; the result is reduced to a time string and written to
     * the field chosen by mTimeEntitySelection.
     */
    private class TimeListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            // Today's calendar is just a carrier for the picked hour and minute; its date part is
            // discarded by the time extraction.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal.set(Calendar.MINUTE, minute);
            String time = OutOfOfficeDateTimeUtils.extractTimeFromGivenDateTime(cal.getTime());
            if (mTimeEntitySelection == TimeEntitySelection.START_TIME) {
                mStartTimeView.setText(time);
                mStartTime = time;
            } else if (mTimeEntitySelection == TimeEntitySelection.END_TIME) {
                mEndTimeView.setText(time);
                mEndTime = time;
            }
        }

        /**
         * Keeps the reopen value in step with the wheel so recreateTimeEntityDialog restores the
         * in-progress time.
         */
        @Override
        public void onCurrentSelectionChanged(RadialPickerLayout view,
                int hourOfDay, int minute) {
            mCurrentDateTimePickerSelection.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCurrentDateTimePickerSelection.set(Calendar.MINUTE, minute);
        }
    };

    /**
     * Validates a picked date against mCurrentStartDate and writes it to the start or end field
     * chosen by mTimeEntitySelection.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year,
                int monthOfYear, int dayOfMonth) {
            // Reset to the current moment before each comparison, so a start date is checked
            // against now rather than against a previous pick.
            mCurrentStartDate = Calendar.getInstance().getTime();
            Calendar cal = Calendar.getInstance();
            // Only year, month and day are replaced, so the picked date keeps the current time of
            // day; picking today lands a few milliseconds after mCurrentStartDate and is accepted,
            // while yesterday is rejected.
            cal.set(year, monthOfYear, dayOfMonth);
            Date dateSelected = cal.getTime();
            String displayDate = OutOfOfficeDateTimeUtils.extractDateFromGivenDateTime(dateSelected);
            String currentDate = OutOfOfficeDateTimeUtils
                    .extractDateFromGivenDateTime(mCurrentStartDate);

            if (mTimeEntitySelection == TimeEntitySelection.START_DATE) {
                // Ensure start date is not in the past.
                if (mCurrentStartDate.after(dateSelected)) {
                    // A past start is replaced by today's date rather than left unchanged.
                    displayAlertMessage(getActivity(),
                            getResources().getString(R.string.oof_start_date_past_error));
                    mStartDateView.setText(currentDate);
                    mStartDate = currentDate;
                } else {
                    mCurrentStartDate = dateSelected;
                    mStartDate = displayDate;
                    mStartDateView.setText(displayDate);
                }
            } else if (mTimeEntitySelection == TimeEntitySelection.END_DATE) {
                // The end date is compared with mCurrentStartDate, which after a valid start pick
                // holds that start date and otherwise holds now.
                if (mCurrentStartDate.after(dateSelected)) {
                    displayAlertMessage(getActivity(),
                            getResources().getString(R.string.oof_end_date_before_start_date_error));
                    // On rejection the end field is restored from mEndDate, which still holds the
                    // last accepted value.
                    mEndDateView.setText(mEndDate);
                } else {
                    mEndDate = displayDate;
                    mEndDateView.setText(displayDate);
                }
            }
        }

        @Override
        public void onCurrentSelectionChanged(DatePickerDialog dialog, int year, int monthOfYear,
                int dayOfMonth) {
            // Mirrors the live date into the reopen value so a rebuilt picker shows the date being
            // scrolled to.
            mCurrentDateTimePickerSelection.set(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Helper method to set the visibility of the views where the user can input a message to reply
     * to senders outside his organization. Also hides or displays the textview which the user can
     * click to compose an external reply message.
     * 
     * @param val: Either {@link View#VISIBLE} or {@link View#GONE}.
     */
    public void setExternalMessageViewVisibility(int val) {
        // The external reply checkbox, text field, label and remove link all share the given
        // visibility.
        mReplyToExternalContacts.setVisibility(val);
        mReplyWithMessageForExternalView.setVisibility(val);
        mReplyExternalWith.setVisibility(val);
        mRemoveLinkView.setVisibility(val);
        // The "add message" label is the inverse, so exactly one of the label and the external
        // section is shown.
        mAddMessageForExternal.setVisibility(val == View.GONE ? View.VISIBLE : View.GONE);
    }
}
