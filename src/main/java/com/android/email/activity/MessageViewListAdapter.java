package com.android.email.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TableLayout;

import com.amazon.pim.calendar.CalendarResponseGroupBase.ResponseState;
import com.amazon.pim.calendar.CalendarResponseGroupBase.ResponseClickHandler;
import com.amazon.pim.calendar.CalendarResponseGroupBase.ResponseClickHandler.Result;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Events;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.MessageOperationMode;
import com.amazon.pim.metrics.EmailPerfMetricsHelper;
import com.amazon.pim.platform.widget.PlatWebView;
import com.amazon.pim.platform.widget.PlatWebView.PlatWebSettings;
import com.amazon.pim.platform.widget.PlatWebViewClient;
import com.android.common.contacts.ContactListView;
import com.android.common.contacts.ContactListView.OnShowQuickContactListener;
import com.android.email.Controller;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.MessageChildCursor.MessageChildCursorWrapper;
import com.android.email.activity.MessageGroupCursor.MessageGroupCursorLoader;
import com.android.email.activity.MessageGroupCursor.MessageGroupCursorWrapper;
import com.android.email.util.MessageDetailsUtilities;
import com.android.email.util.MessageDetailsUtilities.ContactViewClickListener;
import com.android.email.provider.ConversationHelper;
import com.android.email.service.ServiceController;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.util.MessageUtils;
import com.android.email.view.MessageViewListView;
import com.android.email.view.ScrollLockingWebView;
import com.android.email.view.ScrollLockingWebView.OnImagePressListener;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/**
 * The adapter is its own click listener, quick-contact listener, loader callback and
 * meeting-response handler, so the views and loaders it creates call straight back into it.
 */
