/*
 * Renders one sender row of a message-view list. update() reads per-message info from the grouped
 * cursor wrapper and fills in the avatar, sender label and address, snippet, timestamp and the
 * flag, attachment, priority and calendar icons. A collapsed row shows the snippet and list flag,
 * and an expanded row shows the sender email and open flag. Every constructor calls init(), which
 * looks up the child views once, and update(), refreshPopupMenu() and updateTimestamp() depend on
 * those lookups. Avatars are taken straight from AvatarCache when cached, otherwise loaded
 * asynchronously and applied in onLoaded().
 */
package com.android.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.ActionItemUtils;
import com.amazon.pim.platform.ResourcesHelper;
import com.amazon.pim.platform.api.ResourcesInterface;
import com.android.common.contacts.ContactEntry;
import com.android.email.R;
import com.android.email.util.AvatarCache;
import com.android.email.view.MessageViewListView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.Utility;

/**
 *
 * Wrapper for the View of each item in the MessageViewListView
 *  MessageViewListAdapter
 */
public class MessageViewGroupView extends RelativeLayout implements AvatarCache.Callback{

    ImageView mFromIcon;
    TextView mSenderName;
    TextView mSenderEmail;
    TextView mSnippet;
    TextView mTimeStamp;
    /**
     * Set by update(); updateFlagView() reads it to decide whether the collapsed-only list flag
     * and attachment, priority and calendar icons may be shown.
     */
    boolean mIsExpanded;
    boolean mIsRead;
    boolean mIsMultipleRecipients;
    String mPackedTo;
    String mMeetingInfo;
    private View mClickContainer;
    Context mContext;
    PopupMenu mMenu;
    ActionItemUtils.ActionItemPopupMenu mPopupMenu;
    /**
     * Sender addresses from the last update(); onLoaded() checks a finished avatar load against
     * the first entry.
     */
    Address[] mFromList;
    MessageViewListAdapter mCallback;
    public Long mMessageId;
    public Integer mMailboxType;
    /**
     * Only read in refreshPopupMenu(); while it is null the menu title and icon are skipped and
     * only the sender name styling changes.
     */
    private MenuItem mReadMenuItem;


    View mGroupView;
    private ImageView mFlagIconOpen;
    private ImageView mFlagIconList;
    /**
     * Both timestamp forms are kept from update() so updateTimestamp() can switch between them
     * without the cursor.
     */
    private String mTimeStampLong;

    private String mTimeStampShort;

    private ImageView mAttachmentIcon;
    private ImageView mCalendarIcon;
    private ImageView mPriorityIcon;
    /**
     * Built from the first sender in update(); showQuickContent() does nothing until it is set.
     */
    private ContactEntry mFromContactEntry;
    private String mSenderMeString;
    private String mSenderDraftString;

    public MessageViewGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageViewGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageViewGroupView(Context context) {
        super(context);
        init(context);
    }

    public MessageViewGroupView(Context context, MessageViewListAdapter callBack) {
        super(context);
        init(context);
        setCallback(callBack);
    }

    public void setCallback(MessageViewListAdapter messageViewListAdapter) {
        mCallback = messageViewListAdapter;
    }

    /**
     * update view of popup menu (currently for read/unread)
     *
     * @param isRead boolean
     */
    void refreshPopupMenu(boolean isRead) {
        // Stored before the null check on the menu item, so the read state is kept even when there
        // is no menu item.
        mIsRead = isRead;
        if (mReadMenuItem != null) {
            // Title and icon name the opposite action: a read message offers "unread", an unread
            // one offers "read".
            mReadMenuItem.setTitle(
                    getResources().getString((isRead)? R.string.unread_action : R.string.read_action));
            // update menu item icon
            mReadMenuItem.setIcon(
                    isRead ? R.drawable.ic_menu_mark_unread_holo_light
                            : R.drawable.ic_menu_mark_read_holo_light);
        }
        // Unread senders get the bold weight and unread color, read senders the normal or Light
        // weight and read color; text the light font can't render falls back to the default
        // typeface in the matching style.
        if(!isRead){
            int color = getResources().getColor(R.color.senders_text_color_unread);
            if(!ResourcesHelper.supportsLightFont(mSenderName.getText().toString())) {
                mSenderName.setTypeface(ResourcesHelper.getInstance().
                        getDefaultTypeface(android.graphics.Typeface.BOLD));
            } else {
                ResourcesHelper.getInstance().setTypeface(mSenderName, ResourcesInterface.TypefaceType.Bold);
            }
            mSenderName.setTextColor(color);
        }else{
            int color = getResources().getColor(R.color.senders_text_color_read);
            if(!ResourcesHelper.supportsLightFont(mSenderName.getText().toString())) {
                mSenderName.setTypeface(ResourcesHelper.getInstance().
                        getDefaultTypeface(android.graphics.Typeface.NORMAL));
            } else {
                ResourcesHelper.getInstance().setTypeface(mSenderName, ResourcesInterface.TypefaceType.Light);
            }
            mSenderName.setTextColor(color);
        }
    }

