/*
 * Renders the body of one message inside the message list: recipient details, invite, pictures and
 * attachments areas, and the web content. The body layout is inflated once in init. After that,
 * callers feed header data through updateHeaderDetails and updateHeader, and per-message state
 * through the bit set mTabFlags. Every flag change goes through updateTabs, which stores the flags
 * and recomputes which areas are visible. The recipient details switch between a one-line summary
 * and full To/Cc/Bcc rows, and the expanded state is persisted in Preferences.
 * cleanupDetachedViews destroys the web view and cancels any calendar preview load, after which
 * the web-view methods become no-ops.
 */
package com.android.email.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amazon.pim.calendar.CalendarResponseGroup;
import com.amazon.pim.calendar.EventLoader;
import com.amazon.pim.ui.util.UIUtility;
import com.amazon.pim.calendar.EventRecurrence;
import com.amazon.pim.calendar.EventRecurrenceFormatter;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.view.MessageViewListView;
import com.android.email.view.ScrollLockingWebView;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.Utility;

/**
 * Body view of a single message in the message list view: header details, invite,
 * pictures and attachments areas and the message content.
 */
public class MessageViewChildView extends RelativeLayout {
    private static final String ADDRESS_DILIMITER = ", ";
    Context mContext;
    String mPackedCc;
    String mPackedBcc;
    String mPackedTo;
    private String mTruncatedDetails;
    ScrollLockingWebView mWebView;
    private View mInviteView;
    private ViewGroup mCalendarPlaceholder;
    private TextView mWhenDateTextView;

    private TextView mWhenTimeTextView;
    private TextView mWhereTextView;
    Button mShowPicturesButton;
    Button mAlwaysShowImages;
    /* package */ TableLayout mAttachments;
    /* package */ int mTabFlags;
    /**
     * These are the bits of mTabFlags. Each is a distinct power of two, so they combine and clear
     * independently; for example, attachment plus invite is 1 | 2 = 3.
     */
    protected static final int TAB_FLAGS_HAS_ATTACHMENT = 1 << 0;
    protected static final int TAB_FLAGS_HAS_INVITE = 1 << 1;
    protected static final int TAB_FLAGS_HAS_PICTURES = 1 << 2;
    protected static final int TAB_FLAGS_PICTURE_LOADED = 1 << 3;
    protected static final int TAB_FLAGS_TEXT_PARTIALLY_LOADED = 1 << 4;

    private ImageView mAttachmentIcon;
    private ImageView mCalendarIcon;

    Button mShowHtmlButton;
    ImageView mFlagIcon;
    int mPriority;

    private ConflictsDayView mCalendarPreview;
    /**
     * Height in pixels of the inline calendar preview, read from a dimension resource in init and
     * used by showCalendarPreview.
     */
    private int mCalendarPreviewHeight;

    /**
     * Fields used for message details area showing full lists of recipients
     */
    View mDetailsView;
    TextView mDetailsCollapsed;
    /**
     * Set once updateHeaderDetails has filled the rows; until then showDetails returns without
     * doing anything.
     */
    private boolean mDetailsInitialized;
    /**
     * Starts from the persisted preference, so a newly created view opens its details the way they
     * were last left; showDetails writes it back.
     */
    boolean mDetailsShowing;
    private DetailsViewHolder mDetailsViewHolder;
    View mDetailsFrame;

    /** Packed meeting information from the calendar event */
    private String mMeetingInfo;
    private CalendarResponseGroup mMeetingGroup;
    /** true to keep the current size during animation; false if normal */
    private boolean mIsAnimating;


    private View mAttachmentsScroll;

    private int mAttachmentCount;


    public MessageViewChildView(Context context) {
        super(context);
        init(context);
    }

