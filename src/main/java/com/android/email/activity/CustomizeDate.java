/*
 * Dialog fragment that lets the user pick a date range for an email search and then starts that
 * search. The range comes from one of six preset spans ending now, or from two custom date
 * pickers. onCreateDialog builds the view and restores the selected preset from saved state. It
 * then fills mDateFrom and mDateTo through buildDate and shows them through updateDateButton. List
 * clicks change mIndex and rebuild the range, and touches on the two date fields open a
 * DatePickerDialog whose listeners edit the calendars in place. The OK button runs doSearch, which
 * hands the text, range and folder ids to EmailSearchAdapter and reports the search mailbox
 * through Callback.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.EmailLog;
import com.android.email.EmailSearchAdapter;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class provides custom date selection for email search
 *
 */
public class CustomizeDate extends DialogFragment implements View.OnTouchListener,
        AdapterView.OnItemClickListener {
    /**
     * Start of the search range. buildDate sets it to midnight of the first day of a preset span,
     * and the from picker changes only its date fields. It is shared with doSearch,
     * onSaveInstanceState and both pickers, so it must be set before updateDateButton runs.
     */
    private Calendar mDateFrom = null; /* Holds the date From */
    /**
     * End of the range. Presets set it to the current moment, and the to picker moves it to
     * 23:59:59 of the chosen day.
     */
    private Calendar mDateTo = null; /* Holds the date To */
    /**
     * These counts only fill the placeholders of the preset labels in setDatePopupText; the spans
     * actually searched come from the Calendar arithmetic in buildDate.
     */
    private final int DATE_POP_NUMBER_24_HOURS = 24; /* Constant for 24 hours */
    private final int DATE_POP_NUMBER_7_DAYS = 7; /* Constant for One week */
    private final int DATE_POP_NUMBER_30_DAYS = 30; /* Constant for One month */
    private final int DATE_POP_NUMBER_6_MONTHS = 6; /* Constant for 6 months */
    private final int DATE_POP_NUMBER_12_MONTHS = 12;
    /**
     * Selected preset as a SearchIndex value, not as a list row. For presets the row is mIndex -
     * 1, while CUSTOM sits at DATE_LIST_POSITION_CUSTOMIZE.
     */
    private int mIndex = SearchIndex.TODAY; /* Holds the index for date list */
    /**
     * These positions must follow the order in which setDatePopupText adds labels, since
     * onItemClick maps the clicked row through them.
     */
    private final int DATE_LIST_POSITION_TODAY = 0; /* Holds index for Today */
    private final int DATE_LIST_POSITION_ONEDAY = 1; /* Holds index for One day */
    private final int DATE_LIST_POSITION_ONEWEEK = 2; /* Holds index for One week */
    private final int DATE_LIST_POSITION_ONEMONTH = 3; /* Holds index for One month */
    private final int DATE_LIST_POSITION_HALFYEAR = 4; /* Holds index for half year */
    private final int DATE_LIST_POSITION_ONEYEAR = 5; /* Holds index for one year */
    private final int DATE_LIST_POSITION_CUSTOMIZE = 6; /* Holds index for customize */
    private ListView mDateListView;
    /**
     * Labels shown in the preset list, built by setDatePopupText in row order and handed to
     * CustomAdapter.
     */
    private ArrayList<String> mDateList;
    private CustomAdapter mDateListAdapter;
    /* Holds the searchText entered */
    private String searchText;
    private TextView fromTextView;
    private TextView toTextView;
    /**
     * The date fields are EditTexts driven by touch: onTouch opens a picker for them, and the
     * custom view toggles their enabled and focusable state.
     */
    private EditText fromDateButton;
    private EditText toDateButton;
    private Button searchButton;
    private Button cancelButton;
    /**
     * Receives every search parameter in doSearch and then runs the search; created in
     * onCreateDialog with the hosting activity.
     */
    private EmailSearchAdapter mEmailSearchAdapter;
    private Controller mController;
    private Account mAccount;
    private Mailbox mMailbox;
    /**
     * The date picker last opened by onTouch. It is kept so that only one picker shows at a time,
     * and so that onDestroy and doSearch can close it.
     */
    private AlertDialog mDialog = null;
    /**
     * Locale date format used to show the range in the two date fields; it is set in
     * onCreateDialog before the first updateDateButton.
     */
    private DateFormat mDateFormat;

    /**
     * Creates the dialog for the given account, mailbox and search text
     */
    public CustomizeDate(Context context, long accountId, long mailboxId, String freeText,
            Callback callback) {
        // A null mailbox is later treated as an account-wide search, and a null account makes the
        // dialog close without searching.
        searchText = freeText;
        mAccount = Account.restoreAccountWithId(context, accountId);
        mMailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        mCallback = callback;
    }

    /**
     * This constructor leaves account, mailbox, text and callback unset, so onCreateDialog and
     * doSearch both reach their dismiss branches.
     */
    public CustomizeDate() {
    }

    /**
     * Called with the account id and the id of the search mailbox once a search has been started.
     */
    public interface Callback {
        void onSelected(long actId, long mailboxId);
    }

    private Callback mCallback;

    /**
     * Builds the seven list labels in the order given by the DATE_LIST_POSITION constants. It
     * needs an attached fragment because getString reads resources.
     */
    private void setDatePopupText() {
        mDateList = new ArrayList<String>();
        mDateList.add(getString(R.string.email_search_date_today));
        mDateList.add(getString(R.string.email_search_oneday_before, DATE_POP_NUMBER_24_HOURS));
        mDateList.add(getString(R.string.email_search_oneweek_before, DATE_POP_NUMBER_7_DAYS));
        mDateList.add(getString(R.string.email_search_onemonth_before, DATE_POP_NUMBER_30_DAYS));
        mDateList.add(getString(R.string.email_search_sixmonths_before, DATE_POP_NUMBER_6_MONTHS));
        mDateList.add(getString(R.string.email_search_sixmonths_before, DATE_POP_NUMBER_12_MONTHS));
        mDateList.add(getString(R.string.email_search_customize));

    }

    /**
     * Builds the dialog in a fixed order: restore the index, let init fill labels and views, check
     * the row for mIndex, compute the range, apply saved custom dates, and only then format them
     * with mDateFormat. Example: a restored ONEWEEK (3) checks row 2, and CUSTOM (0) checks row 6.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater dialogInflater = LayoutInflater.from(context);
        final View baseView = dialogInflater.inflate(R.layout.customize_date_dialog, null);
        builder.setView(baseView);
        builder.setPositiveButton(getString(R.string.okay_action).toUpperCase(), mOkClickListener);
        builder.setNegativeButton(getString(R.string.cancel_action).toUpperCase(),
                mCancelClickListener);
        // Restore the state of Dialog
        if (savedInstanceState != null) {
            // Only the index is read here. The saved calendars are applied after buildDate and
            // only for CUSTOM, so a restored preset is recomputed against the current time.
            mIndex = savedInstanceState.getInt("currentSelected", SearchIndex.TODAY);
        }

        // Initialize date format for user's locale
        mDateFormat = android.text.format.DateFormat.getDateFormat(context);

        // title bar
        if (mMailbox != null) {// for folder view
            // The title defaults to the mailbox's display name. The switch swaps in a localized
            // name for the listed types, and any other type keeps the display name.
            String mailboxName = mMailbox.mDisplayName;
            // Mailbox types: 0 inbox, 9 scheduled outbox, 3 drafts, 4 outbox, 5 sent, 6 trash, 7 junk
            switch (Mailbox.getMailboxType(context, mMailbox.mId)) {
                case Mailbox.TYPE_INBOX:
                    mailboxName = getResources().getString(R.string.mailbox_name_display_inbox);
                    break;
                case 9:
                    mailboxName = getResources().getString(
                            R.string.mailbox_name_display_scheduled_outbox);
                    break;
                case Mailbox.TYPE_DRAFTS:
                    mailboxName = getResources().getString(R.string.mailbox_name_display_drafts);
                    break;
                case Mailbox.TYPE_OUTBOX:
                    mailboxName = getResources().getString(R.string.mailbox_name_display_outbox);
                    break;
                case Mailbox.TYPE_SENT:
                    mailboxName = getResources().getString(R.string.mailbox_name_display_sent);
                    break;
                case Mailbox.TYPE_TRASH:
                    mailboxName = getResources().getString(R.string.mailbox_name_display_trash);
                    break;
                case Mailbox.TYPE_JUNK:
                    mailboxName = getResources().getString(R.string.mailbox_name_display_junk);
                    break;
            }
            builder.setTitle(getResources().getString(R.string.search_title, mailboxName));
        } else {
            if (mAccount != null) {// for account view
                builder.setTitle(getResources().getString(R.string.search_title,
                        mAccount.getDisplayName()));
            } else {
                // With neither a mailbox nor an account there is no title and nothing to search,
                // so the fragment dismisses itself.
                Log.e("CustomizeDate", "Could not restoreAccountWithId ");
                dismiss();
            }
        }
        mController = Controller.getInstance(context);
        mEmailSearchAdapter = new EmailSearchAdapter((Activity) context);
        mEmailSearchAdapter.setAccount(mAccount);

        init(baseView);

        mDateListAdapter = new CustomAdapter(mDateList);
        mDateListView.setAdapter(mDateListAdapter);
        // A fresh dialog always starts on the Today preset.
        if (savedInstanceState == null) {
            mIndex = SearchIndex.TODAY;
        }
        // Converts the SearchIndex value to a list row: Today (1) becomes row 0, One year (6)
        // becomes row 5, and CUSTOM (0) becomes row 6.
        mDateListAdapter.setCheckedPosition(mIndex == SearchIndex.CUSTOM
                ? DATE_LIST_POSITION_CUSTOMIZE : mIndex - 1);
        // Touch listeners rather than click listeners open the pickers; see onTouch.
        fromDateButton.setOnTouchListener(this);
        toDateButton.setOnTouchListener(this);
        // Automatic handwriting input is turned off, so a stylus touch on these fields does not
        // start text entry.
        fromDateButton.setAutoHandwritingEnabled(false);
        toDateButton.setAutoHandwritingEnabled(false);
        mDateListView.setOnItemClickListener(this);

        // initialize the date
        buildDate();
        // For CUSTOM, buildDate leaves the calendars untouched, so the saved ones are restored
        // here and the date fields are enabled.
        if (mIndex == SearchIndex.CUSTOM) {
            enableCustomView();
            if (savedInstanceState != null) {
                // Restore the state of date
                mDateFrom = (Calendar)savedInstanceState.getSerializable("fromdate");
                mDateTo = (Calendar)savedInstanceState.getSerializable("todate");
            }
        }

        // Update the text for date buttons
        updateDateButton();
        return builder.create();

    }

    /**
     * Closes an open date picker. It is a separate dialog, not part of this fragment's own dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismiss any open date picker
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Looks up the views in the inflated layout and builds the labels. It must run before the
     * adapter is created from mDateList.
     */
    private void init(View view) {
        mDateListView = (ListView)view.findViewById(R.id.dateListView);
        fromTextView = (TextView)view.findViewById(R.id.fromTextView);
        toTextView = (TextView)view.findViewById(R.id.toTextView);
        fromDateButton = (EditText)view.findViewById(R.id.fromDateButton);
        toDateButton = (EditText)view.findViewById(R.id.toDateButton);
        searchButton = (Button)view.findViewById(R.id.searchButton);
        cancelButton = (Button)view.findViewById(R.id.cancelButton);
        setDatePopupText();

    }

    // Initialize date
    private void buildDate() {
        // Each preset moves a fresh calendar back by its span and cuts it to midnight for the
        // start, then takes the current moment as the end. Example at 14:30: ONEWEEK yields
        // 00:00:00.000 seven days earlier as the start and 14:30 today as the end. CUSTOM matches
        // no branch, so the current calendars are kept.
        if (mIndex == SearchIndex.TODAY) {
            Calendar cal = Calendar.getInstance();
            makeInitDate(cal); // Make date to start of the day
            mDateFrom = cal;
            mDateTo = Calendar.getInstance();

        } else if (mIndex == SearchIndex.ONEDAY) {
            Calendar cal = Calendar.getInstance();
            // Going one day back and then to midnight covers all of yesterday plus today so far,
            // more than exactly 24 hours.
            cal.add(Calendar.DATE, -1);
            makeInitDate(cal);
            mDateFrom = cal;
            mDateTo = Calendar.getInstance();

        } else if (mIndex == SearchIndex.ONEWEEK) {
            Calendar cal = Calendar.getInstance();
            // Adding -1 to WEEK_OF_MONTH moves back seven days, crossing month boundaries as
            // needed.
            cal.add(Calendar.WEEK_OF_MONTH, -1);
            makeInitDate(cal);
            mDateFrom = cal;
            mDateTo = Calendar.getInstance();

        } else if (mIndex == SearchIndex.ONEMONTH) {
            Calendar cal = Calendar.getInstance();
            // Calendar clamps the day when the earlier month is shorter, so the 31st moves to the
            // last day of the previous month.
            cal.add(Calendar.MONTH, -1);
            makeInitDate(cal);
            mDateFrom = cal;
            mDateTo = Calendar.getInstance();

        } else if (mIndex == SearchIndex.HALFYEAR) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -6);
            makeInitDate(cal);
            mDateFrom = cal;
            mDateTo = Calendar.getInstance();

        } else if (mIndex == SearchIndex.ONEYEAR) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            makeInitDate(cal);
            mDateFrom = cal;
            mDateTo = Calendar.getInstance();
        }
    }

    /**
     * Shows both ends of the range in the user's date format, without the time of day. Both
     * calendars must already be set, by buildDate or a restore.
     */
    private void updateDateButton() {

        String from = mDateFormat.format(mDateFrom.getTime());

        fromDateButton.setText(from);
        String to = mDateFormat.format(mDateTo.getTime());
        toDateButton.setText(to);

    }

    /**
     * This method calls {@link EmailSearchAdapter} with provided search
     * parameters
     */
    private void doSearch() {
        // Without an account there is no search target, so the dialog just closes.
        if (mAccount == null) {
            dismiss();
            return;
        }
        // A reversed range is rejected with a toast; the search is not started and the callback is
        // not called.
        if (mDateFrom.after(mDateTo)) {
            Toast.makeText(getActivity(), R.string.date_warning_toast, Toast.LENGTH_LONG).show();
            // Closes an open date picker and forgets it, so the next touch builds a new one.
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        } else {
            mEmailSearchAdapter.setFreeText(searchText);
            EmailLog.d("Email", "Text entered is " + searchText);

            EmailLog.d("Email", "from y m d " + mDateFrom.get(Calendar.YEAR) + " "
                    + mDateFrom.get(Calendar.MONTH) + " " + mDateFrom.get(Calendar.DAY_OF_MONTH));
            EmailLog.d("Email", "to y m d " + mDateTo.get(Calendar.YEAR) + " "
                    + mDateTo.get(Calendar.MONTH) + " " + mDateTo.get(Calendar.DAY_OF_MONTH));

            EmailLog.d("Email", "from h m " + mDateFrom.get(Calendar.HOUR_OF_DAY) + " "
                    + mDateFrom.get(Calendar.MINUTE));
            EmailLog.d("Email", "to h m " + mDateTo.get(Calendar.HOUR_OF_DAY) + " "
                    + mDateTo.get(Calendar.MINUTE));

            // Uses day/month/year with a 12-hour clock and an AM/PM marker in the default locale.
            // Midnight becomes 12:00:00 AM and 23:59:59 becomes 11:59:59 PM.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            mEmailSearchAdapter.setGreaterThanDateStr(formatter.format(mDateFrom.getTime()));
            EmailLog.d("Email", "on click greater + " + formatter.format(mDateFrom.getTime()));

            SimpleDateFormat to_formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            mEmailSearchAdapter.setLessThanDateStr(to_formatter.format(mDateTo.getTime()));
            EmailLog.d("Email", "on click less + " + formatter.format(mDateTo.getTime()));

            // A mailbox id limits the search to that folder, while "-1" marks the account-wide
            // case.
            if (mMailbox != null) {
                mEmailSearchAdapter.setIdStr(Long.toString(mMailbox.mId));
            } else {
                // For the case of all inbox
                mEmailSearchAdapter.setIdStr("-1");
            }

            // Deep traversal is requested exactly when no single mailbox was given.
            if (mMailbox == null) {
                mEmailSearchAdapter.setoptionsDeepTraversalStr("True");
            } else {
                mEmailSearchAdapter.setoptionsDeepTraversalStr("False");
            }

            // Mailbox type 8 is the search mailbox
            long searchFolderId = mController.findOrCreateMailboxOfType(mAccount.mId, Mailbox.TYPE_SEARCH);

            // Set parentkey for IMAP only if smart search is turned and if its
            // folder view
            if (Controller.isImap(mAccount.mId)) {
                if (EmailFeature.isIMAPSmartSearchEnabled()) {
                    if (mMailbox != null) {
                        // The update goes through the content resolver on the search mailbox's row
                        // URI, built from Mailbox.CONTENT_URI and the id found above.
                        ContentValues cv1 = new ContentValues();
                        Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI,
                                searchFolderId);
                        cv1.put("parentKey", Long.valueOf(mMailbox.mId));
                        this.getActivity().getContentResolver().update(uri, cv1, null, null);
                    }
                }
            }

            mEmailSearchAdapter.setFoldIdStr(Long.toString(searchFolderId));
            if (mMailbox != null) {
                Log.e("CustomizeDate", "tester email Search Adapter search is called mMailbox = "
                        + mMailbox.mId + " foldid =" + searchFolderId + "accoundid = "
                        + mAccount.mId);
            }
            // search() runs only after every parameter above has been set. Afterwards the callback
            // gets the search mailbox id and the dialog closes.
            mEmailSearchAdapter.search();
            // Send the id of searchmailbox & accountid
            if (mCallback != null) {
                mCallback.onSelected(mAccount.mId, searchFolderId);
            }
            dismiss();
        }

    }

    /**
     * Truncates a calendar in place to 00:00:00.000 of its own day; the date fields are left
     * unchanged.
     */
    private void makeInitDate(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Create a datepicker with maxdate as todate and mindate as 1/1/1970
     * Create a datepicker with mindate as fromdate and maxdate as today's date
     */
    private AlertDialog createDatePickerDialog(boolean bFromDate) {

        // Each picker opens on the date stored for its end of the range. Their limits keep the
        // from date at or before the to date.
        DatePickerDialog dateDialog = null;
        if (bFromDate) {
            dateDialog = new DatePickerDialog(getActivity(), mFromDateSetListener,
                    mDateFrom.get(Calendar.YEAR), mDateFrom.get(Calendar.MONTH),
                    mDateFrom.get(Calendar.DAY_OF_MONTH));

            DatePicker datePicker = dateDialog.getDatePicker();

            // Builds a copy of mDateTo moved to the last millisecond of its day. This keeps the to
            // day itself selectable as a from date while leaving mDateTo unchanged.
            Calendar dateTo = Calendar.getInstance();
            dateTo.setTimeInMillis(mDateTo.getTimeInMillis());
            dateTo.set(Calendar.HOUR_OF_DAY, 23);
            dateTo.set(Calendar.MINUTE, 59);
            dateTo.set(Calendar.SECOND, 59);
            dateTo.set(Calendar.MILLISECOND, 999);

            datePicker.setMaxDate(dateTo.getTimeInMillis());

            Calendar c = Calendar.getInstance();
            // Month is zero-based, hence 1 - 1. The lower limit is the first moment of the epoch
            // year in local time.
            c.set(1970, 1 - 1, 1, 0, 0, 0);
            datePicker.setMinDate(c.getTimeInMillis());

        } else {

            dateDialog = new DatePickerDialog(getActivity(), mToDateSetListener,
                    mDateTo.get(Calendar.YEAR), mDateTo.get(Calendar.MONTH),
                    mDateTo.get(Calendar.DAY_OF_MONTH));

            DatePicker datePicker = dateDialog.getDatePicker();
            // The to date cannot be later than the current moment.
            datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

            // Builds a copy of mDateFrom cut to midnight, so the from day itself is the earliest
            // allowed to date.
            Calendar dateFrom = Calendar.getInstance();
            dateFrom.setTimeInMillis(mDateFrom.getTimeInMillis());
            dateFrom.set(Calendar.HOUR_OF_DAY, 0);
            dateFrom.set(Calendar.MINUTE, 0);
            dateFrom.set(Calendar.SECOND, 0);
            dateFrom.set(Calendar.MILLISECOND, 0);
            datePicker.setMinDate(dateFrom.getTimeInMillis());

        }

        return dateDialog;
    }

    /**
     * Update mDateFrom Should be the start of the date selected Store the date
     * selected as from date
     */
    private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {

            // Only year, month and day change. The time already in mDateFrom stays, which for
            // presets is midnight from makeInitDate.
            mDateFrom.set(Calendar.YEAR, year);
            mDateFrom.set(Calendar.MONTH, monthOfYear);
            mDateFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateButton();
        }
    };

    /**
     * Update mDateTo Should be the end of the date selected Store the date
     * selected as to date
     */
    private DatePickerDialog.OnDateSetListener mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {

            mDateTo.set(Calendar.YEAR, year);
            mDateTo.set(Calendar.MONTH, monthOfYear);
            mDateTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Moving the end to 23:59:59 of the picked day puts messages from later in that day
            // inside the range.
            mDateTo.set(Calendar.HOUR_OF_DAY, 23);
            mDateTo.set(Calendar.MINUTE, 59);
            mDateTo.set(Calendar.SECOND, 59);
            updateDateButton();
        }
    };

    /**
     * Check whether get from-date is after to-date invoke search
     */
    DialogInterface.OnClickListener mOkClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            doSearch();
        }
    };

    /**
     * cancel customize time
     */
    DialogInterface.OnClickListener mCancelClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };

    /**
     * The presets are offset by one from their list rows (TODAY = 1 is row 0), and CUSTOM is 0.
     * These values are what onSaveInstanceState stores.
     */
    private static class SearchIndex {
        static int CUSTOM = 0;
        static int TODAY = 1;
        static int ONEDAY = 2;
        static int ONEWEEK = 3;
        static int ONEMONTH = 4;
        static int HALFYEAR = 5;
        static int ONEYEAR = 6;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both calendars lets a custom range survive recreation; for presets,
        // onCreateDialog recomputes the range instead.
        outState.putInt("currentSelected", mIndex);
        outState.putSerializable("fromdate", mDateFrom);
        outState.putSerializable("todate", mDateTo);
    }

    /**
     * Greys out the custom labels and makes the date fields unfocusable; it runs when a preset row
     * is clicked.
     */
    private void disableCustomView() {
        fromTextView.setEnabled(false);
        toTextView.setEnabled(false);
        fromDateButton.setEnabled(false);
        fromDateButton.setFocusable(false);
        toDateButton.setEnabled(false);
        toDateButton.setFocusable(false);
    }

    private void enableCustomView() {
        fromTextView.setEnabled(true);
        toTextView.setEnabled(true);
        fromDateButton.setEnabled(true);
        fromDateButton.setFocusable(true);
        toDateButton.setEnabled(true);
        toDateButton.setFocusable(true);
    }

    /**
     * Maps the clicked row to a SearchIndex, checks that row and rebuilds the range. Picking
     * Customize keeps the previous preset's range as the pickers' starting point, because
     * buildDate does nothing for CUSTOM. Presets refresh the date fields at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case DATE_LIST_POSITION_TODAY:
                mIndex = SearchIndex.TODAY;
                break;
            case DATE_LIST_POSITION_ONEDAY:
                mIndex = SearchIndex.ONEDAY;
                break;
            case DATE_LIST_POSITION_ONEWEEK:
                mIndex = SearchIndex.ONEWEEK;
                break;
            case DATE_LIST_POSITION_ONEMONTH:
                mIndex = SearchIndex.ONEMONTH;
                break;
            case DATE_LIST_POSITION_HALFYEAR:
                mIndex = SearchIndex.HALFYEAR;
                break;
            case DATE_LIST_POSITION_ONEYEAR:
                mIndex = SearchIndex.ONEYEAR;
                break;
            case DATE_LIST_POSITION_CUSTOMIZE:
                mIndex = SearchIndex.CUSTOM;
                break;
            default:
                break;
        }
        mDateListAdapter.setCheckedPosition(position);
        // The adapter reads checkedPosition only in getView, so the list must be redrawn for the
        // radio buttons to move.
        mDateListAdapter.notifyDataSetChanged();
        buildDate();
        if (mIndex == SearchIndex.CUSTOM) {
            enableCustomView();
        } else {
            disableCustomView();
            updateDateButton();
        }

    }

    /**
     * Opens the matching date picker when the finger lifts, unless a picker is already showing.
     * Returning false leaves the event to the EditText's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == fromDateButton) {
                if (mDialog == null || !mDialog.isShowing()) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    mDialog = createDatePickerDialog(true);
                    // A touch outside the picker does not close it.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
            } else if (v == toDateButton) {
                if (mDialog == null || !mDialog.isShowing()) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    mDialog = createDatePickerDialog(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
            }
        }
        return false;
    }

    /**
     * Single-choice adapter over the label list. Each row shows a label and a radio button that is
     * checked only at checkedPosition, which starts at 0. The list is held by reference, not
     * copied.
     */
    public static class CustomAdapter extends BaseAdapter {
        private ArrayList<String> dateList;
        private int checkedPosition;

        public CustomAdapter(ArrayList<String> _dateList) {
            dateList = _dateList;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            // Reuses a recycled row view when the list passes one, and inflates a new row
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.search_date_list_item, parent, false);
            }

            // get the layouts of the list item
            TextView dateTitle = (TextView)convertView.findViewById(R.id.date_title);
            dateTitle.setText(dateList.get(position));

            RadioButton dateRadioButton = (RadioButton)convertView.findViewById(R.id.date_radio_btn);

            // The radio state is set both ways because a recycled view keeps the state of the row
            // it last showed.
            if (position == checkedPosition) {
                dateRadioButton.setChecked(true);
            } else {
                dateRadioButton.setChecked(false);
            }

            return convertView;
        }

        public void setCheckedPosition(int position) {
            checkedPosition = position;
        }
    }

}
