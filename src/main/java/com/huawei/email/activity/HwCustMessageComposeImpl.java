/*
 * Adds optional features to the message compose screen: proposing a new meeting time, replying to
 * or forwarding an eml message passed in by intent, a progress bar shown while recipients are
 * searched, and bold, italic and underline menus for the body and the quoted web view. The host
 * MessageCompose calls the public hooks. parseIntent fills the fields that later hooks read, so it
 * must run before setMessageControls, setEmlReplyFwdData, setEmlHistoryView and the message update
 * hooks. Meeting data comes from the intent or from a draft's packed meeting info, is edited in a
 * date/time range dialog, and is packed back into the message when it is saved. Search progress
 * travels from adapter observers through postMsg to a Handler, which toggles the bar beside
 * whichever recipient field has focus.
 */
package com.huawei.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.email.HwCustUtility;
import com.android.email.activity.UiUtilities;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.activity.MessageCompose;
import com.android.baseutils.LogUtils;
import com.huawei.email.view.DateTimeRangeView;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.HwUtils;
import com.huawei.emailcommon.utility.QuotedTextOperations;
import com.huawei.mail.chips.EmailChipsContainer;
import com.huawei.mail.chips.EmailRecipientAdapter;
import com.huawei.mail.chips.HwCustBaseRecipientAdapter;
import com.huawei.mail.compose.EditableWebView;

import java.util.ArrayList;

/**
 * The eml and meeting fields are per-instance state written by parseIntent or a draft restore. The
 * two non-final SUPPORT flags are static and are overwritten by every construction with a
 * MessageCompose, so all instances share the values read last.
 */
public class HwCustMessageComposeImpl extends HwCustMessageCompose {

    /**
     * Intent extra keys that parseIntent reads when SUPPORT_EML_SETTINGS is on. EML_TO and EML_CC
     * carry string arrays; the other keys it reads carry strings or booleans.
     */
    public static final String EML_FORWARD = "eml_forward";
    public static final String EML_REPLY = "eml_reply";
    public static final String EML_REPLY_ALL = "eml_reply_all";
    public static final String EML_FROM = "eml_from";
    public static final String EML_TO = "eml_to";
    public static final String EML_CC = "eml_cc";
    public static final String EML_ACTUAL_SUBJECT = "eml_actual_subject";

    /**
     * The EML_IS_HTML value tells setEmlReplyFwdData whether the original body is inserted as is
     * or escaped to HTML first.
     */
    public static final String EML_IS_HTML = "eml_is_html";
    public static final String EML_TIME = "eml_time";

    /**
     * Built by makeDialog. It stays null until initDialog or a draft restore runs, and showDialog
     * and the click listener both tolerate null.
     */
    private Dialog mDisplayDateTimeDialog;

    /**
     * Looked up only when SUPPORT_PROPOSE_NEW_TIME is on, so it is null otherwise. Its text is
     * what makeDisplayDateTimeMessage copies into the outgoing body.
     */
    private TextView mDisplayDateTime;

    private View mDividerLine;

    /**
     * Holds the original and proposed meeting times. Once it is non-null, setMessageInfo packs it
     * into the saved message.
     */
    private MeetingProposeNewTimeInfo mMeetingProposeNewTimeInfo;

    /**
     * Raw extra value; isProposalNewTime compares it against MEETING_PROPOSE_NEW_TIME_VALUE.
     */
    private String mMeetingProposeNewTime;

    /**
     * Meeting fields come either from intent extras in parseIntent or from a draft's packed info
     * in resumeMeetingProposeNewTimeInfo; outside those two paths they stay null.
     */
    private String mUid;
    private String mTitle;
    private String mStartTime;
    private String mEndTime;
    private String mOrganizer;
    private String mAccount;
    private String mLocation;
    private String mDescription;

    /**
     * Proposed times are restored only from a draft, where they seed the dialog in place of the
     * original times.
     */
    private String mNewStartTime;
    private String mNewEndTime;
    private static final String EMPTY_STRING = "";

    /**
     * Each flag defaults to false. isActionOnEml is true when SUPPORT_EML_SETTINGS is on and any
     * of the three is set. updateMessageComposeTitle gives reply precedence over forward, and
     * forward over reply all.
     */
    private boolean mEmlForward = false;
    private boolean mEmlReply = false;
    private boolean mEmlReplyAll = false;

    /**
     * mEmlFrom is a packed address string that setEmlReplyFwdData expands with Address.unpack.
     * mEmlTo and mEmlCC are arrays of single address strings.
     */
    private String mEmlFrom;
    private String mEmlSubject;
    private String[] mEmlTo;
    private String[] mEmlCC;
    private boolean mIsBodyHtml;
    /**
     * Read once when the class is initialized. Only the exact value "true" turns eml reply and
     * forward on.
     */
    public static final boolean SUPPORT_EML_SETTINGS = "true"
            .equals(HwUtility.operateSystemPropertiesString("ro.config.enable_eml_fwdreply","false", "get"));
    /**
     * HTML built by setEmlReplyFwdData. It is loaded into the quoted web view and copied into the
     * message's htmlReply, and stays null until that method runs.
     */
    private String mEmlReplyForwardBodyText;

    /**
     * Menu of the action mode captured in onActionModeStartedExtend.
     */
    private Menu mMenu;

    // For Rich Text format, set id for each item.
    private static final int BACK_ID = View.generateViewId();
    /**
     * generateViewId returns process-unique values that will not clash with ids already in a menu,
     * such as android.R.id.selectAll. StyleCallback, QuotedTextMenuClickListener and
     * hideorShowStyleMenuItems all dispatch on these ids.
     */
    private static final int FORMAT_ID = View.generateViewId();
    private static final int BOLD_ID = View.generateViewId();
    private static final int ITALIC_ID = View.generateViewId();
    private static final int UNDERLINE_ID = View.generateViewId();
    /**
     * A high order value for the Format item, so it sorts after the items that get lower orders.
     */
    private static final int STYLE_ITEM_ORDER = 999;
    /**
     * Set each time onActionModeStartedExtend accepts a new action mode.
     */
    private ActionMode mActionMode;

    /**
     * The intent extra key, and the exact value it must hold for the screen to act as a meeting
     * time proposal.
     */
    private static final String MEETING_PROPOSE_NEW_TIME = "meeting_propose_new_time";
    private static final String MEETING_PROPOSE_NEW_TIME_VALUE
                                          = "::meeting_propose_new_time::";
    private static final String TAG = "HwCustMessageComposeImpl";

    // eml forward and reply.
    private EditText mMessageContentView;
    /**
     * Views looked up or handed over in setEmlHistoryView; they are null until it runs.
     */
    private EditText mSubjectView;
    private EditText mQuotedTextEdit;
    private View mQuotedTextArea;
    private CheckBox mIncludeQuotedTextCheckBox;
    private EditableWebView mQuotedText;

