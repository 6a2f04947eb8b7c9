/*
 * Shows the body of one message in a conversation: a collapsible To/Cc/Bcc header, the subject, a
 * meeting-invite section with date, time, place and response buttons, an optional calendar
 * conflicts preview, attachments, buttons for showing pictures or fetching more content, and a
 * WebView for the message content. Callers fill it through updateHeaderDetails, updateHeader,
 * setSubject and setAttachmentCount, and the bit set mTabFlags decides which optional sections are
 * visible, always through updateTabs. The recipient panel's expanded state is read from
 * Preferences at construction and written back on every change. During an animation measuring is
 * frozen to the layout params until animationEnded. destroy releases listeners and the context, so
 * it must come last.
 */
package com.android.email.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.ScaleUtils;
import com.amazon.pim.calendar.CalendarResponseGroup;
import com.amazon.pim.calendar.CalendarResponseGroupBase;
import com.amazon.pim.calendar.EventRecurrence;
import com.amazon.pim.calendar.EventRecurrenceFormatter;
import com.amazon.pim.platform.widget.PlatWebView;
import com.amazon.pim.platform.widget.PlatWebViewClient;
import com.amazon.pim.ui.util.UIUtility;
import com.android.common.contacts.ContactBubbleConfiguration;
import com.android.common.contacts.ContactEntry;
import com.android.common.contacts.ContactListView;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.ConflictsDayView;
import com.android.email.activity.MessageWebViewHandler;
import com.android.email.animation.MessagesAnimationCallback;
import com.android.email.util.MessageDetailsUtilities;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.Utility;

public class MessageDetailsConversationBody extends RelativeLayout implements MessagesAnimationCallback {

    /**
     * Bit values kept together in mTabFlags; each gets its own power of two so any mix can be
     * stored, e.g. an attachment plus unloaded pictures is 1 | 4 = 5.
     */
    public static final int TAB_FLAGS_HAS_ATTACHMENT = 1;
    public static final int TAB_FLAGS_HAS_INVITE = 2;
    public static final int TAB_FLAGS_HAS_PICTURES = 4;
    public static final int TAB_FLAGS_PICTURE_LOADED = 8;
    public static final int TAB_FLAGS_TEXT_PARTIALLY_LOADED = 16;

    /**
     * Length at which address lists are truncated
     */
    public static final int MAX_COLLAPSED_ADDRESS_LIST_LENGTH = 200;

    /**
     * Loaded on the first construction only and then shared by every instance of this view, so
     * they follow the resources of the context that was used first.
     */
    private static Drawable sDetailsMoreDrawable;
    private static Drawable sDetailsLessDrawable;
    private static String sDetailsMoreDesc;
    private static String sDetailsLessDesc;

    /**
     * Set once the four shared statics above are loaded, so later instances skip the resource
     * lookups.
     */
    private static boolean sInit = false;

    /**
     * Single-line "To: ... Cc: ..." summary shown while the details panel is collapsed; the
     * chevron beside it shows the expand or collapse state.
     */
    TextView mDetailsCollapsed;
    ImageView mDetailsCollapsedMore;

    /**
     * Whether or not the contents of details view have been initialized.
     */
    private boolean mDetailsInitialized;

    /**
     * Whether or not the "details" panel is visible at the moment.
     */
    public boolean mDetailsShowing;

    /**
     * The part of the "details" area that displays To: Cc: Bcc:
     */
    View mDetailsView;

    /**
     * Separator placed between names in the collapsed summary, followed by one space.
     */
    private String mContactDelimeter;

    /**
     * Raw packed recipient strings from the last updateHeaderDetails call; showDetails(true) shows
     * a row only when its string is non-empty.
     */
    String mPackedBcc;
    String mPackedCc;
    String mPackedTo;


    /**
     * Created on the first showDetails(boolean) call after initialization and reused after that.
     */
    private MessageDetailsUtilities.RecipientViewHolder mDetailsViewHolder;

    /**
     * Packed meeting data that updateInviteUI reads under the keys LOC, DTSTART, DTEND, RRULE and
     * ALLDAY; null leaves the invite texts untouched.
     */
    public String mMeetingInfo;

    private View mInviteView;
    private TextView mWhereTextView;
    private TextView mWhenDateTextView;
    private TextView mWhenTimeTextView;

