/*
 * Shows a meeting-invitation card inside a message and sends the user's accept, tentative or
 * decline reply. bindMessage stores the message and folder and fills the card through
 * setMeetingInfo. It then registers the view with ConversationViewManager so that a reply made
 * from any view showing the same message id comes back through onEventStatusChanged. A button tap
 * goes through onClick, which checks the network and the calendar permission before sendResponse.
 * sendResponse broadcasts the new status, posts the "respond" value to the message URI on a
 * background query handler, and swaps the buttons for an animated status line.
 */
package com.android.email.browse;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.email.R;
import com.android.email.event.UiEvent;
import com.android.email.oplusui.utils.DateUtil;
import com.android.email.permissions.EmailPermissions;
import com.android.email.permissions.callback.OnCalendarPermissionCallback;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.android.email.ui.ConversationViewManager;
import com.android.email.ui.EventStatusListener;
import com.android.email.utils.ExtensionKt;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.StringUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Confirmation view for meeting invitation.
 */
public class MessageInviteView extends ConstraintLayout implements View.OnClickListener, OnCalendarPermissionCallback, EventStatusListener {
    private static final String TAG = "MessageInviteView";
    private TextView inviterTextView;
    private TextView inviterAddressTextView;
    private TextView titleTextView;
    private TextView timeTextView;
    private TextView locationTextView;
    private TextView acceptTextView;
    private TextView tentativeTextView;
    private TextView declineTextView;
    private FrameLayout statusLayout;
    private LinearLayout selectLayout;
    private LinearLayout selectStatusLayout;
    private ConstraintLayout cardLayout;
    private TextView selectStatusTextView;
    private Message message;
    private Folder folder;
    /**
     * The "respond" value waiting to be written to the message URI; -1 means nothing is pending,
     * and sendResponse resets it to -1 once it has been used.
     */
    private int pendingResponse;
    /**
     * Reply status shown after sending, using the same 64/256/128 codes as setMeetingInfo; it
     * starts at 0, which showResponseStatus ignores.
     */
    private int responseStatus;
    private InviteCommandHandler commandHandler;
    /**
     * Cached 24-hour clock setting, compared in onWindowFocusChanged to decide whether the card
     * must be filled again.
     */
    private boolean is24HourFormat;
    private OnCalendarPermissionRequestListener permissionListener;

