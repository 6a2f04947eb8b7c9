/*
 * Feeds an expandable conversation list where each group row is one message header from the group
 * cursor and a NORMAL group has a single child row holding that message's body in a web view.
 * Child cursors arrive asynchronously: getChildrenCursor asks the controller to load one,
 * onChildCursorLoaded installs it, and bindChildView then fills the body view and renders the HTML
 * through reloadUiFromBody and setMessageHtml. The most recently created body view and the last
 * expanded header are kept in fields, and most other state describes the message bound there.
 * Clicks on headers and bodies, meeting-invite responses and a background lookup of the user's
 * earlier calendar response are handled here as well. New cursors should arrive through
 * changeMessageCursor, which computes message grouping before swapping the cursor in.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.PopupMenu;
import android.widget.TableLayout;

import com.amazon.pim.calendar.CalendarResponseGroupBase;
import com.amazon.pim.calendar.CalendarResponseGroupBase.ResponseClickHandler.Result;
import com.amazon.pim.calendar.CalendarResponseGroupBase.ResponseState;
import com.amazon.pim.email.ui.controller.EventConflictsController;
import com.amazon.pim.email.ui.controller.EventConflictsControllerFragment;
import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Events;
import com.amazon.pim.platform.widget.PlatWebView;
import com.amazon.pim.platform.widget.PlatWebViewClient;
import com.amazon.pim.utils.ConnectionUtils;
import com.amazon.pim.utils.SendMailUtils;
import com.android.common.contacts.ContactEntry;
import com.android.common.contacts.ContactListView;
import com.android.email.Email;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.events.MessagesEvent;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.util.HideMessageManager;
import com.android.email.util.MessageDetailsUtilities;
import com.android.email.util.MessageUtils;
import com.android.email.view.MessageDetailsConversationBody;
import com.android.email.view.MessageDetailsGroupedHeader;
import com.android.email.view.ScrollLockingWebView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * An adapter for MessageDetailsConversationList. This performs all the correct actions for when the
 * underlying cursor is changed, or there is an update for a message that it is displaying, etc.It
 * also contains the OnClick listeners for most elements contained in the group view. The
 * OnClickListeners can be called from the adapter, or from any group view that has been inflated
 * for this particular adapter.
 */
