/*
 * Turns a calendar attendee response (accept, decline or tentative) that arrives by intent into an
 * outgoing meeting-response email saved to the account's outbox. onHandleIntent reads the extras,
 * maps the status to a message flag with getMeetingRequestFlag and looks up the account by
 * address. It then builds the message either from a calendar event id or from packed meeting info
 * carried in the intent; the second path goes through createEntityOnMeetingInfo, which builds an
 * event Entity with the user and the organizer as attendee rows. The message is given its outbox,
 * account, sender and timestamp before it is saved. A missing input, an unknown account, a parse
 * failure or a null message ends handling early without saving.
 */
package com.android.email.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.syncadapter.EmailUtils;
import com.android.email.service.exchange.utility.CalendarUtilities;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

public class SendResponseEmailService extends IntentService{

    /**
     * IntentService needs a name for its worker thread, and the class name is used.
     */
    public SendResponseEmailService() {
        super(SendResponseEmailService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With no binder, clients cannot bind, so work only arrives as started intents handled by
        // onHandleIntent.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras fall back to -1 for status, event id and original start time, and to
        // false for the source; a -1 status maps to flag 0, which stops handling below.
        int status = intent.getIntExtra("com.android.email.intent.action.EXTRA_RESPOND_STATE",
                -1);
        String email = intent.getStringExtra("account_name");
        long id = intent.getLongExtra("com.android.email.intent.action.EXTRA_RESPOND_EVENT_EVENT_ID",
                -1);
        boolean isSourceCalendar = intent.getBooleanExtra("com.android.email.intent.action.EXTRA_RESPOND_SOURCE",
                false);
        long origInstanceTime = intent.getLongExtra(
                "com.android.email.intent.action.EXTRA_RESPOND_EXCEPTION_ORIGIN_START_TIME",
                -1);
        Context context = getApplicationContext();
        EmailContent.Message msg = null;
        // For example, ATTENDEE_STATUS_DECLINED gives 128, while an unknown or missing status
        // gives 0.
        int meetingResponse = getMeetingRequestFlag(status);
        if (meetingResponse == 0 || email == null) {
            // Either we don't know the response, or we don't have an account name.
            return;
        }
        Account account = Account.restoreAccountWithAddress(context, email);
        if (account == null) {
            Logging.error("WebDavSync", "No accounts found when creating Status Update Email");
            return;
        }
        // Create the response message
        try {
            EmailMetricsLoggingHelper.MeetingRequstRespondSource source;
            if(isSourceCalendar) { // responding from the calendar event
                // The calendar path needs the event id and the original instance start time, which
                // stays -1 when the intent lacks it.
                msg = EmailUtils.createMessageForEventId(
                        context, id, meetingResponse, email, null, account.isEasAccount(context), origInstanceTime);
                source = EmailMetricsLoggingHelper.MeetingRequstRespondSource.RESPOND_FROM_CALENDAR;
            } else { // meetingInfo -> new email will be sent to respond to invite
                // If this extra is absent, createEntityOnMeetingInfo returns null, msg stays null,
                // and the null check below ends handling.
                String meetingInfo = intent.getStringExtra("com.android.email.intent.action.EXTRA_RESPOND_MEETINGINFO");
                msg = createMessageForEmailMeetingRequest(context, email, meetingResponse, meetingInfo);
                source = EmailMetricsLoggingHelper.MeetingRequstRespondSource.RESPOND_FROM_EMAIL;
            }
            // The counter is bumped as soon as creation returns without an exception, even when
            // the message turns out to be null.
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.MEETING_RESPONSE,
                    EmailMetricsLoggingHelper.Events.RESPOND, source);
        } catch (RemoteException | java.text.ParseException e) {
            Logging.exception("WebDavSync",e,"an exception while adding creating Status Update Email");
            return;
        }
        if (msg == null) {
            Logging.error("WebDavSync", "Status Update Email creation failed: message is null");
            return;
        }
        // Mailbox type 4
        long outboxId = Mailbox.findMailboxOfType(context, account.mId, Mailbox.TYPE_OUTBOX);

        // Setup the rest of the message and save it.
        msg.mMailboxKey = outboxId;
        msg.mAccountKey = account.mId;
        msg.mFrom = email;
        if(msg.mServerTimeStamp==0) {
            msg.mServerTimeStamp=msg.mTimeStamp; //If the original server timestamp is not available, feign it as best we can
        }
        msg.save(context);

        // Recipients appear in the log only when sensitive-data logging is on; otherwise an empty
        // string is passed.
        String logTo = Logging.LOG_SENSITIVE_DATA ? "to " + msg.mTo : "";
        Logging.protocol("WebDavSync", "Queueing status update email for event id: ", id, logTo);
    }

