package com.android.emailcommon.utility;

import android.text.TextUtils;

import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.mail.Snippet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/** Turns the parts of a fetched message into the text, HTML, snippet and meeting of its row. */
public class ConversionUtilities {

    /** What the shown parts of a message give its Message and Body rows. */
    public static class BodyFieldData {
        public String textContent;
        public String htmlContent;
        public String snippet;
        public String meetingContent;
        public boolean isQuotedReply;
        public boolean isQuotedForward;
    }

    /**
     * Joins the texts and the HTMLs of the parts; the snippet comes from the text, else from the
     * HTML, and sb gets the plain text. A text/calendar part is the meeting.
     */
    public static BodyFieldData extractBodyFields(ArrayList<Part> viewables, StringBuilder sb)
            throws MessagingException {
        StringBuilder text = new StringBuilder();
        StringBuilder html = new StringBuilder();
        BodyFieldData data = new BodyFieldData();
        for (Part part : viewables) {
            String content = MimeUtility.getTextFromPart(part);
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            if (part.isMimeType("text/html")) {
                html.append(content);
            } else if (part.isMimeType("text/calendar")) {
                data.meetingContent = content;
            } else {
                text.append(content);
            }
        }
        data.textContent = text.length() > 0 ? text.toString() : null;
        data.htmlContent = html.length() > 0 ? html.toString() : null;
        data.snippet = data.textContent != null ? Snippet.fromPlainText(data.textContent)
                : Snippet.fromHtmlText(data.htmlContent);
        sb.append(data.textContent != null ? data.textContent
                : Snippet.fromHtmlTextForContent(data.htmlContent));
        return data;
    }

    /** The meeting of an invitation: its packed info and start time. */
    public static class MeetingData {
        private final String mMeetingInfo;
        private final long mMeetingTime;

        MeetingData(String meetingInfo, long meetingTime) {
            mMeetingInfo = meetingInfo;
            mMeetingTime = meetingTime;
        }

        public String getMeetingInfo() {
            return mMeetingInfo;
        }

        public long getMeetingTime() {
            return mMeetingTime;
        }
    }

    /**
     * Reads the event of an iCalendar text into the packed meeting info the invitation view reads
     * (DTSTART, DTEND, TITLE, LOC, ORGMAIL, UID, METHOD, ALLDAY); no text gives no meeting.
     */
    public static MeetingData parseMeetingData(String calendar) {
        if (TextUtils.isEmpty(calendar)) {
            return new MeetingData(null, 0);
        }
        PackedString.Builder info = new PackedString.Builder();
        long start = 0;
        for (String line : calendar.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon);
            String params = "";
            int semicolon = name.indexOf(';');
            if (semicolon > 0) {
                params = name.substring(semicolon);
                name = name.substring(0, semicolon);
            }
            String value = line.substring(colon + 1);
            switch (name.toUpperCase(Locale.US)) {
                case "DTSTART":
                    info.put("DTSTART", value);
                    info.put("ALLDAY", params.contains("VALUE=DATE") ? "1" : "0");
                    start = parseTime(value);
                    break;
                case "DTEND": info.put("DTEND", value); break;
                case "SUMMARY": info.put("TITLE", value); break;
                case "LOCATION": info.put("LOC", value); break;
                case "UID": info.put("UID", value); break;
                case "METHOD": info.put("METHOD", value); break;
                case "ORGANIZER":
                    info.put("ORGMAIL", value.replaceFirst("(?i)^mailto:", ""));
                    break;
                default: break;
            }
        }
        return new MeetingData(info.toString(), start);
    }

    private static long parseTime(String value) {
        String pattern = value.length() == 8 ? "yyyyMMdd"
                : value.endsWith("Z") ? "yyyyMMdd'T'HHmmss'Z'" : "yyyyMMdd'T'HHmmss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