    /**
     * Updates the flag view in the message view header
     *
     * @param isChecked is the item already flagged
     */
    void updateFlagView(boolean isChecked,boolean haveAttachments, int priority, boolean haveICSAttach, boolean doIcons) {
        // The open flag icon always mirrors the flag state, but the list flag shows only when
        // flagged and collapsed, since an expanded row already shows the open flag (see
        // updateHeader()).
        if (isChecked) {
            // flagged icon
            mFlagIconOpen.setImageResource(R.drawable.message_group_view_flag_on);
            //collapsed view
            if(!mIsExpanded){ // View is collapsed
                mFlagIconList.setVisibility(VISIBLE);
            }else{
                mFlagIconList.setVisibility(GONE);
            }
        } else {
         // unflagged icon
            mFlagIconOpen.setImageResource(R.drawable.message_group_view_flag_off);
            mFlagIconList.setVisibility(GONE);
        }
        // When doIcons is false, as in the single-argument overload, the attachment, priority and
        // calendar icons keep whatever visibility they had.
        if(doIcons){
            if(!mIsExpanded){
                if(haveAttachments){
                    mAttachmentIcon.setVisibility(VISIBLE);
                }else{
                    mAttachmentIcon.setVisibility(GONE);
                }

                // Any positive priority shows the icon; zero or negative hides it.
                if(priority>0){
                    mPriorityIcon.setVisibility(VISIBLE);
                }else{
                    mPriorityIcon.setVisibility(GONE);
                }

                if(haveICSAttach){
                    mCalendarIcon.setVisibility(VISIBLE);
                }else{
                    mCalendarIcon.setVisibility(GONE);
                }
            }else{
                mAttachmentIcon.setVisibility(GONE);
                mCalendarIcon.setVisibility(GONE);
                mPriorityIcon.setVisibility(GONE);
            }
        }
    }

    public void update(final Context context,
            Cursor cursor,
            boolean isExpanded,
            long msgId,
            boolean showDetails,
            Boolean isFavourite,
            boolean haveAttachments,
            int priority,
            boolean haveICSAttach) {

        // update() requires the grouped cursor wrapper; any other Cursor type throws
        // ClassCastException on this cast.
        MessageGroupCursor.MessageGroupCursorWrapper groupCur =
                (MessageGroupCursor.MessageGroupCursorWrapper)cursor;
        MessageGroupCursor.MessageGroupInfo info = groupCur.getInfo(msgId);
        mFromList = info.mFrom;
        // Columns 20 and 21 are read from the cursor's current row, while sender, mailbox type and
        // dates come from the info looked up by msgId.
        mMeetingInfo = cursor.getString(20);
        mIsExpanded = isExpanded;
        mMailboxType = info.mMailboxType;
        mMessageId = msgId;

        final String uName = info.mEmailAddress;
        // The account address is passed so it can be weighed against the To and Cc lists; the
        // result is stored and handed to updateHeader().
        mIsMultipleRecipients =
                Utility.isMultipleRecipients(info.mCc, info.mTo, uName);

        updateHeader(isExpanded, mIsMultipleRecipients);

        // isFavourite is unboxed here, so a null Boolean throws NullPointerException.
        updateFlagView(isFavourite, haveAttachments, priority, haveICSAttach, true);

        mSnippet.setText(cursor.getString(21));
        //time stamp
        mTimeStampLong = info.mLongDate;
        mTimeStampShort = info.mShortDate;

        // Same choice as updateTimestamp(): showDetails selects the long form, otherwise the short
        // one.
        mTimeStamp.setText(
                showDetails
                ? mTimeStampLong
                        : mTimeStampShort
        );

        // With an empty sender list the avatar, sender name, email and contact entry keep the
        // values from the previous bind.
        if(mFromList.length > 0){
            Address fromAddress = mFromList[0];
            Bitmap photoForSender =
                    AvatarCache.getAvatarFromCache(fromAddress.toString());
            // A recycled bitmap can't be drawn, so it is treated like a cache miss and loaded
            // again; the result comes back through onLoaded().
            if (photoForSender == null
                    || photoForSender.isRecycled()) {
                AvatarCache.loadAsync(mContext, fromAddress,
                        (com.android.email.util.AvatarCache.Callback)this);
            }else{
                /*
                 * Image was in memory, add directly
                 */
                mFromIcon.setImageBitmap(photoForSender);
            }
            String personal = fromAddress.getPersonal();
            this.mFromIcon.setContentDescription(getResources().getString(
                    R.string.tte_contact_icon, new Object[] { personal }));
            String address = fromAddress.getAddress();

            // If the first sender is the account itself, the row shows the "me" label, or the
            // draft label when the mailbox type is 3; otherwise the personal name is preferred and
            // the bare address is the fallback.
            if (uName != null
                    && address.equals(uName)) {
                // drafts mailbox
                if (mMailboxType.intValue() == 3) {
                    mSenderName.setText(mSenderDraftString);

                } else {
                    mSenderName.setText(mSenderMeString);
                }
            } else {
                if (!TextUtils.isEmpty(personal)) {
                    mSenderName.setText(personal);
                } else {
                    mSenderName.setText(address);
                }
            }
            mSenderEmail.setText(address);
            // Temporary contact entry that showQuickContent() hands to the contact click listener
            // for this sender.
            mFromContactEntry = ContactEntry.createTempEntry
            (personal, address,
                    ContactEntry.ContactEntryType.EMAIL_ADDRESS);
        }
    }

