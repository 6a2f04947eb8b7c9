/*
 * Meeting response for a calendar event. The event id serves as the request key, and the reply
 * mail is built from that event, together with the stored UID, by
 * CalendarUtilities.createMessageForEventId.
 */
package com.android.email.service.exchange;

import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.email.service.exchange.utility.CalendarUtilities;
import com.android.emailcommon.provider.EmailContent;

/**
 * Class that sends a meeting response request to the server for calendar events
 */

public class EventMeetingResponseRequest extends MeetingResponseRequest {
    // Event UID used for the response email
    private String mUid;

    public EventMeetingResponseRequest(long eventId, int response, String collectionId,
            String requestServeId, String uid, long instanceTime, boolean sendEmail) {
        // The instance time is passed on so that execute can name a single occurrence of a
        // recurring event on EAS 14 or later.
        super(eventId, collectionId, requestServeId, response, instanceTime, sendEmail);
        mUid = uid;
    }

    @Override
    EmailContent.Message createMeetingResponseMail(EasSyncThread svc, int response) {
        EmailContent.Message outgoingMsg = null;
        // A RemoteException is logged and null returned. The server response has already been
        // sent, but no reply mail follows.
        try {
            outgoingMsg =
                CalendarUtilities.createMessageForEventId(svc.mContext, key,
                        getMeetingRequestFlag(response), mUid, svc.mAccount);
        } catch (RemoteException e) {
            Logging.exception(svc.TAG, e, "Could not create message notification");
        }
        return outgoingMsg;
    }
}