    /**
     * The host activity. It serves as the Context for views, dialogs, resources and content
     * queries, and it is null when the no-argument constructor is used.
     */
    MessageCompose mMessageCompose;

    /**
     * Static and reassigned by each constructor call that takes a MessageCompose, so a new
     * instance changes the flags for every other one.
     */
    private static boolean SUPPORT_PROPOSE_NEW_TIME = false;
    private static boolean SUPPORT_SHOW_SEARCH_PROGRESS = false;

    /**
     * Created in the MessageCompose constructor. postMsg posts to it, and its handleMessage
     * forwards show and hide requests to controlProgressBar.
     */
    private Handler mHandler; // handler when search contacts on msgcompose;

    /**
     * Rows handed to initProgressViews. controlProgressBar checks which row's chips edit text has
     * focus to pick the bar to change.
     */
    private EmailChipsContainer toRow;
    private EmailChipsContainer ccRow;
    private EmailChipsContainer bccRow;

    // ProgressBar for to/cc/bcc
    private ProgressBar toPb;
    private ProgressBar ccPb;
    private ProgressBar bccPb;

    // the progressbar to show when searching contacts
    public static final int MSG_PROGRESSBAR_SHOW = 100;
    /**
     * Number of visible items when the current action mode started. The formatting items are added
     * only when more than one is visible.
     */
    private int mMenuItemCount = 0;

    /**
     * Leaves mMessageCompose and mHandler null and does not touch the static flags.
     */
    public HwCustMessageComposeImpl() {
    }

    /**
     * Acts only when the feature is on and the view is visible. Focusing also opens the range
     * dialog, so onResumeExtend reopens it on every resume while the date/time row is shown.
     */
    private void setTextViewFocus(TextView aTextView) {
        if (SUPPORT_PROPOSE_NEW_TIME && aTextView != null
                && aTextView.getVisibility() == View.VISIBLE) {
            aTextView.setFocusable(true);
            aTextView.setFocusableInTouchMode(true);
            aTextView.requestFocus();
            showDialog(mDisplayDateTimeDialog);
        }
    }

    /**
     * Called on resume. It does nothing until initTextView has made the date/time row visible.
     */
    public void onResumeExtend() {
        setTextViewFocus(mDisplayDateTime);
    }

    /**
     * The isShowing check keeps a dialog that is already on screen from being shown a second time.
     */
    private void showDialog(Dialog aDialog) {
        if (aDialog != null && !aDialog.isShowing()) {
            aDialog.show();
        }
    }

    /**
     * Must run after the date_time_view layout has been added, because both lookups search the
     * activity's views.
     */
    private void initViewExtend() {
        if (SUPPORT_PROPOSE_NEW_TIME) {
            mDisplayDateTime = UiUtilities.getView(mMessageCompose, R.id.displayDateTime);
            mDividerLine = UiUtilities.getView(mMessageCompose, R.id.divider_line);
        }
    }

    /**
     * Inserts the date/time row just after the divider inside the root layout. If the divider is
     * not a direct child, indexOfChild returns -1 and the row goes to index 0, the top.
     */
    public void inflateViewExtend() {
        LayoutInflater layoutInflater = LayoutInflater.from(mMessageCompose);
        LinearLayout scrollViewLayout = UiUtilities.getView(mMessageCompose, R.id.root);
        if (SUPPORT_PROPOSE_NEW_TIME && scrollViewLayout != null && layoutInflater != null) {
            View divisionView = UiUtilities.getView(mMessageCompose, R.id.divider);
            int position = scrollViewLayout.indexOfChild(divisionView);
            // With attachToRoot false the row is not attached yet, so addView can place it at the
            // chosen index.
            View view = layoutInflater.inflate(R.layout.date_time_view, scrollViewLayout, false);
            scrollViewLayout.addView(view, position + 1);
            initViewExtend();
        }
    }

