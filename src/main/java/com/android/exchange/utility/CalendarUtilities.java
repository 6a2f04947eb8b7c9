package com.android.exchange.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.android.email.service.EmailServiceUtils;
import com.android.email.utils.LogUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps of meeting responses, in the iCalendar UTC form (yyyyMMdd'T'HHmmss'Z').
 */
public class CalendarUtilities {
    public static String formatTimestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * A time in the meeting info's UTC form: with the time as formatTimestamp gives it, else the
     * day alone (yyyyMMdd), as an all-day meeting's is written.
     */
    public static String millisToUTCDateTime(long millis, boolean withTime) {
        if (withTime) {
            return formatTimestamp(millis);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A meeting info's time stamp (e.g. 2010-04-13T15:00:00.000Z) in that form; text that doesn't parse stays. */
    public static String parseTimestamp(String timestamp) {
        try {
            return formatTimestamp(Utility.parseEmailDateTimeToMillis(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /** The device calendar of the account's calendar mailbox (its address and the mailbox's server id), or -1. */
    public static long queryCalendarId(Context context, Account account, Mailbox mailbox) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars._SYNC_ID + "=?",
                new String[] {account.mEmailAddress, mailbox.mServerId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * The invitation of an event entity (EmailContent.Event.toEntity with its attendees) as the
     * message's text/calendar attachment: METHOD REQUEST for an outgoing invitation (message flag
     * 16), else PUBLISH; the event's uid unless one is given; every attendee, or only the given
     * one. Null when the entity has no start.
     */
    public static EmailContent.Attachment createAttachmentForEntity(Context context,
            android.content.Entity entity, EmailContent.Message message, int messageFlag, String uid,
            Account account, String specifiedAttendee) {
        android.content.ContentValues values = entity.getEntityValues();
        Long start = values.getAsLong(CalendarContract.Events.DTSTART);
        if (start == null) {
            return null;
        }
        boolean allDay = Integer.valueOf(1).equals(values.getAsInteger(CalendarContract.Events.ALL_DAY));
        String method = (messageFlag & 16) != 0 ? "REQUEST" : "PUBLISH";
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//Email//EN\r\n")
                .append("METHOD:").append(method).append("\r\nBEGIN:VEVENT\r\n");
        String eventUid = uid != null ? uid : values.getAsString(CalendarContract.Events.UID_2445);
        appendLine(ics, "UID", eventUid);
        appendLine(ics, "DTSTAMP", formatTimestamp(System.currentTimeMillis()));
        appendTime(ics, "DTSTART", start, allDay);
        Long end = values.getAsLong(CalendarContract.Events.DTEND);
        if (end != null) {
            appendTime(ics, "DTEND", end, allDay);
        }
        appendLine(ics, "SUMMARY", values.getAsString(CalendarContract.Events.TITLE));
        appendLine(ics, "LOCATION", values.getAsString(CalendarContract.Events.EVENT_LOCATION));
        appendLine(ics, "DESCRIPTION", values.getAsString(CalendarContract.Events.DESCRIPTION));
        appendLine(ics, "RRULE", values.getAsString(CalendarContract.Events.RRULE));
        for (android.content.Entity.NamedContentValues sub : entity.getSubValues()) {
            if (!CalendarContract.Attendees.CONTENT_URI.equals(sub.uri)) {
                continue;
            }
            String email = sub.values.getAsString(CalendarContract.Attendees.ATTENDEE_EMAIL);
            String name = sub.values.getAsString(CalendarContract.Attendees.ATTENDEE_NAME);
            boolean organizer = Integer.valueOf(2).equals(
                    sub.values.getAsInteger(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP));
            if (email == null || (!organizer && specifiedAttendee != null
                    && !specifiedAttendee.equalsIgnoreCase(email))) {
                continue;
            }
            ics.append(organizer ? "ORGANIZER" : "ATTENDEE;ROLE=REQ-PARTICIPANT;RSVP=TRUE");
            if (name != null) {
                ics.append(";CN=\"").append(name).append('"');
            }
            ics.append(":mailto:").append(email).append("\r\n");
        }
        ics.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
        byte[] content = ics.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = "invite.ics";
        attachment.mMimeType = "text/calendar; method=" + method;
        attachment.mContentBytes = content;
        attachment.mSize = content.length;
        attachment.mMessageKey = message.mId;
        attachment.mAccountKey = account.mId;
        return attachment;
    }

    private static void appendLine(StringBuilder ics, String name, String value) {
        if (value != null) {
            ics.append(name).append(':').append(value.replace("\r\n", "\\n").replace("\n", "\\n"))
                    .append("\r\n");
        }
    }

    private static void appendTime(StringBuilder ics, String name, long millis, boolean allDay) {
        if (allDay) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ics.append(name).append(";VALUE=DATE:").append(format.format(new Date(millis))).append("\r\n");
        } else {
            appendLine(ics, name, formatTimestamp(millis));
        }
    }

    /** The system account type of the account's calendar (its service's account type), or null. */
    public static String getAccountTypeOfCalendar(Context context, Account account) {
        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        return info == null ? null : info.accountType;
    }

    /**
     * The device calendar of the account's calendar mailbox (queryCalendarId), else a new one
     * made for it as its account's sync adapter; -1 when the account has no account type.
     */
    public static long getOrCreateCalendar(Context context, Account account, Mailbox mailbox) {
        long calendarId = queryCalendarId(context, account, mailbox);
        String accountType = getAccountTypeOfCalendar(context, account);
        if (calendarId > 0 || accountType == null) {
            return calendarId;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.mEmailAddress);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        values.put(CalendarContract.Calendars._SYNC_ID, mailbox.mServerId);
        values.put(CalendarContract.Calendars.NAME, account.mEmailAddress);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, account.mEmailAddress);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.mEmailAddress);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        android.net.Uri uri = context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.mEmailAddress)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build(), values);
        return uri == null ? -1 : android.content.ContentUris.parseId(uri);
    }

    /**
     * A new device calendar for the account's calendar mailbox (bound to its server id, named as the mailbox), made
     * as the sync adapter of the given account type; its id, or -1 when none was made.
     */
    public static long createCalendar(Context context, android.content.ContentResolver resolver, Account account,
            Mailbox mailbox, String accountType) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.mEmailAddress);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        values.put(CalendarContract.Calendars._SYNC_ID, mailbox.mServerId);
        values.put(CalendarContract.Calendars.NAME, account.mEmailAddress);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                mailbox.mDisplayName == null ? account.mEmailAddress : mailbox.mDisplayName);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.mEmailAddress);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        android.net.Uri uri = resolver.insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.mEmailAddress)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build(), values);
        return uri == null ? -1 : android.content.ContentUris.parseId(uri);
    }

    /**
     * Asks the sync manager for a manual sync of the account's calendar; an account that no
     * service of the program takes has none.
     */
    public static void triggerManualSync(Context context, long accountId) {
        Account account = Account.restoreAccountWithId(context, accountId);
        EmailServiceUtils.EmailServiceInfo info = account == null ? null
                : EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (info == null || info.accountType == null) {
            LogUtils.info("CalendarUtilities", "No calendar sync for account #%d", accountId);
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(new android.accounts.Account(account.mEmailAddress,
                info.accountType), CalendarContract.AUTHORITY, extras);
    }

    /** The iCalendar day tokens, Sunday first: a day's index is its bit in a recurrence's day mask. */
    public static final String[] sDayTokens = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * An Exchange recurrence as an iCalendar RRULE. The type is daily 0, weekly 1, monthly on a day
     * 2, monthly on a weekday 3, yearly on a day 5, yearly on a weekday 6; dow is the mask of the
     * days (bit 0 Sunday), dom the day of the month, wom the week of the month (5 the last), moy
     * the month; a value of -1 or less (0 for the counts), or a null until, is left out.
     */
    public static String rruleFromRecurrence(int type, int occurrences, int interval, int dow, int dom,
            int wom, int moy, String until) {
        StringBuilder rrule = new StringBuilder("FREQ=");
        switch (type) {
            case 0:
                rrule.append("DAILY");
                break;
            case 1:
                rrule.append("WEEKLY");
                appendDays(rrule, dow, -1);
                break;
            case 2:
                rrule.append("MONTHLY");
                appendNumber(rrule, ";BYMONTHDAY=", dom);
                break;
            case 3:
                rrule.append("MONTHLY");
                appendDays(rrule, dow, wom);
                break;
            case 5:
                rrule.append("YEARLY");
                appendNumber(rrule, ";BYMONTHDAY=", dom);
                appendNumber(rrule, ";BYMONTH=", moy);
                break;
            case 6:
                rrule.append("YEARLY");
                appendDays(rrule, dow, wom);
                appendNumber(rrule, ";BYMONTH=", moy);
                break;
            default:
                return null;
        }
        if (occurrences > 0) {
            rrule.append(";COUNT=").append(occurrences);
        }
        if (interval > 0) {
            rrule.append(";INTERVAL=").append(interval);
        }
        if (until != null) {
            rrule.append(";UNTIL=").append(until);
        }
        return rrule.toString();
    }

    private static void appendNumber(StringBuilder rrule, String name, int value) {
        if (value > 0) {
            rrule.append(name).append(value);
        }
    }

    /** BYDAY of the days in the mask, each after its week of the month when one is given (5: -1, the last). */
    private static void appendDays(StringBuilder rrule, int dow, int wom) {
        if (dow <= 0) {
            return;
        }
        String week = wom <= 0 ? "" : String.valueOf(wom == 5 ? -1 : wom);
        String separator = ";BYDAY=";
        for (int day = 0; day < sDayTokens.length; day++) {
            if ((dow & (1 << day)) != 0) {
                rrule.append(separator).append(week).append(sDayTokens[day]);
                separator = ",";
            }
        }
    }

    /** Whether the integer column of the values is set and not 0. */
    public static boolean getIntegerValueAsBoolean(android.content.ContentValues values, String column) {
        Integer value = values.getAsInteger(column);
        return value != null && value != 0;
    }

    /** The device calendar's availability for a server busy status (0 free, 1 tentative, 2 busy, 3 out of office). */
    public static int availabilityFromBusyStatus(int busyStatus) {
        switch (busyStatus) {
            case 0:
                return CalendarContract.Events.AVAILABILITY_FREE;
            case 1:
                return CalendarContract.Events.AVAILABILITY_TENTATIVE;
            default:
                return CalendarContract.Events.AVAILABILITY_BUSY;
        }
    }

    /**
     * The device calendar's attendee status for a server response type (1 organizer, 2 tentative, 3 accepted,
     * 4 declined, 5 not responded).
     */
    public static int attendeeStatusFromResponseType(int responseType) {
        switch (responseType) {
            case 1:
            case 3:
                return CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
            case 2:
                return CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
            case 4:
                return CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
            default:
                return CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
        }
    }

    /** An all-day time (midnight UTC of its day) as the midnight of the same day in the zone. */
    public static long getLocalAllDayCalendarTime(long time, TimeZone timeZone) {
        java.util.Calendar utc = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time);
        java.util.Calendar local = java.util.Calendar.getInstance(timeZone);
        local.clear();
        local.set(utc.get(java.util.Calendar.YEAR), utc.get(java.util.Calendar.MONTH),
                utc.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        return local.getTimeInMillis();
    }

    /**
     * The zone as a server time zone information block in base64: its bias from UTC in minutes, then its standard and
     * daylight names, yearly change dates (month, weekday, week of the month, hour) and biases.
     */
    public static String timeZoneToTziString(TimeZone timeZone) {
        java.nio.ByteBuffer tzi = java.nio.ByteBuffer.allocate(172).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        tzi.putInt(-timeZone.getRawOffset() / 60000);
        java.time.zone.ZoneRules rules = java.time.ZoneId.of(timeZone.getID(), java.time.ZoneId.SHORT_IDS).getRules();
        java.time.zone.ZoneOffsetTransitionRule toStandard = null;
        java.time.zone.ZoneOffsetTransitionRule toDaylight = null;
        for (java.time.zone.ZoneOffsetTransitionRule rule : rules.getTransitionRules()) {
            if (rule.getOffsetAfter().getTotalSeconds() > rule.getOffsetBefore().getTotalSeconds()) {
                toDaylight = rule;
            } else {
                toStandard = rule;
            }
        }
        putTziPart(tzi, timeZone.getDisplayName(false, TimeZone.LONG, Locale.US), toStandard, 0);
        int daylightBias = toDaylight == null ? 0 : -timeZone.getDSTSavings() / 60000;
        putTziPart(tzi, timeZone.getDisplayName(true, TimeZone.LONG, Locale.US), toDaylight, daylightBias);
        return android.util.Base64.encodeToString(tzi.array(), android.util.Base64.NO_WRAP);
    }

    /** One half of a time zone information block: name (32 UTF-16 units), change date (a SYSTEMTIME) and bias. */
    private static void putTziPart(java.nio.ByteBuffer tzi, String name, java.time.zone.ZoneOffsetTransitionRule rule,
            int bias) {
        for (int i = 0; i < 32; i++) {
            tzi.putShort((short) (i < name.length() && i < 31 ? name.charAt(i) : 0));
        }
        if (rule == null) {
            tzi.put(new byte[16]);
        } else {
            int day = rule.getDayOfMonthIndicator();
            int week = day < 0 ? 5 : Math.min(5, (day + 6) / 7);
            tzi.putShort((short) 0);
            tzi.putShort((short) rule.getMonth().getValue());
            tzi.putShort((short) (rule.getDayOfWeek() == null ? 0 : rule.getDayOfWeek().getValue() % 7));
            tzi.putShort((short) week);
            java.time.LocalTime time = rule.getTimeDefinition().createDateTime(
                    java.time.LocalDate.of(2000, 1, 1).atTime(rule.getLocalTime()),
                    rule.getStandardOffset(), rule.getOffsetBefore()).toLocalTime();
            tzi.putShort((short) time.getHour());
            tzi.putShort((short) time.getMinute());
            tzi.putShort((short) 0);
            tzi.putShort((short) 0);
        }
        tzi.putInt(bias);
    }

    /**
     * The iCalendar UID of a meeting's global object id (base64): the UID the id carries after its "vCal-Uid" marker,
     * else the whole id in upper-case hex.
     */
    public static String getUidFromGlobalObjId(String globalObjId) {
        byte[] bytes = android.util.Base64.decode(globalObjId, android.util.Base64.DEFAULT);
        byte[] marker = "vCal-Uid".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        int dataStart = 40;
        if (bytes.length > dataStart + marker.length + 4
                && java.util.Arrays.equals(java.util.Arrays.copyOfRange(bytes, dataStart, dataStart + marker.length),
                        marker)) {
            int start = dataStart + marker.length + 4;
            int end = start;
            while (end < bytes.length && bytes[end] != 0) {
                end++;
            }
            return new String(bytes, start, end - start, java.nio.charset.StandardCharsets.US_ASCII);
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02X", b));
        }
        return hex.toString();
    }
}