    /**
     * Updates the timestamp with view settings
     *
     * @param isShowDetails boolean
     */
    void updateTimestamp(boolean isShowDetails) {
        if (isShowDetails) {
            mTimeStamp.setText(mTimeStampLong);
        } else {
            mTimeStamp.setText(mTimeStampShort);
        }
    }

    /**
     * Inflates the row layout into this view and caches its children; the avatar and click
     * container are tagged with this row so a click handler given the clicked view can reach it
     * through getTag().
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Every child-view field is assigned only inside this branch.
        if(null!= inflater){
            inflater.inflate(R.layout.message_view_sender_list, this, true);
            //Header
            mFromIcon = (ImageView)findViewById(R.id.from_icon);
            mFromIcon.setTag(this);
            mSenderName = (TextView)findViewById(R.id.from_view);
            mSenderEmail = (TextView)findViewById(R.id.from_view_email);
            mSnippet = (TextView)findViewById(R.id.message_view_conversation_snippet);
            mTimeStamp = (TextView)findViewById(R.id.message_view_conversation_timestamp);

            //String strings
            mSenderMeString = getResources().getString(R.string.conversation_sender_me);
            mSenderDraftString = getResources().getString(R.string.conversation_sender_draft);

            mClickContainer = findViewById(R.id.click_container);
            mClickContainer.setTag(this);
            mFlagIconOpen = (ImageView)findViewById(R.id.flag_message);

            mGroupView = findViewById(R.id.message_details_group_view);
            mFlagIconList = (ImageView) findViewById(R.id.message_details_collapsed_flag);

            //attachment icons
            mAttachmentIcon = (ImageView) findViewById(R.id.message_group_attachment_icon);
            mCalendarIcon = (ImageView) findViewById(R.id.message_group_calendar_icon);
            mPriorityIcon = (ImageView) findViewById(R.id.message_group_priority_icon);
        }
    }

    @Override
    public boolean hasFocus() {
        // items never report focus
        return false;
    }

    /**
     * Expanded rows swap the snippet for the sender email and open flag; collapsed rows do the
     * reverse.
     */
    private void updateHeader(boolean isExpanded, boolean multipleRecipients) {
        if(isExpanded){
            mSnippet.setVisibility(GONE);
            mSenderEmail.setVisibility(VISIBLE);
            mFlagIconOpen.setVisibility(VISIBLE);
        }else{
            mSnippet.setVisibility(VISIBLE);
            mSenderEmail.setVisibility(GONE);
            mFlagIconOpen.setVisibility(GONE);
        }

    }
     
    /**
     * The open flag is passed to the list view's excludeChildrenFromInterceptions, then one
     * listener is attached to the avatar, click container and flag, so it must tell them apart by
     * the view it receives.
     */
    public void setClickListener(MessageViewListView mListView, View.OnClickListener clickActionListener) {
        mListView.excludeChildrenFromInterceptions(mFlagIconOpen);
        mFromIcon.setOnClickListener(clickActionListener);
        mClickContainer.setOnClickListener(clickActionListener);
        mFlagIconOpen.setOnClickListener(clickActionListener);
    }

    void showQuickContent(com.android.email.util.MessageDetailsUtilities.ContactViewClickListener contactViewClickListenerForMessageViewAdapter) {
        if(mFromContactEntry!=null){
            contactViewClickListenerForMessageViewAdapter.onContactSelected(mFromContactEntry);
        }
    }

    /**
     * Flag-only refresh: doIcons is false, so the attachment, priority and calendar arguments
     * given here have no effect.
     */
    public void updateFlagView(boolean isFavouriteBySender) {
        updateFlagView(isFavouriteBySender, false, 0, false, false);
    }

    @Override
    public void onLoaded(Bitmap result, String id) {
        // A load can finish after the row shows another message, so the bitmap is applied only
        // when the id matches the current first sender's address; null results are dropped.
        if(null!=result && mFromList.length > 0
                && mFromList[0].getAddress().equals(id)){
            mFromIcon.setImageBitmap(result);
        }
    }

}