    /**
     * Builds the range dialog seeded with start and end millis. storedRange keeps the last
     * confirmed range so that Cancel can redraw it. For example, opened with 1000 and 2000 and
     * confirmed with 3000 and 4000, a later edit that is cancelled shows 3000 to 4000 again.
     */
    private void makeDialog(long aStartTime, long aEndTime) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mMessageCompose);

        final DateTimeRangeView dateTimeRangeView = new DateTimeRangeView(mMessageCompose,
                aStartTime, aEndTime);
        // A one-element-per-bound array, because the anonymous listeners can only capture final
        // variables but need to update the range.
        final long[] storedRange = { aStartTime, aEndTime };
        dialogBuilder.setView(dateTimeRangeView);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dateTimeRangeView.validStartAndEnd()
                        && mMeetingProposeNewTimeInfo != null) {
                    // setNewTime takes the millis string directly. The same strings are parsed to
                    // long for storedRange, so they must be numeric.
                    mMeetingProposeNewTimeInfo.setNewTime(
                            dateTimeRangeView.getMillisTime(true), true);
                    mMeetingProposeNewTimeInfo.setNewTime(dateTimeRangeView
                            .getMillisTime(false), false);
                    storedRange[0] = Long.parseLong(dateTimeRangeView.getMillisTime(true));
                    storedRange[1] = Long.parseLong(dateTimeRangeView.getMillisTime(false));
                }
                mDisplayDateTime.setText(dateTimeRangeView.getStartAndEnd());
            }
        });

        dialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // Cancel formats the stored range through a fresh view, so the dialog
                        // view's unconfirmed edits do not reach the text.
                        DateTimeRangeView storedView = new DateTimeRangeView(mMessageCompose,
                                storedRange[0], storedRange[1]);
                        storedView.validStartAndEnd();
                        mDisplayDateTime.setText(storedView
                                .getStartAndEnd());
                        mDisplayDateTimeDialog.dismiss();
                    }
                });
        mDisplayDateTimeDialog = dialogBuilder.create();
        mDisplayDateTimeDialog.setTitle(R.string.date_time);
        // Not cancelable, so Back or an outside touch cannot close the dialog; only OK or Cancel
        // can.
        mDisplayDateTimeDialog.setCancelable(false);
    }

    /**
     * Finds the id of an account whose address equals the trimmed email and whose receive HostAuth
     * satisfies HwUtils.isEasAccount. It returns -1 on a null or empty cursor, when no row
     * qualifies, or after any exception. The cursor is closed in finally on every path.
     */
    private long getProposalNewTimeAccountId(String accountEmail) {
        String email = accountEmail.trim();
        Cursor c = null;
        try {
            c = mMessageCompose.getContentResolver().query(Account.CONTENT_URI,
                    Account.CONTENT_PROJECTION, "emailAddress=?",
                    new String[] { email }, null);
            if (c == null || c.getCount() == 0) {
                return -1;
            }
            if (c.moveToFirst()) {
                do {
                    // column 6 holds the receive host auth id, column 0 the account id
                    final long hostAuthId = c.getLong(6);
                    final HostAuth hostAuth = HostAuth.restoreHostAuthWithId(mMessageCompose, hostAuthId);
                    // A row whose HostAuth cannot be restored is skipped, like a row that fails
                    // the protocol check.
                    if (hostAuth != null) {
                        if (!HwUtils.isEasAccount(hostAuth.mProtocol)) {
                            // In a do-while loop, continue jumps to the moveToNext condition, so
                            // the next row is tried.
                            continue;
                        }
                        final long accountId = c.getLong(0);
                        return accountId;
                    }
                } while (c.moveToNext());
            }
            return -1;
        } catch (Exception e) {
            LogUtils.e(TAG, "Some errors have happened during getProposalNewTimeAccountId");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached only after the catch block has logged an exception.
        return -1;
    }

    /**
     * Requires a uid, a start time and an end time. Without all three no dialog is built and the
     * date/time row stays hidden.
     */
    private void initDialog() {
        if (SUPPORT_PROPOSE_NEW_TIME) {
            if (!TextUtils.isEmpty(mUid) && !TextUtils.isEmpty(mStartTime)
                    && !TextUtils.isEmpty(mEndTime)) {
                mMeetingProposeNewTimeInfo = new MeetingProposeNewTimeInfo(mUid, mStartTime,
                        mEndTime, mLocation, mTitle, mOrganizer);
                long startTimeLong = 0;
                long endTimeLong = 0;
                if (mMeetingProposeNewTimeInfo != null) {
                    startTimeLong = mMeetingProposeNewTimeInfo.getOriginalTime(true);
                    endTimeLong = mMeetingProposeNewTimeInfo.getOriginalTime(false);
                }
                // The dialog is built before initTextView wires the row's click to open it.
                makeDialog(startTimeLong, endTimeLong);
                initTextView(mDisplayDateTime);
            }
        }
    }

    /**
     * Requires mDisplayDateTime and mDividerLine to be non-null, which holds only after
     * inflateViewExtend and initViewExtend have run. It shows the row and the divider and makes a
     * click open the dialog.
     */
    private void initTextView(TextView aTextview) {
        aTextview.setVisibility(View.VISIBLE);
        aTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplayDateTimeDialog != null && !mDisplayDateTimeDialog.isShowing()) {
                    mDisplayDateTimeDialog.show();
                }
            }
        });
        mDividerLine.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the feature-specific extras. For a proposal, mAccount must be set before getAccountId
     * is called, and the meeting fields must be set before initDialog is called.
     */
    public void parseIntent(Intent aIntent) {

        if (SUPPORT_PROPOSE_NEW_TIME) {
            mMeetingProposeNewTime = aIntent.getStringExtra(MEETING_PROPOSE_NEW_TIME);
            if (isProposalNewTime()) {
                mUid = aIntent.getStringExtra("sync_data2");
                mTitle = aIntent.getStringExtra("title");
                mStartTime = aIntent.getStringExtra("dtstart");
                mEndTime = aIntent.getStringExtra("dtend");
                mOrganizer = aIntent.getStringExtra("organizer");
                mAccount = aIntent.getStringExtra("ownerAccount");
                mLocation = aIntent.getStringExtra("eventLocation");
                mDescription = aIntent.getStringExtra("description");
                // getAccountId reads the mAccount value assigned just above. When no account
                // qualifies, the host receives -1.
                mMessageCompose.openRestoreAccountById(getAccountId());
                initDialog();
            }
        }

        // Eml Reply and forward
        if (SUPPORT_EML_SETTINGS) {
            // Missing extras leave the flags false and the strings and arrays null.
            mEmlForward = aIntent.getBooleanExtra(EML_FORWARD, false);
            mEmlReply = aIntent.getBooleanExtra(EML_REPLY, false);
            mEmlReplyAll = aIntent.getBooleanExtra(EML_REPLY_ALL, false);
            mEmlFrom = aIntent.getStringExtra(EML_FROM);
            mEmlTo = aIntent.getStringArrayExtra(EML_TO);
            mEmlCC = aIntent.getStringArrayExtra(EML_CC);
            mEmlSubject = aIntent.getStringExtra(EML_ACTUAL_SUBJECT);
            mIsBodyHtml = aIntent.getBooleanExtra(EML_IS_HTML, false);
        }

    }

    /**
     * Adds the meeting organizer as a recipient. mOrganizer is assigned only on the two proposal
     * paths, so otherwise nothing is added.
     */
    private void putAddress(ArrayList<String> aTo) {
        putAddress(aTo, mOrganizer);
    }

    private void putAddress(ArrayList<String> aTo, String address) {
        if (!TextUtils.isEmpty(address)) {
            aTo.add(address);
        }
    }

    /**
     * The extra must equal the marker string exactly; any other value, including null, means a
     * normal compose.
     */
    private boolean isProposalNewTime() {
        return mMeetingProposeNewTime != null && MEETING_PROPOSE_NEW_TIME_VALUE.equals(mMeetingProposeNewTime);
    }

    /**
     * Returns -1 when the feature is off, when the account email is empty, or when no matching
     * account is found.
     */
    public long getAccountId() {
        long accountId = -1;
        if (SUPPORT_PROPOSE_NEW_TIME) {
            if (TextUtils.isEmpty(mAccount)) {
                LogUtils.e(TAG, "accountEmail is empty");
                return -1;
            }
            accountId = getProposalNewTimeAccountId(mAccount);
        }
        return accountId;
    }

    // aEditType: 1 for the subject field, 2 for the message content field
    private void setEditViewText(EditText aEdit,String aContentIntent, int aEditType) {
        // Proposal subject: the date_time string, " : ", then the title. The field is left
        // untouched when the title is empty.
        if (isProposalNewTime() && aEditType == 1) {
           if (!TextUtils.isEmpty(mTitle)) {
               aEdit.setText(mMessageCompose.getString(R.string.date_time) + " : " + mTitle);
           }
        } else if (isProposalNewTime() && aEditType == 2) {
            // Proposal body: the description, then a newline and the intent content if there is
            // any. If the description is empty, the field is left unchanged and the intent content
            // is not used either.
            if (!TextUtils.isEmpty(mDescription)) {
                aEdit.setText(mDescription);
                if (!TextUtils.isEmpty(aContentIntent)) {
                    aEdit.append("\n");
                    aEdit.append(aContentIntent);
                }
            }
        }
    }

    /**
     * Fills the proposal recipient, subject and body. For an eml reply or reply all it also
     * appends recipients from mEmlTo: with {a, b, c}, reply adds only a, reply all adds a, b and
     * c, and forward adds none. aToValues must be non-null in the eml reply case.
     */
    public void setMessageControls(ArrayList<String> aToValues,EditText aSubjectView,
            EditText aMeessageContentView,String aContentIntent) {
        if (aToValues != null) {
            putAddress(aToValues);
        }
        if(aSubjectView != null) {
            setEditViewText(aSubjectView,null, 1);
        }
        if(aMeessageContentView != null) {
            setEditViewText(aMeessageContentView,aContentIntent, 2);
        }

        if (isActionOnEml() && mEmlTo != null && (mEmlReply || mEmlReplyAll)) {
            for (String address_string : mEmlTo) {
                aToValues.add(address_string);
                if (mEmlReply) {
                    // Reply Sender only in REPLY case.
                    break;
                }
            }
        }
    }

    /**
     * Leaves the message untouched unless proposal info exists.
     */
    public void setMessageInfo(EmailContent.Message message) {
        setMeetingProposeNewTimeInfo(message);
    }

    private void setMeetingProposeNewTimeInfo(EmailContent.Message message) {
        if (mMeetingProposeNewTimeInfo != null) {
            message.mMeetingInfo = mMeetingProposeNewTimeInfo.pack();
        }
    }

    public void resumeDraftMessageInfomation(EmailContent.Message message) {
         resumeDraftMeetingProposeNewTimeInfo(message);
    }

    /**
     * Restores only drafts whose meeting info holds both proposal times; other meeting info leaves
     * all state as it is.
     */
    private void resumeDraftMeetingProposeNewTimeInfo(EmailContent.Message message) {
        if (SUPPORT_PROPOSE_NEW_TIME) {
            if (message.mMeetingInfo != null) {
                final PackedString info = new PackedString(message.mMeetingInfo);
                String newStartTime = info.get("PROPOSAL_DTSTART");
                String newEndTIme = info.get("PROPOSAL_DTEND");
                if (newStartTime != null && newEndTIme != null) {
                    resumeMeetingProposeNewTimeInfo(info);
                }
            }
        }
    }

    /**
     * Rebuilds the proposal from a draft. The dialog starts from the proposed times rather than
     * the original ones, and setTextViewFocus then opens it.
     */
    private void resumeMeetingProposeNewTimeInfo(PackedString aInfo) {
        mUid = aInfo.get("UID");
        mStartTime = aInfo.get("DTSTART");
        mEndTime = aInfo.get("DTEND");
        mLocation = aInfo.get("LOC");
        mTitle = aInfo.get("TITLE");
        mOrganizer = aInfo.get("ORGMAIL");

        mNewStartTime = aInfo.get("PROPOSAL_DTSTART");
        mNewEndTime = aInfo.get("PROPOSAL_DTEND");
        mMeetingProposeNewTimeInfo = new MeetingProposeNewTimeInfo(mUid, mStartTime, mEndTime,
                mLocation, mTitle, mOrganizer);
        mMeetingProposeNewTimeInfo.setNewTime(mNewStartTime, true);
        mMeetingProposeNewTimeInfo.setNewTime(mNewEndTime, false);
        makeDialog(mMeetingProposeNewTimeInfo.getNewTime(true), mMeetingProposeNewTimeInfo
                                                                    .getNewTime(false));
        initTextView(mDisplayDateTime);
        setTextViewFocus(mDisplayDateTime);
    }

    /**
     * Bold date_time label, a line break, the range shown in the row, then two line breaks. 500 is
     * only the builder's initial capacity.
     */
    private String makeDisplayDateTimeMessage() {
        StringBuilder sb = new StringBuilder(500);
        sb.append("<b>");
        sb.append(mMessageCompose.getString(R.string.date_time) + " : ");
        sb.append("</b>");
        sb.append("<br>");
        sb.append(mDisplayDateTime.getText().toString());
        sb.append("<br>");
        sb.append("<br>");
        return sb.toString();
    }

    /**
     * Prefixes the date/time block to mHtml when rich text is supported and to mText otherwise.
     * The prefix is empty when needQuoteOriginal is false or the row is hidden.
     */
    public void updateMessageExtend(EmailContent.Message message, boolean needQuoteOriginal) {
        if (SUPPORT_PROPOSE_NEW_TIME) {
            if (HwCustUtility.getInstance().checkRichFormatTextFlagSupported()) {
                message.mHtml = getDisplayDateTimeMessage(needQuoteOriginal) + message.mHtml;
            } else {
                message.mText = getDisplayDateTimeMessage(needQuoteOriginal) + message.mText;
            }
        }
    }

    /**
     * Html.fromHtml followed by toString drops the tags, so the prefix is plain text with line
     * breaks, even when it goes into mHtml. Empty input or a null span yields "".
     */
    private String getDisplayDateTimeMessage(boolean needQuoteOriginal) {
        if (needQuoteOriginal && mDisplayDateTime != null
                && mDisplayDateTime.getVisibility() == View.VISIBLE) {

            SpannableString messageText = null;
            String message = makeDisplayDateTimeMessage();
            if (message != null) {
                // create span
                Spanned span = Html.fromHtml(message);
                if (span == null) {
                    return "";
                }
                messageText = new SpannableString(span);
            }
            if (!TextUtils.isEmpty(messageText)) {
                return messageText.toString();
            }
        }
        return "";
    }

    /**
     * A show request is sent as is. A 101 request first removes queued show messages, so a show
     * still pending cannot override the hide. Other types are ignored, and mHandler must be
     * non-null.
     */
    public void postMsg(int msgType) {
        if (SUPPORT_SHOW_SEARCH_PROGRESS) {
            Message msg = mHandler.obtainMessage();
            msg.what = msgType;
            if (msgType == MSG_PROGRESSBAR_SHOW) {
                mHandler.sendMessage(msg);
            } else if (msgType == 101) {
                mHandler.removeMessages(MSG_PROGRESSBAR_SHOW);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Read on each call; only the exact value "true" enables the progress bars.
     */
    private boolean isShowSearchingProgress(Context context) {
        return "true".equals(HwUtility.settingExGetString(context,
                                            "email_show_pb"));
    }

    /**
     * Reads both feature settings into the static flags. Handler() binds to the looper of the
     * calling thread, so construction must happen on a thread with a looper, such as the UI
     * thread.
     */
    public HwCustMessageComposeImpl (MessageCompose messageCompose) {
        super(messageCompose);
        mMessageCompose = messageCompose;
        SUPPORT_PROPOSE_NEW_TIME = (HwUtility.settingExGetInt(mMessageCompose,
                            "hw_support_propose_new_time", 0) == 1);
        SUPPORT_SHOW_SEARCH_PROGRESS = isShowSearchingProgress(mMessageCompose);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Rechecks the static flag at delivery time, since another instance may have
                // changed it after the message was posted.
                if (SUPPORT_SHOW_SEARCH_PROGRESS) {
                    switch (msg.what) {
                        case MSG_PROGRESSBAR_SHOW:
                            controlProgressBar(MSG_PROGRESSBAR_SHOW);
                            break;
                        case 101:
                            controlProgressBar(101);
                            break;
                    }
                }
            }
        };
    }

    /**
     * LayoutParams sizes are in pixels: a 36 by 36 bar with a 22 pixel top margin. The bar starts
     * GONE until a search begins.
     */
    private void initProgressBar(ProgressBar mPb){
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(36,36);

        mlp.setMargins(0, 22, 0, 0);
        mlp.setLayoutDirection(Gravity.CENTER);
        mPb.setLayoutParams(mlp);
        mPb.setVisibility(View.GONE);
    }

    /**
     * Each container must hold a to_row view group with a chips child; the bar is inserted right
     * after that child. For example, chips at index 1 puts the bar at index 2.
     */
    public void initProgressViews(EmailChipsContainer mToRow, EmailChipsContainer mCcRow,
                                                     EmailChipsContainer mBccRow) {
        if (!SUPPORT_SHOW_SEARCH_PROGRESS) {
            return;
        }

        toRow = mToRow;
        toPb = new ProgressBar(mMessageCompose);
        initProgressBar(toPb);

        ccRow = mCcRow;
        ccPb = new ProgressBar(mMessageCompose);
        initProgressBar(ccPb);

        bccRow = mBccRow;
        bccPb = new ProgressBar(mMessageCompose);
        initProgressBar(bccPb);
        // place each progress bar right after the chips view in its row
        int editIndexTo = ((ViewGroup)mToRow.findViewById(R.id.to_row)).indexOfChild(mToRow.findViewById(R.id.chips));
        int editIndexCc = ((ViewGroup)mCcRow.findViewById(R.id.to_row)).indexOfChild(mCcRow.findViewById(R.id.chips));
        int editIndexBcc = ((ViewGroup)mBccRow.findViewById(R.id.to_row)).indexOfChild(mBccRow.findViewById(R.id.chips));

        ((ViewGroup)toRow.findViewById(R.id.to_row)).addView(toPb,editIndexTo + 1);
        ((ViewGroup)ccRow.findViewById(R.id.to_row)).addView(ccPb,editIndexCc + 1);
        ((ViewGroup)bccRow.findViewById(R.id.to_row)).addView(bccPb,editIndexBcc + 1);
    }

    /**
     * Changes only the focused field's bar, and nothing when none of the three has focus. Hiding
     * uses INVISIBLE, which keeps the bar's space, unlike its initial GONE. initProgressViews must
     * have run first, or the rows are null.
     */
    public void controlProgressBar(int mControl) {
        if (!SUPPORT_SHOW_SEARCH_PROGRESS) {
            return;
        }

        if (toRow.getChipsEditText().isFocused()) {
            if (mControl == MSG_PROGRESSBAR_SHOW) {
                toPb.setVisibility(View.VISIBLE);
            } else if (mControl == 101) {
                toPb.setVisibility(View.INVISIBLE);
            }
        } else if (ccRow.getChipsEditText().isFocused()) {
            if (mControl == MSG_PROGRESSBAR_SHOW) {
                ccPb.setVisibility(View.VISIBLE);
            } else if (mControl == 101) {
                ccPb.setVisibility(View.INVISIBLE);
            }
        } else if (bccRow.getChipsEditText().isFocused()) {
            if (mControl == MSG_PROGRESSBAR_SHOW) {
                bccPb.setVisibility(View.VISIBLE);
            } else if (mControl == 101) {
                bccPb.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Registers one observer per adapter, all posting to the shared handler. Every adapter must be
     * non-null.
     */
    public void setAdapterSearchObserver(EmailRecipientAdapter adpTo,
                                                            EmailRecipientAdapter adpCc, EmailRecipientAdapter adpBCc) {
        if (!SUPPORT_SHOW_SEARCH_PROGRESS) {
            return;
        }
        setSearchingObserver(mHandler, adpTo);
        setSearchingObserver(mHandler, adpCc);
        setSearchingObserver(mHandler, adpBCc);
    }

    /**
     * The parameter shadows the field and is used only for the null check; postMsg itself posts to
     * the field mHandler.
     */
    private void setSearchingObserver(final Handler mHandler,EmailRecipientAdapter mEmailRecipientAdapter) {
        mEmailRecipientAdapter.registerSearchingObserver(
                new HwCustBaseRecipientAdapter.SearchingObserver() {
                    @Override
                    public void onSearchFinish() {
                        LogUtils.d(TAG, "Progressbar Gone");
                        if(mHandler != null) {
                            postMsg(101);
                        }
                    }

                    @Override
                    public void onSearchStart() {
                        LogUtils.d(TAG, "Progressbar show");
                        if(mHandler != null) {
                            postMsg(MSG_PROGRESSBAR_SHOW);
                        }
                    }
                });
    }

    /**
     * When no eml flag is set the title is empty, and the activity keeps its existing title.
     */
    public void updateMessageComposeTitle() {
        String title = "";
        if (mEmlReply) {
            title = mMessageCompose.getResources().getString(R.string.reply_title);
        } else if (mEmlForward) {
            title = mMessageCompose.getResources().getString(R.string.forward_title);
        } else if (mEmlReplyAll) {
            title = mMessageCompose.getResources().getString(R.string.reply_all_title);
        }
        if (!TextUtils.isEmpty(title)) {
            mMessageCompose.setTitle(title);
        }
    }

    /**
     * setEmlReplyFwdData must run first, or null HTML is loaded. All six views must be non-null,
     * or nothing changes. The quoted web view is shown and the plain quoted edit text is hidden.
     */
    public void setEmlHistoryView(EditText quotedTextEdit, View quotedTextArea,
            EditableWebView quotedText,CheckBox includeQuotedTextCheckBox) {
        mMessageContentView = UiUtilities.getView(mMessageCompose, R.id.message_content);
        mSubjectView = UiUtilities.getView(mMessageCompose, R.id.subject);
        mQuotedTextEdit = quotedTextEdit;
        mQuotedTextArea = quotedTextArea;
        mQuotedText = quotedText;
        mIncludeQuotedTextCheckBox = includeQuotedTextCheckBox;

        if (mMessageContentView != null && mSubjectView != null && mQuotedTextEdit != null
                && mQuotedTextArea != null && mQuotedText != null
                && mIncludeQuotedTextCheckBox != null) {
            mQuotedTextArea.setVisibility(View.VISIBLE);
            mQuotedTextEdit.setVisibility(View.GONE);
            mQuotedText.setVisibility(View.VISIBLE);
            if (HwUtils.isRunningLOrLater()) {
                // Initial scale is a percentage matched to screen density: density 2.0 gives
                // floor(200.0) = 200, and 1.5 gives 150.
                mQuotedText.setInitialScale((int) Math.floor(100 * mMessageCompose.getResources()
                        .getDisplayMetrics().density));
            }
            mQuotedText.loadHtmlData(mEmlReplyForwardBodyText);

            mQuotedText.setVisibility(View.VISIBLE);
            // The checkbox is checked just before the visibility is computed from it, so the
            // quoted view ends up visible.
            mIncludeQuotedTextCheckBox.setChecked(true);
            mQuotedText.setVisibility(mIncludeQuotedTextCheckBox.isChecked()
                    ? View.VISIBLE : View.GONE);
            // Places the cursor at the start of the reply body above the quote.
            mMessageContentView.setSelection(0);
        }
    }

    /**
     * Returns false without touching state when no eml action is active. Otherwise it fills the
     * eml_fwdrep string with the subject, the From header and the To and Cc lists, converts it to
     * HTML, and wraps it and the original body in a div and two nested blockquotes. body must be
     * non-null.
     */
    public boolean setEmlReplyFwdData(CharSequence body) {
        if (!isActionOnEml()){
            return false;
        }

        String emlSubjectText = !TextUtils.isEmpty(mEmlSubject) ? mEmlSubject : EMPTY_STRING;
        String body_msg = body.toString();
        String emlBodyText = mMessageCompose.getResources().getString(R.string.eml_fwdrep,
                (emlSubjectText != null ? emlSubjectText : EMPTY_STRING),
                !TextUtils.isEmpty(mEmlFrom) ? com.android.emailcommon.mail.Address
                        .toHeader(com.android.emailcommon.mail.Address.unpack(mEmlFrom)) : EMPTY_STRING,
                (mEmlTo != null ? (getAddressFromArray(mEmlTo)) : EMPTY_STRING),
                (mEmlCC != null ? (getAddressFromArray(mEmlCC)) : EMPTY_STRING));
        emlBodyText = QuotedTextOperations.toHtml(emlBodyText);
        StringBuilder replyBody = new StringBuilder();
        replyBody.append("<div style=\"line-height:1.5\">");
        replyBody.append(emlBodyText);
        replyBody.append("<blockquote style=\"margin:0 0 0 0.8ex;border-left:1px #ccc"
                + " solid;padding-left:1ex\">");// blockquote
        replyBody.append("<blockquote class=\"quote\" style=\"margin:0 0 0"
                + " .8ex;border-left:1px #ccc solid;padding-left:1ex\">");// quotes
        /**
         * If original is not in HTML form, then we need to escape it
         * into HTML.
         */
        replyBody.append(mIsBodyHtml ? body_msg : EmailHtmlUtil
                .escapeCharacterToDisplay(body_msg));
        mEmlReplyForwardBodyText = replyBody.toString();
        return true;
    }

    /**
     * Strips quotes and angle brackets and joins the addresses with ", ". For example, {"\"Ann\"
     * <a@x>", "b@y"} gives "Ann a@x, b@y". The early return on an empty array keeps substring from
     * getting a negative end.
     */
    private String getAddressFromArray(String[] aryAddr) {
        if(aryAddr == null || aryAddr.length == 0){
            return "";
        }
        final StringBuilder packedString = new StringBuilder();
        for (String addr : aryAddr) {
            String strippedAddress = addr.replaceAll("[\"<>]", "");
            packedString.append(strippedAddress).append(", ");
        }
        String tempPackedString = packedString.toString();
        // Cuts off the final ", " appended after the last address.
        return tempPackedString.substring(0, tempPackedString.length() - 2);
    }


    /**
     * Uses the given message as the source of the eml reply/forward data
     * when there is no original source message.
     */
    public EmailContent.Message getSourceForEml(EmailContent.Message aSource, EmailContent.Message aMessage) {
        if (aSource == null && isActionOnEml()) {
            return aMessage;
        }
        return aSource;
    }

    /**
     * Copies the prepared HTML into htmlReply. It is null if setEmlReplyFwdData has not run.
     */
    public void setEmlMessagebody(EmailContent.Message aMessage) {
        if (!isActionOnEml()){
            return;
        }
        aMessage.htmlReply = mEmlReplyForwardBodyText;
    }

    public void updateCcFieldForEMLMessage(EmailChipsContainer aCcField) {
        if (aCcField != null && mEmlCC != null) {
            // Only reply all copies the Cc list; reply and forward leave the Cc field alone.
            if (SUPPORT_EML_SETTINGS && mEmlReplyAll) {
                EmailChipsContainer.addAddresses(aCcField,  mEmlCC );
            }
        }
    }

    public boolean isActionOnEml() {
       return SUPPORT_EML_SETTINGS && (mEmlReply || mEmlForward || mEmlReplyAll);
    }

    /**
     * Appends mContent only in eml mode, so "reply" with "X" becomes "replyX"; otherwise the
     * action comes back unchanged.
     */
    public String modifyActionString(String aAction,String mContent) {
        if (!isActionOnEml()) {
            return aAction;
        }
        return aAction = aAction + mContent;
    }

    // When the "no reply to self" setting is on, fills the view through the safe add path
    public boolean custAddrView(String toAddress, String accountEmail, EmailChipsContainer view,
            com.android.emailcommon.mail.Address[] addresses) {
        // The setting is read again on each call; only "true" turns the filtering on.
        boolean SUPPORT_NOTREPLY2SELF = "true".equals(HwUtility.settingExGetString(
                                                      HwUtils.getAppContext(),"noreply2self"));

        if (SUPPORT_NOTREPLY2SELF) {
            // a single address is left to the default handling
            com.android.emailcommon.mail.Address[] ttoList;
            ttoList = com.android.emailcommon.mail.Address.fromHeader(toAddress);
            if (ttoList.length == 1) {
                return false;
            }
            // The array is copied into a list because openSafeAddAddresses takes a list. Returning
            // true tells the caller the view has already been filled.
            final ArrayList<com.android.emailcommon.mail.Address> filteredAddresses =
                    new ArrayList<com.android.emailcommon.mail.Address>();
            for (com.android.emailcommon.mail.Address address : addresses) {
                filteredAddresses.add(address);
            }
            MessageCompose.openSafeAddAddresses(toAddress, accountEmail, view, filteredAddresses);
            return true;
        } else {
            return false;
        }
    }

    public void configChangedForPaddingOrColor() {
        if (Configuration.ORIENTATION_LANDSCAPE == mMessageCompose.getResources().getConfiguration().orientation) {
        }
    }


    // Escapes angle brackets when the show-address setting is on
    public String replaceBracket(String str) {
        boolean SUPPORT_SHOWADDR = "true".equals(HwUtility.settingExGetString(
                                    HwUtils.getAppContext(),"em_show_addr"));
        // For example "A <a@x>" becomes "A &lt;a@x&gt;". The setting is read again on every call,
        // and null is returned unchanged.
        if(SUPPORT_SHOWADDR && str != null){
            return(str.replaceAll("<","&lt;").replaceAll(">","&gt;"));
        } else{
            return str;
        }
    }

    /**
     * Selection action mode for the body edit text. It adds a visible Format item plus hidden
     * Back, Bold, Italic and Underline items. Format switches to the style items, Back switches
     * back, and each style item toggles its span on the selection.
     */
    class StyleCallback implements ActionMode.Callback {

        private EditText mMessageContentView;
        private Context mContext;
        private Menu formatMenu;

        public StyleCallback(Context aContext, EditText aMessageContentView) {
            mContext = aContext;
            mMessageContentView = aMessageContentView;
        }

        /**
         * Guards against handling a second click while one is being processed. Every path that
         * sets it resets it before returning.
         */
        boolean mIsClicked = false;

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (menu == null || mode == null) {
                return false;
            }
            int menuSize = menu.size();
            MenuItem formatItem = menu.add(Menu.NONE, FORMAT_ID, STYLE_ITEM_ORDER, R.string.format_text);
            formatItem.setVisible(true);
            // Post-increment gives the hidden items the orders n, n+1, n+2 and n+3, where n is the
            // menu size before Format was added.
            menu.add(Menu.NONE, BACK_ID, menuSize++, "")
                    .setIcon(mContext.getResources().getDrawable(R.drawable.back))
                    .setVisible(false);
            menu.add(Menu.NONE, BOLD_ID, menuSize++, R.string.bold).setVisible(false);
            menu.add(Menu.NONE, ITALIC_ID, menuSize++, R.string.italic).setVisible(false);
            menu.add(Menu.NONE, UNDERLINE_ID, menuSize++, R.string.underline).setVisible(false);
            formatMenu = menu;

            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Keeps Select all hidden whenever Back is visible, that is while the style items are
            // shown. invalidate runs prepare again after each click.
            if (menu != null && menu.findItem(BACK_ID) != null
                    && menu.findItem(BACK_ID).isVisible() && menu.findItem(android.R.id.selectAll) != null) {
                menu.findItem(android.R.id.selectAll).setVisible(false);
            }
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (mode == null || item == null || mMessageContentView == null || mIsClicked) {
                return false;
            }

            mIsClicked = true;
            // Relies on the editable being a SpannableStringBuilder, which is what an EditText
            // normally holds.
            SpannableStringBuilder ssb = (SpannableStringBuilder) mMessageContentView.getText();
            int start = mMessageContentView.getSelectionStart();
            int end = mMessageContentView.getSelectionEnd();
            int itemId = item.getItemId();
            if (FORMAT_ID == itemId) {
                hideorShowStyleMenuItems(mContext, formatMenu, true);
                mIsClicked = false;
                // invalidate runs onPrepareActionMode again so that the changed visibility shows
                // up.
                mode.invalidate();
                return true;
            } else if (BOLD_ID == itemId) {
                applyStyle(ssb, start, end, Typeface.BOLD);
                mIsClicked = false;
                mode.invalidate();
                return true;
            } else if (ITALIC_ID == itemId) {
                applyStyle(ssb, start, end, Typeface.ITALIC);
                mIsClicked = false;
                mode.invalidate();
                return true;
            } else if (UNDERLINE_ID == itemId) {
                applyUnderline(ssb, start, end);
                mIsClicked = false;
                mode.invalidate();
                return true;
            } else if (BACK_ID == itemId) {
                hideorShowStyleMenuItems(mContext, formatMenu, false);
                mIsClicked = false;
                mode.invalidate();
                return true;
            }
            mIsClicked = false;
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {

        }

        /**
         * Toggles one StyleSpan type on the range. A span that matches the selection exactly is
         * removed. A span that covers the selection is split around it: span 0-10 with selection
         * 3-6 leaves 0-3 and 6-10, and selection 0-4 leaves 4-10. A partial overlap is merged into
         * the union: 2-5 with 4-8 gives 2-8. With no span of that type, a new one is added.
         */
        private void applyStyle(SpannableStringBuilder ssb, int start, int end, int type) {
            // Counts only spans of the requested style, because getSpans returns every StyleSpan,
            // bold and italic alike.
            int count = 0;
            if (ssb == null) {
                return;
            }
            StyleSpan[] spans = ssb.getSpans(start, end, StyleSpan.class);
            if (spans == null) {
                return;
            }
            for (StyleSpan sp : spans) {
                if (type == sp.getStyle()) {
                    int spanStart = ssb.getSpanStart(sp);
                    int spanEnd = ssb.getSpanEnd(sp);
                    count++;
                    if ((spanStart == start) && (end == spanEnd)) {
                        ssb.removeSpan(sp);
                    } else if (spanStart <= start && end <= spanEnd) {
                        ssb.removeSpan(sp);

                        if (start == spanStart) {
                            ssb.setSpan(new StyleSpan(type), end, spanEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (end == spanEnd) {
                            ssb.setSpan(new StyleSpan(type), spanStart, start,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ssb.setSpan(new StyleSpan(type), end, spanEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(new StyleSpan(type), spanStart, start,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else if (spanStart > start || end > spanEnd) {
                        ssb.removeSpan(sp);
                        int newStart = spanStart > start ? start : spanStart;
                        int newEnd = spanEnd > end ? spanEnd : end;
                        ssb.setSpan(new StyleSpan(type), newStart, newEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            }
            if (count == 0) {
                ssb.setSpan(new StyleSpan(type), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            }
        }

        /**
         * Same toggling as applyStyle for underline. Every UnderlineSpan counts here, so the array
         * length decides whether a new span is added.
         */
        private void applyUnderline(SpannableStringBuilder ssb, int start, int end) {
            if (ssb == null) {
                return;
            }
            UnderlineSpan[] spans = ssb.getSpans(start, end, UnderlineSpan.class);
            if (spans == null) {
                return;
            }
            for (UnderlineSpan sp : spans) {
                int spanStart = ssb.getSpanStart(sp);
                int spanEnd = ssb.getSpanEnd(sp);
                if ((spanStart == start) && (end == spanEnd)) {
                    ssb.removeSpan(sp);
                } else if (spanStart <= start && end <= spanEnd) {
                    ssb.removeSpan(sp);

                    if (start == spanStart) {
                        ssb
                                .setSpan(new UnderlineSpan(), end, spanEnd,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (end == spanEnd) {
                        ssb.setSpan(new UnderlineSpan(), spanStart, start,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        ssb.setSpan(new UnderlineSpan(), end, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new UnderlineSpan(), spanStart, start,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (spanStart > start || end > spanEnd) {
                    ssb.removeSpan(sp);
                    int newStart = spanStart > start ? start : spanStart;
                    int newEnd = spanEnd > end ? spanEnd : end;
                    ssb
                            .setSpan(new UnderlineSpan(), newStart, newEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (spans.length == 0) {
                ssb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            }
        }
    }

    /**
     * Handles the formatting items for the quoted web view. Format and Back switch which items are
     * visible; the style items run execCommand in the page, which acts on the page's current
     * selection.
     */
    class QuotedTextMenuClickListener implements MenuItem.OnMenuItemClickListener {

        private ActionMode mActionMode;

        private Context mContext;
        private EditableWebView mQuotedText;

        public QuotedTextMenuClickListener(Context aContext, ActionMode aMode,
                EditableWebView aWebview) {

            mContext = aContext;
            mActionMode = aMode;
            mQuotedText = aWebview;
        }

        public boolean onMenuItemClick(MenuItem item) {

            if (item.getItemId() == FORMAT_ID) {
                hideorShowStyleMenuItems(mContext, mActionMode.getMenu(), true);
                mActionMode.invalidate();
                return true;
            } else if (item.getItemId() == BOLD_ID) {
                // evaluateJavascript exists from KITKAT on, so on older releases the item does
                // nothing but still reports the click as handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mQuotedText.evaluateJavascript("(function(){ return "
                            + "document.execCommand(\"bold\");})()", null);
                return true;
            } else if (item.getItemId() == ITALIC_ID) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mQuotedText.evaluateJavascript("(function(){return "
                            + "document.execCommand(\"italic\");})()", null);
                return true;
            } else if (item.getItemId() == UNDERLINE_ID) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mQuotedText.evaluateJavascript("(function(){return "
                            + "document.execCommand(\"underline\");})()", null);
                return true;
            } else if (item.getItemId() == BACK_ID) {
                hideorShowStyleMenuItems(mContext, mActionMode.getMenu(), false);
                mActionMode.invalidate();
                return true;
            }
            return false;
        }
    }

    /**
     * Restores the rich text of a draft into the message content view.
     * @param aMessage
     * @param aMessageContentView
     */
    public void setDraftMessageForRichText(EmailContent.Message aMessage,EditText aMessageContentView) {

        // Treats mText as HTML. Empty text, or HTML that parses to nothing, leaves the view
        // unchanged.
        if (aMessageContentView == null || aMessage == null) {
            return;
        }

        SpannableString messageText = null;
        if (!TextUtils.isEmpty(aMessage.mText)) {
            // create span
            Spanned span = Html.fromHtml(aMessage.mText, Html.FROM_HTML_MODE_LEGACY);
            if (span != null) {
                messageText = new SpannableString(span);
            }
        }
        if (!TextUtils.isEmpty(messageText)) {
            aMessageContentView.setText(messageText);
        }
    }

    public void addKeyListener(final EditText aMessageContentView) {
        // Only when rich text is supported; plain-text compose keeps default key handling.
        if (!HwCustUtility.getInstance().checkRichFormatTextFlagSupported() || aMessageContentView == null) {
            return;
        }
        aMessageContentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // on Enter without a selection, set the text again and keep the cursor position
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        && aMessageContentView.getSelectionStart() == aMessageContentView.getSelectionEnd()) {
                    // The text is set again from a copy, and the cursor is restored because
                    // setText resets the selection. Returning false lets the Enter key still be
                    // processed normally afterwards.
                    int editTextPos = aMessageContentView.getSelectionStart();
                    SpannableStringBuilder text = new SpannableStringBuilder(aMessageContentView.getText());
                    aMessageContentView.setText(text);
                    aMessageContentView.setSelection(editTextPos);
                }
                return false;
            }
        });
    }

    /**
     * IME_FLAG_NO_EXTRACT_UI stops the input method from showing its full-screen extracted editor,
     * so the selection stays in this view where the style callback works.
     */
    public void customiseContextMenuForRichtext(Context aContext,EditText aMessageContentView) {
        if (aMessageContentView == null || aContext == null) {
            return;
        }
        aMessageContentView.setCustomSelectionActionModeCallback(new StyleCallback(aContext,
                aMessageContentView));
        aMessageContentView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    /**
     * Html.toHtml turns the bold, italic and underline spans into HTML tags. Like the style
     * callback, it relies on the editable being a SpannableStringBuilder.
     */
    public String setTextForRichFormat(EditText aMessageContentView) {
        if (aMessageContentView == null) {
            return "";
        }
        SpannableStringBuilder styledString = (SpannableStringBuilder) aMessageContentView
                .getText();
        return Html.toHtml(styledString);
    }

    public void clearComposeSpans(EditText aMessageContentView) {
        if (aMessageContentView != null) {
            aMessageContentView.clearComposingText();
        }
    }

    /**
     * true shows Back and the three style items and hides every other item; false does the
     * reverse. aContext is only null-checked.
     */
    private void hideorShowStyleMenuItems(Context aContext,Menu aMenu,boolean aVisibility) {

        if (aContext == null || aMenu == null || mMessageCompose == null
                || mMessageCompose.getWindow() == null) {
            return;
        }
        int menuSize = aMenu.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem item = aMenu.getItem(i);
            if (item.getItemId() == BACK_ID) {
                item.setVisible(aVisibility);
            } else if (item.getItemId() == BOLD_ID) {
                item.setVisible(aVisibility);
            } else if (item.getItemId() == ITALIC_ID) {
                item.setVisible(aVisibility);
            } else if (item.getItemId() == UNDERLINE_ID) {
                item.setVisible(aVisibility);
            } else {
                item.setVisible(!aVisibility);
            }
        }
    }

    /**
     * Runs at the start of each action mode and resets the visible-item count. The formatting
     * items are added only when the focused view is an EditableWebView and more than one item is
     * visible. Format is added visible at the old menu size; Back and the style items follow,
     * hidden.
     */
    public void onActionModeStartedExtend(Context aContext, ActionMode aMode, EditableWebView aQuotedText) {
        if (aContext == null || aMode == null || aQuotedText == null || mMessageCompose == null
                || mMessageCompose.getWindow() == null) {
            return;
        }

        mActionMode = aMode;
        mMenu = mActionMode.getMenu();
        mMenuItemCount = 0;
        if(mMenu == null) {
            return;
        }
        int menuSize = mMenu.size();
        for (int i = 0; i < menuSize; i++) {
            MenuItem item = mMenu.getItem(i);
            if(item.isVisible()) {
                mMenuItemCount++;
            }
        }
        if (mMessageCompose.getWindow().getCurrentFocus() instanceof EditableWebView && mMenuItemCount > 1) {
            MenuItem.OnMenuItemClickListener quotedTextItemClickListener = new QuotedTextMenuClickListener(
                    aContext, mActionMode, aQuotedText);
            mMenu.add(Menu.NONE, FORMAT_ID, menuSize++, R.string.format_text).setOnMenuItemClickListener(
                    quotedTextItemClickListener);
            mMenu.add(Menu.NONE, BACK_ID, menuSize++, "")
                    .setIcon(aContext.getResources().getDrawable(R.drawable.back))
                    .setOnMenuItemClickListener(quotedTextItemClickListener).setVisible(false);
            mMenu.add(Menu.NONE, BOLD_ID, menuSize++, R.string.bold)
                    .setOnMenuItemClickListener(quotedTextItemClickListener).setVisible(false);
            mMenu.add(Menu.NONE, ITALIC_ID, menuSize++, R.string.italic)
                    .setOnMenuItemClickListener(quotedTextItemClickListener).setVisible(false);
            mMenu.add(Menu.NONE, UNDERLINE_ID, menuSize++, R.string.underline)
                    .setOnMenuItemClickListener(quotedTextItemClickListener).setVisible(false);

        }
    }

}
