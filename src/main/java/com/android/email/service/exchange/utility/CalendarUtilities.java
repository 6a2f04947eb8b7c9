package com.android.email.service.exchange.utility;

import android.content.Context;
import android.content.Entity;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.amazon.syncadapter.EmailUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Samsung Exchange engine's calendar helpers, as the meeting-response code calls them.
 */
public class CalendarUtilities {

    /**
     * A date-time of a message's meeting information ("2012-01-02T23:00:01.000Z", as the server
     * sends it) in the calendar's form ("20120102T230001Z"); null stays null.
     */
    public static String convertEmailDateTimeToCalendarDateTime(String date) {
        if (date == null || date.length() < 19) {
            return date;
        }
        return date.substring(0, 4) + date.substring(5, 7) + date.substring(8, 10) + 'T'
                + date.substring(11, 13) + date.substring(14, 16) + date.substring(17, 19) + 'Z';
    }

    /** A time in the protocol's punctuated UTC form ("2012-01-02T23:00:01.000Z"). */
    public static String millisToPunctuationDateTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * The account's answer or invitation mail for a calendar event entity (see
     * {@link EmailUtils#createMessageForEmailMeetingRequest}), under the meeting's uid; null without
     * recipients.
     */
    public static EmailContent.Message createMessageForEntity(Context context, Entity entity,
            int messageFlag, String uid, Account account) {
        if (uid != null) {
            entity.getEntityValues().put(CalendarContract.Events.UID_2445, uid);
        }
        return EmailUtils.createMessageForEmailMeetingRequest(context, entity, messageFlag,
                account.mEmailAddress);
    }

    /** The account's mail for the calendar's event of that id, or null where it is missing. */
    public static EmailContent.Message createMessageForEventId(Context context, long eventId,
            int messageFlag, String uid, Account account) throws RemoteException {
        return EmailUtils.createMessageForEventId(context, eventId, messageFlag,
                account.mEmailAddress, uid, true, -1);
    }
}