public class MessageDetailsConversationAdapter extends CursorTreeAdapter implements
        View.OnClickListener, CalendarResponseGroupBase.ResponseClickHandler {
    /**
     * Single-column projection used to read the calendar event id found for an invite's UID.
     */
    private static final String[] EVENT_ID_PROJECTION = new String[] { CalendarContract.Events._ID };
    private static final String[] ATTENDEE_PROJECTION = new String[] { CalendarContract.Attendees.ATTENDEE_STATUS };
    /**
     * Matches calendar events whose SYNC_DATA2 column equals the invite UID passed as the only
     * selection argument.
     */
    private static final String EVENT_ID_SELECTION = "(" + CalendarContract.Events.SYNC_DATA2 + " = ?)";
    /**
     * Matches the attendee row for one event id and one attendee email, in that argument order.
     */
    private static final String ATTENDEE_SELECTION = "((" + CalendarContract.Attendees.EVENT_ID + " = ?) AND ("
            + CalendarContract.Attendees.ATTENDEE_EMAIL + " = ?))";

    private static final String TAG = MessageDetailsConversationAdapter.class.getSimpleName();

    /**
     * Column index into EVENT_ID_PROJECTION, whose only column is the event id.
     */
    private static final int EVENT_ATTENDEE_POSITION = 0;
    /**
     * Column index into ATTENDEE_PROJECTION, whose only column is the attendee status.
     */
    private static final int ATTENDEE_STATUS_POSITION = 0;

    /**
     * Passed to every body view created in newChildView, so it must be set before the first child
     * view is made.
     */
    private PopupMenu.OnMenuItemClickListener mMeetingGroupItemClickListener;

    private Activity mActivity;
    /**
     * Most recently created child view; bindChildView, the click handlers and the HTML loaders all
     * act on this one instance.
     */
    public MessageDetailsConversationBody mBodyView;
    public MessagesController mController;
    /**
     * Set in bindGroupView whenever an expanded header is bound; bindChildView does nothing until
     * it is non-null.
     */
    public MessageDetailsConversationHeader mExpandedHeaderView;
    private boolean mAutoShowImages;
    /**
     * Read from group cursor column 27 when a body is reloaded; -1 until then.
     */
    private int mQuotedTextIndex = -1;

    // Loaded state of the message currently bound to the body
    private int mFlagLoaded;
    private int mFlags;

    /**
     * Message id taken from the latest child cursor in onChildCursorLoaded; getFullMessage,
     * isCurrentMessage and the invite task all compare against it. Stays -1 until the first body
     * loads.
     */
    private long mMessageId = -1;

    public String mConversationHash;
    /**
     * Set by resetAdapter and cleared by the first bindChildView afterwards, which then resets the
     * web view's first-message state.
     */
    public boolean mLoadNewMessage;

    /**
     * Body read from child cursor column 2; when null, reloadUiFromBody falls back to mTextBody.
     * processInline rewrites it in place.
     */
    String mHtmlBody;
    private String mTextBody;
    /**
     * Last content handed to a web view, with null replaced by an empty string; reused to
     * redisplay pictures and as the body of invite response emails.
     */
    String mRawHtml;

    /** Saved raw HTML html content. May include the CSS style */
    String mRawHtmlCopy;

    /** saved message id to wait for load message callback */
    long mWaitForLoadMessageId;

    /** saved flag -- OK to restore pictures when data load completes */
    private boolean mRestoredPictureLoaded;

    /**
     * Ids of messages folded into one grouped header row; getGroupType returns GROUPED for them,
     * and changeMessageCursor recomputes the list on each new cursor.
     */
    public List<Long> mGroupedMessageIds = new ArrayList<Long>();
    private String mFragmentId;

    /**
     * Ordinals double as group view type ids, so getGroupTypeCount must return the number of
     * constants.
     */
    private enum ViewType {
        HIDDEN, NORMAL, GROUPED
    }

    private EventConflictsController mEventConflictsController;

    /**
     * Opening style block with the header color already filled in; its closing tag is appended
     * each time it is inserted into a body.
     */
    private String mHtmlStyleStart;

    /**
     * Resource value passed to MessageDetailsUtilities.getGroupedMessageIds when a new cursor is
     * grouped.
     */
    private int mGroupMinimum;

    /**
     * Starts from the saved preference and is flipped by the details toggle in onClick; only
     * applied to expanded headers.
     */
    private boolean mShowDetails;

    private boolean mShowConflictsPreview;

    /**
     * Shared by every web view this adapter sets up in resetView.
     */
    private final PlatWebViewClient mWebViewClient = new PlatWebViewClient() {
        @Override
        public boolean overrideUrlLoading(PlatWebView view, String url) {
            boolean retVal = false;
            if ((view instanceof ScrollLockingWebView)
                    && "email://loadFullMessage".equals(url)) {
                EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS, Events.MESSAGE_LOAD_FULL_MESSAGE);
                getFullMessage();
                retVal = true;
            } else {
                // Let the controller handle any other URL
                retVal = mController.onUrlInMessageClicked(url);
            }
            return retVal;
        }

        @Override
        public void pageStarted(PlatWebView view, String url, Bitmap favicon) {
            view.notifyPageStarted();
        }
    };

    /**
     * Starts with a null cursor, so nothing is shown until changeMessageCursor supplies one.
     */
    public MessageDetailsConversationAdapter(Activity activity, MessagesController controller, String fragmentId) {
        super(null, activity, false);
        mActivity = activity;
        mController = controller;
        mFragmentId = fragmentId;

        // Installs the conflicts controller fragment on the activity if missing; the conflicts
        // view helpers skip work when this is null.
        mEventConflictsController = EventConflictsControllerFragment.getOrInstall(activity);

        Resources r = mActivity.getResources();
        // The %s receives the header color as six hex digits: masking with 0xFFFFFF drops the
        // alpha byte, so a color of 0xFF336699 becomes "#336699". The style tag is deliberately
        // left open.
        mHtmlStyleStart = String.format("<style type=\"text/css\">" + ".QuotedText { -webkit-tap-highlight-color: rgba(0,0,0,0); }"
                + "blockquote { margin-left:0px !important; margin-right:0px !important; "
                + "border-left:1.6px solid %s !important; padding-left: 6px !important}" + "a { word-wrap: break-word !important }"
                + "pre { white-space: pre-wrap !important }" + "@font-face { font-family: AmazonEmber-Regular;"
                + "src: url(file:///android_asset/fonts/AmazonEmber-Regular.ttf);" + "}",

        String.format("#%06X", (0xFFFFFF & r.getColor(R.color.header_color))));

        mShowDetails = Preferences.getPreferences(mActivity).getExpandedMessageDetails();
        mGroupMinimum = r.getInteger(R.integer.message_details_collapse_min);
        mShowConflictsPreview = r.getBoolean(R.bool.show_calendar_conflicts_preview);
    }

    public void setMeetingGroupItemClickListener(PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        mMeetingGroupItemClickListener = menuItemClickListener;
    }

    /**
     * Call before showing a different conversation; the flag makes the next bound body reset its
     * web view's first-message state.
     */
    public void resetAdapter(String mHash) {
        // Mark that a new message is being loaded
        mLoadNewMessage = true;
        mConversationHash = mHash;

        if (mBodyView != null) {
            mBodyView.resetMessage();
        }
    }

    /**
     * Each group has at most one child, so the child shares the group's message id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroupId(groupPosition);
    }

    /**
     * @return If this is not a normal group, the body needs to be hidden, so always return 0.
     * Otherwise, if the body is set, return 1.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // getChild returns null until the asynchronously loaded children cursor has been
        // installed, so the body row appears only after onChildCursorLoaded. Hidden and grouped
        // rows never get a body.
        if (isEmpty() || getChild(groupPosition, 0) == null
                || getGroupType(groupPosition) != ViewType.NORMAL.ordinal()) {
            return 0;
        }

        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        Cursor cursor = getGroup(groupPosition);
        // Column 0 of the group cursor is the message id; -1 marks a missing or closed cursor.
        return cursor != null && !cursor.isClosed() ? cursor.getLong(0) : -1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Finds the corresponding GroupCursor for the passed in message Id.
     */
    private Cursor getGroupCursor(long messageId) {
        // Walks the adapter's own group cursor, so its position changes as a side effect. On a
        // match the cursor is left on that row; if no row matches it ends up after the last row
        // and is still returned.
        Cursor groupCursor = getCursor();
        if (groupCursor != null && !groupCursor.isClosed() && groupCursor.getCount() != 0) {
            groupCursor.moveToPosition(-1);

            while (groupCursor.moveToNext()) {
                if (groupCursor.getLong(0) == messageId) {
                    break;
                }
            }
        } else {
            // Cursor is empty, return null
            groupCursor = null;
        }

        return groupCursor;
    }

    /*
     * Given a child view and a cursor position, set up the preview and attachments correctly.
     */
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        Cursor groupCursor;

        // Column 1 of the child cursor holds the id of the message whose body it carries.
        long messageId = cursor.getLong(1);
        groupCursor = getGroupCursor(messageId);

        // Binding needs the matching group row, an expanded header and a body view; otherwise the
        // view is left as it was.
        if (groupCursor != null && mExpandedHeaderView != null
                && view instanceof MessageDetailsConversationBody) {
            int groupPosition = groupCursor.getPosition();

            messageId = groupCursor.getLong(0);
            MessageDetailsConversationBody bodyView = (MessageDetailsConversationBody) view;
            ScrollLockingWebView wv = bodyView.getWebView();

            // The same message is already bound to this view, nothing to do
            if (wv != null && wv.mMessageId == messageId) {
                // Returning early keeps an already rendered body from reloading and losing its
                // scroll and image state on every list refresh.
                return;
            }

            String toList = groupCursor.getString(15);
            String ccList = groupCursor.getString(16);
            String bodyCalendarInfo = groupCursor.getString(20);
            String subject = groupCursor.getString(3);
            int onClickFlags = groupCursor.getInt(8);

            // Column 14 is unpacked as the sender list here and in shouldAutoShowImages; columns
            // 15 and 16 are passed both unpacked and as raw strings.
            mBodyView.updateHeaderDetails(Address.unpack(groupCursor.getString(14)),
                    Address.unpack(toList), Address.unpack(ccList),
                    groupCursor.getString(17), ccList, toList, messageId);

            // Each newly bound message starts with pictures not restored, so reloadUiFromBody
            // decides afresh whether remote images are blocked.
            mRestoredPictureLoaded = false;
            mFlags = groupCursor.getInt(8);

            // Clears the body and either reuses or rebuilds its web view; the id and group
            // position stored on it feed the early return above and fillChildWithPadding.
            wv = resetView(bodyView, wv, true);
            wv.mMessageId = messageId;
            wv.mGroupPosition = groupPosition;

            if (mLoadNewMessage) {
                mLoadNewMessage = false;
                wv.resetFirstMessage();
            }

            // Column 5 is the load state; unloaded bodies show the loading indicator.
            mFlagLoaded = groupCursor.getInt(5);

            bodyView.setLoadingVisibility(mFlagLoaded == EmailContent.Message.FLAG_LOADED_UNLOADED ? View.VISIBLE : View.GONE);

            bodyView.updateHeader(bodyCalendarInfo, onClickFlags, 0, groupCursor.getInt(7));

            bodyView.setSubject(subject);

            // Resource switch; when off no conflicts view is created or cleared.
            if (mShowConflictsPreview) {
                bindConflictsView(bodyView, bodyCalendarInfo);
            }

            // Only incoming invites look up the earlier calendar response; column 20 carries the
            // packed meeting info the task parses.
            if ((mFlags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0x0) {
                new GetPreviousResponseAsyncTask(messageId, mActivity.getBaseContext()).execute(groupCursor
                        .getString(20));
            }

            // Renders the body and sets mRawHtml, which loadAttachments then receives, so this
            // must run first.
            reloadUiFromMessage(groupCursor, cursor, wv);

            // Load the attachments for this particular message
            mController.loadAttachments(messageId, bodyView.mAttachments, mRawHtml);

            // reset child padding to 0
            resetChildPadding();
        }
    }

    private void bindConflictsView(MessageDetailsConversationBody bodyView, String bodyCalendarInfo) {
        // Unregistering the old view before replacing it keeps the conflicts controller from
        // holding views that are no longer shown.
        clearConflictsView(bodyView);

        if (bodyCalendarInfo != null) {
            createCalendarConflictsView(bodyView, bodyCalendarInfo);
        }
    }

    private void clearConflictsView(MessageDetailsConversationBody bodyView) {
        ConflictsDayView conflictsView = bodyView.getConflictsView();
        if (conflictsView != null && mEventConflictsController != null) {
            mEventConflictsController.unregister(conflictsView);
        }
        bodyView.setConflictsView(null);
    }

    private void createCalendarConflictsView(MessageDetailsConversationBody bodyView, String bodyCalendarInfo) {
        if (mEventConflictsController != null) {
            // Register, load, then attach, so the controller knows the view before it is asked to
            // fill it.
            ConflictsDayView conflictsView = new ConflictsDayView(mActivity, bodyCalendarInfo);
            mEventConflictsController.register(conflictsView);
            mEventConflictsController.loadView(conflictsView);
            bodyView.setConflictsView(conflictsView);
        }
    }

    /**
     * Returns the web view the body should use from now on, which may be a newly created one;
     * callers must use the returned value.
     */
    protected ScrollLockingWebView resetView(MessageDetailsConversationBody bodyView, ScrollLockingWebView webView,
            boolean showDummyPage) {

        if (bodyView != null) {
            bodyView.resetView();
        }

        MessageWebViewHandler webViewHelper = mController.getWebViewHandler();
        // A new web view is built when the body has none or when the handler asks for recreation;
        // the old one is detached first.
        if (webView == null || MessageWebViewHandler.shouldRecreateWebView()) {
            bodyView.detachCurrentWebView();

            webView = bodyView.setUpWebView(mWebViewClient, webViewHelper);
        }

        if (webView != null) {
            MessageDetailsUtilities.resetWebView(mActivity, webView, showDummyPage);
        }

        return webView;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // Grouped headers only show how many messages are folded; full headers are bound below.
        if (view instanceof MessageDetailsGroupedHeader) {
            ((MessageDetailsGroupedHeader) view).setHeaderText(mGroupedMessageIds.size());
        } else if (view instanceof MessageDetailsConversationHeader) {
            MessageDetailsConversationHeader headerView = (MessageDetailsConversationHeader) view;

            long messageId = cursor.getLong(0);
            // The controller's status can override the cursor's read and flagged values, so local
            // changes show before the cursor updates.
            MessagesController.MessageStatus status = mController.getMessageStatus(messageId);
            // If the status is entirely different, or the expanded state
            // is different, then we need to re-populate the field.

            if (shouldUpdateGroupView(headerView, status, messageId, isExpanded)) {
                // Missing status values are filled from the cursor and stored back into the shared
                // status object, so later comparisons see them.
                if (status.mIsRead == null) {
                    status.mIsRead = EmailContent.Message.isRead(cursor);
                }

                if (status.mIsFlagged == null) {
                    status.mIsFlagged = isFlagged(cursor);
                }

                // Expanding records this header as the one body details attach to, logs metrics
                // and announces the expansion to listeners.
                if (isExpanded) {
                    mExpandedHeaderView = headerView;

                    mController.logExpandMetrics(messageId);
                    MessagesEvent.EventData data = new MessagesEvent.EventData(messageId);
                    Email.postEvent(MessagesEvent.create(TAG, MessagesEvent.Type.MessageExpanded, mFragmentId, data));
                }

                // Details are shown only on the expanded header. Column 7 nonzero and bit 4 of
                // column 8 become boolean arguments; column 23 is passed as is.
                headerView.update(context, cursor, isExpanded, messageId, mShowDetails && isExpanded, status.mIsFlagged,
                        status.mIsRead, cursor.getInt(7) != 0,
                        cursor.getInt(23),
                        (cursor.getInt(8) & 4) != 0);
            }

            // Runs on every bind, even when the header text was left unchanged.
            headerView.updateAvatar();
        }
    }

    /**
     * @return If the header view matches the cursor, return false so we don't unnecessarily
     * update the view
     */
    private boolean shouldUpdateGroupView(MessageDetailsConversationHeader messageView,
            MessagesController.MessageStatus status, long messageId, boolean isExpanded) {
        // True when the header shows another message, none yet, or a different expanded, flagged
        // or read state; all five checks must match for an update to be skipped.
        return messageView.mMessageId == null || messageView.mMessageId.longValue() != messageId
                || isExpanded != messageView.mIsExpanded || messageView.isFlagged() != status.mIsFlagged
                || messageView.isRead() != status.mIsRead;

    }

    /**
     * Returning null leaves the group childless for now; the controller's load finishes through
     * onChildCursorLoaded, which calls setChildrenCursor and causes the body to bind.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor cursor) {
        // Ask the controller to load this child's cursor with a body
        mController.loadNewChildCursor(cursor);

        // Immediately return null here, so that way we can pick up where
        // we left off when onChildCursorLoaded is called with the correctly
        // bound body.
        return null;
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        // The adapter listens for both general clicks and invite-response clicks on the body.
        MessageDetailsConversationBody bodyView = new MessageDetailsConversationBody(context);
        bodyView.setClickListener(this);
        bodyView.setResponseClickListener(this);
        bodyView.setMeetingGroupPopupClickListener(mMeetingGroupItemClickListener);

        MessageWebViewHandler webViewHelper = mController.getWebViewHandler();

        // Each new child view replaces the stored body view; earlier instances are no longer
        // tracked by the adapter.
        mBodyView = bodyView;

        // Lets the body's own children receive touches that the web view handler would otherwise
        // intercept.
        webViewHelper.excludeChildrenFromInterceptions(bodyView);

        return mBodyView;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View view;

        // Uses the same type rules as getGroupType, so the view made here matches what the list
        // recycles for that type.
        int type = getGroupType(cursor.getPosition());

        if (type == ViewType.HIDDEN.ordinal()) {
            // Blank layout view for hidden messages
            view = LayoutInflater.from(context).inflate(R.layout.blank_layout, null);
        } else if (type == ViewType.GROUPED.ordinal()) {
            // Shows the current folded count; bindGroupView refreshes it when the view is reused.
            view = new MessageDetailsGroupedHeader(context, mGroupedMessageIds.size());
        } else {
            // Full headers route their clicks to this adapter's onClick.
            MessageDetailsConversationHeader headerView = new MessageDetailsConversationHeader(context, this);
            headerView.setClickListener(this);

            MessageWebViewHandler webViewHelper = mController.getWebViewHandler();
            webViewHelper.excludeChildrenFromInterceptions(headerView);

            view = headerView;

        }
        return view;
    }

    @Override
    public int getGroupType(int groupPosition) {
        Cursor cursor = getGroup(groupPosition);

        // If the cursor is null, or the message is hidden, we know the type of
        // group that this is supposed to be. Otherwise, we don't care, and
        // can treat it as normal.
        if (cursor != null && !cursor.isClosed()) {
            // A hidden id takes priority over a grouped one; a null or closed cursor falls through
            // to NORMAL.
            long messageId = EmailContent.Message.getMessageId(cursor);

            // If this is a hidden message, it should return the ViewType.HIDDEN enum
            if (isHidden(messageId)) {
                return ViewType.HIDDEN.ordinal();
                // If we haven't shown this message, it should return the ViewType.GROUPED enum
            } else if (mGroupedMessageIds.contains(messageId)) {
                return ViewType.GROUPED.ordinal();
            }
        }
        return ViewType.NORMAL.ordinal();
    }

    @Override
    public int getGroupTypeCount() {
        // Must equal the number of ViewType constants because their ordinals are the type ids.
        return ViewType.values().length;
    }

    /**
     * Loads the message body of the group cursor's message into the given web view.
     */
    protected void reloadUiFromMessage(Cursor groupCursor, Cursor childCursor, PlatWebView webView) {
        if (groupCursor == null) {
            return;
        }

        long messageId = groupCursor.getLong(0);

        // Decided per message from its sender list before the body is rendered.
        mAutoShowImages = shouldAutoShowImages(groupCursor.getString(14));

        // Without a child cursor there is no body to show, so nothing is loaded and the pending
        // full-message id is left as is.
        if (childCursor != null) {
            mQuotedTextIndex = groupCursor.getInt(27);

            mHtmlBody = childCursor.getString(2);
            mTextBody = childCursor.getString(3);

            reloadUiFromBody(messageId, mAutoShowImages, webView);

            // A body has just been shown, so no full-message load is awaited any more.
            mWaitForLoadMessageId = -1;
        }
    }

    /**
     * Images load automatically only if every sender passes the controller's check; one untrusted
     * sender blocks them. An empty sender list leaves the result true.
     */
    private boolean shouldAutoShowImages(String fromListString) {
        boolean doShow = true;
        Address[] fromList = Address.unpack(fromListString);
        for (Address sender : fromList) {
            String senderEmail = sender.getAddress();
            if (!mController.shouldShowImagesFor(senderEmail)) {
                doShow = false;
                break;
            }
        }
        return doShow;
    }

    /**
     * This escapes plain text in the expanded message view so that we can
     * convert the text to HTML for the controller to load up in the web view
     */
    private String wrapText(String text, int quotedTextIndex, long messageId, boolean textOnly, int mailboxType) {
        // Escaping happens only for plain text; HTML and empty or null text pass through
        // unchanged.
        if (textOnly && !TextUtils.isEmpty(text)) {
            return EmailHtmlUtil.escapeCharacterToDisplay(text);
        }

        return text;
    }

    /**
     * Plain text is escaped and wrapped in html and body tags; HTML gets the shared style block
     * inserted and, with remote images, a viewport tag. Returns false when the plain-text path ran
     * and true for HTML.
     */
    private boolean reloadUiFromBody(long messageId, boolean autoShowPictures, PlatWebView webView) {
        String text;
        boolean textOnly = true;
        if (mHtmlBody == null) {
            // mExpandedHeaderView must be set here; bindChildView checks it before calling in.
            text = wrapText(mTextBody, mQuotedTextIndex, messageId, textOnly, mExpandedHeaderView.mMailboxType);
            StringBuffer sb = new StringBuffer("<html><body>");
            if (text != null) {
                sb.append(text);
            }

            sb.append("</body></html>");
            text = sb.toString();
            textOnly = false;
        } else {
            // Check if there are any image tags with remote sources
            boolean hasRemoteImg = MessageDetailsUtilities.IMG_TAG_START_REGEX_NO_INLINE.matcher(mHtmlBody).find();
            MessageDetailsUtilities.IMG_TAG_START_REGEX_ALL.matcher(mHtmlBody).find();

            text = wrapText(mHtmlBody, mQuotedTextIndex, messageId, !textOnly, mExpandedHeaderView.mMailboxType);

            if (hasRemoteImg) {
                // Images stay blocked and tab flag 4 is added unless pictures were restored or the
                // senders allow automatic images; otherwise network loads are unblocked, tab flag
                // 8 is added and the restore flag is consumed.
                if (!mRestoredPictureLoaded && !autoShowPictures) {
                    // If we *don't* automatically show allow the images,
                    // display the message asking the user if they want to
                    // view the pictures
                    mBodyView.addTabFlags(4);

                } else {
                    // Unblock network loads
                    MessageDetailsUtilities.blockNetworkLoads(mBodyView.getWebView(), false);

                    mBodyView.addTabFlags(8);
                    mRestoredPictureLoaded = false;
                }
            }

            // With no match the style is inserted at index 0, ahead of all content.
            int insertIndex = 0;

            Matcher headMatcher = MessageDetailsUtilities.HTML_TAG.matcher(text);
            if (headMatcher.find()) {
                // Insertion goes right after the matched tag: a match starting at 6 with length 6
                // gives insertIndex 12.
                insertIndex = headMatcher.start() + headMatcher.group().length();
            }

            if (hasRemoteImg) {
                // Fit the content to the width of the web view
                MessageWebViewHandler.applyFitToWidth(webView);
                // The open style block from the constructor is closed here, right after it is
                // inserted.
                text = new StringBuffer(text.substring(0, insertIndex))
                        .append("<meta name = \"viewport\" content = \"width=device-width\">").append(mHtmlStyleStart)
                        .append("</style>").append(text.substring(insertIndex, text.length())).toString();
            } else {
                text = new StringBuffer(text.substring(0, insertIndex)).append(mHtmlStyleStart).append("</style>")
                        .append(text.substring(insertIndex, text.length())).toString();
            }
        }

        // Save html for (un)restore picture later.
        mRawHtmlCopy = text;

        // Tab flag 16 follows the load state, added when it equals 3 and cleared otherwise.
        if (mFlagLoaded == 3) {
            mBodyView.addTabFlags(16);

        } else {
            mBodyView.clearTabFlags(16);
        }
        // Rendering also stores the final text in mRawHtml.
        setMessageHtml(text, webView);

        return textOnly;
    }

    /**
     * Load the given html into the body's web view.
     */
    void setMessageHtml(String content) {
        // Targets the current body view's web view, so mBodyView must not be null.
        setMessageHtml(content, mBodyView.getWebView());
    }

    private void setMessageHtml(String content, PlatWebView webView) {
        // Defensive coding, in case we don't get any data back from the
        // provider
        content = content == null ? "" : content;
        // Stored even when there is no web view, so pictures and response emails can use it later.
        mRawHtml = content;
        if (webView != null) {
            webView.loadDataWithBaseURL("email://", content, "text/html", "utf-8", null);
        }
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Groups have only child position 0, so every child uses type 0.
        return childPosition;
    }

    private boolean isDetailsVisible() {
        // With no body view, details count as hidden, so a toggle would turn them on.
        return mBodyView != null ? mBodyView.mDetailsShowing : false;
    }

    /**
     * Handle clicks for all the group views that have the adapter set as their clickListener
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_view_details_collapsed_more:
            case R.id.message_view_details_collapsed:
                // Details can only be toggled once a body and an expanded header exist.
                if (mBodyView == null || mExpandedHeaderView == null) {
                    break;
                }

                EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS, Events.MESSAGE_DETAILS_SHOW_DETAILS);
                // The new state is the opposite of what the body shows now, and header timestamp
                // and body are updated to match.
                mShowDetails = !isDetailsVisible();
                mExpandedHeaderView.updateTimestamp(mShowDetails);
                mBodyView.showDetails(mShowDetails);
                break;
            case R.id.show_pictures:
                showPicturesInHtml();
                break;
            case R.id.always_show_pictures_button:
                setShowImagesForSender();
                break;
            case R.id.fetch_html:
                getFullMessage();
                break;

            // Drafts are opened for editing, other messages toggle their expanded state
            case R.id.click_container:
                // The click container's tag holds its header; only full headers react.
                ViewGroup parentLayout = (ViewGroup) view.getTag();

                if (parentLayout instanceof MessageDetailsConversationHeader) {
                    MessageDetailsConversationHeader vgroup = (MessageDetailsConversationHeader) parentLayout;
                    Long messageId = vgroup.mMessageId;

                    // Drafts open in the composer instead of expanding; every other message posts
                    // an expand-state change for the fragment to handle.
                    if (vgroup.mMailboxType == Mailbox.TYPE_DRAFTS) {
                        Email.postEvent(MessagesEvent.create(TAG, MessagesEvent.Type.ComposeStarted));
                        MessageCompose.startEditDraft(mActivity, messageId);
                    } else {
                        MessagesEvent.EventData result = new MessagesEvent.EventData(messageId.longValue());
                        Email.postEvent(MessagesEvent.create(TAG, MessagesEvent.Type.MessageExpandStateChanged,
                                mFragmentId, result));
                    }
                }
                break;
            case R.id.from_icon:
                ViewGroup headerTemp = (ViewGroup) view.getTag();
                if (headerTemp instanceof MessageDetailsConversationHeader) {
                    MessageDetailsConversationHeader header = (MessageDetailsConversationHeader) headerTemp;
                    // Builds a temporary contact from the header's sender name and address, so the
                    // quick contact works for senders not yet saved.
                    ContactEntry contactEntry = ContactEntry.createTempEntry(header.mSenderName.getText().toString(),
                            header.mFromAddress, ContactEntry.ContactEntryType.EMAIL_ADDRESS);

                    ContactListView.showQuickContactOrCreateOne(contactEntry, mActivity, null, false, view);
                }
                break;
            case R.id.cal_placeholder:
                // Reads the meeting info of the current body view, so that view must exist.
                mController.onCalendarPreviewClicked(mBodyView.mMeetingInfo);
                break;
        }
    }

    /**
     * Requests the full message body for the current message if there is a connection.
     */
    protected void getFullMessage() {
        boolean hasConnectivity = false;

        // Uses the check that takes the activity when one is held, and the plain connection check
        // otherwise.
        if (mActivity instanceof Activity) {
            hasConnectivity = ConnectionUtils.checkConnectivity(mActivity, true);
        } else {
            hasConnectivity = ConnectionUtils.hasConnection(mActivity);
        }

        // Records which message awaits its full body, then asks the service to download it; with
        // no connection nothing happens.
        if (hasConnectivity) {
            mWaitForLoadMessageId = mMessageId;
            ServiceController.loadFullMessage(mActivity, mMessageId);
        }
    }

    private void showPicturesInHtml() {
        // Only when the body says pictures should be shown: network loads are unblocked and the
        // saved HTML is loaded again.
        if (mBodyView.shouldShowPicturesInHtml()) {

            MessageDetailsUtilities.blockNetworkLoads(mBodyView.getWebView(), false);
            setMessageHtml(mRawHtml);
            mBodyView.showPicturesInHtml();
        }
    }

    private void setShowImagesForSender() {
        mBodyView.setShowImagesForSender();

        // Trust every sender of the expanded message
        Preferences prefs = Preferences.getPreferences(mActivity);
        // Each sender of the expanded message is saved as trusted, so shouldAutoShowImages passes
        // for them next time.
        for (Address sender : mExpandedHeaderView.mFromList) {
            String senderEmail = sender.getAddress();
            prefs.setSenderAsTrusted(senderEmail);
        }
    }

    private boolean isFlagged(Cursor cursor) {
        // Column 6 counts as flagged only when it equals 1.
        return cursor.getInt(6) == 1;
    }

    public void setAttachmentCount(int count) {
        mBodyView.setAttachmentCount(count);
    }

    boolean isCurrentMessage(long messageId) {
        return (mMessageId == messageId);
    }

    public long getCurrentMessageID() {
        return mMessageId;
    }

    TableLayout getAttachmentsTable() {
        return mBodyView != null ? mBodyView.mAttachments : null;
    }

    /**
     * Reads the unwrapped cursor, so messages folded into a grouped header are included; hidden
     * messages are left out. Moves the shared cursor's position as a side effect.
     */
    public long[] getAllMessageIdsInMailbox(long mailboxId) {
        ArrayList<Long> messageList = new ArrayList<Long>();
        Cursor cursor = getCursor();
        if (cursor instanceof MessageGroupCursor.MessageGroupCursorWrapper) {
            cursor = ((MessageGroupCursor.MessageGroupCursorWrapper) cursor).getWrappedCursor();
        }

        if (cursor != null && !cursor.isClosed()) {
            // Walk the whole cursor from the start
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Column 12 is matched against the requested mailbox id.
                if (cursor.getLong(12) == mailboxId) {
                    long messageId = cursor.getLong(0);
                    if (!isHidden(messageId)) {
                        messageList.add(messageId);
                    }
                }
            }
        }
        // Copied into a primitive array in cursor order.
        int messageSize = messageList.size();
        long[] messageIds = new long[messageSize];
        for (int i = 0; i < messageSize; i++) {
            messageIds[i] = messageList.get(i).longValue();
        }

        return messageIds;
    }

    public void destroyView() {
        // Unregisters the conflicts view before tearing the body down, the same order
        // clearConflictsView uses.
        if (mBodyView != null) {
            ConflictsDayView conflictsView = mBodyView.getConflictsView();
            if (conflictsView != null && mEventConflictsController != null) {
                mEventConflictsController.unregister(conflictsView);
            }

            mBodyView.destroyView();
        }

    }

    void destroy() {
        // Clear the attachment click listeners so they no longer reference this adapter
        if (mBodyView != null && mBodyView.mAttachments != null) {
            TableLayout attachmentLayout = mBodyView.mAttachments;
            int childCount = attachmentLayout.getChildCount();

            // Listeners are removed one by one from each attachment row.
            for (int i = 0; i < childCount; i++) {
                View view = attachmentLayout.getChildAt(i);
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }

        }

        // Null this out as well, so that no callbacks can ever be made
        mController = null;

        // Body and header are torn down and dropped; nulling mActivity last is what the invite
        // task checks to know the adapter is gone.
        if (mBodyView != null) {
            mBodyView.destroyView();
            mBodyView.destroy();
        }

        mBodyView = null;

        if (mExpandedHeaderView != null) {
            mExpandedHeaderView.destroy();
        }

        mExpandedHeaderView = null;

        // Just remove the reference to this Activity
        mActivity = null;

    }

    /**
     * @return whether the expanded message has multiple recipients
     */
    public boolean getIsMultipleRecipients() {
        return mExpandedHeaderView != null ? mExpandedHeaderView.mIsMultipleRecipients : false;
    }

    /**
     * Groups the messages of the new cursor where needed, swaps it in with
     * {@link CursorTreeAdapter#changeCursor(Cursor)} and refreshes the list.
     */
    public void changeMessageCursor(Cursor cursor) {
        // The cursor must be a MessageGroupCursorWrapper or this cast fails.
        MessageGroupCursor.MessageGroupCursorWrapper wrapper = (MessageGroupCursor.MessageGroupCursorWrapper) cursor;

        // Picks the ids to fold into one header from the saved expanded message and the group
        // minimum.
        mGroupedMessageIds = MessageDetailsUtilities.getGroupedMessageIds(wrapper,
                mController.getSavedExpandedMessageId(), mGroupMinimum);

        int size = mGroupedMessageIds.size();
        // With 10 rows and 4 grouped ids the wrapper is told (10 - 4) + 1 = 7. Nothing is grouped
        // when the list is empty.
        if (size > 0) {
            wrapper.groupMessages((cursor.getCount() - size) + 1);
        }

        // Grouping must be in place before the swap so group types are right when rows are first
        // bound.
        changeCursor(cursor);

        // Counts rows after grouping, so a folded header counts as a single message.
        logNewMessageMetrics(getGroupCount());
        // Force the list to reload its layout
        notifyDataSetChanged();
    }

    private void logNewMessageMetrics(int messageCount) {
        // Buckets are 1, under 5, under 20, and 20 or more; a count of 0 falls into the under-5
        // bucket.
        if (messageCount == 1) {
            EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS, Events.MESSAGE_DETAILS_CONVERSATION_ONE_MESSAGE);
        } else if (messageCount < 5) {
            EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS, Events.MESSAGE_DETAILS_CONVERSATION_LESS_THAN_FIVE_MESSAGE);
        } else if (messageCount < 20) {
            EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                    Events.MESSAGE_DETAILS_CONVERSATION_LESS_THAN_TWENTY_MESSAGE);
        } else {
            EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                    Events.MESSAGE_DETAILS_CONVERSATION_TWENTY_PLUS_MESSAGE);
        }
    }

    /**
     * @return true if any of the message ids are already in the adapter
     */
    public boolean isSetSubsetOfMessage(Set<Long> messageIds) {
        // True as soon as any group's message id is in the set; an empty set or adapter gives
        // false.
        for (int i = 0; i < getGroupCount(); i++) {
            if (messageIds.contains(getGroupId(i))) {
                return true;
            }

        }

        return false;
    }

    /**
     * Checks if a message with the passed in messageId is hidden or not.
     */
    private boolean isHidden(long messageId) {
        // Hidden state comes from the shared HideMessageManager instance, so hides made elsewhere
        // take effect on the next bind.
        return HideMessageManager.getInstance().contains(messageId);
    }

    public boolean isHiddenGroup(int groupPos) {
        return getGroupType(groupPos) == ViewType.HIDDEN.ordinal();
    }

    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Undoes any bottom padding added by fillChildWithPadding.
     */
    public void resetChildPadding() {
        if (mBodyView != null) {
            mBodyView.setPadding(mBodyView.getPaddingLeft(), mBodyView.getPaddingTop(), mBodyView.getPaddingRight(), 0);
        }
    }

    /**
     * @param parentHeight parent total height
     * @param scrollPosition offset of the expanded header within the parent
     */
    public void fillChildWithPadding(int parentHeight, int scrollPosition) {
        if (mBodyView != null) {
            ScrollLockingWebView webView = mBodyView.getWebView();
            // Padding is added only when there is more than one group and the body shows the last
            // group's message.
            if (webView != null && getGroupCount() > 1 && getGroupId(getGroupCount() - 1) == webView.mMessageId) {
                // Padding fills the space under the body: parent 1000, scroll offset 100, header
                // 150, body 600 with no bottom padding gives 150. The current bottom padding is
                // subtracted so repeated calls give the same result.
                int bottomPadding = parentHeight
                        - (scrollPosition + mExpandedHeaderView.getHeight() + mBodyView.getHeight() - mBodyView.getPaddingBottom());

                if (bottomPadding > 0) {
                    mBodyView.setPadding(mBodyView.getPaddingLeft(), mBodyView.getPaddingTop(), mBodyView.getPaddingRight(),
                            bottomPadding);
                } else {
                    // When content already reaches the bottom, any leftover padding is removed.
                    resetChildPadding();
                }
            }

        }
    }

    /**
     * The button takes the first visibility; the loading text and spinner share the second.
     */
    public void setShowHtmlVisibility(int htmlVisibilty, int loadingVisibility) {
        mBodyView.mShowHtmlButton.setVisibility(htmlVisibilty);
        mBodyView.mShowHtmlLoadingText.setVisibility(loadingVisibility);
        mBodyView.mShowHtmlLoadingProgress.setVisibility(loadingVisibility);
    }

    /**
     * Based on the user's clicked response, make the appropriate callback based on the account
     * capabilities.
     */
    @Override
    public Result onResponseClicked(ResponseState newState, ResponseState oldState) {
        Result callbackResult;
        // Clearing a response is ignored; any real choice restores the account to decide how to
        // answer.
        if (newState != ResponseState.None) {
            Account restoredAccount = Account.restoreAccountWithId(mActivity, mController.getAccountId());
            if (restoredAccount == null) {
                Logging.error("WebDavSync",
                        "No accounts found when try to restore - calendar response button clicked");
                callbackResult = Result.Ignore;
            } else if (EmailServiceUtils.isRespondWithCommentsSupported(restoredAccount)) {
                callbackResult = Result.ShowPopupMenu;
            } else {
                if (EmailServiceUtils.shouldSendStatusUpdateEmail(restoredAccount)) {
                    // No fragment and no popup, so the response is recorded and the email sent
                    // directly.
                    sendReponseEmail(mActivity,null,false);
                }

                callbackResult = Result.SaveState;
            }
        } else {
            callbackResult = Result.Ignore;
        }

        return callbackResult;
    }

    public MessagesController getController() {
        return mController;
    }

    /**
     * Only the stored HTML changes; the web view is not reloaded here.
     */
    public void processInline(EmailContent.Attachment attachment, float density) {
        mHtmlBody = MessageUtils.processInlineImages(attachment, mHtmlBody, density);
    }

    public void onChildCursorLoaded(MessageChildCursor.MessageChildCursorWrapper cursor) {
        Cursor realCursor = cursor.getWrappedCursor();

        if (realCursor != null) {
            int groupPosition = cursor.mGroupPosition;

            // The message id comes from the first row's column 1; an empty cursor keeps the
            // previous mMessageId.
            if (realCursor.moveToFirst()) {
                mMessageId = realCursor.getLong(1);
            }

            // Installing the cursor lets getChildrenCount report the body and bindChildView render
            // it; the controller is then told which message loaded.
            setChildrenCursor(groupPosition, realCursor);
            mController.messageBodyLoaded(mMessageId);

            // Listeners also get whether a new-message reset is still pending.
            MessagesEvent.EventData result = new MessagesEvent.EventData(groupPosition, mLoadNewMessage);
            Email.postEvent(MessagesEvent.create(TAG, MessagesEvent.Type.MessageContentLoaded, mFragmentId, result));
        }
    }

    public void onAttachmentsLoaded(String htmlContentWithInlineAttachmentIds) {
        // The controller is null after destroy, so late callbacks do nothing.
        if (mController != null) {

            HashSet<Long> inlineAttachmentIdList = mController.mInlineAttachmentIds;

            // The HTML is only replaced when inline attachments were found; the count updates
            // either way.
            if (inlineAttachmentIdList.size() > 0) {
                // Update the UI with the new html content with inline
                // attachment ids
                setMessageHtml(htmlContentWithInlineAttachmentIds);

            }

            setAttachmentCount(mController.getAttachmentHelper().getAttachmentCount());
        }

    }

    public void onMessageStatusUpdated() {
        if (mController != null) {
            // With every conversation collapsed a full refresh is used; otherwise only the
            // expanded header's read style and flag are updated.
            if (mController.mFragment.isAllConversationsCollapsed()) {
                notifyDataSetChanged();
            } else {
                // Refresh the expanded header with the current message status
                MessagesController.MessageStatus messageState = mController.getMessageStatus(mMessageId);
                // Skipped until the status has a read value, which bindGroupView fills from the
                // cursor.
                if (mExpandedHeaderView != null && messageState != null && messageState.mIsRead != null) {
                    mExpandedHeaderView.refreshSenderTextStyle(messageState.mIsRead);
                    mExpandedHeaderView.updateFlagView(messageState.mIsFlagged);
                }
            }
        }
    }

    /**
     * Clears the grouped ids before ungrouping, so getGroupType reports NORMAL for those rows
     * after the refresh.
     */
    public void expandGroupedHeaders() {
        mGroupedMessageIds.clear();

        Cursor cursor = getCursor();
        if (cursor != null && cursor instanceof MessageGroupCursor.MessageGroupCursorWrapper) {
            MessageGroupCursor.MessageGroupCursorWrapper wrapper = (MessageGroupCursor.MessageGroupCursorWrapper) cursor;
            wrapper.unGroupMessages();
        }

        notifyDataSetChanged();
    }

    public boolean isGroupedHeader(int position) {
        return getGroupType(position) == ViewType.GROUPED.ordinal();
    }
    public CalendarResponseGroupBase.ResponseState getUserClickedState() {
        return mBodyView.getClickedState();
    }
    public void sendReponseEmail(Context context, Fragment fragment , boolean showPopupMenu) {
        // Nothing is sent when the body has no meeting info.
        if (mBodyView.mMeetingInfo != null){
            int attendeeStatus = mBodyView.getClickedState().toAttendeeStatus();
            String calendarInfo = mBodyView.mMeetingInfo;
            PackedString meetingInfo = new PackedString(calendarInfo);
            // The packed meeting info supplies the organizer address as recipient and the title as
            // subject.
            String toAddresses = meetingInfo.get("ORGMAIL");
            String subject = meetingInfo.get("TITLE");
            Account selectedAccount = Account.restoreAccountWithId(mActivity, mController.getAccountId());
            String selectedAccountEmail = selectedAccount.mEmailAddress;

            // Without a popup the click counts as final, so it is recorded on the body and sent to
            // the controller first.
            if(!showPopupMenu) {
                // User clicked single response on the invite email.
                updateUserClickedResponse();
            }

            // The currently rendered HTML becomes part of the response message.
            SendMailUtils.sendResponseEmailFromMessage(context, fragment,
                    selectedAccountEmail, subject,
                    toAddresses, mRawHtml,
                    attendeeStatus, showPopupMenu,calendarInfo);
        }
    }

    public void updateUserClickedResponse() {
        mBodyView.setClickedMeetingResponse();
        // Reports the body's clicked state for the message whose body was loaded last.
        mController.responseToCalendarInvite(mMessageId, mBodyView.getClickedState());
    }

    /**
     * Looks up the user's earlier attendee status in the calendar provider off the main thread,
     * then updates the invite buttons if the same message is still shown.
     */
    private class GetPreviousResponseAsyncTask extends AsyncTask<String, Void, Integer> {
        long mTaskMessageId;
        Context mContext;
        /**
         * Set when the message's account cannot be found; onPostExecute then refreshes the list.
         */
        boolean mRefreshList;

        public GetPreviousResponseAsyncTask(long messageId, Context context) {
            mContext = context;
            mTaskMessageId = messageId;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Account account = Account.getAccountForMessageId(mContext, mTaskMessageId);
            if (account == null) {
                mRefreshList = true;
                return 0;
            }
            String accountEmail = account.getEmailAddress();

            // params[0] is the packed meeting info; its UID finds the event, then the event id and
            // account email find the attendee row.
            PackedString meetingInfo = new PackedString(params[0]);
            String uId = meetingInfo.get("UID");
            String[] eventSelectionArgs = { uId };
            Cursor eventIdCursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_ID_PROJECTION,
                    EVENT_ID_SELECTION, eventSelectionArgs, null);

            // Stays -1 when no event or attendee row is found, which maps to 0 below.
            int status = -1;
            if (eventIdCursor != null) {
                try {
                    if (eventIdCursor.moveToFirst()) {
                        String eventId = eventIdCursor.getString(EVENT_ATTENDEE_POSITION);
                        if (eventId != null) {
                            String[] attendeeSelectionArgs = { eventId, accountEmail };
                            Cursor attendeeStatusCursor = mContext.getContentResolver().query(CalendarContract.Attendees.CONTENT_URI,
                                    ATTENDEE_PROJECTION, ATTENDEE_SELECTION, attendeeSelectionArgs, null);
                            if (attendeeStatusCursor != null) {
                                try {
                                    if (attendeeStatusCursor.moveToFirst()) {
                                        status = attendeeStatusCursor.getInt(ATTENDEE_STATUS_POSITION);
                                    }
                                } finally {
                                    attendeeStatusCursor.close();
                                }
                            }
                        }
                    }
                } finally {
                    eventIdCursor.close();
                }
            }

            // Map the previous attendee status to the response shown on the invite buttons
            switch (status) {
                case Attendees.ATTENDEE_STATUS_ACCEPTED:
                    return 1;
                case Attendees.ATTENDEE_STATUS_DECLINED:
                    return 3;
                case Attendees.ATTENDEE_STATUS_TENTATIVE:
                    return 2;
                default:
                    return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer responseType) {
            // mActivity is null once the adapter has been destroyed
            if (mActivity != null) {
                if (mRefreshList) {
                    notifyDataSetChanged();
                    mRefreshList = false;
                }
                // Only update the body if it still shows the message this task was started for
                if (mBodyView != null && mMessageId == mTaskMessageId) {
                    mBodyView.updateInviteButtons(responseType);
                }
            }
        }
    }
}
