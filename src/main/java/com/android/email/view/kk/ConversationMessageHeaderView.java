/*
 * Renders the header of one message in a conversation and reports height changes and clicks to its
 * owner through MessageHeaderViewCallbacks. The header shows the subject, sender, date, contact
 * badge, favorite flag, priority label, picture buttons, header tabs and recipient rows. bind
 * attaches an adapter item and calls render, which reads the message and fills every view.
 * updateMessageDetails and updateMessageDetailsForExpander re-lay the header, measure it and push
 * the new height into the item and the owner's spacer. Display strings, contact info, priority and
 * visibility choices are cached in fields so they survive re-renders and expand/collapse toggles.
 * Views must be inflated before binding, and several public methods dereference the bound item
 * directly, so they need a bound header.
 */
package com.android.email.view.kk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.FontSizes;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.browse.ConversationContainer;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.text.DateFormat;
import java.util.Date;

/**
 * Header view of a single message in a conversation.
 */
public class ConversationMessageHeaderView extends LinearLayout implements View.OnClickListener,
            ConversationContainer.DetachListener {
    /**
     * Locale time format; getDateTime fetches it again each time it rebuilds the cached date
     * string.
     */
    private DateFormat mTimeFormat;

    /**
     * Owner that receives spacer, expand and click notifications; it may be null, and every use of
     * it checks for that first.
     */
    private MessageHeaderViewCallbacks mCallbacks;

    // UI elements for each message header
    protected TextView mSubjectView;
    private TextView mDateTimeView;
    private ImageButton mShowDetail;
    protected TextView mFromNameView;
    private ImageView mFriendIcon;
    private ImageView mFavoriteIcon;
    private ImageView mFromBadge;
    private View mDetailsExpanded;
    private LinearLayout mDetailView;
    private RelativeLayout mToRowView;
    private RelativeLayout mCcRowView;
    private RelativeLayout mBccRowView;
    private TextView mToTextView;
    private ScrollView mReceiveScrollView;
    private ImageView mSenderPresenceView;
    private TextView mPriorityView;
    private RelativeLayout mPriorityViewContainer;
    private View mShowPicturesView;
    private View mAlwaysShowPicturesView;

    // Header Tab
    private LinearLayout mHeaderTabContainer;
    private Button mMessageTab;
    private Button mInviteTab;
    private Button mAttachmentTab;

    /**
     * Message currently shown. render takes it from the header item and unbind clears it; onClick
     * and most setters do nothing while it is null.
     */
    private EmailContent.Message mMessage;

    /**
     * Bound adapter item that holds the expanded state, measured height and view width. It is null
     * after unbind, and isExpanded then reports true.
     */
    private ConversationViewAdapter.MessageHeaderItem mMessageHeaderItem;

    /**
     * True only when the account's protocol string equals "eas"; setFavoriteImage uses it to pick
     * the favorite icon set.
     */
    private boolean mIsEasAccount = false;

    private FontSizes mFontSizes = Email.getFontSizes();
    // save data for both expanded and collapsed view
    private String mSubject = null;
    private String mDisplayDateTime = null;
    private String mDisplaySender = null;
    /**
     * -1 means no presence icon, and setContactInfo hides the presence view in that case.
     */
    private int mContactInfoPresenceRId = -1;
    private Bitmap mContactInfoBadgeBitmap = null;
    private Uri mContactInfoBadgeLookup = null;
    /**
     * Search-highlighted subject and sender from onUpdateHeaderWithSearchParam; when non-empty
     * they take precedence over the plain cached strings.
     */
    private CharSequence mSubjectSequence = null;
    private CharSequence mSenderSequence = null;
    /**
     * Three states: -1 means the owner has not been asked yet, 1 means file view and 0 means not.
     * setFavoriteImage asks once and then reuses the answer.
     */
    private int mIsEmlFileView = -1;
    /**
     * Width and flag together let onUpdateRecipientList skip rebuilding when the width is
     * unchanged after the first build.
     */
    private int mPrevViewWidth = 0;
    private boolean mRecipientUpdated = false;
    /**
     * Last recipient view added across the To, Cc and Bcc rows; setFocusSequence links D-pad focus
     * from it.
     */
    private View mFinalRecipientView = null;

    /**
     * -1 means not computed yet, 0 means no label, 1 means high and 2 means low. The text, color
     * and background below are cached with it so later renders reuse them without reading the
     * message again.
     */
    private int mPriorityType = -1;
    private String mPriorityText = null;
    private int mPriorityTextColor = 0;
    private int mPriorityBgRId = 0;

    /**
     * Visibilities remembered across renders, because render reapplies them to the views each
     * time.
     */
    private int mShowPicturesVisivility = View.GONE;
    private int mAlwaysShowPicturesVisivility = View.GONE;
    private int mHeaderTabVisivility = View.GONE;
    /**
     * Stays -1 until setHeaderTab derives it from the message flags.
     */
    private int mInvitationTabVisivility = -1; // default value
    /**
     * Stays -1 until onUpdateHeaderTab supplies a count; only a value above 0 shows the attachment
     * tab.
     */
    private int mAttachmentCount = -1; // default value

    /**
     * Callbacks that allow the owner of this view to act on requests made by this header.
     */
    public interface MessageHeaderViewCallbacks {
        /**
         * Notification that the spacer for the message header has resized.
         */
        void ConversationMessageHeaderViewSetSpacerHeight(ConversationViewAdapter.MessageHeaderItem item, int newSpacerHeight);
        /**
         * Asks if this conversation is currently being viewed as a raw file attachment.
         */
        boolean ConversationMessageHeaderViewIsFileView();

        /**
         * Notification of header expansion or a change of the header details.
         * @param item the header associated with this event.
         * @param expanded true if expanded, false otherwise.
         * @param headerHeightBefore The height of the message header before the change.
         */
        void ConversationMessageHeaderViewOnExpand(ConversationViewAdapter.MessageHeaderItem item, boolean expanded, int headerHeightBefore);

        void ConversationMessageHeaderViewOnClickSender();

        void ConversationMessageHeaderViewOnClickFavorite();

        void ConversationMessageHeaderViewOnClickShowPictures();

        void ConversationMessageHeaderViewOnClickAlwaysShowPictures();

        /**
         * onClick passes a different fixed integer for the invite tab and the attachment tab.
         */
        void ConversationMessageHeaderViewOnClickHeaderTab(int flag);
    }

    public void setCallbacks(MessageHeaderViewCallbacks c) {
        mCallbacks = c;
    }

    public ConversationMessageHeaderView(Context context) {
        this(context, null);
    }

    public ConversationMessageHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationMessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Looks up the children, applies font sizes, wires the click and touch listeners and sets
        // up focus order, in that order.
        super.onFinishInflate();

        mSubjectView = (TextView)UiUtilities.getView(this, R.id.subject);
        mDateTimeView = (TextView)UiUtilities.getView(this, R.id.date_time);
        mShowDetail = (ImageButton)UiUtilities.getView(this, R.id.show_detail);
        mDetailsExpanded = UiUtilities.getView(this, R.id.details_expanded);
        mFromNameView = (TextView)UiUtilities.getView(this, R.id.sender);
        mFromBadge = (ImageView)UiUtilities.getView(this, R.id.photo);
        mSenderPresenceView = (ImageView)UiUtilities.getView(this, R.id.presence);
        mFriendIcon = (ImageView)UiUtilities.getView(this, R.id.email_flag_friend);
        mFavoriteIcon = (ImageView)UiUtilities.getView(this, R.id.email_flag_favorite);

        mDetailView = (LinearLayout)UiUtilities.getView(this, R.id.detail_view);
        mReceiveScrollView = (ScrollView)UiUtilities.getView(this, R.id.receive_scroll);
        mToRowView = (RelativeLayout)UiUtilities.getView(this, R.id.to_row);
        mCcRowView = (RelativeLayout)UiUtilities.getView(this, R.id.cc_row);
        mBccRowView = (RelativeLayout)UiUtilities.getView(this, R.id.bcc_row);
        mToTextView = (TextView)UiUtilities.getView(this, R.id.to);

        mPriorityViewContainer = (RelativeLayout)UiUtilities.getView(this, R.id.priority_container);
        mPriorityView = (TextView)UiUtilities.getView(this, R.id.priority);

        mShowPicturesView = UiUtilities.getView(this, R.id.show_pictures_button);
        mAlwaysShowPicturesView = UiUtilities.getView(this, R.id.checkbox_always_show_pictures);

        mHeaderTabContainer = (LinearLayout)UiUtilities.getView(this, R.id.header_tab);
        mMessageTab = (Button)UiUtilities.getView(this, R.id.message_tab);
        mInviteTab = (Button)UiUtilities.getView(this, R.id.invite_tab);
        mAttachmentTab = (Button)UiUtilities.getView(this, R.id.attachment_tab);

        // Sizes are taken in dip from the app-wide FontSizes captured when this view was
        // constructed.
        mSubjectView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewSubject());
        mDateTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewDate());
        mFromNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewSender());

        // Ids missing from the layout are skipped. The message_tab id is registered, but onClick
        // has no case for it, so its clicks go to the default branch.
        registerMessageClickTargets(
                R.id.show_detail, R.id.photo, R.id.email_flag_favorite, R.id.show_pictures_button,
                R.id.checkbox_always_show_pictures, R.id.message_tab, R.id.invite_tab, R.id.attachment_tab);
        // The press tint on the photo is attached only when Email.VEGA_CIRCLE_BITMAP is set.
        if (Email.VEGA_CIRCLE_BITMAP) {
            mFromBadge.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView iconView = (ImageView)v;
                    // The saturation boost is applied on press and cleared on release or cancel. Returning
                    // false leaves the event unconsumed, so the normal click on the photo still
                    // fires.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ColorMatrix cm = new ColorMatrix();
                        cm.setSaturation(1.9f);
                        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                        iconView.setColorFilter(cf);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A transparent color drawn with SRC_OVER leaves the image pixels
                        // unchanged, so this removes the press tint.
                        iconView.setColorFilter(0, PorterDuff.Mode.SRC_OVER);
                    }
                    return false;
                }
            });
        }

        // Nothing has been bound yet, so mMessage is still null and this call returns without
        // changing any focus links.
        setFocusSequence();
    }

    @Override
    public void onDetachedFromParent() {
        // The container calls this on detach; clearing the item and message makes later clicks and
        // renders do nothing.
        unbind();
    }

    public boolean isExpanded() {
        // Once unbound, this returns true;
        // callers in this case should extract the state from the message item directly.
        return mMessageHeaderItem == null || mMessageHeaderItem.isExpanded();
    }

    private void setExpanded(boolean expanded) {
        // The activated state is always set on the view, but the item's state is updated only
        // while an item is bound.
        setActivated(expanded);
        if (mMessageHeaderItem != null) {
            mMessageHeaderItem.setExpanded(expanded);
        }
    }

    public void unbind() {
        mMessageHeaderItem = null;
        mMessage = null;
    }

    public void bind(ConversationViewAdapter.MessageHeaderItem headerItem, boolean measureOnly) {
        // Rebinding the same item is a no-op, so render runs only when the item actually changes.
        if (mMessageHeaderItem == null || mMessageHeaderItem != headerItem) {
            mMessageHeaderItem = headerItem;
            render(measureOnly);
        }
    }

    public void refresh() {
        render(false);
    }

    private void render(boolean measureOnly) {
        if (mMessageHeaderItem != null) {
            mMessage = mMessageHeaderItem.getMessage();
            // The account is looked up on every render. A missing account gives a null protocol,
            // which makes mIsEasAccount false.
            Account account = Account.restoreAccountWithId(mContext, mMessage.mAccountKey);
            String protocol = account != null ? account.getProtocol(mContext) : null;
            mIsEasAccount = "eas".equals(protocol);

            mSubjectView.setText(getSubject());
            mFromNameView.setText(getSender());
            // Expanded shows the full subject, puts the date in the date row and makes the details
            // visible. Collapsed gives a one-line ellipsized subject, puts the sender in the date
            // row and hides the details.
            if (isExpanded()) {
                mSubjectView.setSingleLine(false);
                mSubjectView.setEllipsize(null);
                mDateTimeView.setText(getDateTime());
                mShowDetail.setImageResource(R.drawable.ic_collapse_header);
                mDetailsExpanded.setVisibility(View.VISIBLE);
            } else {
                mSubjectView.setSingleLine(true);
                mSubjectView.setEllipsize(TextUtils.TruncateAt.END);
                mDateTimeView.setText(getSender());
                mShowDetail.setImageResource(R.drawable.ic_expand_header);
                mDetailsExpanded.setVisibility(View.GONE);
            }

            setContactInfo();

            // The friend icon appears only when the friend mailbox feature is on and the message
            // carries the friend flag.
            if (UiUtilities.useFriendMailbox(mContext)) {
                mFriendIcon.setVisibility(mMessage.mFlagFriend ? View.VISIBLE : View.GONE);
            } else {
                mFriendIcon.setVisibility(View.GONE);
            }
            setFavoriteImage();

            setPriorityView();

            // These remembered values may have been changed by onClick or onUpdateShowPictures
            // since the last render, so they are reapplied here.
            mShowPicturesView.setVisibility(mShowPicturesVisivility);
            mAlwaysShowPicturesView.setVisibility(mAlwaysShowPicturesVisivility);
            setHeaderTab();

            // In measure-only mode the views are filled just so their height can be measured, and
            // the item and message are then released.
            if (measureOnly) {
                // If in measure mode, unbind everything.
                unbind();
            }
        }
    }

    /**
     * Measures the header, stores the height in the bound item, tells the owner and returns that
     * height. It needs a bound item.
     */
    public int updateSpacerHeight() {
        final int h = measureHeight();
        mMessageHeaderItem.setHeight(h);
        if (mCallbacks != null) {
            mCallbacks.ConversationMessageHeaderViewSetSpacerHeight(mMessageHeaderItem, h);
        }
        return h;
    }

    /**
     * Returns the measured height of this view when laid out as if in the conversation view.
     */
    private int measureHeight() {
        final ViewGroup parent = (ViewGroup) getParent();

        final int h;

        // With no parent, the last laid-out height is used, which is 0 if the view has never been
        // laid out.
        if (parent == null) {
            h = getHeight();
        } else {
            // The view is measured at the parent's exact width minus its horizontal padding, with
            // unbounded height, so the result is the full wrapped height. For example, a width of
            // 1080 with padding 24 + 24 gives an exact child width of 1032.
            final int w = View.MeasureSpec.makeMeasureSpec(
                    parent.getWidth(), MeasureSpec.EXACTLY);
            // subtract off space the edge-to-edge container will consume in the parent
            int childWidthSpec = ViewGroup.getChildMeasureSpec(w, parent.getPaddingLeft()
                    + parent.getPaddingRight(), ViewGroup.LayoutParams.MATCH_PARENT);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(childWidthSpec, childHeightSpec);
            h = getMeasuredHeight();
        }
        return h;
    }

    private void registerMessageClickTargets(int... ids) {
        for (final int id : ids) {
            final View target = findViewById(id);

            if (target != null) {
                target.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (mMessage == null) {
            // Cannot click on something that's not bound.
            return;
        }
        switch (v.getId()) {
            case R.id.photo:
                if (mCallbacks != null) {
                    mCallbacks.ConversationMessageHeaderViewOnClickSender();
                }
                break;

            case R.id.show_detail:
                toggleMessageDetails(v);
                break;

            case R.id.email_flag_favorite:
                if (mCallbacks != null) {
                    mCallbacks.ConversationMessageHeaderViewOnClickFavorite();
                }
                break;

            case R.id.show_pictures_button:
                if (mCallbacks != null) {
                    // Showing pictures hides this button and reveals the always-show checkbox.
                    // Both choices are recorded so later renders keep them, and nothing changes
                    // unless callbacks are set.
                    mShowPicturesView.setVisibility(View.GONE);
                    mShowPicturesVisivility = View.GONE;
                    mAlwaysShowPicturesView.setVisibility(View.VISIBLE);
                    mAlwaysShowPicturesVisivility = View.VISIBLE;
                    mCallbacks.ConversationMessageHeaderViewOnClickShowPictures();
                }
                break;

            case R.id.checkbox_always_show_pictures:
                if (mCallbacks != null) {
                    // After the owner handles always-show, the checkbox is hidden and the header
                    // is re-laid so the owner gets the new height.
                    mCallbacks.ConversationMessageHeaderViewOnClickAlwaysShowPictures();
                    mAlwaysShowPicturesView.setVisibility(View.GONE);
                    mAlwaysShowPicturesVisivility = View.GONE;
                    updateMessageDetails();
                }
                break;

            case R.id.invite_tab:
                if (mCallbacks != null) {
                    mCallbacks.ConversationMessageHeaderViewOnClickHeaderTab(102);
                }
                break;

            case R.id.attachment_tab:
                if (mCallbacks != null) {
                    mCallbacks.ConversationMessageHeaderViewOnClickHeaderTab(103);
                }
                break;

            default:
                break;
        }
    }

    private void toggleMessageDetails(View visibleDetailsView) {
        // Flips the stored expanded state first, because render and the measurement below read it
        // through isExpanded.
        setExpanded(!isExpanded());
        updateMessageDetailsForExpander();
    }

    /**
     * This is only called when user want to expand/collapse the header
     */
    private void updateMessageDetailsForExpander() {
        // The height is captured before re-rendering so the owner receives the old height. If the
        // new measurement equals it, a layout is requested and the header is measured again, and
        // that second value is the one stored.
        final int heightBefore = measureHeight();
        render(false);
        int headerDiff = updateSpacerHeight();

        // If the height did not change yet, request a new layout and update the spacer again
        if (heightBefore == headerDiff) {
            requestLayout();
            headerDiff = updateSpacerHeight();
        }
        if (mCallbacks != null) {
            mCallbacks.ConversationMessageHeaderViewOnExpand(mMessageHeaderItem, isExpanded(), heightBefore);
        }
        setFocusSequence();
    }

    /**
     * Re-renders the header details and updates the spacer height.
     */
    private void updateMessageDetails() {
        // Repeats render's expanded/collapsed setup without reloading the message, contact info,
        // priority or tabs. It then remeasures and reports the old height to the owner.
        final int heightBefore = measureHeight();
        if (isExpanded()) {
            mSubjectView.setSingleLine(false);
            mSubjectView.setEllipsize(null);
            mSubjectView.setText(getSubject());
            mDateTimeView.setText(getDateTime());
            mShowDetail.setImageResource(R.drawable.ic_collapse_header);
            mDetailsExpanded.setVisibility(View.VISIBLE);
        } else {
            mSubjectView.setSingleLine(true);
            mSubjectView.setEllipsize(TextUtils.TruncateAt.END);
            mSubjectView.setText(getSubject());
            mDateTimeView.setText(getSender());
            mShowDetail.setImageResource(R.drawable.ic_expand_header);
            mDetailsExpanded.setVisibility(View.GONE);
        }

        updateSpacerHeight();
        if (mCallbacks != null) {
            mCallbacks.ConversationMessageHeaderViewOnExpand(mMessageHeaderItem, isExpanded(), heightBefore);
        }
        setFocusSequence();
    }

    public void onUpdateViewWidth(int viewWidth) {
        // Stores the new width in the item, then re-lays the header; it needs a bound item.
        mMessageHeaderItem.updateViewWidth(viewWidth);
        updateMessageDetails();
    }

    public int getHeaderHeight() {
        // This may call measure on this view when it has a parent.
        return measureHeight();
    }

    private CharSequence getSubject() {
        // Checks, in order, the search-highlighted subject, the cached subject, then the message
        // subject or the no-subject string, caching the result. It returns null if nothing is
        // cached and no message is bound.
        if (!TextUtils.isEmpty(mSubjectSequence)) {
            return mSubjectSequence;
        } else if (!TextUtils.isEmpty(mSubject)) {
            return mSubject;
        } else {
            if (mMessage != null) {
                if (TextUtils.isEmpty(mMessage.mSubject)) {
                    mSubject = mContext.getString(R.string.no_subject);
                } else {
                    mSubject = new String(mMessage.mSubject);
                }
            }
            return mSubject;
        }
    }

    private String getDateTime() {
        // Built once and cached: the full-style date, a space, then the locale time, with the
        // timestamp read as milliseconds since the epoch. Building it needs a bound message.
        if (TextUtils.isEmpty(mDisplayDateTime)) {
            mTimeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
            final Date date = new Date(mMessage.mTimeStamp);
            mDisplayDateTime = DateFormat.getDateInstance(DateFormat.FULL).format(date)
                    + " " + mTimeFormat.format(date);
        }
        return mDisplayDateTime;
    }

    private CharSequence getSender() {
        // The search-highlighted sender wins. Otherwise the first address unpacked from the
        // message's packed From field is cached, or the empty-sender string when there is none.
        if (!TextUtils.isEmpty(mSenderSequence)) {
            return mSenderSequence;
        } else {
            Address from = null;
            if (TextUtils.isEmpty(mDisplaySender)) {
                if (mMessage != null && mMessage.mFrom != null) {
                    from = Address.unpackFirst(mMessage.mFrom);
                    mDisplaySender = setSender(from);
                } else {
                    mDisplaySender = mContext.getString(R.string.sender_empty);
                }
            }
            return mDisplaySender;
        }
    }

    private String setSender(Address from) {
        // Picks the friendly name, else the raw address, else the empty-sender string, and writes
        // the result into the sender cache as well as returning it.
        String displaySender = mContext.getString(R.string.sender_empty);

        if (from != null) {
            if (from.toFriendly() != null) {
                displaySender = from.toFriendly();
            } else if (from.getAddress() != null) {
                displaySender = from.getAddress();
            }
        }
        mDisplaySender = displaySender;
        return displaySender;
    }

    /**
     * The values are kept in fields so that later renders, via setContactInfo, show the same
     * presence and badge.
     */
    public void onUpdateContactInfo(int contactInfoPresenceRId, Bitmap contactInfoBadgeBitmap, Uri contactInfoBadgeLookup) {
        mContactInfoPresenceRId = contactInfoPresenceRId;
        mContactInfoBadgeBitmap = contactInfoBadgeBitmap;
        mContactInfoBadgeLookup = contactInfoBadgeLookup;
        setContactInfo();
    }

    private void setContactInfo() {
        // A presence id of -1 hides the indicator; any other value is used as an image resource.
        if (mContactInfoPresenceRId == -1) {
            mSenderPresenceView.setVisibility(GONE);
        } else {
            mSenderPresenceView.setVisibility(VISIBLE);
            mSenderPresenceView.setImageResource(mContactInfoPresenceRId);
        }
        mFromBadge.setFocusable(true);
        // A supplied bitmap is cropped to a circle when VEGA_CIRCLE_BITMAP is set. Without a
        // bitmap, a dark placeholder is used under that flag and a light one otherwise.
        if (mContactInfoBadgeBitmap != null) {
            if (Email.VEGA_CIRCLE_BITMAP) {
                mFromBadge.setImageBitmap(UiUtilities.getCircleBitmap(mContactInfoBadgeBitmap));
                mFromBadge.setBackgroundResource(R.drawable.card_background_no_bg);
            } else {
                mFromBadge.setImageBitmap(mContactInfoBadgeBitmap);
                mFromBadge.setBackgroundResource(R.drawable.card_background_no_bg);
            }
        } else {
            if (Email.VEGA_CIRCLE_BITMAP) {
                mFromBadge.setImageResource(R.drawable.ic_contact_list_picture_holo_dark);
            } else {
                mFromBadge.setImageResource(R.drawable.ic_contact_list_picture_holo_light);
            }
            mFromBadge.setBackgroundResource(R.drawable.card_background_no_bg);
        }
    }

    public void onRefresh(EmailContent.Message message) {
        // Pushes the updated message into the bound item, then re-renders from it; it needs a
        // bound item.
        mMessageHeaderItem.OnUpdateMessage(message);
        refresh();
    }

    public void onUpdateHeaderWithSearchParam(CharSequence subjectSequence, CharSequence senderSequence) {
        // Passing null or empty sequences makes getSubject and getSender fall back to the plain
        // values.
        mSubjectSequence = subjectSequence;
        mSenderSequence = senderSequence;
        refresh();
    }

    private void setFavoriteImage() {
        // The owner is asked about file view only once, and only if callbacks are set by then.
        if (mCallbacks != null && mIsEmlFileView == -1) {
            mIsEmlFileView = mCallbacks.ConversationMessageHeaderViewIsFileView() ? 1 : 0;
        }
        if (mMessage != null && mFavoriteIcon != null) {
            // For EAS accounts, completed takes precedence over favorite, and favorite over no
            // flag. Other accounts have only the favorite and not-favorite images.
            if (mIsEasAccount) {
                if (mMessage.mFlagFavoriteCompleted) {
                    mFavoriteIcon.setImageResource(R.drawable.email_item_icon_favorite_complete_emphasize);
                } else if (mMessage.mFlagFavorite) {
                    mFavoriteIcon.setImageResource(R.drawable.email_item_icon_favorite_read_emphasize);
                } else {
                    mFavoriteIcon.setImageResource(R.drawable.email_item_icon_favorite_unread_bg_selector);
                }
            } else if (mMessage.mFlagFavorite) {
                mFavoriteIcon.setImageResource(R.drawable.conversation_message_header_view_0154);
            } else {
                mFavoriteIcon.setImageResource(R.drawable.email_item_icon_favorite_unread_emphasize);
            }
            // In file view the icon is hidden; this method only ever hides it and never makes it
            // visible.
            if (mIsEmlFileView == 1) {
                mFavoriteIcon.setVisibility(View.GONE);
            }
        }
    }

    public void onUpdateRecipientList(View[][] to_cc_bcc, int verticalLines) {
        // Rows are rebuilt only on the first call or when the width differs from the one used last
        // time. Index 0 of the array holds the To views, 1 the Cc views and 2 the Bcc views.
        final int viewWidth = mMessageHeaderItem.getViewWidth();
        if (viewWidth != mPrevViewWidth || !mRecipientUpdated) {
            View finalView = null;
            int nCount = mToRowView.getChildCount();
            // Old children and their direct children lose their listeners before removal, so the
            // detached views no longer call back into their listeners.
            for (int nIndex = 0; nIndex < nCount; nIndex++) {
                View removeTarget = mToRowView.getChildAt(nIndex);
                removeTarget.setOnClickListener(null);
                removeTarget.setOnFocusChangeListener(null);

                if (removeTarget instanceof ViewGroup) {
                    int nInnerCount = ((ViewGroup)removeTarget).getChildCount();
                    for (int nInnerIndex = 0; nInnerIndex < nInnerCount; nInnerIndex++) {
                        ((ViewGroup)removeTarget).getChildAt(nInnerIndex).setOnFocusChangeListener(null);
                    }
                }
            }
            mToRowView.removeAllViewsInLayout();
            // An array of length 0 or 1 counts as empty. Null entries are skipped, and finalView
            // tracks the last non-null view added.
            if (to_cc_bcc[0] != null && to_cc_bcc[0].length > 1) {
                for (int i = 0; i < to_cc_bcc[0].length; i++) {
                    if (to_cc_bcc[0][i] != null) {
                        mToRowView.addView(to_cc_bcc[0][i]);
                        finalView = to_cc_bcc[0][i];
                    }
                }
            } else {
                // Empty recipient list
                mToTextView.setText(mContext.getString(R.string.to_address) + " " + mContext.getString(R.string.sender_empty));
                mToRowView.addView(mToTextView);
            }
            mToRowView.setVisibility(View.VISIBLE);

            nCount = mCcRowView.getChildCount();
            for (int nIndex = 0; nIndex < nCount; nIndex++) {
                View removeTarget = mCcRowView.getChildAt(nIndex);
                removeTarget.setOnClickListener(null);
                removeTarget.setOnFocusChangeListener(null);

                if (removeTarget instanceof ViewGroup) {
                    int nInnerCount = ((ViewGroup)removeTarget).getChildCount();
                    for (int nInnerIndex = 0; nInnerIndex < nInnerCount; nInnerIndex++) {
                        ((ViewGroup)removeTarget).getChildAt(nInnerIndex).setOnFocusChangeListener(null);
                    }
                }
            }
            mCcRowView.removeAllViewsInLayout();
            if (to_cc_bcc[1] != null && to_cc_bcc[1].length > 1) {
                for (int i = 0; i < to_cc_bcc[1].length; i++) {
                    if (to_cc_bcc[1][i] != null) {
                        mCcRowView.addView(to_cc_bcc[1][i]);
                        finalView = to_cc_bcc[1][i];
                    }
                }
                mCcRowView.setVisibility(View.VISIBLE);
            } else {
                mCcRowView.setVisibility(View.GONE);
            }

            nCount = mBccRowView.getChildCount();
            for (int nIndex = 0; nIndex < nCount; nIndex++) {
                View removeTarget = mBccRowView.getChildAt(nIndex);
                removeTarget.setOnClickListener(null);
                removeTarget.setOnFocusChangeListener(null);

                if (removeTarget instanceof ViewGroup) {
                    int nInnerCount = ((ViewGroup)removeTarget).getChildCount();
                    for (int nInnerIndex = 0; nInnerIndex < nInnerCount; nInnerIndex++) {
                        ((ViewGroup)removeTarget).getChildAt(nInnerIndex).setOnFocusChangeListener(null);
                    }
                }
            }
            mBccRowView.removeAllViewsInLayout();
            if (to_cc_bcc[2] != null && to_cc_bcc[2].length > 1) {
                for (int i = 0; i < to_cc_bcc[2].length; i++) {
                    if (to_cc_bcc[2][i] != null) {
                        mBccRowView.addView(to_cc_bcc[2][i]);
                        finalView = to_cc_bcc[2][i];
                    }
                }
                mBccRowView.setVisibility(View.VISIBLE);
            } else {
                mBccRowView.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams lParams = null;
            final int mCCBCCLimitCount = 3;

            // maximum height of the recipient area, in dp
            final int mReceiveScrollViewMaxHeight = 120;

            // More than 3 vertical lines caps the detail area at 120 dp converted to pixels, for
            // example 360 px at density 3.0, and enables scrolling. Otherwise the area wraps its
            // content and scrolling is disabled.
            if (verticalLines > mCCBCCLimitCount) {
                lParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(mReceiveScrollViewMaxHeight * mContext.getResources().getDisplayMetrics().density));
                mReceiveScrollView.setEnabled(true);
            } else {
                lParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                mReceiveScrollView.setEnabled(false);
            }
            mDetailView.setLayoutParams(lParams);
            mDetailView.setTag("OK");
            // Stays null when every row was empty, since finalView is assigned only in the
            // non-empty branches.
            mFinalRecipientView = finalView;

            // Re-lays the header for its new size, then records the width so repeated calls at the
            // same width return early.
            updateMessageDetails();
            mPrevViewWidth = mMessageHeaderItem.getViewWidth();
            mRecipientUpdated = true;
        }
    }

    private void setPriorityView() {
        if (mMessage != null && this.mPriorityViewContainer != null && mPriorityView != null) {
            // A cached type of 1 or 2 reuses the stored text, color and background; a cached 0
            // hides the label.
            if (mPriorityType > 0) {
                mPriorityView.setText(mPriorityText);
                mPriorityView.setTextColor(mPriorityTextColor);
                this.mPriorityViewContainer.setBackgroundResource(mPriorityBgRId);
                this.mPriorityViewContainer.setVisibility(View.VISIBLE);
            } else if (-1 == mPriorityType) {
                // get value
                if (mMessage.mPriority == 0) {// no priority
                    mPriorityType = 0;
                    this.mPriorityViewContainer.setVisibility(View.GONE);
                } else if (mMessage.mPriority == 1 || mMessage.mPriority == 2) {// if priority is high, show the priority information
                    mPriorityType = 1;
                    mPriorityView.setText(mPriorityText = String.format(mContext.getString(R.string.priority), mContext.getString(R.string.high)));
                    mPriorityView.setTextColor(mPriorityTextColor = getResources().getColor(R.color.primary_text_red_high_priority));
                    this.mPriorityViewContainer.setBackgroundResource(mPriorityBgRId = R.drawable.high_priority_bg);
                    this.mPriorityViewContainer.setVisibility(View.VISIBLE);
                } else if (mMessage.mPriority >= 4) {// if priority is low, show the priority information
                    mPriorityType = 2;
                    mPriorityView.setText(mPriorityText = String.format(mContext.getString(R.string.priority), mContext.getString(R.string.low)));
                    mPriorityView.setTextColor(mPriorityTextColor = getResources().getColor(R.color.primary_text_blue_low_priority));
                    this.mPriorityViewContainer.setBackgroundResource(mPriorityBgRId = R.drawable.low_priority_bg);
                    this.mPriorityViewContainer.setVisibility(View.VISIBLE);
                } else {// if priority is neither none nor high nor low, don't show information
                    mPriorityType = 0;
                    this.mPriorityViewContainer.setVisibility(View.GONE);
                }
            } else {
                this.mPriorityViewContainer.setVisibility(View.GONE);
            }
        }
    }

    public void onUpdateShowPictures(boolean bHasUnloadShowImage) {
        if (mMessage != null && mShowPicturesView != null) {
            // The header is re-laid only when the button's visibility actually changed.
            int prevVisivility = mShowPicturesView.getVisibility();
            mShowPicturesVisivility = bHasUnloadShowImage ? View.VISIBLE : View.GONE;
            mShowPicturesView.setVisibility(mShowPicturesVisivility);
            if (prevVisivility != mShowPicturesVisivility) {
                updateMessageDetails();
            }
        }
    }

    public void onUpdateHeaderTab(int attachmentCount) {
        // Stores the count, updates the tabs and re-lays the header, since tabs appearing changes
        // its height.
        mAttachmentCount = attachmentCount;
        setHeaderTab();
        updateMessageDetails();
    }

    private void setHeaderTab() {
        if (mMessage != null && mHeaderTabContainer != null) {
            // Whether the invite tab shows is decided once from the incoming-meeting-invite flag
            // bit and then reused.
            if (mInvitationTabVisivility == -1) {
                if ((mMessage.mFlags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0) { // has Calendar information
                    mInvitationTabVisivility = View.VISIBLE;
                } else {
                    mInvitationTabVisivility = View.GONE;
                }
            }
            // The tab strip becomes visible once there is an invite or an attachment. This method
            // never sets it back to GONE, so once visible it stays visible for this instance.
            if (mInvitationTabVisivility == View.VISIBLE || mAttachmentCount > 0) {
                mHeaderTabVisivility = View.VISIBLE;
            }

            mHeaderTabContainer.setVisibility(mHeaderTabVisivility);

            if (mHeaderTabVisivility == View.VISIBLE) {
                mMessageTab.setSelected(true);
                mInviteTab.setVisibility(mInvitationTabVisivility);
                if (mAttachmentCount > 0) {
                    // The attachment label uses a plural resource given the count twice, once to
                    // choose the quantity form and once as the format argument; for example, 3
                    // picks the "other" form and formats it with 3.
                    mAttachmentTab.setText(mContext.getResources().getQuantityString(R.plurals.attachment_size_type, mAttachmentCount, mAttachmentCount));
                    mAttachmentTab.setVisibility(View.VISIBLE);
                } else {
                    mAttachmentTab.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setFocusSequence() {
        // Builds the D-pad focus chain. Collapsed, show_detail moves down to the first visible of
        // the show-pictures button, the always-show checkbox or the message tab, falling back to
        // message_list_swipe. Expanded, show_detail moves down to the favorite icon, and the photo
        // and favorite icon follow the same fallback order.
        if (mMessage != null) {
            if (!isExpanded()) {
                if (mShowPicturesVisivility == View.VISIBLE) {
                    mShowDetail.setNextFocusDownId(R.id.show_pictures_button);
                } else if (mAlwaysShowPicturesVisivility == View.VISIBLE) {
                    mShowDetail.setNextFocusDownId(R.id.checkbox_always_show_pictures);
                } else if (mHeaderTabVisivility == View.VISIBLE) {
                    mShowDetail.setNextFocusDownId(R.id.message_tab);
                } else {
                    mShowDetail.setNextFocusDownId(R.id.message_list_swipe);
                }
                mShowPicturesView.setNextFocusUpId(R.id.show_detail);
                mAlwaysShowPicturesView.setNextFocusUpId(R.id.show_detail);
            } else {
                mShowDetail.setNextFocusDownId(R.id.email_flag_favorite);

                if (mShowPicturesVisivility == View.VISIBLE) {
                    mFromBadge.setNextFocusDownId(R.id.show_pictures_button);
                    mFavoriteIcon.setNextFocusDownId(R.id.show_pictures_button);
                } else if (mAlwaysShowPicturesVisivility == View.VISIBLE) {
                    mFromBadge.setNextFocusDownId(R.id.checkbox_always_show_pictures);
                    mFavoriteIcon.setNextFocusDownId(R.id.checkbox_always_show_pictures);
                } else if (mHeaderTabVisivility == View.VISIBLE) {
                    mFromBadge.setNextFocusDownId(R.id.message_tab);
                    mFavoriteIcon.setNextFocusDownId(R.id.message_tab);
                } else {
                    mFromBadge.setNextFocusDownId(R.id.message_list_swipe);
                    mFavoriteIcon.setNextFocusDownId(R.id.message_list_swipe);
                }

                // The last recipient view, unless it is a TextView, is linked down to the photo's
                // down target and sideways to the photo and favorite icon. The recipient scroll
                // view is focusable only in that case.
                if (mFinalRecipientView != null && !(mFinalRecipientView instanceof TextView)) {
                    mFinalRecipientView.setNextFocusDownId(mFromBadge.getNextFocusDownId());
                    mFinalRecipientView.setNextFocusLeftId(R.id.photo);
                    mFinalRecipientView.setNextFocusRightId(R.id.email_flag_favorite);
                    mReceiveScrollView.setFocusable(true);
                } else {
                    mReceiveScrollView.setFocusable(false);
                }

                mReceiveScrollView.setNextFocusLeftId(R.id.photo);
                mReceiveScrollView.setNextFocusRightId(R.id.email_flag_favorite);

                mShowPicturesView.setNextFocusUpId(R.id.photo);
                mAlwaysShowPicturesView.setNextFocusUpId(R.id.photo);
            }

            // Both picture controls lead down to the message tab when the tab strip is visible,
            // and otherwise to message_list_swipe. Every tab leads down to message_list_swipe.
            if (mHeaderTabVisivility == View.VISIBLE) {
                mShowPicturesView.setNextFocusDownId(R.id.message_tab);
                mAlwaysShowPicturesView.setNextFocusDownId(R.id.message_tab);
            } else {
                mShowPicturesView.setNextFocusDownId(R.id.message_list_swipe);
                mAlwaysShowPicturesView.setNextFocusDownId(R.id.message_list_swipe);
            }

            mMessageTab.setNextFocusDownId(R.id.message_list_swipe);
            mInviteTab.setNextFocusDownId(R.id.message_list_swipe);
            mAttachmentTab.setNextFocusDownId(R.id.message_list_swipe);
        }
    }
}