public class MessageViewListAdapter extends CursorTreeAdapter implements OnClickListener,
        OnShowQuickContactListener, LoaderCallbacks<Cursor>, ResponseClickHandler {
    private static final String TAG = "MessageViewListAdapter";

    /**
     * Both loaders run on the activity's loader manager, so the ids must differ; restarting the
     * body loader never cancels a pending group load, and the reverse.
     */
    private static final int LOADER_MANAGER_CHILD_ID = 129837;
    private static final int LOADER_MANAGER_GROUP_ID = 129838;

    private static final String EMAIL_ENCODING = "utf-8";
    private static final String EMAIL_STRING_TYPE = "text/html";

    /**
     * The qualified references to constants declared further down compile and give their real
     * values only because those fields are compile-time constants, which Java initializes first; a
     * non-constant field here would read as null or zero. The href equals URL_HIDE_QUOTED_TEXT,
     * which the web view client matches exactly.
     */
    private static final String HIDE_QUOTED_TEXT_BUTTON =
            "<a href=\"email://hideQuotedText\"><div width=\"100%\"><img"
                    + " src=\""
                    + MessageViewListAdapter.HIDE_QUOTED_TEXT_IMG
                    + "\" width=\""
                    + MessageViewListAdapter.QUOTED_BUTTON_WIDTH
                    + "\" height=\""
                    + MessageViewListAdapter.QUOTED_BUTTON_HEIGHT
                    + "\">"
                    + "</div></a>" + "<br/>";
    /**
     * Same markup as the hide button, but its href equals URL_SHOW_QUOTED_TEXT, so a tap expands
     * the quoted text instead of collapsing it.
     */
    private static final String SHOW_QUOTED_TEXT_BUTTON =
            "<a href=\"email://showQuotedText\"><div width=\"100%\"><img"
                    + " src=\""
                    + MessageViewListAdapter.SHOW_QUOTED_TEXT_IMG
                    + "\" width=\""
                    + MessageViewListAdapter.QUOTED_BUTTON_WIDTH
                    + "\" height=\""
                    + MessageViewListAdapter.QUOTED_BUTTON_HEIGHT
                    + "\">"
                    + "</div></a>" + "<br/>";
    /**
     * Request names are appended to SCHEME, and the web view client compares the resulting URLs
     * with exact string equality, so any change here must match the button markup above.
     */
    private static final String REQUEST_SHOW_QUOTED_TEXT = "showQuotedText";
    private static final String REQUEST_HIDE_QUOTED_TEXT = "hideQuotedText";
    private static final String REQUEST_LOAD_FULL_MESSAGE_TEXT =
            "loadFullMessage";

    private static final String URL_SHOW_QUOTED_TEXT = MessageViewListAdapter.SCHEME
            + REQUEST_SHOW_QUOTED_TEXT;
    private static final String URL_HIDE_QUOTED_TEXT = MessageViewListAdapter.SCHEME
            + REQUEST_HIDE_QUOTED_TEXT;
    /**
     * When a page link points at this URL, the web view client calls getFullMessage.
     */
    private static final String URL_LOAD_FULL_MESSAGE_TEXT = MessageViewListAdapter.SCHEME
            + REQUEST_LOAD_FULL_MESSAGE_TEXT;

    private static final String SHOW_QUOTED_TEXT_IMG =
            "file:///android_res/drawable/conversation_btn_quoted_text.png";

    private static final String HIDE_QUOTED_TEXT_IMG =
            "file:///android_res/drawable/conversation_btn_quoted_text.png";

    /**
     * Pixel size written into the width and height attributes of both quoted-text button images.
     */
    private static final int QUOTED_BUTTON_WIDTH = 15;
    private static final int QUOTED_BUTTON_HEIGHT = 15;

    /**
     * Projection for the first step of the background invite lookup: the event row is found by
     * matching sync_data2 against the invite UID.
     */
    private static final String[] EVENT_ID_PROJECTION = new String[] { CalendarContract.Events._ID };

    private static final String EVENT_ID_SELECTION = "(sync_data2 = ?)";

    /**
     * Index 0 of EVENT_ID_PROJECTION, used to read the event id from the event query.
     */
    private static final int EVENT_ATTENDEE_POSITION = 0;

    /**
     * Projection for the second step of the lookup, which reads the attendee status of the
     * account's own address on the event found above.
     */
    private static final String[] ATTENDEE_PROJECTION =
            new String[] { CalendarContract.Attendees.ATTENDEE_STATUS };

    private static final int ATTENDEE_STATUS_POSITION = 0;

    private static final String ATTENDEE_SELECTION = "((event_id = ?) AND (attendeeEmail = ?))";

    // Links with this scheme are handled by the adapter itself
    private static final String SCHEME = "email://";

    /**
     * Loader argument keys. The body loader stores the message id as a String, because it is used
     * as a selection argument, while the group loader stores it as a long under the same key; the
     * two bundles never mix.
     */
    private static final String LOADER_BUNDLE_MESSAGE_ID_KEY = "loaderMessageId";
    private static final String LOADER_BUNDLE_GROUP_POSITION_KEY = "loaderGroupPosition";
    private static final String LOADER_BUNDLE_LOAD_COUNTER = "loaderAtomicCounter";

    private static final String LOADER_BUNDLE_CONVERSATION_HASH_KEY = "loaderConversationHash";
    private static final String LOADER_BUNDLE_CONVERSATION_SELECTION_KEY =
            "loaderConversationSelection";
    private static final String LOADER_BUNDLE_MAILBOX_ID_KEY = "loaderMailboxId";
    private static final String LOADER_BUNDLE_IS_CONVERSATION_KEY = "loaderIsConversation";

    /*
     * Private data for this class
     */
    private final Context mContext;

    /**
     * Body text of the message most recently bound. reloadUiFromBody uses it only when mHtmlBody
     * is null.
     */
    private String mTextBody;
    String mHtmlBody;

    // Picture (image) loading
    private boolean mAutoShowImages;
    /**
     * Cleared on each new child bind. While true, reloadUiFromBody unblocks remote images once and
     * then clears it again.
     */
    private boolean mRestoredPictureLoaded;

    // Read, favorite and meeting response state per message
    private HashMap<Long, MessageStatus> mMessageStatus;

    // The HTML last loaded into the web view
    String mRawHtml;
    /**
     * Content built by reloadUiFromBody before loading. mRawHtml is the string actually loaded,
     * with null replaced by an empty string.
     */
    String mRawHtmlCopy;

    //various flags
    private int mFlags;
    /**
     * Read from group column 5 before the body is rendered, because reloadUiFromBody sets tab flag
     * 16 on the child view only when this equals 3.
     */
    private int mFlagLoaded;

    // Start of the quoted text in the body
    private int mQuotedTextIndex = -1;

    /**
     * Reused by every touch event so that onTouchEvent does not allocate a Rect each time.
     */
    private final Rect mTouchRect = new Rect();
    /**
     * True while the web view is not shown or is clipped entirely off screen. On the first touch
     * after it is visible again, onTouchEvent sends the view a cancel before forwarding the event.
     */
    private boolean mOutOfView;

    /**
     * Whether header details open expanded. It starts from preferences and is changed by the
     * details toggle and by restoreSavedState.
     */
    private boolean mShowDetails;

    /** The callback for the UI activities */
    public MessageViewFragmentBase mCallback;

    /**
     * Web view of the child view created most recently; touch forwarding, onClick and link
     * handling all act on this one.
     */
    private ScrollLockingWebView mWebView;

    /**
     * Used by reloadWebView to defer notifyDataSetChanged.
     */
    private final Handler mHandler = new Handler();

    /**
     * Incremented on each finished group load. Body loads carry the value seen when they started,
     * and onLoadFinished drops any whose value no longer matches.
     */
    private AtomicInteger mLoadCounter = new AtomicInteger(0);
    public boolean mChangeCursor;

    public String mConversationHash;
    /**
     * Set by resetAdapter. The next accepted body load expands its group and clears the flag, so
     * only the first body of a newly loaded cursor forces expansion.
     */
    public boolean mLoadNewMessage;

    /**
     * Message id taken from the latest accepted body cursor; the favorite, read, invite and delete
     * actions all work on it.
     */
    private long mMessageId;
    // Message whose full body has been requested
    long mWaitForLoadMessageId;
    /**
     * Ids of messages whose quoted text is shown in full. wrapQuotedText reads the set, and the
     * web view client adds or removes ids before rebuilding the page.
     */
    final Set<Long> mFullTextSet = new HashSet<Long>();

    /**
     * Handed to reloadUiFromMessage as okToFetch on each new child bind.
     */
    public boolean mOkToFetch;
    /**
     * Read once from resources and applied to every group header, expanded or not; the right
     * padding is always 0.
     */
    private int mGroupHeaderPaddingTop;
    private int mGroupHeaderPaddingLeft;
    private int mGroupHeaderPaddingBottom;

    /**
     * True until the first group is expanded, so that expansion is left out of the read and unread
     * expansion metrics.
     */
    private boolean mFirstMessage = true;
    /**
     * Group view of the message most recently expanded. Header actions, the mailbox type used for
     * quoted text and the sender list used for trusted images all come from it.
     */
    public MessageViewGroupView mGroupView;

    /**
     * Child view most recently created or bound. Because a group has at most one child, this is
     * the view showing the open message.
     */
    public MessageViewChildView mChildView;
    private MessageViewListView mMessageViewListView;
    private OnImagePressListener mOnItemPressListener;

    /**
     * Two group view types keep the blank views recycled for hidden messages from ever being
     * handed back to visible messages, and the reverse.
     */
    private static enum ViewType {
        HIDDEN, VISIBLE
    };

    /**
     * Cached state for one message. A null read or favorite flag means the value has not yet been
     * taken from the cursor; once set, bindGroupView uses the cached value instead of the cursor.
     */
    private class MessageStatus {
        Boolean mReadStatus = null;
        Boolean mFavorite = null;
        /**
         * Last meeting response sent, using the codes of onResponseClicked. Its starting value of
         * 0 differs from 1, 2 and 3, so the first response for a message is always sent.
         */
        Integer mPreviousMeetingResponse = 0;
    }

    /**
     * Starts with no cursor and with auto-requery off; the group cursor arrives later through the
     * group loader and the fragment.
     */
    @SuppressWarnings("deprecation")
    public MessageViewListAdapter(Activity context, MessageViewFragmentBase callback) {
        super(null, context, false);
        mContext = context;
        mCallback = callback;

        mMessageStatus = new HashMap<Long, MessageStatus>();
        Resources res = mContext.getResources();
        mGroupHeaderPaddingTop = res.getDimensionPixelSize(
                R.dimen.message_details_conversation_sender_padding_top);
        mGroupHeaderPaddingLeft = res.getDimensionPixelSize(
                R.dimen.message_details_conversation_sender_padding_left);
        mGroupHeaderPaddingBottom = res.getDimensionPixelSize(
                R.dimen.message_details_conversation_sender_padding_bottom);
        mShowDetails = Preferences.getPreferences(mContext).getExpandedMessageDetails();
    }

    /**
     * Clears cached state for the new message and restarts the group loader with its arguments.
     * With isConversation true, the loader queries every message matching selection, using the
     * conversation hash as the argument; otherwise it loads only this message's row.
     */
    void loadNewCursor(EmailContent.Message message, boolean isConversation, String selection) {
        resetAdapter(message.mConversationHash);
        Bundle bundle = new Bundle();
        bundle.putString(LOADER_BUNDLE_CONVERSATION_HASH_KEY, message.mConversationHash);
        bundle.putString(LOADER_BUNDLE_CONVERSATION_SELECTION_KEY, selection);
        bundle.putLong(LOADER_BUNDLE_MAILBOX_ID_KEY, message.mMailboxKey);
        bundle.putLong(LOADER_BUNDLE_MESSAGE_ID_KEY, message.mId);
        bundle.putBoolean(LOADER_BUNDLE_IS_CONVERSATION_KEY, isConversation);
        mCallback.getActivity().getLoaderManager().restartLoader(LOADER_MANAGER_GROUP_ID, bundle, this);
    }

    /**
     * Emptying the status map makes bindGroupView read read and favorite state afresh from the new
     * cursor.
     */
    private void resetAdapter(String convHash) {
        mMessageStatus.clear();
        mLoadNewMessage = true;
        mConversationHash = convHash;
    }

    /**
     * A group has at most one child, so the child shares the group's message id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroupId(groupPosition);
    }

    /**
     * Returns 1 only when the group already has a body cursor holding a row, and 0 for an empty
     * adapter; until the body loader delivers, the group shows no child.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return !isEmpty() && getChild(groupPosition, 0) != null ? 1 : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        Cursor cursor = getGroup(groupPosition);
        return cursor != null && !cursor.isClosed() ? cursor.getLong(0) : -1;
    }

    /**
     * Creates and stores an empty status on first access, so this never returns null. setRead and
     * setFavorite, by contrast, update only ids already in the map.
     */
    private MessageStatus getMessageStatus(long messageId) {
        MessageStatus status = mMessageStatus.get(messageId);
        if (status == null) {
            status = new MessageStatus();
            mMessageStatus.put(messageId, status);
        }
        return status;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Finds the group row for this body by comparing the body's column 1 with column 0 of each
     * group row, falling back to the first row when none matches. It returns early when there is
     * no open group cursor or no expanded group view. All the work is skipped when the web view
     * already holds this message id, so rebinding the same body does not reload the page.
     */
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        Cursor groupCursor = getCursor();
        if (groupCursor == null || groupCursor.isClosed() || mGroupView == null)
            return;
        int groupPosition = -1;
        // Positions before the first row so the scan covers every row. The loop leaves the cursor
        // on the matching row, and every getInt and getString below reads that row.
        groupCursor.moveToPosition(-1);
        long messageId = cursor.getLong(1);
        while (groupCursor.moveToNext()) {
            if (groupCursor.getLong(0) == messageId) {
                groupPosition = groupCursor.getPosition();
                break;
            }
        }
        // For example, a body whose id is absent from a three-row group cursor is shown against
        // row 0, and messageId switches to that row's id.
        if (groupPosition == -1 && groupCursor.getCount() > 0) {
            groupPosition = 0;
            groupCursor.moveToFirst();
            messageId = groupCursor.getLong(0);
        } else if (groupPosition == -1) {
            return;
        }
        mChildView = (MessageViewChildView) view;
        // The web view's message id is the rebind guard; onLoadFinished sets it to -1 to force a
        // fresh bind.
        if (mChildView.mWebView.mMessageId != messageId) {
            // The invite buttons start at 0, no response; the background task below updates them
            // once the calendar lookup returns.
            int response = 0;
            ScrollLockingWebView webView = mChildView.mWebView;
            mRestoredPictureLoaded = false;
            webView.mMessageId = messageId;
            webView.mBindNew = true;
            webView.mGroupPosition = groupPosition;
            resetChildPadding();
            mFlags = groupCursor.getInt(8);
            // Clears the child views and the web view before the new message's flags and body are
            // applied, so nothing from the previous message carries over.
            resetView(mChildView, webView, true);
            // Only incoming invites start the calendar lookup. Column 20 holds the packed data
            // from which the task reads the UID.
            if ((mFlags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0) {
                new GetPreviousResponseAsyncTask(messageId).execute(groupCursor
                        .getString(20));
            }
            // Must be set before reloadUiFromMessage, because reloadUiFromBody reads it to decide
            // tab flag 16.
            mFlagLoaded = groupCursor.getInt(5);
            mChildView.updateHeader(groupCursor, mCallback.getEventLoader(), response,
                    groupCursor.getInt(7));
            reloadUiFromMessage(groupCursor, cursor, mOkToFetch, webView);
            // mRawHtml was just set by reloadUiFromMessage if a body was present, so attachments
            // are matched against the page now showing.
            mCallback.loadAttachments(messageId, mChildView.mAttachments, mRawHtml);
            // To and CC are passed unpacked for display and also in their packed form.
            String packedTo = groupCursor.getString(15);
            String packedCC = groupCursor.getString(16);
            ContactViewClickListener listener = new ContactViewClickListener(mContext,
                    mChildView.mWebView.mMessageId, this);
            mChildView.updateHeaderDetails(mGroupView.mFromList,
                    Address.unpack(packedTo), Address.unpack(packedCC),
                    groupCursor.getString(17),
                    packedCC, packedTo, listener);

            // Installed on the adapter's stored web view. It reads mOnItemPressListener at the
            // moment of the press, so a listener set later through setOnItemPressListener still
            // receives long presses.
            mWebView.setOnItemPressListener(new OnImagePressListener() {
                @Override
                public void onImageLongPressed(ScrollLockingWebView pressedView, Uri uri) {
                    if (mOnItemPressListener != null) {
                        mOnItemPressListener.onImageLongPressed(pressedView, uri);
                    }
                }
            });
        }
    }

    /**
     * Either argument may be null. reloadWebView passes only the web view, so the header views
     * keep their state while the page is rebuilt.
     */
    protected void resetView(MessageViewChildView view, PlatWebView webView,
            boolean isLoadDummyPage) {
        if (view != null) {
            view.resetView();
        }
        if (webView != null) {
            MessageDetailsUtilities.resetWebView(mContext, webView, isLoadDummyPage);
        }
    }

    /**
     * Rebinds only when the view shows a different message or its expanded state has changed. Read
     * and favorite flags come from the status cache, filled from the cursor the first time the
     * message is seen. Expanding makes this the current group view, marks an unread message read
     * while the fragment is active, logs an expansion metric from the second expansion onward and
     * prepares the right-hand details panel.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        if (!(view instanceof MessageViewGroupView)) {
            return;
        }
        MessageViewGroupView messageView = (MessageViewGroupView) view;
        long messageId = cursor.getLong(0);
        if (messageView.mMessageId == null ||
                messageView.mMessageId.longValue() != messageId || isExpanded != messageView.mIsExpanded) {
            MessageStatus status = getMessageStatus(messageId);
            if (status.mReadStatus == null) {
                status.mReadStatus = isRead(cursor);
            }
            boolean isRead = status.mReadStatus;
            // Keeps the state from before expansion, so the metric below counts an unread message
            // as unread even after setRead has marked it read.
            boolean wasRead = isRead;
            if (status.mFavorite == null) {
                status.mFavorite = isFavorite(cursor);
            }
            if (isExpanded) {
                mGroupView = messageView;
                if (mCallback.isActiveFragment()) {
                    if (!isRead) {
                        // The status is already in the map, so setRead also updates the cache and
                        // refreshes the popup menu.
                        setRead(messageId, true);
                        isRead = true;
                    }
                    if (!mFirstMessage) {
                        if (!wasRead) {
                            EmailMetricsLoggingHelper.incrementCounters(
                                    Components.EMAIL_MESSAGE_DETAILS,
                                    Events.MESSAGE_DETAILS_UNREAD_EXPANDED);
                        } else {
                            EmailMetricsLoggingHelper
                                    .incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                                            Events.MESSAGE_DETAILS_READ_EXPANDED);
                        }
                    }
                }
                messageView.mGroupView.setBackgroundResource(R.drawable.message_group_view_open_selector);
                messageView.mGroupView.setPadding(mGroupHeaderPaddingLeft, mGroupHeaderPaddingTop,
                        0, mGroupHeaderPaddingBottom);
                mFirstMessage = false;
                // The panel is prepared only when the fragment is active and the context is an
                // EmailActivity, since the cast needs it.
                if (mCallback.isActiveFragment() && mContext instanceof EmailActivity) {
                    EmailActivity email = (EmailActivity) mContext;
                    email.getUIController().prepareRightPanel(
                            UIControllerBase.RightPanelView.Type.MessageDetails,
                            cursor.getLong(0),
                            Address.unpack(cursor.getString(14)),
                            cursor.getString(20));
                }
            } else {
                messageView.mGroupView.setBackgroundResource(R.drawable.message_group_view_read_selector);
                messageView.mGroupView.setPadding(mGroupHeaderPaddingLeft, mGroupHeaderPaddingTop,
                        0, mGroupHeaderPaddingBottom);
            }
            // Uses isRead after any change above, so the menu offers the opposite of the state
            // just set.
            messageView.refreshPopupMenu(isRead);
            // Details are shown only when the group is expanded and the details preference is on;
            // bit 4 of column 8 and columns 7 and 23 go straight to the view.
            messageView.update(context, cursor, isExpanded, messageId, mShowDetails
                    && isExpanded, status.mFavorite,
                    cursor.getInt(7) != 0 ?
                         true : false,
                    cursor.getInt(23),
                    (cursor.getInt(8) & 4) != 0 ?
                            true : false);
        }
    }

    /**
     * Column 4 must equal exactly 1; any other value, 0 included, counts as unread.
     */
    private boolean isRead(Cursor cursor) {
        return (cursor.getInt(4) == 1) ? true : false;
    }

    /**
     * Formats a single instant as a date, adding the time when withTime is set. With withYear
     * false, FORMAT_NO_YEAR removes the year; with it true, FORMAT_SHOW_YEAR forces it, so the
     * same date prints with its year.
     */
    public static String formatDate(Context context, long timeMillis, boolean withYear,
            boolean withTime) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        DateUtils.formatDateRange(context, formatter, timeMillis, timeMillis,
                DateUtils.FORMAT_SHOW_DATE
                        | (withTime ? DateUtils.FORMAT_SHOW_TIME : 0)
                        | (withYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR));

        return sb.toString();
    }

    /**
     * Never returns a cursor itself. It restarts the body loader with the group's message id,
     * position and the current load counter, and onLoadFinished later passes the body cursor to
     * setChildrenCursor. Restarting the same loader id supersedes any body load still pending, so
     * only the latest requested group receives its body. Nothing is loaded when the fragment is
     * not added.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        if (mCallback.isAdded()) {
            LoaderManager manager = mCallback.getActivity().getLoaderManager();
            Bundle bundle = new Bundle();
            bundle.putString(LOADER_BUNDLE_MESSAGE_ID_KEY,
                    Long.toString(groupCursor.getLong(0)));
            bundle.putInt(LOADER_BUNDLE_GROUP_POSITION_KEY, groupCursor.getPosition());
            bundle.putInt(LOADER_BUNDLE_LOAD_COUNTER, mLoadCounter.get());
            manager.restartLoader(LOADER_MANAGER_CHILD_ID, bundle, this);
        }
        return null;
    }

    /**
     * Builds the single body view and sets up its web view: zoom is on, on-screen zoom controls
     * appear only without multitouch, the adapter's link client is attached, and the To and CC
     * lists report quick-contact opens back here. The new view replaces mChildView and mWebView.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isExpanded,
            ViewGroup parent) {
        MessageViewChildView view = new MessageViewChildView(mContext);
        mChildView = view;
        view.mWebView.setMainView(mMessageViewListView);
        PlatWebSettings webSettings = view.mWebView.getWebSettings();
        boolean isMultiTouch = mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        webSettings.setDisplayZoomControls(!isMultiTouch);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setHighRenderPriority();
        mWebView = view.mWebView;
        mWebView.setWebViewClient(mWebViewClient);
        view.setClickListener(mMessageViewListView, this, this);
        ContactListView toContact = (ContactListView) view.mDetailsView.findViewById(R.id.to_addresses);
        toContact.setOnShowQuickContactListener(this);
        ContactListView ccContact = (ContactListView) view.mDetailsView.findViewById(R.id.cc_addresses);
        ccContact.setOnShowQuickContactListener(this);
        mMessageViewListView.excludeChildrenFromInterceptions(view);
        return view;
    }

    /**
     * A hidden message gets an empty inflated layout, which bindGroupView skips because it is not
     * a MessageViewGroupView.
     */
    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded,
            ViewGroup parent) {
        View view;
        if (isHidden(cursor.getLong(0))) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.blank_layout, null);
        } else {
            MessageViewGroupView v = new MessageViewGroupView(mContext, this);
            view = v;
            v.setClickListener(mMessageViewListView, this);
            mMessageViewListView.excludeChildrenFromInterceptions(view);
        }
        return view;
    }

    /**
     * The hidden check uses the same cursor row as newGroupView, so each recycled view comes back
     * only for rows of its own kind.
     */
    @Override
    public int getGroupType(int groupPosition) {
        Cursor cursor = getGroup(groupPosition);
        if (cursor != null && !cursor.isClosed() && isHidden(cursor.getLong(0))) {
            return ViewType.HIDDEN.ordinal();
        } else {
            return ViewType.VISIBLE.ordinal();
        }
    }

    @Override
    public int getGroupTypeCount() {
        return ViewType.values().length;
    }

    /**
     * Updates the web view using message meta-data and the message body.
     * @param groupCursor Cursor to query for message data
     * @param bodyCursor Cursor to query for the message body
     * @param okToFetch flag to block or enable images from being downloaded.
     * @param view WebView to load with the HTML content.
     */
    protected void reloadUiFromMessage(Cursor groupCursor, Cursor bodyCursor, boolean okToFetch,
            PlatWebView view) {
        // The sender check runs even when the body cursor is null, so mAutoShowImages reflects
        // this message before the early return.
        if (groupCursor == null) {
            return;
        }
        long messageId = groupCursor.getLong(0);
        mAutoShowImages = shouldAutoShowImages(groupCursor.getString(14));
        if (bodyCursor == null) {
            return;
        }
        // Must be read before reloadUiFromBody, which passes it to wrapQuotedText; a value of 0 or
        // less shows the body whole.
        mQuotedTextIndex = groupCursor.getInt(27);
        mHtmlBody = bodyCursor.getString(2);
        mTextBody = bodyCursor.getString(3);
        boolean isHtml = reloadUiFromBody(messageId, mAutoShowImages, view);
        EmailPerfMetricsHelper.getInstance().logEndEventLow(
                EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC,
                isHtml ? EmailPerfMetricsHelper.MESSAGE_HTML_ATTR :
                    EmailPerfMetricsHelper.MESSAGE_TEXT_ATTR, -1);
        // Clears the waiting marker that getFullMessage set, now that a body has been shown.
        mWaitForLoadMessageId = -1;
    }

    /**
     * True as soon as any sender in the packed From list is one the fragment shows images for; an
     * empty list gives false.
     */
    private boolean shouldAutoShowImages(String fromList) {
        Address[] from = Address.unpack(fromList);
        for (Address sender : from) {
            String email = sender.getAddress();
            if (mCallback.shouldShowImagesFor(email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds one message's page from the bodies already held, after the quoted-text set has
     * changed, resetting only the web view and leaving the header untouched.
     */
    private void reloadWebView(PlatWebView view, long messageId) {
        resetView(null, view, true);
        boolean isHtml = reloadUiFromBody(messageId, mAutoShowImages, view);
        // Posted, not called directly, so the list refresh runs after the URL callback that
        // started this reload has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        EmailPerfMetricsHelper.getInstance().logEndEventLow(
                EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC,
                isHtml ? EmailPerfMetricsHelper.MESSAGE_HTML_ATTR
                    : EmailPerfMetricsHelper.MESSAGE_TEXT_ATTR, -1);
    }

    /**
     * Splits the body at pos and keeps the part before it. The quoted part is appended only when
     * the message is in mFullTextSet, after a hide button, and otherwise is replaced by a show
     * button. Text bodies are HTML-escaped, while HTML bodies are passed through. For example,
     * text "Hi> old" with pos 2 gives "Hi<br/>" plus the show button while collapsed. An empty
     * text, a pos of 0 or less, a pos at or past the end, or conversations being unsupported
     * returns the whole body unsplit.
     */
    private String wrapQuotedText(String text, int pos, long messageId, boolean isBodyText,
            int mailboxType) {
        String content;
        if (TextUtils.isEmpty(text) || pos <= 0 || pos >= text.length()
                || !isConversationSupported(mailboxType)) {
            content = isBodyText && !TextUtils.isEmpty(text) ? EmailHtmlUtil
                    .escapeCharacterToDisplay(text) : text;
        } else {
            String original = text.substring(0, pos);
            if (isBodyText) {
                original = EmailHtmlUtil.escapeCharacterToDisplay(original);
            }
            StringBuilder contentBuf = new StringBuilder(original);
            if (mFullTextSet.contains(messageId)) {
                contentBuf.append("<br/>").append(HIDE_QUOTED_TEXT_BUTTON);
                String quoted = text.substring(pos);
                if (isBodyText) {
                    quoted = EmailHtmlUtil.escapeCharacterToDisplay(quoted);
                }
                contentBuf.append(quoted);
            } else {
                contentBuf.append("<br/>").append(SHOW_QUOTED_TEXT_BUTTON);
            }
            content = contentBuf.toString();
        }
        return content;
    }

    /**
     * Requires both the conversation-view preference and support for this mailbox type; otherwise
     * quoted text is never collapsed.
     */
    private boolean isConversationSupported(int mailboxType) {
        return Preferences.getPreferences(mContext).isConversationView()
                && ConversationHelper.isSupported(mailboxType);
    }

    /**
     * Builds the page for the message and loads it, returning false only for a plain-text body.
     * Text is escaped and wrapped in html and body tags. HTML gets remote-image handling and, when
     * it holds any image or table, a wide viewport. Tab flag 16 follows mFlagLoaded in both cases.
     */
    private boolean reloadUiFromBody(long messageId, boolean okToFetch, PlatWebView view) {
        boolean isHtml = true;
        String content = null;

        if (mHtmlBody == null) {
            // Wrap text content in HTML tags.
            String text = mTextBody;
            content = wrapQuotedText(text, mQuotedTextIndex, messageId, true, mGroupView.mMailboxType);
            StringBuffer html = new StringBuffer("<html><body>");
            if (content != null) {
                html.append(content);
            }
            html.append("</body></html>");
            content = html.toString();
            isHtml = false;
        } else {
            // We found some HTML content. At this point we
            // can use loadData using the "text/html" mime type.
            String text = mHtmlBody;
            // Two checks: the first looks only for images other than inline ones, and decides the
            // remote-image controls; the second counts every image and decides the viewport.
            boolean hasRemoteImages = MessageDetailsUtilities.IMG_TAG_START_REGEX_NO_INLINE
                    .matcher(text).find();
            boolean hasAnyImages = MessageDetailsUtilities.IMG_TAG_START_REGEX_ALL
                    .matcher(text).find();

            // Tables get the same wide viewport as images.
            if(!hasAnyImages){
                Matcher m = MessageDetailsUtilities.TABLE_TAG_START_REGEX.matcher(text);
                if(m.find()){
                    hasAnyImages = true;
                }
            }
            // The split runs after the image checks, so images that sit only in collapsed quoted
            // text still count.
            text = wrapQuotedText(text, mQuotedTextIndex, messageId, false, mGroupView.mMailboxType);
            if (hasRemoteImages) {
                // If there are any images in the content, add the "show images" UI
                if (mRestoredPictureLoaded || okToFetch) {
                    // Whitelisting and restored images are OK
                    MessageDetailsUtilities.blockNetworkLoads(mChildView.mWebView, false);
                    mChildView.addTabFlags(8);
                    mRestoredPictureLoaded = false;
                } else {
                    mChildView.addTabFlags(4);
                }
            }

            if(hasAnyImages){
               // Wide viewport with initial scale 1 lets wide content lay out at full width. The
               // wrapper adds a device-width viewport meta tag ahead of the body.
               view.getSettings().setUseWideViewPort(true);
               view.setInitialScale(1);
               StringBuffer htmlData = new StringBuffer("<html><meta name = \"viewport\" content = \"width=device-width,"
                          + " initial-scale=1.0, minimum-scale=1.0\">");
               htmlData.append(text).append("</html>");
               text = htmlData.toString();
            }
            content = text;
        }
        mRawHtmlCopy = content;
        // Tab flag 16 is set or cleared on every render, so it never outlives a change in
        // mFlagLoaded.
        if (mFlagLoaded == 3) {
            mChildView.addTabFlags(16);
        } else {
            mChildView.clearTabFlags(16);
        }

        // Set the HTML
        setMessageHtml(content, view);

        return isHtml;
    }

    /**
     * Loads into the current child's web view; showPicturesInHtml uses it to reload the same HTML
     * once network loads are unblocked.
     */
    void setMessageHtml(String html) {
        setMessageHtml(html, mChildView.mWebView);
    }

    /**
     * Set the HTML content. Use the html content if it is provided, otherwise set the html content
     * to an empty string.
     * @param html HTML content to view
     * @param view WebView object to hold this content
     */
    private void setMessageHtml(String html, PlatWebView view) {
        // A null body loads as an empty page and leaves mRawHtml non-null.
        if (html == null) {
            html = "";
        }
        mRawHtml = html;
        if (view != null) {
            view.loadDataWithBaseURL(SCHEME, html, EMAIL_STRING_TYPE,
                    EMAIL_ENCODING, null);
        }
    }

    /**
     * getChildrenCount never exceeds 1, so childPosition is always 0, matching the single child
     * type.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Forwards the touch to the web view only while part of it is on screen, and returns true only
     * then. Coming back from off screen, it first sends a cancel copy so the web view drops the
     * gesture half-seen before it scrolled away; the copy is recycled afterwards.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        Rect rect = mTouchRect;
        if (mWebView == null || !mWebView.isShown()) {
            mOutOfView = true;
        } else if (mWebView.getLocalVisibleRect(rect)) {
            // the visible rect of the webview is inside the screen
            if (mOutOfView) {
                mOutOfView = false;
                // cancel the gesture the web view has seen so far
                MotionEvent eventcopy = MotionEvent.obtain(ev);
                eventcopy.setAction(MotionEvent.ACTION_CANCEL);
                mWebView.onTouchEvent(eventcopy);
                eventcopy.recycle();
            }
            mWebView.onTouchEvent(ev);
            handled = true;
        } else {
            mOutOfView = true;
        }
        return handled;
    }

    public ScrollLockingWebView getWebView() {
        return mWebView;
    }

    private boolean isDetailsVisible() {
        return mChildView.mDetailsShowing;
    }

    /**
     * Dispatches by view id. It does nothing until a child view exists, since several branches act
     * on its web view.
     */
    public void onClick(View view) {
        if (mWebView == null) {
            return;
        }

        boolean details = false;
        switch (view.getId()) {
            case R.id.flag_message:
                EmailMetricsLoggingHelper.incrementCounters(
                        Components.EMAIL_MESSAGE_DETAILS,
                        Events.MESSAGE_FLAG);
                setFavorite();
                break;
            case R.id.message_view_details_collapsed:
                EmailMetricsLoggingHelper.incrementCounters(
                        Components.EMAIL_MESSAGE_DETAILS,
                        Events.MESSAGE_DETAILS_SHOW_DETAILS);
                // Toggles against what the child view currently shows and keeps the result in
                // mShowDetails, so later group binds open with the same setting.
                details = !isDetailsVisible();
                mShowDetails = details;
                mGroupView.updateTimestamp(details);
                mChildView.showDetails(details);
                break;
            case R.id.show_pictures:
                showPicturesInHtml();
                break;
            case R.id.always_show_pictures_button:
                // Change the sender to 'trusted'
                setShowImagesForSender();
                break;
            case R.id.fetch_html:
                getFullMessage();
                break;
            case R.id.from_icon: {
                // The tag of the pressed view holds its group view; any other tag is ignored.
                ViewGroup vg = (ViewGroup) view.getTag();
                if (vg instanceof MessageViewGroupView) {
                    MessageViewGroupView item = (MessageViewGroupView) vg;
                    item.showQuickContent(new ContactViewClickListener(mContext,
                            mWebView.mMessageId, this));
                }
                break;
            }
            case R.id.click_container: {
                ViewGroup vg = (ViewGroup) view.getTag();
                if (vg instanceof MessageViewGroupView) {
                    MessageViewGroupView item = (MessageViewGroupView) vg;
                    Long messageId = item.mMessageId;
                    // Drafts open in the composer
                    if (item.mMailboxType.intValue() == 3) {
                        MessageCompose.actionEditDraft(mContext, messageId);
                    } else {
                        mMessageViewListView.onClickGroup(messageId, false);
                    }
                }
                break;
            }
            case R.id.cal_placeholder:
                mCallback.onCalendarPreviewClicked();
                break;
        }
    }

    /**
     * Updates the invite buttons and archives messages through addToDeletedQueue on every call.
     * The response goes to the service only when it differs from the last one sent. For example,
     * accepting twice sends code 1 once, yet both taps show the toast and notify the fragment.
     */
    private void onRespondToInvite(int response, int toastResourceId) {
        if (mChildView != null) {
            mChildView.updateInviteButtons(response);
        }
        MessageStatus status = getMessageStatus(mMessageId);
        addToDeletedQueue();
        // The meeting response is only sent when it differs from the
        // previous one sent for this message.
        if (status.mPreviousMeetingResponse == null
                || status.mPreviousMeetingResponse != response) {
            ServiceController.sendMeetingResponse(mContext, mMessageId, response);
            // Update the Previous value, after response is sent to
            // Meeting Response queue.
            status.mPreviousMeetingResponse = response;
        }
        Utility.showToast(mContext, toastResourceId);
        mCallback.onRespondedToInvite(response);
    }

    /**
     * With fewer than two ids from the callback's mailbox query, every item id from the callback
     * is archived; otherwise only the current message is. For example, a single-message result
     * archives all items, and five results archive just mMessageId.
     */
    private void addToDeletedQueue() {
        long[] selected = mCallback.getAllMessageIdsInMailbox();
        if (selected.length < 2) {
            selected = mCallback.getAllItemIds();
        } else {
            selected = new long[] {
                    mMessageId
            };
        }
        HideMessageManager.archive(convertLongToSet(selected));
    }

    /**
     * Asks the service for the full body and records which message is waiting; reloadUiFromMessage
     * resets the marker to -1 after the next body is shown.
     */
    protected void getFullMessage() {
        ServiceController.loadFullMessage(mContext, mChildView.mWebView.mMessageId);
        mWaitForLoadMessageId = mChildView.mWebView.mMessageId;
    }

    /**
     * Acts only when the child view says pictures are still hidden. It then unblocks network loads
     * and reloads mRawHtml so the blocked images are fetched.
     */
    private void showPicturesInHtml() {
        if (mChildView.shouldShowPicturesInHtml()) {
            MessageDetailsUtilities.blockNetworkLoads(mChildView.mWebView, false);
            setMessageHtml(mRawHtml);
            mChildView.showPicturesInHtml();
        }
    }

    /**
     * Updates the child view's image controls and marks each sender address of the expanded
     * message as trusted in preferences.
     */
    private void setShowImagesForSender() {
        mChildView.setShowImagesForSender();
        Preferences prefs = Preferences.getPreferences(mContext);
        for (Address sender : mGroupView.mFromList) {
            String email = sender.getAddress();
            prefs.setSenderAsTrusted(email);
        }
    }

    /**
     * Starts the quick-contact launch timing metric when a To or CC contact is opened.
     */
    public void onShowQuickContact() {
        EmailPerfMetricsHelper.getInstance().logStartEventLow(
                EmailPerfMetricsHelper.QUICK_CONTACT_DETAIL_LAUNCH, 0, -1);
    }

    /**
     * Updates both views, stores the star through the controller and logs the flag metrics. The
     * cache is updated only when the id is already in it.
     */
    public void setFavorite(boolean isFavorite, long messageId) {
        mChildView.updateFlagView(mChildView.mPriority);
        mGroupView.updateFlagView(isFavorite);
        Controller.getInstance().setMessageStarred(messageId, isFavorite, false);
        if (mMessageStatus.containsKey(messageId)) {
            mMessageStatus.get(messageId).mFavorite = isFavorite;
        }
        EmailMetricsLoggingHelper.incrementCounters(
                Components.EMAIL_APP,
                Events.MESSAGE_FLAGGED,
                MessageOperationMode.NON_BULK_MODE);
        EmailMetricsLoggingHelper.incrementCounter(Components.EMAIL_APP,
                Events.MESSAGE_FLAGGED_COUNT);
    }

    /**
     * Column 6 must equal exactly 1 to count as a favorite.
     */
    private boolean isFavorite(Cursor cursor) {
        return (cursor.getInt(6) == 1) ? true : false;
    }

    /**
     * Toggles the cached favorite of the current message. It does nothing until a group is
     * expanded and that message has a cached status.
     */
    public void setFavorite() {
        if (mGroupView == null || !mMessageStatus.containsKey(mMessageId)) {
            return;
        }
        setFavorite(!mMessageStatus.get(mMessageId).mFavorite, mMessageId);
    }

    /**
     * Marks the message read when leaving if it is unread, and otherwise flips its state. For
     * example, with the message read: on exit nothing changes, while a direct call marks it
     * unread.
     */
    public void setRead(boolean messageViewedOnExit) {
        if (mGroupView == null || !mMessageStatus.containsKey(mMessageId)) {
            return;
        }
        long messageId = mMessageId;
        MessageStatus status = mMessageStatus.get(messageId);
        if (status == null) {
            return;
        }
        boolean isRead = status.mReadStatus;
        if ((messageViewedOnExit && !isRead) || !messageViewedOnExit) {
            setRead(messageId, !isRead);
        }
    }

    /**
     * Writes the read state through the controller even for uncached ids, but updates the cache
     * only for cached ones.
     */
    public void setRead(long messageId, boolean isRead) {
        Controller.getInstance().setMessageRead(messageId, isRead, false);
        if (mMessageStatus.containsKey(messageId)) {
            mMessageStatus.get(messageId).mReadStatus = isRead;
        }
        if (mGroupView != null) {
            mGroupView.refreshPopupMenu(isRead);
        }
    }

    public void setAttachmentCount(int currentlyAttached) {
        mChildView.setAttachmentCount(currentlyAttached);
    }

    boolean isCurrentMessage(long messageId) {
        return mMessageId == messageId;
    }

    /**
     * Only the group cursor wrapper knows its mailbox; any other cursor yields null.
     */
    Mailbox getMailbox() {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }
        if (cursor instanceof MessageGroupCursorWrapper) {
            return ((MessageGroupCursorWrapper) cursor).getMailbox();
        }
        return null;
    }

    Long getMessageId() {
        return mMessageId;
    }

    TableLayout getAttachmentsTable() {
        if (mChildView == null || mChildView.mWebView == null) {
            return null;
        }
        return mChildView.mAttachments;
    }

    /**
     * Returns the ids of the messages in the given mailbox that are not hidden
     */
    public long[] getAllMessageIdsInMailbox(long listSelected) {
        ArrayList<Long> messageList = new ArrayList<Long>();
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            // Scans every group row, keeping ids whose column 12 equals listSelected and that are
            // not hidden. The cursor is left past the last row, so callers must not rely on its
            // position afterwards.
            cursor.moveToPosition(-1);
            while ((cursor != null) && (cursor.moveToNext())) {
                if (cursor.getLong(12) == listSelected) {
                    long messageId = cursor.getLong(0);
                    if (!isHidden(messageId)) {
                        messageList.add(messageId);
                    }
                }
            }
        }
        // Copies into a primitive array in row order; with no matches the array is empty, not
        // null.
        long[] selectedList = new long[messageList.size()];
        for (int i = 0; i < selectedList.length; i++) {
            selectedList[i] = messageList.get(i);
        }
        return selectedList;
    }

    /**
     * Whether text is being selected in the message web view.
     */
    public boolean isTextBeingSelected() {
        if (mChildView != null && mChildView.mWebView != null) {
            return mChildView.mWebView.isTextBeingSelected();
        }
        return false;
    }

    private final PlatWebViewClient mWebViewClient = new PlatWebViewClient() {
        @Override
        public boolean overrideUrlLoading(PlatWebView destWebView, String url) {
            if (destWebView instanceof ScrollLockingWebView) {
                ScrollLockingWebView view = (ScrollLockingWebView) destWebView;
                long messageId = view.mMessageId;
                if (URL_SHOW_QUOTED_TEXT.equals(url)) {
                    EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                                    EmailMetricsLoggingHelper.Events.MESSAGE_SHOW_QUOTED_TEXT);
                    mFullTextSet.add(messageId);
                    reloadWebView(view, messageId);
                } else if (URL_HIDE_QUOTED_TEXT.equals(url)) {
                    EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                            EmailMetricsLoggingHelper.Events.MESSAGE_HIDE_QUOTED_TEXT);
                    mFullTextSet.remove(messageId);
                    reloadWebView(view, messageId);
                } else if (URL_LOAD_FULL_MESSAGE_TEXT.equals(url)) {
                    EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                            EmailMetricsLoggingHelper.Events.MESSAGE_LOAD_FULL_MESSAGE);
                    getFullMessage();
                } else {
                    return mCallback.handleLinkClick(destWebView, url);
                }
                return true;
            }
            return mCallback.handleLinkClick(destWebView, url);
        }
    };

    /**
     * Pause, resume and cleanup only forward to the current child view and do nothing when there
     * is none.
     */
    public void onPause() {
        if (mChildView != null) {
            mChildView.onPause();
        }
    }

    public void onResume() {
        if (mChildView != null) {
            mChildView.onResume();
        }
    }

    public void cleanupDetachedViews() {
        if (mChildView != null) {
            mChildView.cleanupDetachedViews();
        }
    }

    /**
     * Removes the click and long-click listeners from each attachment row so the rows no longer
     * call back after teardown.
     */
    void destroyAttachments() {
        if (mChildView == null || mChildView.mAttachments == null) {
            return;
        }
        TableLayout attachments = mChildView.mAttachments;
        int count = attachments.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = attachments.getChildAt(i);
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
        }
    }

    /**
     * False until a group has been expanded.
     */
    public boolean getIsMultipleRecipients() {
        if (mGroupView == null) {
            return false;
        } else {
            return mGroupView.mIsMultipleRecipients;
        }
    }

    public boolean isDetailsExpanded() {
        return mChildView != null ? mChildView.mDetailsShowing : false;
    }

    /**
     * Adds to mFullTextSet rather than replacing it, and null leaves it unchanged. The details
     * flag takes effect on the next group bind.
     */
    public void restoreSavedState(long[] fullTextIdsSet, boolean detailsShowing) {
        mShowDetails = detailsShowing;
        if (fullTextIdsSet != null) {
            for (long id : fullTextIdsSet) {
                mFullTextSet.add(id);
            }
        }
    }

    /**
     * Builds the body loader or the group loader from the bundle; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        if (id == LOADER_MANAGER_CHILD_ID) {
            String messageId = bundle.getString(LOADER_BUNDLE_MESSAGE_ID_KEY);
            Uri baseUri = EmailContent.Body.CONTENT_URI;
            // Bodies are selected by messageKey. The group position and load counter ride on the
            // loader so onLoadFinished can route the result and check its age.
            loader = new MessageChildCursor.MessageChildCursorLoader(
                    mContext, baseUri, EmailContent.Body.CONTENT_PROJECTION,
                    "messageKey=?",
                    new String[] {
                        messageId },
                    null, bundle.getInt(LOADER_BUNDLE_GROUP_POSITION_KEY),
                    bundle.getInt(LOADER_BUNDLE_LOAD_COUNTER));
        } else if (id == LOADER_MANAGER_GROUP_ID) {
            String hash = bundle.getString(LOADER_BUNDLE_CONVERSATION_HASH_KEY);
            long mailboxId = bundle.getLong(LOADER_BUNDLE_MAILBOX_ID_KEY);
            long messageId = bundle.getLong(LOADER_BUNDLE_MESSAGE_ID_KEY);
            boolean isConversation = bundle.getBoolean(LOADER_BUNDLE_IS_CONVERSATION_KEY);
            if (isConversation) {
                String selection = bundle.getString(LOADER_BUNDLE_CONVERSATION_SELECTION_KEY);
                // Conversation messages match the stored selection with the hash as its argument
                // and are ordered oldest first by syncServerTimeStamp.
                loader = new MessageGroupCursorLoader(mContext,
                        EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                        selection, new String[] {
                            hash
                        }, "syncServerTimeStamp ASC", mailboxId, messageId);
            } else {
                Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
                loader = new MessageGroupCursorLoader(mContext, uri,
                        EmailContent.Message.CONTENT_PROJECTION,
                        null, null, null, mailboxId, messageId);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor means the provider gave nothing, and this is raised as
        // ProviderUnavailableException.
        if (cursor == null) {
            throw new ProviderUnavailableException();
        }
        // Results are ignored when the list view is showing a different adapter.
        if (mMessageViewListView != null
                && mMessageViewListView.getExpandableListAdapter() == this) {
            if (loader.getId() == LOADER_MANAGER_CHILD_ID) {
                MessageChildCursorWrapper myWrapper = (MessageChildCursorWrapper) cursor;
                cursor = myWrapper.getWrappedCursor();
                // A body loaded for an outdated group cursor is dropped
                if (mLoadCounter.get() != myWrapper.mLoadTag) {
                    // For example, if a group load finishes while a body tagged 4 is loading, the
                    // counter moves to 5 and that body is discarded; the list is still shown and
                    // refreshed.
                    mMessageViewListView.showListView();
                    notifyDataSetChanged();
                    return;
                }
                if (cursor != null) {
                    int groupPosition = myWrapper.mGroupPosition;
                    // When the group has no body yet, resetting the web view's id guarantees
                    // bindChildView treats this body as new and renders it.
                    if (getChild(groupPosition, 0) == null && mChildView != null
                            && mWebView != null) {
                        mWebView.mMessageId = -1;
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        mMessageId = cursor.getLong(1);
                    }
                    setChildrenCursor(groupPosition, cursor);
                    if (mLoadNewMessage) {
                        // Expand the message that was requested
                        mLoadNewMessage = false;
                        mMessageViewListView.expandGroupAndSetSelection(groupPosition);
                    }
                }
            } else if (loader.getId() == LOADER_MANAGER_GROUP_ID) {
                // Incremented before the new group cursor is handed on, so every body load started
                // against the old cursor is dropped when it finishes.
                mLoadCounter.incrementAndGet();
                mMessageViewListView.removeExpandCallback();
                mCallback.changeMessageCursor(cursor);
            }
            ((Activity) mContext).invalidateOptionsMenu();
        }
    }

    /**
     * The adapter keeps no reference to loader cursors, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public void setMessageView(MessageViewListView messageView) {
        mMessageViewListView = messageView;
    }

    /**
     * True when at least one group's message id is in the set.
     */
    private boolean isSetSubsetOfMessage(Set<Long> set) {
        for (int i = 0; i < this.getGroupCount(); i++) {
            if (set.contains(this.getGroupId(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array gives an empty set, and duplicate ids collapse.
     */
    private Set<Long> convertLongToSet(long[] messageIds) {
        Set<Long> messageIdSet = new HashSet<Long>();
        if (messageIds == null) {
            return messageIdSet;
        }
        for (long mId : messageIds) {
            messageIdSet.add(mId);
        }
        return messageIdSet;
    }

    /**
     * Archives the ids and refreshes the list only when one of them is a message shown here.
     */
    public void hideMessages(long[] messageIds) {
        Set<Long> messageSet = convertLongToSet(messageIds);
        HideMessageManager.archive(messageSet);
        if (isSetSubsetOfMessage(messageSet)) {
            reload();
        }
    }

    /**
     * Unarchives the ids and refreshes only when one of them belongs to this list.
     */
    public void onUndoClicked(long[] messageIds) {
        HideMessageManager.unArchive(messageIds);
        Set<Long> unUndoMessageSet = new HashSet<Long>();
        for (long messageId : messageIds) {
            unUndoMessageSet.add(messageId);
        }
        if (isSetSubsetOfMessage(unUndoMessageSet)) {
            reload();
        }
    }

    private boolean isHidden(long messageId) {
        return HideMessageManager.contains(messageId);
    }

    public boolean isHiddenGroup(int groupPosition) {
        return getGroupType(groupPosition) == ViewType.HIDDEN.ordinal();
    }

    private void reload() {
        this.notifyDataSetChanged();
    }

    /**
     * Sets the bottom padding back to 0, undoing fillChildWithPadding.
     */
    public void resetChildPadding() {
        if (mChildView != null) {
            // Set default padding for child view.
            mChildView.setPadding(mChildView.getPaddingLeft(), mChildView.getPaddingTop(),
                    mChildView.getPaddingRight(), 0);
        }
    }

    /**
     * Pads the child so it fills at least viewHeight. For example, viewHeight 800 with a web view
     * 500 tall gives a bottom padding of 300; a web view already 800 or taller leaves the padding
     * as it is.
     */
    public void fillChildWithPadding(int viewHeight) {
        if (mChildView != null) {
            ScrollLockingWebView mWebViewItem = mChildView.mWebView;
            if (mWebViewItem != null && mWebViewItem.getHeight() < viewHeight) {
                mChildView.setPadding(mChildView.getPaddingLeft(), mChildView.getPaddingTop(),
                        mChildView.getPaddingRight(), viewHeight - mWebViewItem.getHeight());
            }
        }
    }

    /**
     * Looks up, off the UI thread, the account's current response to a meeting invite in the
     * calendar provider and shows it on the invite buttons.
     */
    private class GetPreviousResponseAsyncTask extends AsyncTask<String, Void, Integer> {
        long mTaskMessageId;

        public GetPreviousResponseAsyncTask(long messageId) {
            mTaskMessageId = messageId;
        }

        @Override
        protected Integer doInBackground(String... calendarIds) {
            // Finds the event whose sync_data2 equals the invite's UID, then the attendee row for
            // that event and the account's address, closing both cursors. A missing event or
            // attendee row leaves the response at -1.
            Account account = Account.getAccountForMessageId(mContext,
                    mTaskMessageId);
            String eventId = null;
            String[] eventArgs = { null };
            String accountName = account.getEmailAddress();
            PackedString packedString = new PackedString(calendarIds[0]);
            String uid = packedString.get("UID");
            int response = -1;
            // get the event_id
            eventArgs[0] = uid;
            Cursor cursor = mContext.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    EVENT_ID_PROJECTION, EVENT_ID_SELECTION, eventArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        eventId = cursor.getString(EVENT_ATTENDEE_POSITION);
                        if (eventId != null) {
                            // get the event status
                            String[] attendeeArgs = { null, null };
                            attendeeArgs[0] = eventId;
                            attendeeArgs[1] = accountName;
                            Cursor attendeeCursor = mContext.getContentResolver().query(
                                    CalendarContract.Attendees.CONTENT_URI,
                                    ATTENDEE_PROJECTION,
                                    ATTENDEE_SELECTION, attendeeArgs, null);
                            if (attendeeCursor != null) {
                                try {
                                    if (attendeeCursor.moveToFirst()) {
                                        // Read the response
                                        response = attendeeCursor
                                                .getInt(ATTENDEE_STATUS_POSITION);
                                    }
                                } finally {
                                    attendeeCursor.close();
                                }
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // Maps calendar attendee statuses to the codes onResponseClicked uses: accepted 1,
            // tentative 2, declined 3, and anything else, including no row, 0.
            switch (response) {
                case CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED:
                    return 1;
                case CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE:
                    return 2;
                case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                    return 3;
                default:
                    return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mChildView != null) {
                if (mMessageId == mTaskMessageId) {
                    mChildView.updateInviteButtons(result.intValue());
                }
            }
        }
    }

    public void onDestroy() {
        changeCursor(null); // Required to close the group cursor, or we leak Cursors
    }

    /**
     * Read at press time by the listener that bindChildView installs.
     */
    public void setOnItemPressListener(OnImagePressListener listener) {
        mOnItemPressListener = listener;
    }

    /**
     * Maps the chosen state to response codes 1, 2 and 3, the same codes the background task
     * produces, and sends it through onRespondToInvite. Any other state does nothing.
     */
    @Override
    public Result onResponseClicked(ResponseState newState, ResponseState oldState) {
        if (newState == ResponseState.Accepted) {
            onRespondToInvite(1,
                    R.string.invite_toast_yes);
        } else if (newState == ResponseState.Maybe) {
            onRespondToInvite(2,
                    R.string.invite_toast_maybe);
        } else if (newState == ResponseState.Declined) {
            onRespondToInvite(3,
                    R.string.invite_toast_no);
        }
        return null;
    }

    /**
     * Needs a child view to exist before it is called.
     */
    public void setShowHtmlButtonVisible(int visibility) {
        mChildView.mShowHtmlButton.setVisibility(visibility);
    }


}