    public MessageInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.commandHandler = new InviteCommandHandler();
        this.pendingResponse = -1;
        this.is24HourFormat = false;
    }

    /**
     * Fills the card from one of three sources, tried in order: the packed meetingInfo string, the
     * calendar event JSON, or the subject of a plain invitation. It returns early with the views
     * untouched when none applies or the event JSON fails to parse. The view fields must already
     * be set by onFinishInflate.
     */
    private void setMeetingInfo() {
        if (message == null) return;
        // The meeting information contains the meeting details
        String meeting = message.meetingInfo;
        String organizer = null;
        String meetingStartDate = null;
        String meetingEndDate = null;
        String meetingOffsetTo = null;
        String title = "";
        String location = "";
        String attendee = "";
        boolean isAllDay = false;
        boolean isCancelEvent = false;
        if (!TextUtils.isEmpty(meeting)) {
            PackedString meetingString = new PackedString(meeting);
            organizer = meetingString.get("ORGMAIL");
            if (TextUtils.isEmpty(organizer)) {
                organizer = message.getFrom();
            }

            meetingStartDate = meetingString.get("DTSTART");
            meetingEndDate = meetingString.get("DTEND");
            meetingOffsetTo = meetingString.get("TZOFFSETTO");
            LogUtils.debug(TAG, "setMeetingInfoDate meetingStartDate: %s meetingEndDate: %s meetingOffsetTo: %s",
                    meetingStartDate, meetingEndDate, meetingOffsetTo);
            title = meetingString.get("TITLE");
            location = meetingString.get("LOC");
            attendee = meetingString.get("ATTENDEE");
            // Only the exact value "1" marks an all-day event; any other value or a missing key
            // counts as timed.
            isAllDay = "1".equals(meetingString.get("ALLDAY"));
            isCancelEvent = "CANCEL".equalsIgnoreCase(meetingString.get("METHOD"));
            LogUtils.debug(TAG, "setMeetingInfoDate -- from meetingInfo [title.length:%d, subject.length:%d]",
                    StringUtils.safeLength(title), StringUtils.safeLength(message.subject));
        } else if (message.isCalendarEvent) {
            UiEvent uiEvent = UiEvent.fromJson(message.eventJson);
            if (uiEvent == null) return;
            organizer = message.getFrom();
            // Converts the event's epoch milliseconds into yyyyMMddHHmmss text in GMT, so the
            // times reach DateUtil as text as in the packed-string branch; for example, 0 ms
            // becomes 19700101000000. TZOFFSETTO has no counterpart here, so meetingOffsetTo stays
            // null.
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            formatter.setTimeZone(timeZone);
            meetingStartDate = formatter.format((new Date(uiEvent.getDtstart())));
            meetingEndDate = formatter.format((new Date(uiEvent.getDtend())));
            title = uiEvent.getTitle();
            location = uiEvent.getEventLocation();
            LogUtils.debug(TAG, "setMeetingInfoDate -- from uiEvent [title.length:%d, subject.length:%d]",
                    StringUtils.safeLength(title), StringUtils.safeLength(message.subject));
        } else if (message.isInvitation()) {
            // A plain invitation has no time or location, so the time and location rows end up
            // hidden below.
            title = message.subject;
            organizer = message.getFrom();
            LogUtils.debug(TAG, "setMeetingInfoDate -- from subject [title.length:%d]", StringUtils.safeLength(title));
        } else {
            return;
        }

        // Extract the organizer's address.
        Address addr = Address.getFirstAddress(organizer);
        if (addr != null) {
            organizer = addr.getAddress();
        }
        // Fall back to the message's sender when no attendee is given.
        if (TextUtils.isEmpty(attendee)) {
            attendee = message.getFrom();
        }

        // 64 = accepted, 256 = tentative, 128 = declined
        int replyStatus = -1;
        if (message.isInviteAccepted()) {
            replyStatus = 64;
        } else if (message.isInviteTentative()) {
            replyStatus = 256;
        } else if (message.isInviteDeclined()) {
            replyStatus = 128;
        }
        boolean isOutboxEvent = message.isOutboxEvent();
        // A calendar event with no stored reply is treated as coming from the local calendar; once
        // any reply is stored, it is handled like a received invitation.
        boolean fromCalendar = message.isCalendarEvent && replyStatus == -1;

        // Unless the event comes from the calendar, show the recipient as attendee
        if (!fromCalendar) {
            Address addrTo = Address.getFirstAddress(message.getTo());
            if (addrTo != null) {
                attendee = addrTo.getAddress();
            }
        }

        // Show Inviter if Outbox or local calendar or cancel event
        inviterTextView.setVisibility(isOutboxEvent || fromCalendar || isCancelEvent ? VISIBLE : GONE);
        // Outbox and local-calendar events show the organizer, while everything else shows the
        // attendee, which by now is the first To address when one parses.
        inviterAddressTextView.setText(isOutboxEvent || fromCalendar ? organizer : attendee);

        // Show the status area for outbox events that are not in the sent folder.
        if (isOutboxEvent) {
            boolean isSent = folder != null && folder.isSent();
            LogUtils.debug(TAG, "setMeetingInfoDate isSent: %b", isSent);
            statusLayout.setVisibility(isSent ? GONE : VISIBLE);
        } else {
            statusLayout.setVisibility(GONE);
        }

        // Display subject.
        titleTextView.setText(title);

        // Meeting time
        if (!TextUtils.isEmpty(meetingStartDate) && !TextUtils.isEmpty(meetingEndDate)) {
            timeTextView.setVisibility(VISIBLE);
            timeTextView.setText(DateUtil.getMeetingTime(
                    meetingStartDate,
                    meetingEndDate,
                    meetingOffsetTo, isAllDay));
        } else {
            timeTextView.setVisibility(GONE);
        }

        // With replyStatus -1 this changes nothing, so the reply buttons stay as bindMessage left
        // them.
        showResponseStatus(replyStatus, false);

        // Meeting Place
        boolean hasLocation = !TextUtils.isEmpty(location);
        locationTextView.setVisibility(hasLocation ? VISIBLE : GONE);
        locationTextView.setText(hasLocation ? location : "");
    }

    /**
     * Maps a reply code to its label and color, then hides the buttons and shows the status line.
     * Any code other than 64, 256 or 128 returns before touching a view, so the caller's current
     * layout stays.
     */
    private void showResponseStatus(int replyStatus, boolean animate) {
        Resources resources = getResources();
        String replyText;
        int colorRes;
        switch (replyStatus) {
            case 64:
                replyText = resources.getString(R.string.event_invite_accepted);
                colorRes = COUIContextUtil.getAttrColor(getContext(), com.oplus.sauaar.R.attr.couiColorPrimary);
                break;
            case 256:
                replyText = resources.getString(R.string.event_invite_tentatived);
                colorRes = COUIContextUtil.getAttrColor(getContext(), com.oplus.sauaar.R.attr.couiColorPrimary);
                break;
            case 128:
                replyText = resources.getString(R.string.event_invite_declined);
                colorRes = resources.getColor(R.color.common_btn_color_negative);
                break;
            default:
                return;
        }
        selectStatusTextView.setTextColor(colorRes);
        selectStatusTextView.setText(replyText);
        selectLayout.setVisibility(GONE);
        selectStatusLayout.setVisibility(VISIBLE);
        if (animate) animateSelectStatus();
    }

    private void animateSelectStatus() {
        // Slides the status line up from one parent-height below its place to its final position
        // over 400 ms.
        TranslateAnimation showAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 1.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F);
        showAction.setDuration(400);
        selectStatusLayout.startAnimation(showAction);
    }

    @Override
    public void onCalendarPermissionGranted() {
        sendResponse();
    }

    /**
     * A denied permission still sends the reply; the permission request only delays the send until
     * the user answers.
     */
    @Override
    public void onCalendarPermissionDenied() {
        sendResponse();
    }

    /**
     * Called for every status broadcast on the message id this view registered; the id check
     * ignores broadcasts meant for other messages. This also runs for this view's own
     * sendResponse, without animation.
     */
    @Override
    public void onEventStatusChanged(long eventId, int statusId) {
        if (message == null) return;
        if (message.id == eventId) {
            showResponseStatus(statusId, false);
        }
    }

    /**
     * A null message or the one already bound is ignored, so binding the same message again does
     * not reset a status already shown. The listener moves from the old message id to the new one,
     * so only one registration per view is active.
     */
    public void bindMessage(Message msg, Folder folder) {
        if (this.message != msg && msg != null) {
            if (this.message != null) {
                ConversationViewManager.removeEventStatusListener(this.message.id, this);
            }
            this.message = msg;
            this.folder = folder;
            // A new message starts with the reply buttons; its stored reply, if any, replaces them.
            selectLayout.setVisibility(VISIBLE);
            selectStatusLayout.setVisibility(GONE);
            setMeetingInfo();
            ConversationViewManager.addEventStatusListener(message.id, this);
        }
    }

    /**
     * Broadcasts responseStatus first, so every view bound to this message id, this one included,
     * shows the new status. It then writes pendingResponse, clearing it before the asynchronous
     * update so a repeat call cannot send it twice. When the message has no URI, the pending value
     * is dropped and the method returns without the animated status.
     */
    public void sendResponse() {
        if (message != null) {
            ConversationViewManager.notifyEventStatus(message.id, responseStatus);
        }
        if (pendingResponse != -1) {
            Uri uri = null;
            if (message != null) {
                uri = message.uri;
            }
            LogUtils.info(TAG, "sendResponse, SENDING INVITE COMMAND, VALUE: %d uri: %s",
                    pendingResponse, uri);
            if (uri == null) {
                pendingResponse = -1;
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("respond", pendingResponse);
            pendingResponse = -1;
            commandHandler.updateResponse(cv, message.uri);
        }
        showResponseStatus(responseStatus, true);
    }

    public TextView getAcceptTextView() {
        return this.acceptTextView;
    }

    public TextView getDeclineTextView() {
        return this.declineTextView;
    }

    public TextView getTentativeTextView() {
        return this.tentativeTextView;
    }

    /** Sends the response (the "respond" value: 1 accept, 2 tentative, 3 decline) as a tap on its button does. */
    public void sendInviteResponseCommand(Integer command) {
        // command must not be null because it is unboxed here. A value outside 1 to 3 is still
        // stored and sent, while responseStatus keeps its previous value.
        pendingResponse = command;
        if (command == 1) {
            responseStatus = 64;
        } else if (command == 2) {
            responseStatus = 256;
        } else if (command == 3) {
            responseStatus = 128;
        }
        sendResponse();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The network check comes first, so without a connection neither the pending values nor
        // the permission request are touched.
        if (!NetworkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.event_operation_network_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            // This case leaves the pending values unchanged but still goes on to the permission
            // check and sendResponse.
            case R.id.tv_meeting_inviter_Address: {
                break;
            }
            case R.id.tv_meeting_accept: {
                responseStatus = 64;
                pendingResponse = 1;
                break;
            }
            case R.id.tv_meeting_tentative: {
                responseStatus = 256;
                pendingResponse = 2;
                break;
            }
            case R.id.tv_meeting_decline: {
                responseStatus = 128;
                pendingResponse = 3;
                break;
            }
            default: {
                return;
            }
        }
        // The permission is requested only when a listener is set. The listener's flow is expected
        // to end in onCalendarPermissionGranted or onCalendarPermissionDenied, which sends the
        // reply kept in the pending fields. Without a listener, the reply is sent at once, even
        // without the permission.
        if (!EmailPermissions.hasPermissions(context, "android.permission.WRITE_CALENDAR",
                "android.permission.READ_CALENDAR") && permissionListener != null) {
            permissionListener.requestCalendarPermission();
            return;
        }
        sendResponse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters so that ConversationViewManager holds no detached view. Attaching again does
        // not register again unless bindMessage receives a different message.
        if (message == null) return;
        ConversationViewManager.removeEventStatusListener(message.id, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's child views are looked up once here, and bindMessage and setMeetingInfo
        // depend on them being set. Only the three reply buttons get this view as their click
        // listener.
        this.is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
        inviterTextView = findViewById(R.id.tv_meeting_inviter);
        inviterAddressTextView = findViewById(R.id.tv_meeting_inviter_Address);
        titleTextView = findViewById(R.id.tv_meeting_title);
        timeTextView = findViewById(R.id.tv_meeting_time);
        locationTextView = findViewById(R.id.tv_meeting_location);
        statusLayout = findViewById(R.id.fl_meeting_status);
        selectLayout = findViewById(R.id.ll_meeting_select);
        selectStatusLayout = findViewById(R.id.ll_meeting_select_status);
        selectStatusTextView = findViewById(R.id.tv_meeting_select_status);
        cardLayout = (ConstraintLayout) findViewById(R.id.card_meet_layout);
        ExtensionKt.applyRoundedBackground(cardLayout,
                R.color.panel_remind_color,
                R.dimen.conv_view_meeting_text_padding_spacing,
                R.dimen.conv_view_meeting_corners_radius,
                0.98f
        );
        acceptTextView = findViewById(R.id.tv_meeting_accept);
        tentativeTextView = findViewById(R.id.tv_meeting_tentative);
        declineTextView = findViewById(R.id.tv_meeting_decline);
        acceptTextView.setOnClickListener(this);
        tentativeTextView.setOnClickListener(this);
        declineTextView.setOnClickListener(this);
        COUITextViewCompatUtil.setPressRippleDrawable(acceptTextView);
        COUITextViewCompatUtil.setPressRippleDrawable(tentativeTextView);
        COUITextViewCompatUtil.setPressRippleDrawable(declineTextView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Re-reads the clock setting whenever the window regains focus and fills the card
            // again only when the setting changed since the last check.
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
            if (this.is24HourFormat != is24HourFormat) {
                this.is24HourFormat = is24HourFormat;
                setMeetingInfo();
            }
        }
    }

    public void setOnCalendarPermissionRequestListener(OnCalendarPermissionRequestListener listener) {
        this.permissionListener = listener;
    }

    /**
     * Sends the reply as a content-provider update off the main thread, through the
     * ContentResolver supplied by ResourcesUtils.
     */
    private static class InviteCommandHandler extends AsyncQueryHandler {
        public InviteCommandHandler() {
            super(ResourcesUtils.INSTANCE.getContentResolver());
        }

        public void updateResponse(ContentValues cv, Uri uri) {
            // Uses token 0 with no cookie, selection or selection arguments. onUpdateComplete is
            // not overridden, so the update's result is not observed.
            startUpdate(0, null, uri, cv, null, null);
        }
    }

    /**
     * This interface is used for calendar permission request callback.
     */
    public interface OnCalendarPermissionRequestListener {
        /**
         * Calendar permission request.
         */
        void requestCalendarPermission();
    }
}
