/*
 * Base class for EAS MeetingResponse commands. execute encodes the response code, collection id,
 * request id and, when applicable, an instance time, then posts them through an EasSyncThread. It
 * parses the reply and, if asked, sends a reply mail built by the subclass. Equality and hashing
 * use only the request key.
 */
package com.android.email.service.exchange;

import android.content.Context;

import com.amazon.pim.logging.Logging;
import com.android.email.service.exchange.adapter.MeetingResponseParser;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;
import com.android.email.service.exchange.utility.CalendarUtilities;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.Request;
import com.android.emailcommon.sync.SyncThread;

import java.io.IOException;
import java.io.InputStream;

public abstract class MeetingResponseRequest extends Request {
    public final int mResponse;
    protected String mCollectionId;
    protected String mRequestId;
    /**
     * 0 means no instance. A non-zero value is a time in milliseconds, sent only on EAS 14 or
     * later.
     */
    private long mInstanceTime;
    private boolean mSendEmail;

    MeetingResponseRequest(long eventId, String collectionId, String requestServeId,
            int response, long instanceTime, boolean sendEmail) {
        super(eventId);
        mResponse = response;
        mCollectionId = collectionId;
        mRequestId = requestServeId;
        mInstanceTime = instanceTime;
        mSendEmail = sendEmail;
    }

    @Override
    public void execute(SyncThread svc) throws IOException {
        Account account = svc.mAccount;
        // mProtocolVersion must parse as a number. For example, "14.1" gives 14.1, which enables
        // the instance field, while "12.1" does not; a non-numeric string throws
        // NumberFormatException.
        double version = Double.parseDouble(account.mProtocolVersion);
        // The instance id is only sent for EAS 14 and later
        boolean isEas14 = version >= 14.0D;
        Context context = svc.mContext;
        Serializer s = new Serializer();
        // Two nested elements are opened and the values are written inside the inner one. The two
        // end() calls below close them in reverse order.
        s.start(519).start(521);
        s.data(524, Integer.toString(mResponse));
        s.data(518, mCollectionId);
        s.data(520, mRequestId);
        // For recurring meetings, the instance id is sent in punctuation date/time format
        if (mInstanceTime != 0 && isEas14) {
            s.data(526, CalendarUtilities.millisToPunctuationDateTime(
                    mInstanceTime));
        }
        s.end().end().done();
        // svc must be an EasSyncThread, or this cast throws ClassCastException.
        EasSyncThread easService = ((EasSyncThread)svc);
        EasResponse resp = easService.sendHttpClientPost("MeetingResponse", s.toByteArray());
        try {
            int status = resp.getStatus();
            if (status == 200) {
                // A 200 reply with an empty body ends the request with no parsing and no reply
                // mail.
                if (!resp.isEmpty()) {
                    InputStream is = resp.getInputStream();
                    // The body is parsed before any reply mail is composed.
                    new MeetingResponseParser(is, easService).parse();
                    // Send a reply email if requested
                    if (mSendEmail) {
                        // Create a reply email if needed; null indicates not
                        EmailContent.Message outgoingMsg =
                                createMeetingResponseMail(easService, mResponse);
                        if (outgoingMsg != null) {
                            EasOutboxSyncThread.sendMessage(context, account.mId, outgoingMsg);
                        }
                    }
                }
            } else if (EasResponse.isAuthError(status)) {
                // Authentication failures raise EasAuthenticationException, while any other
                // non-200 status is logged and raised as a plain IOException.
                throw new EasAuthenticationException();
            } else {
                Logging.log(svc.TAG, "Meeting response request failed, code: ", status);
                throw new IOException();
            }
        } finally {
            // Closing in finally releases the response whether parsing succeeds or throws.
            resp.close();
        }
    }

    /**
     * Return the Message flag from an EAS response code
     * @param response EAS response code
     * @return Message flag (local code)
     */
    int getMeetingRequestFlag(int response) {
        // Maps response 1 to flag 64 and response 3 to 128; every other value, 2 included, gives
        // 256.
        switch(response) {
            case 1: return 64;
            case 3: return 128;
            default:
                return 256;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Subclass type is not compared, so an email-based and an event-based request with the
        // same key are equal.
        if (!(o instanceof MeetingResponseRequest)) return false;
        // We only care about the object id
        return ((MeetingResponseRequest)o).key == key;
    }

    @Override
    public int hashCode() {
        // Casting the long key to int keeps its low 32 bits. Equal keys give equal hashes, as
        // equals requires; for example, key 5 gives 5.
        return (int)key;
    }

    /**
     * Subclasses return the mail to send after a successful response, or null to send none.
     */
    abstract EmailContent.Message createMeetingResponseMail(EasSyncThread svc, int response);
}
