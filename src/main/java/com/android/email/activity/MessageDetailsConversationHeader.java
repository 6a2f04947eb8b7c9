/*
 * A RelativeLayout header for one message in a conversation: it inflates its own layout, fills the
 * sender, snippet, timestamp and icons from a MessageGroupCursorWrapper and a set of flag values,
 * and shows the sender's avatar. The avatar comes from AvatarCache. On a cache miss it loads
 * asynchronously, and onLoaded applies the bitmap only if it still matches the current first
 * sender. The bind values are cached in fields, so update(), updateTimestamp and updateFlagView
 * can redraw without a cursor. Those methods and updateAvatar read fields set by update(Context,
 * Cursor, ...), so that call must come first.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.platform.widget.WidgetFactory;
import com.amazon.pim.utils.AddressWrapper;
import com.android.common.contacts.AvatarCache;
import com.android.email.R;
import com.android.email.provider.VIPQueryCache;
import com.android.email.util.MessageUtils;
import com.android.email.util.StringUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.Utility;

/**
 * Implements AvatarCache.OnLoadedListener so it can pass itself to AvatarCache.loadAsync and
 * receive the bitmap later.
 */
public class MessageDetailsConversationHeader  extends
        RelativeLayout implements AvatarCache.OnLoadedListener {

    private View mClickContainer;

    /**
     * Filled once in init from the first instance's resources, then shared by every instance
     * through sAvatarConfig.
     */
    private static int sAvatarWidth;
    private static boolean sInit = false;

    Context mContext;
    ImageView mFromIcon;
    TextView mSenderName;
    TextView mSnippet;
    TextView mTimeStamp;

    private String mTimeStampLong;
    private String mTimeStampShort;

    private View mFlagIconList;
    private View mAttachmentIcon;
    private View mCalendarIcon;
    private View mPriorityIcon;
    private View mExpandedDivider;

    public Long mMessageId;
    public Integer mMailboxType;
    private boolean mHasAttachments;
    private int mPriority;
    private boolean mCalendar;

    boolean mIsMultipleRecipients;
    boolean mIsExpanded;
    String mMeetingInfo;

    String mFromAddress;
    Address[] mFromList;

    private String mSenderMeString;
    private String mSenderDraftString;

    /**
     * Boxed, so isRead() and isFlagged() return null until a bind sets them.
     */
    private Boolean mIsFlagged;
    private Boolean mIsRead;

    /**
     * Configuration handed to every AvatarCache call: the shared scaled width and a rounding
     * radius of zero.
     */
    private static final AvatarCache.Configuration sAvatarConfig = new AvatarCache.Configuration() {
        @Override
        public int getAvatarWidth() {
            return sAvatarWidth;
        }

        @Override
        public float getRoundingRadius() {
            return 0.0f;
        }
    };

    public MessageDetailsConversationHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageDetailsConversationHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageDetailsConversationHeader(Context context) {
        super(context);
        init(context);
    }

    public MessageDetailsConversationHeader(Context context,
            MessageDetailsConversationAdapter adapter) {
        super(context);
        init(context);
    }

    /**
     * Read messages get the message_view_from style and unread ones the message_view_from_unread
     * style.
     */
    void refreshSenderTextStyle(boolean isRead) {
        mSenderName.setTextAppearance(mContext,
                isRead ? R.style.message_view_from : R.style.message_view_from_unread);
    }

    /**
     * Update the flagged state in the view based on the cached flag.
     * Recycling flags would cause a cached flag making it necessary to
     * call this method directly
     *
     * Also updates priority, calendar, and attachments options
     */
    void updateFlagView() {
        // Reapplies the cached flag. Calling the boolean overload also stores the value back into
        // mIsFlagged.
        updateFlagView(mIsFlagged);

        if (mHasAttachments) {
            mAttachmentIcon.setVisibility(View.VISIBLE);
        } else {
            mAttachmentIcon.setVisibility(View.GONE);
        }

        // MessageUtils.hasPriority decides from the stored priority value whether the priority
        // icon shows.
        if (MessageUtils.hasPriority(mPriority)) {
            mPriorityIcon.setVisibility(View.VISIBLE);
        } else {
            mPriorityIcon.setVisibility(View.GONE);
        }

        if (mCalendar) {
            mCalendarIcon.setVisibility(View.VISIBLE);
        } else {
            mCalendarIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Update the header and flag views using the info held in state
     */
    public void update() {
        updateHeader();
        updateFlagView();
    }

    /**
     * Main bind. The cursor must be a MessageGroupCursorWrapper, or the cast throws
     * ClassCastException. Per-message details (sender list, recipients, dates, mailbox type) come
     * from that wrapper's info for messageId. Only the meeting info (column 20) and the snippet
     * (column 21) are read from the cursor row itself.
     */
    public void update(Context context, Cursor cursor,
            boolean expanded, long messageId, boolean details, Boolean isFlagged, Boolean isRead,
            boolean hasAttachments, int priority, boolean calendar) {

        MessageGroupCursor.MessageGroupCursorWrapper vc =
                (MessageGroupCursor.MessageGroupCursorWrapper) cursor;

        final MessageGroupCursor.MessageGroupInfo info = vc.getInfo(messageId);

        mFromList = info.mFrom;
        mMeetingInfo = cursor.getString(20);
        mIsExpanded = expanded;
        mMailboxType = info.mMailboxType;
        mMessageId = messageId;
        String emailAddress = info.mEmailAddress;
        // Multiple-recipient state is worked out from the Cc and To lists together with the
        // account's own address.
        mIsMultipleRecipients = Utility.isMultipleRecipients(info.mCc, info.mTo,
                emailAddress);
        mIsFlagged = isFlagged;
        mIsRead = isRead;
        mHasAttachments = hasAttachments;
        mPriority = priority;
        mCalendar = calendar;

        // Runs after every field above is assigned, because updateHeader and updateFlagView read
        // only the cached fields.
        updateHeader();
        refreshSenderTextStyle(isRead);
        updateFlagView();

        String snippetText = cursor.getString(21);
        mSnippet.setText(snippetText);

        mTimeStampLong = info.mLongDate;
        mTimeStampShort = info.mShortDate;

        // Detail mode shows the long date string, otherwise the short one. Both are kept so
        // updateTimestamp can switch later without rebinding.
        mTimeStamp.setText(details?mTimeStampLong:mTimeStampShort);

        // With an empty sender list, the sender text and icon description keep whatever a previous
        // bind left in them.
        if (mFromList.length > 0) {
            AddressWrapper from = mFromList[0].toWrapper();
            String displayName = from.getPersonal();
            mFromIcon.setContentDescription(getResources().getString(R.string.tte_contact_icon,
                    (displayName != null) ? displayName : ""));
            String fromAddr = from.getAddress();
            if (emailAddress != null && fromAddr.equals(emailAddress)) {
                // if message is a draft
                if (mMailboxType.intValue() == 3) {
                    mSenderName.setText(mSenderDraftString);
                } else {
                    mSenderName.setText(mSenderMeString);
                }
            } else {
                // When trimToNull yields null for the display name, the raw sender address is
                // shown instead.
                if (StringUtils.trimToNull(displayName) != null) {
                    mSenderName.setText(displayName);
                } else {
                    mSenderName.setText(fromAddr);
                }
            }
        }
    }

    /**
     * Needs mFromList from a prior bind. A cached bitmap is used only if it is not recycled;
     * otherwise an async load starts with this view as listener.
     */
    void updateAvatar() {
        if (mFromList.length > 0) {
            AddressWrapper from = mFromList[0].toWrapper();
            mFromAddress = from.getAddress();
            // The VIP status is passed to both the cache lookup and the async load, together with
            // the sender's address and personal name.
            boolean isVip = VIPQueryCache.isVIPMessage(from.getAddress());
            Bitmap avatar = AvatarCache.getAvatarFromCache(from.getAddress(),
                    from.getPersonal(), isVip, sAvatarConfig);
            if (avatar != null && !avatar.isRecycled()) {
                mFromIcon.setImageBitmap(avatar);
            } else {
                AvatarCache.loadAsync(mContext, from.getAddress(),
                        from.getPersonal(), isVip, sAvatarConfig, this);
            }
        }
    }

    void updateTimestamp(boolean details) {
        if (details) {
            mTimeStamp.setText(mTimeStampLong);
        } else {
            mTimeStamp.setText(mTimeStampShort);
        }
    }

    /**
     * The static avatar width is computed only on the first construction; later instances reuse it
     * whatever their context. If the factory returns no inflater, no child views are found and the
     * view fields stay null.
     */
    private void init(Context context) {
        mContext = context;
        if (!sInit) {
            sAvatarWidth = ScaleUtils.getScaledPixelSize(context.getResources(),
                    R.dimen.message_view_header_sender_icon_width);

            sInit = true;
        }

        LayoutInflater layoutInflater = WidgetFactory.getInstance()
                .createLayoutInflater(mContext);

        if (layoutInflater != null) {
            layoutInflater.inflate(
                    R.layout.message_details_conversation_header, this, true);

            final Resources res = getResources();
            mFromIcon = (ImageView) findViewById(R.id.from_icon);
            // Tagging the icon with this header lets a shared click listener find the header from
            // the clicked view. destroy() clears the tag.
            mFromIcon.setTag(this);
            mSenderName = (TextView) findViewById(R.id.from_view);
            mSnippet = (TextView) findViewById(
                    R.id.message_view_conversation_snippet);
            mTimeStamp = (TextView) findViewById(
                    R.id.message_view_conversation_timestamp);

            mSenderMeString = res.getString(R.string.conversation_sender_me);
            mSenderDraftString = res.getString(R.string.conversation_sender_draft);

            mClickContainer = findViewById(R.id.click_container);
            mClickContainer.setTag(this);
            mFlagIconList = findViewById(R.id.message_details_collapsed_flag);

            mAttachmentIcon = findViewById(R.id.message_group_attachment_icon);
            mCalendarIcon = findViewById(R.id.message_group_calendar_icon);
            mPriorityIcon = findViewById(R.id.message_group_priority_icon);
            mExpandedDivider = findViewById(R.id.message_view_expanded_divider);
        }
    }


    /**
     * Always reports no focus, whatever the state of the child views.
     */
    @Override
    public boolean hasFocus() {
        return false;
    }

    /**
     * Expanded: hides the snippet, uses the top-card background and shows the divider. Collapsed:
     * the reverse, with the full card background.
     */
    @SuppressWarnings("deprecation")
    private void updateHeader() {
        if (mIsExpanded) {
            mSnippet.setVisibility(View.GONE);

            mClickContainer.setBackgroundResource(
                    R.drawable.card_background_top_selector);
            mExpandedDivider.setVisibility(View.VISIBLE);
        } else {
            mSnippet.setVisibility(View.VISIBLE);
            mClickContainer.setBackgroundResource(
                    R.drawable.card_background_selector);
            mExpandedDivider.setVisibility(View.GONE);

        }
    }

    /**
     * One listener serves both the avatar icon and the click container; both views are tagged with
     * this header.
     */
    public void setClickListener(OnClickListener clickListener) {
        mFromIcon.setOnClickListener(clickListener);
        mClickContainer.setOnClickListener(clickListener);
    }

    /**
     * Change the visibility of the the flag containers and icons
     *
     * @param isFlagged - whether the flag should display as on or off
     */
    public void updateFlagView(boolean isFlagged) {
        // cache value in case we unbind the view
        mIsFlagged = isFlagged;

        // The flag icon list is shown only while the message is flagged and removed from layout
        // (GONE) otherwise.
        if (isFlagged) {
            // Change the visibility on the the flag icon list
            mFlagIconList.setVisibility(View.VISIBLE);
        } else {
            mFlagIconList.setVisibility(View.GONE);
        }
    }


    /**
     * Checks the address against the current first sender, because a later update may have
     * replaced mFromList while the load ran. A null bitmap is ignored.
     */
    @Override
    public void onLoaded(Bitmap bitmap, String emailAddress) {
        if (bitmap != null && mFromList.length > 0) {
            if (mFromList[0].getAddress().equals(emailAddress)) {
                mFromIcon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Clears the tags and listeners set in init and setClickListener, so the views no longer point
     * back to this header or its listener.
     */
    public void destroy() {
        mFromIcon.setTag(null);
        mClickContainer.setTag(null);
        mFromIcon.setOnClickListener(null);
        mClickContainer.setOnClickListener(null);
    }

    /**
     * Returns the read state cached by the last bind, or null if it was never bound.
     */
    public Boolean isRead() {
        return mIsRead;
    }

    public Boolean isFlagged() {
        return mIsFlagged;
    }
}