    private FrameLayout mWebViewFrame;
    Button mShowPicturesButton;
    Button mAlwaysShowImages;
    public Button mShowHtmlButton;
    public TextView mShowHtmlLoadingText;
    public ProgressBar mShowHtmlLoadingProgress;
    public TableLayout mAttachments;
    private View mAttachmentsScroll;
    private int mAttachmentCount;

    private ConflictsDayView mConflictsDayView;
    private ViewGroup mCalendarPlaceholder;
    private TextView mSubject;
    private View mMessageLoadingBar;
    private ContactBubbleConfiguration mContactListConfig;
    private boolean mUnderlineLinks;
    /**
     * Height in pixels given to the conflicts preview in setConflictsView, read once from a scaled
     * dimension.
     */
    private int mCalendarPreviewHeight;

    /**
     * True from onPrepareAnimation until animationEnded; while true onMeasure does not measure
     * children.
     */
    private boolean mIsAnimating;
    private CalendarResponseGroup mMeetingGroup;
    Context mContext;
    private ScrollLockingWebView mWebView;
    /**
     * Current bit set of TAB_FLAGS_* values; change it only through updateTabs, addTabFlags or
     * clearTabFlags so the visible sections stay in step with it.
     */
    int mTabFlags;

    public MessageDetailsConversationBody(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageDetailsConversationBody(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageDetailsConversationBody(final Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the WebView into its frame, configures it and binds it to the given client and handler.
     * @return the webview
     */
    public ScrollLockingWebView setUpWebView(final PlatWebViewClient webViewClient,
                    final MessageWebViewHandler gestureHandler){
        // The layout is added into mWebViewFrame, so the frame should be emptied with
        // detachCurrentWebView before this runs again for another message.
        LayoutInflater.from(mContext).inflate(R.layout.message_details_webview, mWebViewFrame);
        mWebView = (ScrollLockingWebView) mWebViewFrame.findViewById(R.id.message_content);
        PlatWebView.PlatWebSettings webSettings = mWebView.getWebSettings();
        // On-screen zoom buttons are shown only on devices without multitouch, where pinch zoom is
        // not available; zoom itself stays on either way.
        boolean supportMultiTouch = mContext.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        webSettings.setDisplayZoomControls(!supportMultiTouch);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setHighRenderPriority();
        mWebView.setWebViewClient(webViewClient);
        gestureHandler.bindWebView(mWebView);
        gestureHandler.excludeChildrenFromInterceptions(mWebView);
        return mWebView;
    }

    /**
     * Runs from every constructor. If no inflater is returned, no layout is inflated and all view
     * fields stay null.
     */
    private void init(final Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (inflater != null) {
            Resources res = mContext.getResources();
            if (!sInit) {
                sDetailsMoreDesc = res.getString(R.string.tte_message_view_details_more);
                sDetailsLessDesc = res.getString(R.string.tte_message_view_details_less);
                sDetailsMoreDrawable = res.getDrawable(R.drawable.ic_chevron_down_selector);
                sDetailsLessDrawable = res.getDrawable(R.drawable.ic_chevron_up_selector);
                sInit = true;
            }
            // The layout is attached to this view, so the findViewById calls below search its
            // children.
            inflater.inflate(R.layout.message_details_conversation_body, this, true);
            mMessageLoadingBar = findViewById(R.id.message_details_body_loading);
            mInviteView = findViewById(R.id.invite_section);
            mWhenDateTextView = (TextView)findViewById(R.id.when_date);
            mWhenTimeTextView = (TextView)findViewById(R.id.when_time);
            mWhereTextView = (TextView)findViewById(R.id.where);
            mSubject = (TextView)findViewById(R.id.subject);

            mWebViewFrame = (FrameLayout)findViewById(R.id.message_webview_frame);

            // Gives recipient bubbles and their separators the message-details text styles; it is
            // attached to each detail row when setDetailsRow first sets that row up.
            mContactListConfig = new ContactBubbleConfiguration(context) {

                @Override
                public void setSeparatorViewStyle(TextView separator) {
                    separator.setTextAppearance(MessageDetailsConversationBody.this.mContext,
                            R.style.message_view_recipients_separator);
                }

                @Override
                public void setContactTextStyle(TextView contactView) {
                    contactView.setTextAppearance(MessageDetailsConversationBody.this.mContext,
                            R.style.message_view_details_recipients);
                }

            };
            mUnderlineLinks = res.getBoolean(R.bool.underline_links);
            mCalendarPlaceholder = (ViewGroup)findViewById(R.id.cal_placeholder);
            mMeetingGroup = (CalendarResponseGroup)findViewById(R.id.calendar_response_group);
            mAttachmentsScroll = findViewById(R.id.attachments_scroll);
            mAttachments = (TableLayout)findViewById(R.id.attachments);
            mShowPicturesButton = (Button)findViewById(R.id.show_pictures);
            mAlwaysShowImages = (Button)findViewById(R.id.always_show_pictures_button);
            mShowHtmlButton = (Button) findViewById(R.id.fetch_html);
            mShowHtmlLoadingText = (TextView) findViewById(R.id.fetching_html);
            mShowHtmlLoadingProgress = (ProgressBar) findViewById(R.id.fetching_html_progress);
            mCalendarPreviewHeight = ScaleUtils.getScaledPixelSize(res, R.dimen.calendar_preview_height);
            // Starts from the saved expanded/collapsed choice; it takes effect only once
            // updateHeaderDetails has run.
            mDetailsShowing = Preferences.getPreferences(mContext).getExpandedMessageDetails();
            mDetailsCollapsed = (TextView) findViewById(R.id.message_view_details_collapsed);
            mDetailsCollapsedMore = (ImageView) findViewById(R.id.message_view_details_collapsed_more);
            mDetailsView = findViewById(R.id.details_area);
            mContactDelimeter = res.getString(R.string.recipients_separator);
        }
    }

    /**
     * Helper class to create a Spannable for our detailsCollapsed text view that mimics the style
     * of a single TextView containing rich text.
     */
    private static class CustomTypefaceTextAppearanceSpan extends TextAppearanceSpan {

        private Typeface mTypeface = null;

        /**
         * A throwaway TextView is styled with the same appearance so the typeface that style
         * resolves to can be read back and stored.
         */
        public CustomTypefaceTextAppearanceSpan(Context context, int appearance) {
            super(context, appearance);
            TextView tv = new TextView(context);
            tv.setTextAppearance(context, appearance);
            mTypeface = tv.getTypeface();
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            super.updateMeasureState(ds);
            ds.setTypeface(mTypeface);
        }
    }

    /**
     * Update the collapsed recipient text and the To/Cc/Bcc detail rows.
     *
     * @param from The sender details.
     * @param to The recipient details.
     * @param cc The recipient details.
     * @param packedBcc The packed Bcc recipients.
     * @param packedCc The packed Cc recipients.
     * @param packedTo The packed To recipients.
     * @param msgId The message id.
     */
    public void updateHeaderDetails(Address[] from, Address[] to, Address[] cc,
            String packedBcc, String packedCc, String packedTo, long msgId) {
        // Builds text such as "To: Ann, Bob Cc: Carl", with only the label words styled. The to
        // and cc arrays must not be null, because their lengths are read directly.
        SpannableStringBuilder destinationSb = new SpannableStringBuilder();


        mPackedBcc = packedBcc;
        mPackedCc = packedCc;
        mPackedTo = packedTo;

        // Bcc has no Address[] parameter, so it comes from the packed string; it only feeds the
        // expanded Bcc row and never the collapsed summary.
        Address[] bcc = Address.unpack(mPackedBcc);

        // update destination text
        if (to.length > 0) {
            destinationSb.append(mContext.getString(R.string.message_view_to_label));
            CustomTypefaceTextAppearanceSpan span = new
                    CustomTypefaceTextAppearanceSpan(mContext,
                            R.style.message_view_details_collapsed_label);
            // The span covers just the label appended so far; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // names appended after it from taking the label style.
            destinationSb.setSpan(span, 0, destinationSb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            destinationSb.append(" ");
            // The count of names left out, returned by this call, is not used here.
            createAddressCollapsedList(to, destinationSb);
            if (cc.length > 0) {
                destinationSb.append(" ");
            }
        }
        if (cc.length > 0) {
            // Cc may follow To, so the label span starts at the current end of the builder and not
            // at 0.
            int start = destinationSb.length();
            destinationSb.append(mContext.getString(R.string.message_view_cc_label));
            CustomTypefaceTextAppearanceSpan span = new
                    CustomTypefaceTextAppearanceSpan(mContext,
                            R.style.message_view_details_collapsed_label);
            destinationSb.setSpan(span, start, destinationSb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            destinationSb.append(" ");
            createAddressCollapsedList(cc, destinationSb);
        }
        // Points the chevron to match whether the panel is visible right now, before the saved
        // state is applied further down.
        showDetails();
        mDetailsCollapsed.setText(destinationSb);

        // Build the (possibly hidden) recipient views, whether we display them or not.
        MessageDetailsUtilities.ContactViewClickListener listener =
                new MessageDetailsUtilities.ContactViewClickListener(mContext, msgId, null);
        // setDetailsRow returns null for an empty address list or a missing row, and
        // safeSetOnItemClickListener then skips it, so only filled rows get the listener.
        safeSetOnItemClickListener(setDetailsRow(to, R.id.to_addresses, R.string.message_view_to_label), listener);
        safeSetOnItemClickListener(setDetailsRow(cc, R.id.cc_addresses, R.string.message_view_cc_label), listener);
        safeSetOnItemClickListener(setDetailsRow(bcc, R.id.bcc_addresses, R.string.message_view_bcc_label), listener);

        // Only from here on does showDetails(boolean) act, so the saved expanded state is applied
        // once the rows hold data.
        mDetailsInitialized = true;

        // Applies the state loaded from Preferences in init, or the last one chosen by the user.
        showDetails(mDetailsShowing);
    }

    private void safeSetOnItemClickListener(ContactListView contactListView,
            MessageDetailsUtilities.ContactViewClickListener listener) {
        if (contactListView != null) {
            contactListView.setOnItemClickListener(listener);
        }
    }

    /**
     * Set the "show details" state.  The details field must have been previously initialized by
     * a call to updateHeaderDetails().
     * @param showDetails whether the user is expanding or collapsing the details.
     */
    public void showDetails(boolean showDetails) {
        // Don't allow state to change until we've been called for the first time by
        // updateHeaderDetails().
        if (mDetailsInitialized) {
            mDetailsShowing = showDetails;
            Preferences.getPreferences(mContext).setExpandedMessageDetails(mDetailsShowing);
            if (mDetailsViewHolder == null) {
                mDetailsViewHolder = new MessageDetailsUtilities.RecipientViewHolder(this);
            }
            if (showDetails) {
                showDetailsPanel(true);
                // A row is shown only when its packed string is non-empty; rows with no recipients
                // keep their current visibility.
                if (!TextUtils.isEmpty(mPackedTo)) {
                    mDetailsViewHolder.toRow.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(mPackedCc)) {
                    mDetailsViewHolder.ccRow.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(mPackedBcc)) {
                    mDetailsViewHolder.bccRow.setVisibility(View.VISIBLE);
                }
                mDetailsCollapsed.setVisibility(View.GONE);
                mDetailsCollapsedMore.setVisibility(View.VISIBLE);
                // false selects the "less" chevron and description, telling the user that tapping
                // will collapse.
                updateExpandState(false);
            } else {
                showDetailsPanel(false);
                mDetailsViewHolder.toRow.setVisibility(View.GONE);
                mDetailsViewHolder.ccRow.setVisibility(View.GONE);
                mDetailsViewHolder.bccRow.setVisibility(View.GONE);
                mDetailsCollapsed.setVisibility(View.VISIBLE);
                // The panel was just set GONE, so this picks the "more" chevron.
                showDetails();
            }
        }
    }

    private void showDetailsPanel(boolean show) {
        mDetailsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses the chevron from the panel's real visibility and not from mDetailsShowing, so it
     * also gives the right result before the details are initialized.
     */
    private void showDetails() {
        // point the chevron according to whether the details panel is showing
        if(mDetailsView.getVisibility() == View.VISIBLE) {
            updateExpandState(false);
        } else {
            updateExpandState(true);
        }

        mDetailsCollapsedMore.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the "more" drawable and description (the panel can be expanded), and false shows
     * the "less" pair.
     */
    public void updateExpandState(boolean expand) {
        mDetailsCollapsedMore.setImageDrawable(expand ?
                sDetailsMoreDrawable : sDetailsLessDrawable);
        mDetailsCollapsedMore.setContentDescription(expand ? sDetailsMoreDesc : sDetailsLessDesc);
    }

    /**
     * Fills one recipient row and returns it, or returns null when the row is missing or there are
     * no addresses. Rows are cached in a SparseArray keyed by view id and stored as the tag of
     * mDetailsView, so findViewById and the label setup run only the first time each id is asked
     * for.
     */
    private ContactListView setDetailsRow(Address[] addresses, int resId, int labelId) {
        ContactListView view = null;
        if (mDetailsView == null) {
            // shouldn't happen but let's be defensive.
        } else {
            // Cache the details rows to avoid further findViewById calls.
            @SuppressWarnings("unchecked")
            SparseArray<ContactListView> rows =
                    (SparseArray<ContactListView>)mDetailsView.getTag();
            if (rows == null) {
                // Sized for the three rows: To, Cc and Bcc.
                rows = new SparseArray<ContactListView>(3);
                mDetailsView.setTag(rows);
            }
            view = rows.get(resId);
            if (view == null) {
                view = (ContactListView)mDetailsView.findViewById(resId);
                if (view == null) {
                    return null;
                }

                // init view
                view.setContactListConfiguration(mContactListConfig);

                // The label view is built once per row and attached as the row's prefix, with a
                // content description for accessibility.
                TextView textView = (TextView) LayoutInflater.from(mContext).
                        inflate(R.layout.recipient_label, null, false);
                textView.setText(labelId);
                textView.setTextAppearance(mContext,
                        R.style.message_view_details_expanded_label);
                textView.setContentDescription(mContext.getString(labelId));
                view.setPrefixView(textView);
                rows.put(resId, view);
            }
            // An empty list hides the row, and null is returned so the caller attaches no click
            // listener to it.
            if ((addresses == null) || (addresses.length == 0)) {
                view.setVisibility(View.GONE);
                view = null;
            } else {
                // Clears the row first so entries from a previously shown message do not stay.
                view.clear();
                ContactEntry[] entries = new ContactEntry[addresses.length];
                int i = 0;
                for (Address a : addresses) {
                    String addr = a.getAddress();
                    String personal = a.getPersonal();
                    ContactEntry entry = ContactEntry.createTempEntry(personal, addr,
                            view.getContactType());
                    entries[i++] = entry;
                }
                view.addEntries(entries);
            }
        }
        return view;
    }

    /**
     * Append an address list to a StringBuilder for "collapsed" view.
     *
     * @param addresses The addresses to append.
     * @param sb The destination.
     * @return remaining count of unused addresses (e.g. if we hit our limit)
     */
    private int createAddressCollapsedList(Address[] addresses, SpannableStringBuilder sb) {
        int count = 0;
        if (addresses != null) {
            count = addresses.length;
            boolean first = true;
            for (Address address : addresses) {
                if (first) {
                    first = false;
                } else {
                    sb.append(mContactDelimeter).append(' ');
                }
                // The display name is used when present, otherwise the bare address.
                String addr = address.getPersonal();
                if (TextUtils.isEmpty(addr)) {
                    addr = address.getAddress();
                }
                sb.append(addr);

                // Track the number of unused addresses to avoid lengthy lists
                count--;
                if (sb.length() >= MAX_COLLAPSED_ADDRESS_LIST_LENGTH) break;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps this view at the size set in its layout params while an animation resizes it,
        // instead of measuring the children again each frame.
        if (mIsAnimating){
            //If we are still animating use measurements from our layouts to avoid abruptly
            //messing with the measurements of containing views
            setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * mMeetingInfo is stored before the flags are added because addTabFlags goes through
     * updateInviteUI, which reads it. preferredTabFlags is not used here.
     */
    public void updateHeader(String meetingInfo, int flags, int prevResponse, int preferredTabFlags){
        mMeetingInfo = meetingInfo;
        // content flag 4 marks a message carrying a meeting invite
        if ((flags & 4) != 0) {
            addTabFlags(TAB_FLAGS_HAS_INVITE);
            updateInviteButtons(prevResponse);
        }

        // When the details panel is expanded the collapsed summary stays as showDetails(boolean)
        // left it.
        if (!mDetailsShowing) {
            mDetailsCollapsed.setVisibility(View.VISIBLE);
        }
        showDetails();
    }

    public void setSubject(String subject) {
        String text;
        // Both null and empty subjects show the placeholder string.
        if (TextUtils.isEmpty(subject)) {
            text = mContext.getString(R.string.message_view_no_message_subject);
        } else {
            text = subject;
        }
        mSubject.setText(text);
        mSubject.setVisibility(View.VISIBLE);
    }

    /**
     * @param flags a bit set flag to be added to the currently active tabs.
     */
    public final void addTabFlags(int flags) {
        // For example, with mTabFlags 1 (attachment), adding 4 gives 5, and all sections are then
        // refreshed for the new value.
        updateTabs(mTabFlags | flags);
    }

    /**
     * @param flags a bit set flag to be removed from the currently active tabs.
     */
    public final void clearTabFlags(int flags) {
        // For example, with mTabFlags 5, clearing 1 leaves 4 and hides the attachments area.
        updateTabs(mTabFlags & ~flags);
    }

    /**
     * Stores the tab flags and updates the invite, html, pictures and attachments UI to match.
     */
    void updateTabs(int newFlags) {
        mTabFlags = newFlags;
        updateInviteUI(newFlags);
        makeVisible(mShowHtmlButton, (newFlags & TAB_FLAGS_TEXT_PARTIALLY_LOADED) != 0);
        boolean hasImages = (newFlags & TAB_FLAGS_HAS_PICTURES) != 0;
        boolean isImageLoaded = (newFlags & TAB_FLAGS_PICTURE_LOADED) != 0;
        makeVisible(mShowPicturesButton, hasImages && !isImageLoaded);
        makeVisible(mAttachmentsScroll, (newFlags & TAB_FLAGS_HAS_ATTACHMENT) != 0);
    }

    /**
     * Helper to set/clear visibility of a view based on boolean
     */
    static void makeVisible(View v, boolean isVisible) {
        int desiredVisibilty = isVisible ? View.VISIBLE : View.GONE;
        if ((v != null) && (v.getVisibility() != desiredVisibilty)) {
            v.setVisibility(desiredVisibilty);
        }
    }

    /**
     * Shows the invite section only when TAB_FLAGS_HAS_INVITE is set, but fills its texts whenever
     * meeting info is present. A text view keeps its previous value whenever the matching key is
     * missing or formats to null.
     */
    private void updateInviteUI(int newFlags){
        makeVisible(mInviteView, ((newFlags & TAB_FLAGS_HAS_INVITE) != 0));
        if (mMeetingInfo != null) {
            PackedString meetingInfo = new PackedString(mMeetingInfo);
            String locationInfo = meetingInfo.get("LOC");
            if (locationInfo != null) {
                mWhereTextView.setText(locationInfo);
            }
            // Date shown with weekday, abbreviated month and year; the time part is formatted on
            // its own with the 12/24-hour setting from the system.
            int dateTimeFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
            int timeFlags = DateUtils.FORMAT_SHOW_TIME;
            if (DateFormat.is24HourFormat(mContext)) {
                timeFlags |= DateUtils.FORMAT_24HOUR;
            }
            String dateSentString = meetingInfo.get("DTSTART");
            long start = 0;
            long end = 0;
            try {
                if (dateSentString != null) {
                    // Both bounds share one try, so if DTSTART cannot be parsed, DTEND is never
                    // read and end stays 0 as well.
                    start = Utility.parseEmailDateTimeToMillis(dateSentString);
                }
                dateSentString = meetingInfo.get("DTEND");
                if (dateSentString != null) {
                    end = Utility.parseEmailDateTimeToMillis(dateSentString);
                }
            } catch (java.text.ParseException e) {
                // An unreadable bound stays 0, as a missing one does.
            }

            String startDateString = UIUtility.formatDateRange(mContext, start, end, dateTimeFlags);
            String timeString = UIUtility.formatDateRange(mContext, start, end, timeFlags);
            String recurrence = meetingInfo.get("RRULE");
            String recurrenceString = null;
            boolean allDay = false;
            String allDayStr = meetingInfo.get("ALLDAY");
            if (allDayStr != null) {
                // Only the exact string "1" marks an all-day meeting; any other value, or none,
                // leaves it false.
                allDay = allDayStr.equals("1");
            }
            if (recurrence != null) {
                EventRecurrence eventRecurrence = new EventRecurrence();
                eventRecurrence.parse(recurrence);

                // Construct event recurrence based on event start date.
                Time date = new Time(Time.getCurrentTimezone());
                if (allDay) {
                    // An all-day event's start is taken in UTC for the recurrence text, so the
                    // date is not shifted into a different day by the local time zone.
                    date.timezone = Time.TIMEZONE_UTC;
                }
                date.set(start);
                eventRecurrence.setStartDate(date);
                recurrenceString = EventRecurrenceFormatter.getRepeatString(mContext
                        .getResources(),
                        eventRecurrence);
            }
            if (startDateString != null) {
                if (recurrenceString == null) {
                    mWhenDateTextView.setText(startDateString);
                } else {
                    // A recurring meeting shows as "<date> (<repeat rule>)".
                    String whenText = startDateString + " ("
                            + recurrenceString + ")";
                    mWhenDateTextView.setText(whenText);
                }
            }
            // the time is not shown for all-day meetings
            if (!allDay && timeString != null) {
                mWhenTimeTextView.setText(timeString);
            }
        }
    }

    /**
     * Return the view displaying a conflicts for a meeting. Returns null if one isn't being shown.
     */
    public ConflictsDayView getConflictsView() {
        return mConflictsDayView;
    }

    /**
     * Set the view displaying conflicts for a meeting.
     * Passing null will hide any calendar preview.
     */
    public void setConflictsView(ConflictsDayView view) {
        // silently ignore if the layout has no calendar placeholder
        if (mCalendarPlaceholder != null) {

            if (mConflictsDayView != null) {
                mCalendarPlaceholder.removeAllViews();
            }
            mConflictsDayView = view;
            if (mConflictsDayView != null) {
                mConflictsDayView.setLayoutParams(
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, mCalendarPreviewHeight));
                mCalendarPlaceholder.addView(mConflictsDayView);
            }
        }
    }

    /**
     * Resets all of the fields in the body view.
     */
    public void resetView() {
        // Clear visibility of UI elements (some will be set visible later as data is loaded)
        makeVisible(mAlwaysShowImages, false);
        updateTabs(0);
        mAttachments.removeAllViews();
        mAttachments.setVisibility(View.GONE);
        makeVisible(mSubject, true);
    }

    /**
     * Always reports no focus, whatever child is focused.
     */
    @Override
    public boolean hasFocus(){
        return false;
    }

    /**
     * Any positive count sets the attachment flag, and zero or a negative count clears it.
     */
    public void setAttachmentCount(int attachmentCount) {
        mAttachmentCount = attachmentCount;
        if (mAttachmentCount > 0) {
            addTabFlags(TAB_FLAGS_HAS_ATTACHMENT);
            updateInviteUI(mTabFlags);
        } else {
            clearTabFlags(TAB_FLAGS_HAS_ATTACHMENT);
        }

    }

    /**
     * Hides the always-show button, confirms with a toast and reapplies the current flags
     * unchanged so the sections are refreshed.
     */
    public void setShowImagesForSender(){
        makeVisible(mAlwaysShowImages, false);
        Utility.showToastResource(
                mContext, R.string.message_view_always_show_pictures_confirmation);
        updateTabs(mTabFlags);
    }

    /**
     * Set all of the click listeners for the view.
     */
    public void setClickListener(final View.OnClickListener onClickListener){
        mDetailsCollapsed.setOnClickListener(onClickListener);
        mDetailsCollapsedMore.setOnClickListener(onClickListener);
        mShowPicturesButton.setOnClickListener(onClickListener);
        mAlwaysShowImages.setOnClickListener(onClickListener);
        mShowHtmlButton.setOnClickListener(onClickListener);
        if (mCalendarPlaceholder !=null){
            mCalendarPlaceholder.setOnClickListener(onClickListener);
        }
    }

    public void setResponseClickListener(CalendarResponseGroupBase.ResponseClickHandler clickListener){
        mMeetingGroup.setStateClickHandler(clickListener);
    }

    public void setClickedMeetingResponse() {
        mMeetingGroup.setClickedState();
    }

    /**
     * True only when a web view exists and pictures have not yet been marked as loaded.
     */
    public boolean shouldShowPicturesInHtml(){
        return mWebView != null && (mTabFlags & TAB_FLAGS_PICTURE_LOADED) == 0;
    }

    public void showPicturesInHtml(){
        // Setting TAB_FLAGS_PICTURE_LOADED hides the show-pictures button through updateTabs, and
        // the always-show button is offered in its place.
        makeVisible(mAlwaysShowImages, true);
        addTabFlags(TAB_FLAGS_PICTURE_LOADED);
    }


    public void setMeetingGroupPopupClickListener(PopupMenu.OnMenuItemClickListener listener) {
        mMeetingGroup.setPopupMenuClickListener(listener);
    }

    /**
     * Any value other than 1, 2 or 3 leaves the group in the None state.
     */
    public void updateInviteButtons(final int response) {
        CalendarResponseGroupBase.ResponseState clickedState = CalendarResponseGroupBase.ResponseState.None;
        // 1 = accepted, 2 = tentative, 3 = declined
        switch (response){
            case 1:
                clickedState = CalendarResponseGroupBase.ResponseState.Accepted;
                break;
            case 2:
                clickedState = CalendarResponseGroupBase.ResponseState.Maybe;
                break;
            case 3:
                clickedState = CalendarResponseGroupBase.ResponseState.Declined;
                break;
            default:
                break;
        }
        mMeetingGroup.setState(clickedState);
    }

    /**
     * Destroys the web view and removes any calendar preview.
     */
    public void destroyView(){
        if (mWebView != null){
            mWebView.destroyView();
            mWebView = null;
        }
        setConflictsView(null);
    }

    @Override
    public void onPrepareAnimation() {
        mIsAnimating = true;

    }

    public TextView getSubjectView(){
        return mSubject;
    }

    /**
     * Call this last: mContext becomes null, and mCalendarPlaceholder too, so later calls that
     * read them fail or quietly do nothing. mDetailsView must be non-null here, because its tag is
     * read without a check.
     */
    public void destroy() {
        mContext = null;
        mMeetingGroup.setStateClickHandler(null);
        mMeetingGroup.setPopupMenuClickListener(null);
        mShowPicturesButton.setOnClickListener(null);
        mAlwaysShowImages.setOnClickListener(null);
        mShowHtmlButton.setOnClickListener(null);

        mDetailsCollapsed.setOnClickListener(null);
        mDetailsCollapsedMore.setOnClickListener(null);
        if (mCalendarPlaceholder != null) {
            mCalendarPlaceholder.setOnClickListener(null);
            mCalendarPlaceholder = null;
        }

        // Release the cached detail rows.
        @SuppressWarnings("unchecked")
        SparseArray<ContactListView> rows = (SparseArray<ContactListView>) mDetailsView.getTag();
        if (rows != null) {
            int size = rows.size();
            for(int i = 0; i < size; i++) {
                // Each cached row drops the contact-list configuration that refers back to this
                // view before the cache is emptied and the tag cleared.
                rows.valueAt(i).setContactListConfiguration(null);
            }
            rows.clear();
        }
        mDetailsView.setTag(null);
    }

    public ScrollLockingWebView getWebView() {
        return mWebView;
    }

    @Override
    public int getExtraHeight() {
        return 0;
    }

    @Override
    public void animationStarted() {
    }

    @Override
    public void animationEnded() {
        // Measuring goes back to normal on the next layout pass, since onMeasure checks this flag.
        mIsAnimating = false;
    }

    public boolean isAnimating(){
        return mIsAnimating;
    }

    /**
     * Sets the current web view's mMessageId to -1 and keeps the view; with no web view it does
     * nothing.
     */
    public void resetMessage() {
        if (mWebView != null) {
            mWebView.mMessageId = -1;
        }
    }

    /**
     * Helper function to get us back to a known state after switching messages
     */
    public void detachCurrentWebView() {
        // The frame is emptied before the view is destroyed, so the next setUpWebView inflates
        // into an empty frame and the frame holds one web view.
        mWebViewFrame.removeAllViews();
        if (mWebView != null){
            mWebView.destroyView();
        }
        mWebView = null;
    }

    /**
     * Set visibility of loading progress
     *
     * @param visibility the View visibility to apply
     */
    public void setLoadingVisibility(int visibility) {
        mMessageLoadingBar.setVisibility(visibility);
    }

    /**
     * @return What State this is currently set to
     */
    public CalendarResponseGroupBase.ResponseState getClickedState(){
        return mMeetingGroup.getClickedState();
    }
}