    public MessageViewChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageViewChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors call this. If LayoutInflater.from gives null, nothing is inflated and
     * every view field stays null.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        if (layoutInflater != null) {
            // With attachToRoot true, inflate returns this layout itself, so the later lookup
            // through root searches the same tree as findViewById.
            View root = layoutInflater.inflate(R.layout.message_view_list_body, this, true);

            mWebView = (ScrollLockingWebView) findViewById(R.id.message_content);
            mFlagIcon = (ImageView) findViewById(R.id.flags_image);
            mInviteView = findViewById(R.id.invite_section);
            mWhenDateTextView = (TextView) findViewById(R.id.when_date);
            mWhenTimeTextView = (TextView) findViewById(R.id.when_time);
            mWhereTextView = (TextView) findViewById(R.id.where);

            mCalendarPlaceholder = (ViewGroup) findViewById(R.id.cal_placeholder);
            // When the hosting activity's pane manager has the right panel enabled, the inline
            // preview is hidden and the placeholder set to null. showCalendarPreview and
            // setClickListener check for null and skip it.
            if (mContext instanceof EmailActivity) {
                EmailActivity activity = (EmailActivity) mContext;
                if (activity.getUIController().mPaneManager.isRightPanelEnabled()) {
                    mCalendarPlaceholder.setVisibility(View.GONE);
                    mCalendarPlaceholder = null;
                }
            }
            mMeetingGroup = (CalendarResponseGroup) findViewById(R.id.calendar_response_group);

            mAttachmentsScroll = findViewById(R.id.attachments_scroll);
            mAttachments = (TableLayout) findViewById(R.id.attachments);
            mShowPicturesButton = (Button) findViewById(R.id.show_pictures);
            mAlwaysShowImages = (Button) findViewById(R.id.always_show_pictures_button);
            mShowHtmlButton = (Button) findViewById(R.id.fetch_html);

            mDetailsShowing = Preferences.getPreferences(mContext).getExpandedMessageDetails();

            // Click to show/hide
            mDetailsCollapsed = (TextView) findViewById(R.id.message_view_details_collapsed);
            mDetailsCollapsed.getPaint().setUnderlineText(true);
            mDetailsView = UiUtilities.getView(root, R.id.details_area);
            mDetailsFrame = findViewById(R.id.message_view_details_frame);

            Resources res = mContext.getResources();

            mAttachmentIcon = (ImageView) findViewById(R.id.message_child_attachment_icon);
            mCalendarIcon = (ImageView) findViewById(R.id.message_child_calendar_icon);
            mCalendarPreviewHeight = res.getDimensionPixelSize(
                    R.dimen.calendar_preview_height);
        }
    }

    /**
     * Format an address list in a brief form, using the personal name where available
     */
    private void createAddressCollapsedList(Address[] addresses, StringBuilder sb) {
        // Names are joined with the separator between entries but not before the first, and an
        // entry with no personal name contributes its address. For example, a named sender and an
        // unnamed one give "Name, address". An empty array appends nothing.
        boolean first = true;
        for (Address address : addresses) {
            if (first) {
                first = false;
            } else {
                sb.append(ADDRESS_DILIMITER);
            }
            String displayName = address.getPersonal();
            if (TextUtils.isEmpty(displayName)) {
                displayName = address.getAddress();
            }
            sb.append(displayName);
        }
    }

    /**
     * Builds the one-line summary, fills the full rows, then reapplies the persisted expanded
     * state. toAddresses and ccAddresses must be non-null because their lengths are read. The
     * summary lists To names when there are any. Cc names appear only when To is empty; otherwise
     * Cc contributes just the "more" text formatted with its count. For example, two To and three
     * Cc give the To label, both names, then the more-text with 3.
     */
    void updateHeaderDetails(Address[] fromAddresses, Address[] toAddresses,
            Address[] ccAddresses, String packedBcc, String packedCc,
            String to, com.android.email.util.MessageDetailsUtilities.ContactViewClickListener listener) {

        StringBuilder collapsedSb = null;
        mPackedBcc = packedBcc;
        mPackedCc = packedCc;
        mPackedTo = to;

        // Start building the short form, which will look like:
        // "to: name, name, ..." or
        // "cc: name, name, ..."
        if (toAddresses.length > 0) {
            collapsedSb = new StringBuilder(
                    mContext.getString(R.string.message_view_to_label));
            collapsedSb.append(" ");
            createAddressCollapsedList(toAddresses, collapsedSb);
            if (ccAddresses.length > 0) {
                collapsedSb.append(mContext.getString(R.string.message_view_details_more,
                        ccAddresses.length));
            }
        } else if (ccAddresses.length > 0) {
            // In this branch the Cc label is followed directly by the names, with no space
            // appended as in the To branch.
            collapsedSb = new StringBuilder(
                    mContext.getString(R.string.message_view_cc_label));
            createAddressCollapsedList(ccAddresses, collapsedSb);
        }

        // Finish building the short form
        if (collapsedSb != null) {
            mTruncatedDetails = collapsedSb.toString();
        } else {
            mTruncatedDetails = "";
        }

        mDetailsCollapsed.setText(mTruncatedDetails);
        // The To row uses the array passed in, while the Cc and Bcc rows are unpacked from the
        // stored packed strings rather than from ccAddresses.
        MessageViewFragmentBase.setDetailsRow(mDetailsView, toAddresses, R.id.to_addresses, R.id.to_row, false, listener);
        MessageViewFragmentBase.setDetailsRow(mDetailsView, Address.unpack(mPackedCc), R.id.cc_addresses, R.id.cc_row, false, listener);
        MessageViewFragmentBase.setDetailsRow(mDetailsView, Address.unpack(mPackedBcc), R.id.bcc_addresses, R.id.bcc_row, false, listener);

        // The flag must be set before calling showDetails, or that call would return early and the
        // persisted expanded state would not be applied.
        mDetailsInitialized = true;
        if (mDetailsShowing) {
            showDetails(Boolean.TRUE);
        }

    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // While animating, the measured size is taken directly from the layout params' width and
        // height without measuring children, so the size stays fixed until onFinishAnimation.
        if (mIsAnimating) {
            setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Show or hide the detailed header view.
     *
     * @param show true to show, false to hide
     */
    void showDetails(boolean show) {
        if (!mDetailsInitialized) {
            return; // Can't do anything until the UI is set up
        }
        mDetailsShowing = show;
        // Each toggle is persisted, so the next view created starts in the same state.
        Preferences.getPreferences(mContext).setExpandedMessageDetails(mDetailsShowing);

        // The holder is created lazily on the first toggle and reused afterwards.
        if (mDetailsViewHolder == null) {
            mDetailsViewHolder = new DetailsViewHolder(this);
        }

        if (show) {

            mDetailsFrame.setVisibility(View.VISIBLE);
            // To/Cc/Bcc fields will be hidden if their text is empty:
            mDetailsViewHolder.divider1.setVisibility(View.VISIBLE);

            // A row is made visible only when its stored string is non-empty; To checks the raw to
            // string, and Cc and Bcc check the packed strings. For an empty one, only the divider
            // is hidden here and the row keeps its current visibility.
            if (!TextUtils.isEmpty(mPackedTo)) {
                mDetailsViewHolder.toRow.setVisibility(View.VISIBLE);
                mDetailsViewHolder.divider2.setVisibility(View.VISIBLE);
            } else {
                mDetailsViewHolder.divider2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mPackedCc)) {
                mDetailsViewHolder.ccRow.setVisibility(View.VISIBLE);
                mDetailsViewHolder.divider3.setVisibility(View.VISIBLE);
            } else {
                mDetailsViewHolder.divider3.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mPackedBcc)) {
                mDetailsViewHolder.bccRow.setVisibility(View.VISIBLE);
                mDetailsViewHolder.divider4.setVisibility(View.VISIBLE);
            } else {
                mDetailsViewHolder.divider4.setVisibility(View.GONE);
            }
            // Show the hide details text
            mDetailsViewHolder.toggleView.setText(R.string.message_view_hide_details);
            // Show the arrow to hide details
            if (mDetailsViewHolder.imageView != null) {
                mDetailsViewHolder.imageView.setImageResource(R.drawable.ic_arrow_hide_details);
                mDetailsViewHolder.imageView.setBackgroundResource(R.color.message_view_hide_details_color);
            }
        } else {

            // Collapsing hides every row and divider and puts the summary text back on the toggle
            // view.
            mDetailsFrame.setVisibility(View.GONE);
            // Hide the To/Cc/Bcc rows and dividers
            mDetailsViewHolder.toRow.setVisibility(View.GONE);
            mDetailsViewHolder.ccRow.setVisibility(View.GONE);
            mDetailsViewHolder.bccRow.setVisibility(View.GONE);
            mDetailsViewHolder.divider1.setVisibility(View.GONE);
            mDetailsViewHolder.divider2.setVisibility(View.GONE);
            mDetailsViewHolder.divider3.setVisibility(View.GONE);
            mDetailsViewHolder.divider4.setVisibility(View.GONE);

            // Show the message details
            mDetailsViewHolder.toggleView.setText(mTruncatedDetails);
            //  Show the arrow to show details
            if (mDetailsViewHolder.imageView != null) {
                mDetailsViewHolder.imageView.setImageResource(R.drawable.ic_arrow_show_details);
                mDetailsViewHolder.imageView.setBackgroundResource(R.color.message_view_show_details_color);
            }
        }
    }

    /**
     * Reads the cursor row by fixed column index: 20 for packed meeting info, 23 for priority, 8
     * for flags. mMeetingInfo is set first so that updateInviteUI, reached through addTabFlags,
     * fills the invite area from this row rather than the previous one. hasAttachments passes
     * through to updateFlagView.
     */
    public void updateHeader(Cursor cursor, EventLoader el, int prevResponse, int hasAttachments) {
        mMeetingInfo = cursor.getString(20);

        updateFlagView(cursor.getInt(23), hasAttachments);

        // Has invite if the message flags mark it as a meeting invite.
        if ((cursor.getInt(8) & 4) != 0) {
            addTabFlags(TAB_FLAGS_HAS_INVITE);
            mCalendarIcon.setVisibility(View.VISIBLE);
            updateInviteButtons(prevResponse);
        } else {
            mCalendarIcon.setVisibility(View.GONE);
        }

        // The preview loads whenever meeting info is present, even when the invite bit is clear.
        if (mMeetingInfo != null) {
            showCalendarPreview(el);
        }
    }

    /** Helper to add one or more flags in {@link #mTabFlags} and update the UI */
    protected final void addTabFlags(int tabFlags) {
        // Flags are merged with OR; for example, current 1 plus 4 gives 5.
        updateTabs(mTabFlags | tabFlags);
    }

    /** Helper to remove one or more flags in {@link #mTabFlags} and update the UI */
    final void clearTabFlags(int tabFlags) {
        // Flags are cleared with AND of the complement; for example, clearing 1 from 5 gives 4.
        updateTabs(mTabFlags & ~tabFlags);
    }

    /** Update the invite, download, and show pictures areas based on provided flags. */
    void updateTabs(int tabFlags) {
        mTabFlags = tabFlags;
        updateInviteUI(tabFlags);
        makeVisible(mShowHtmlButton, (tabFlags & TAB_FLAGS_TEXT_PARTIALLY_LOADED) != 0);

        // Show the picture button if this is HTML and has pictures not already loaded.
        boolean hasPictures = (tabFlags & TAB_FLAGS_HAS_PICTURES) != 0;
        boolean pictureLoaded = (tabFlags & TAB_FLAGS_PICTURE_LOADED) != 0;
        // The button shows only when HAS_PICTURES is set and PICTURE_LOADED is not. Flags 4 show
        // it; 4 | 8 = 12 hide it.
        makeVisible(mShowPicturesButton, hasPictures && !pictureLoaded);

        // Finally, the attachments area.
        boolean attachmentsVisible = (tabFlags & TAB_FLAGS_HAS_ATTACHMENT) != 0;
        makeVisible(mAttachmentsScroll, attachmentsVisible);
    }


    /** Update the priority icon in the headerview
     *
     * @param priority priority of the message; the priority icon is shown if it is positive,
     *        otherwise it is hidden.
     */
    void updateFlagView(int priority) {
        // -1 matches neither 1 nor 0, so the attachment icon keeps its current visibility.
        updateFlagView(priority, -1);
    }

    void updateFlagView(int priority,int hasAttachments) {
        int iconId = -1;
        mPriority = priority;
        // Any positive priority shows the icon; zero or negative hides it.
        if (mPriority > 0) {
            iconId = R.drawable.ic_pim_email_priority_sm_amazon_light;
        }
        if (iconId != -1) {
            mFlagIcon.setImageResource(iconId);
            mFlagIcon.setVisibility(View.VISIBLE);
        } else {
            mFlagIcon.setVisibility(View.GONE);
        }

        if (hasAttachments == 1) {
            mAttachmentIcon.setVisibility(View.VISIBLE);
        } else if (hasAttachments == 0) {
            mAttachmentIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Controls the visibility of a view based on a boolean. If there's a state change, the
     * appropriate method in View will be called.
     * @param v The view whose visibility will be changed
     * @param visible If true, the view will become VISIBLE; if false the view will become GONE
     */
    static void makeVisible(View v, boolean visible) {
        // A null view is ignored, and setVisibility is called only when the visibility actually
        // changes.
        int newVisibility = visible ? View.VISIBLE : View.GONE;
        if (v != null && v.getVisibility() != newVisibility) {
            v.setVisibility(newVisibility);
        }
    }

    /**
     * Shows or hides the invite area and fills it from the packed meeting information.
     */
    private void updateInviteUI(int tabFlags) {
        // Visibility follows the invite flag, but the text below is filled whenever meeting info
        // exists, regardless of that flag.
        makeVisible(mInviteView, (tabFlags & TAB_FLAGS_HAS_INVITE) != 0);
        if (mMeetingInfo != null) {
            // The packed info is read by the keys LOC, DTSTART, DTEND, RRULE and ALLDAY; each
            // missing key gives null.
            PackedString info = new PackedString(mMeetingInfo);

            String loc = info.get("LOC");
            if (loc != null) {
                mWhereTextView.setText(loc);
                UIUtility.linkifyTextView(mWhereTextView);
                // The handler forwards to the view's own touch handling. It catches
                // ActivityNotFoundException from a linkified location that no app can open, and
                // reports the event as consumed in that case.
                mWhereTextView.setOnTouchListener(new  View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, final MotionEvent event) {
                        boolean retval = true;
                        try {
                            retval = v.onTouchEvent(event);

                        } catch (ActivityNotFoundException e) {
                            // no activity for the link, so don't crash
                        }
                        return retval;
                    }
                });
            }

            // Time formatting switches to 24-hour when the device uses it; date formatting shows
            // weekday, date and year.
            int flags = DateUtils.FORMAT_SHOW_TIME;
            final int flagsDate = DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
            if (DateFormat.is24HourFormat(mContext)) {
                flags |= DateUtils.FORMAT_24HOUR;
            }

            // A missing or unreadable DTSTART or DTEND leaves 0 for that bound.
            long startTime = 0L;
            long endTime = 0L;

            String startString = info.get("DTSTART");
            String endString = info.get("DTEND");
            // Both parses share one try block, so an unreadable DTSTART also skips parsing DTEND
            // and both bounds stay 0.
            try {
                if (startString != null) {
                    startTime = Utility.parseEmailDateTimeToMillis(startString);
                }
                if (endString != null) {
                    endTime = Utility.parseEmailDateTimeToMillis(endString);
                }
            } catch (java.text.ParseException e) {
                // An unreadable bound, as a missing one, stays 0.
            }

            // Get the date, including the year
            final String dateStr = UIUtility.formatDateRange(mContext, startTime, endTime,
                    flagsDate);

            // Get the time
            String timeStr = UIUtility.formatDateRange(mContext, startTime, endTime, flags);

            // With a recurrence rule, the repeat description is computed from a recurrence whose
            // start is startTime. The start is read in the local zone, or in UTC for all-day
            // events.
            String rrule = info.get("RRULE");
            String freq = null;

            String allDay = info.get("ALLDAY");
            boolean isAllday = allDay != null && allDay.equals("1");
            if (rrule != null) {
                EventRecurrence eventRecurrence = new EventRecurrence();
                eventRecurrence.parse(rrule);
                Time time = new Time(Time.getCurrentTimezone());
                if (isAllday) {
                    time.timezone = Time.TIMEZONE_UTC;
                }
                time.set(startTime);
                eventRecurrence.setStartDate(time);

                freq = EventRecurrenceFormatter.getRepeatString(mContext.getResources(), eventRecurrence);
            }

            // With a repeat string, the date gets it in parentheses: a date plus "Weekly" becomes
            // "date (Weekly)". A null date string leaves the previous date text unchanged.
            String dateText = null;
            if (dateStr != null) {
                if (freq == null) {
                    dateText = dateStr;
                } else {
                    dateText = dateStr + " (" + freq + ")";
                }
                mWhenDateTextView.setText(dateText);
            }

            // For all-day events the time text is cleared.
            if (!isAllday && timeStr != null) {
                mWhenTimeTextView.setText(timeStr);
            } else if (isAllday) {
                mWhenTimeTextView.setText("");
            }
        }
    }

    /**
     * Does nothing when init dropped the placeholder for the right-panel layout. Otherwise it
     * builds a full-width preview at the dimension height, passes in the meeting info, and only
     * then starts its load.
     */
    private void showCalendarPreview(EventLoader el) {
        if (mCalendarPlaceholder != null){
            // Each call replaces the earlier preview and cancels its load. mCalendarPreview keeps
            // only the newest one, which cleanupDetachedViews cancels.
            if (mCalendarPreview != null) {
                mCalendarPreview.cancelEventsLoad();
            }
            // Clearing the placeholder first keeps it holding at most one preview.
            mCalendarPlaceholder.removeAllViews();
            mCalendarPreview = new ConflictsDayView(mContext);
            mCalendarPreview.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, mCalendarPreviewHeight));
            mCalendarPlaceholder.addView(mCalendarPreview);
            mCalendarPreview.setSelectedMeetingInfo(mMeetingInfo);
            mCalendarPreview.load();
        }
    }

    /**
     * Returns the view to a blank state for reuse. Clearing all tab flags hides the invite,
     * fetch-HTML, pictures and attachments areas. It also hides the always-show button, scrolls
     * attachments back to the top and clears the attachment rows.
     */
    public void resetView() {
        makeVisible(mAlwaysShowImages, false);
        updateTabs(0);
        mAttachmentsScroll.scrollTo(0, 0);
        MessageViewFragmentBase.resetAttachmentView(mAttachments);
        mAttachments.setVisibility(View.GONE);
    }

    @Override
    public boolean hasFocus() {
        // Always reports not focused, whatever focus its children hold.
        return false;
    }

    /**
     * A positive count sets the attachment flag and refreshes the invite text; zero or negative
     * clears the flag, which hides the attachments scroll.
     */
    void setAttachmentCount(int count) {
        mAttachmentCount = count;
        if (mAttachmentCount > 0) {
            addTabFlags(TAB_FLAGS_HAS_ATTACHMENT);
            updateInviteUI(mTabFlags);
        } else {
            clearTabFlags(TAB_FLAGS_HAS_ATTACHMENT);
        }
    }

    /**
     * Hides the always-show button, shows a confirmation toast, and reapplies the current flags to
     * refresh visibility.
     */
    void setShowImagesForSender() {
        makeVisible(mAlwaysShowImages, false);
        Utility.showToast(mContext, R.string.message_view_always_show_pictures_confirmation);
        updateTabs(mTabFlags);
    }

    /**
     * Each clickable child is excluded from the list view's touch interception so taps reach it.
     * The single listener is shared by the pictures, always-show, details toggle and fetch-HTML
     * controls, plus the calendar placeholder when present, so it must tell them apart by view.
     */
    void setClickListener(MessageViewListView view, View.OnClickListener listener, CalendarResponseGroup.ResponseClickHandler stateClickHandler) {

        view.excludeChildrenFromInterceptions(mShowPicturesButton);
        view.excludeChildrenFromInterceptions(mAlwaysShowImages);

        view.excludeChildrenFromInterceptions(mMeetingGroup);

        view.excludeChildrenFromInterceptions(mDetailsCollapsed);

        view.excludeChildrenFromInterceptions(mShowHtmlButton);

        mMeetingGroup.setStateClickHandler(stateClickHandler);
        mShowPicturesButton.setOnClickListener(listener);
        mAlwaysShowImages.setOnClickListener(listener);
        mDetailsCollapsed.setOnClickListener(listener);
        mShowHtmlButton.setOnClickListener(listener);
        if (mCalendarPlaceholder != null) {
            view.excludeChildrenFromInterceptions(mCalendarPlaceholder);
            mCalendarPlaceholder.setOnClickListener(listener);
        }
    }

    /**
     * True while a web view exists and pictures are not yet marked loaded; false after
     * cleanupDetachedViews.
     */
    boolean shouldShowPicturesInHtml() {
        return mWebView != null && (mTabFlags & TAB_FLAGS_PICTURE_LOADED) == 0;
    }

    /**
     * Marking pictures loaded hides the show-pictures button through updateTabs, while the
     * always-show button appears.
     */
    void showPicturesInHtml() {
        makeVisible(mAlwaysShowImages, true);
        addTabFlags(TAB_FLAGS_PICTURE_LOADED);
    }

    public void updateInviteButtons(final int prevResponse) {
        // Any other prevResponse value, including 0, leaves the state as None.
        CalendarResponseGroup.ResponseState state = CalendarResponseGroup.ResponseState.None;

        // 1 = accepted, 2 = tentative, 3 = declined
        switch(prevResponse) {
            case 1:
                state = CalendarResponseGroup.ResponseState.Accepted;
                break;
            case 2:
                state = CalendarResponseGroup.ResponseState.Maybe;
                break;
            case 3:
                state = CalendarResponseGroup.ResponseState.Declined;
                break;
            default:
                break;
        }

        mMeetingGroup.setState(state);
    }

    /**
     * Looks up, once and by id, the toggle text, rows and dividers that showDetails switches.
     */
    private static class DetailsViewHolder {
        TextView toggleView;
        final View toRow;
        final View ccRow;
        final View bccRow;
        final View divider1;
        final View divider2;
        final View divider3;
        final View divider4;
        ImageView imageView;

        private DetailsViewHolder(final View root) {
            toggleView = (TextView) root.findViewById(R.id.message_view_details_collapsed);
            toRow = root.findViewById(R.id.to_row);
            ccRow = root.findViewById(R.id.cc_row);
            bccRow = root.findViewById(R.id.bcc_row);
            divider1 = root.findViewById(R.id.divider1);
            divider2 = root.findViewById(R.id.divider2);
            divider3 = root.findViewById(R.id.divider3);
            divider4 = root.findViewById(R.id.divider4);
        }
    }
    
    /**
     * Forwards pause to the web view; this does nothing once cleanupDetachedViews has set it to
     * null.
     */
    public void onPause() {

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }
    
    /**
     * The web view is stopped, freed, destroyed and set to null, so later onPause, onResume and
     * shouldShowPicturesInHtml see no web view. Any pending calendar preview load is cancelled.
     */
    public void cleanupDetachedViews() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.freeMemory();
            mWebView.destroy();
            mWebView = null;
        }
        if (mCalendarPreview != null) {
            mCalendarPreview.cancelEventsLoad();
            mCalendarPreview = null;
        }
    }
    
    /**
     * Called when this view is about to be animated.
     */
    public void onPrepareAnimation() {
        // Makes onMeasure keep the current layout-param size until onFinishAnimation clears the
        // flag.
        mIsAnimating = true;
    }

    /**
     * Called when this view is done animating.
     */
    public void onFinishAnimation() {
        mIsAnimating = false;
    }
}