    /**
     * Returns the message flags for the response.
     *
     * @param status the attendee status of the response
     * @return the outgoing meeting flag, or 0 if the status has none
     */
    public static int getMeetingRequestFlag(int status) {
        // Any status outside the three cases, including the -1 default, leaves the flag at 0,
        // which callers treat as no response.
        int flag = 0;
        switch (status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                flag = 64; // outgoing meeting accept
                break;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                flag = 128; // outgoing meeting decline
                break;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                flag = 256; // outgoing meeting tentative
                break;
        }
        return flag;
    }

    EmailContent.Message createMessageForEmailMeetingRequest(Context context, String email, int status, String meetingInfo)
            throws java.text.ParseException {
        // A null entity means the meeting info was missing or did not name exactly one organizer,
        // so no message is built.
        Entity entity = createEntityOnMeetingInfo(meetingInfo,email);
        if(entity==null) {
            return null;
        } else {
            return EmailUtils.createMessageForEmailMeetingRequest(context, entity, status, email);
        }
    }
    public static Entity createEntityOnMeetingInfo(String meetingInfo, String email) throws java.text.ParseException {
        Entity entity = null;
        if (null != meetingInfo) {
            // The packed string supplies the ORGMAIL, DTSTAMP, DTSTART, DTEND, UID, LOC and TITLE
            // values read below.
            PackedString meetingInfoPS = new PackedString(meetingInfo);
            Address[] addresses = Address.parse(meetingInfoPS.get("ORGMAIL"));

            // Sanity check
            if (addresses.length == 1) {
                String senderEmail = addresses[0].getAddress();
                String dtstamp = meetingInfoPS.get("DTSTAMP");
                String dtstart = meetingInfoPS.get("DTSTART");
                String dtend = meetingInfoPS.get("DTEND");
                ContentValues mainValues =
                        new ContentValues();
                entity = new Entity(mainValues);
                // DTSTAMP is converted to a calendar date-time value, while start and end are
                // parsed to milliseconds; a ParseException propagates to onHandleIntent, which
                // logs it and stops.
                mainValues.put("DTSTAMP", CalendarUtilities.convertEmailDateTimeToCalendarDateTime(dtstamp));
                // The meeting UID is stored under the sync_data2 key.
                mainValues.put("sync_data2", meetingInfoPS.get("UID"));
                mainValues.put(Events.DTSTART, Utility.parseEmailDateTimeToMillis(dtstart));
                mainValues.put(Events.DTEND, Utility.parseEmailDateTimeToMillis(dtend));
                mainValues.put(Events.EVENT_LOCATION, meetingInfoPS.get("LOC"));
                mainValues.put(Events.TITLE, meetingInfoPS.get("TITLE"));
                mainValues.put(Events.ORGANIZER, senderEmail);

                // Add ourselves as an attendee
                ContentValues attendeeValues = new ContentValues();
                // Two attendee rows are added under the Attendees URI: the responding user as an
                // attendee, then the organizer.
                attendeeValues.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ATTENDEE);
                attendeeValues.put(Attendees.ATTENDEE_EMAIL, email);
                entity.addSubValue(Attendees.CONTENT_URI, attendeeValues);

                // Add the organizer
                attendeeValues = new ContentValues();
                attendeeValues.put(Attendees.ATTENDEE_RELATIONSHIP, Attendees.RELATIONSHIP_ORGANIZER);
                attendeeValues.put(Attendees.ATTENDEE_EMAIL, senderEmail);
                entity.addSubValue(Attendees.CONTENT_URI, attendeeValues);
            }
        }
        return entity;
    }
}
