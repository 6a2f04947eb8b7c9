package com.android.emailcommon.utility;

import android.text.TextUtils;

import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.mail.Snippet;
import com.android.emailcommon.provider.EmailContent;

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
        /** The WPS build's values: the meeting bits, the quoted, intro and short texts, the events. */
        public int messageFlag;
        public boolean isBodyCalc;
        public int quoteIndex;
        public String meetingInfo;
        public String htmlReply;
        public String textReply;
        public String introText;
        public String shortBody;
        public boolean isHtmlComplete = true;
        public ArrayList<EmailContent.Event> events;
    }

    /** Whether a part is shown in the body: its disposition is none or inline. */
    public static boolean isInlinePart(Part part) throws MessagingException {
        String disposition = MimeUtility.getHeaderParameter(
                MimeUtility.unfoldAndDecode(part.getDisposition()), null);
        return TextUtils.isEmpty(disposition) || "inline".equalsIgnoreCase(disposition);
    }

    /**
     * The WPS build's reading of the shown parts: the parts marked as quoted reply or forward (the
     * X-Android-Body-Quoted-Part header) give the quoted texts and the reply or forward flag, a
     * quoted intro the intro text; of the inline parts, HTML and plain text are joined and a
     * text/calendar part gives the meeting, its event and the invite (4) or cancel (8) bit. HTML
     * that opens an html or doctype tag and never closes it is incomplete. The quote starts after
     * the body's own text.
     */
    public static BodyFieldData parseBodyFields(ArrayList<Part> viewables, String from,
            String subject, long accountKey, long mailboxKey) throws MessagingException {
        ArrayList<Part> inline = new ArrayList<>();
        StringBuilder htmlReply = new StringBuilder();
        StringBuilder textReply = new StringBuilder();
        StringBuilder intro = new StringBuilder();
        boolean quotedReply = false;
        boolean quotedForward = false;
        for (Part part : viewables) {
            String[] quoted = part.getHeader("X-Android-Body-Quoted-Part");
            String kind = quoted == null || quoted.length == 0 ? null : quoted[0];
            if ("quoted-reply".equalsIgnoreCase(kind) || "quoted-forward".equalsIgnoreCase(kind)) {
                quotedReply |= "quoted-reply".equalsIgnoreCase(kind);
                quotedForward |= "quoted-forward".equalsIgnoreCase(kind);
                String text = MimeUtility.getTextFromPart(part);
                (part.isMimeType("text/html") ? htmlReply : textReply)
                        .append(text == null ? "" : text);
            } else if ("quoted-intro".equalsIgnoreCase(kind)) {
                String text = MimeUtility.getTextFromPart(part);
                intro.append(text == null ? "" : text);
            } else if (isInlinePart(part)) {
                inline.add(part);
            }
        }
        BodyFieldData data = extractBodyFields(inline, new StringBuilder());
        data.isQuotedReply = quotedReply;
        data.isQuotedForward = quotedForward;
        data.htmlReply = htmlReply.length() > 0 ? htmlReply.toString() : null;
        data.textReply = textReply.length() > 0 ? textReply.toString() : null;
        data.introText = intro.length() > 0 ? intro.toString() : null;
        data.shortBody = data.snippet;
        data.isBodyCalc = true;
        if (data.htmlReply != null || data.textReply != null) {
            String body = data.htmlContent != null ? data.htmlContent : data.textContent;
            data.quoteIndex = body == null ? 0 : body.length();
        }
        String html = data.htmlContent;
        if (html != null && (html.contains("<html") || html.contains("<HTML")
                || html.contains("<!DOCTYPE") || html.contains("<!doctype"))
                && !html.contains("</html>") && !html.contains("</HTML>")) {
            data.isHtmlComplete = false;
        }
        if (!TextUtils.isEmpty(data.meetingContent)) {
            data.meetingInfo = parseMeetingData(data.meetingContent).getMeetingInfo();
            PackedString info = new PackedString(data.meetingInfo);
            String method = info.get("METHOD");
            data.messageFlag |= "CANCEL".equalsIgnoreCase(method) ? 8 : 4;
            EmailContent.Event event = EmailContent.Event.fromPackedString(info);
            if (event != null) {
                data.events = new ArrayList<>();
                data.events.add(event);
            }
        }
        return data;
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
                    info.put("ALLDAY", params.matches(".*;VALUE=DATE(;.*)?") ? "1" : "0");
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

    /**
     * The shown parts into the body's text and HTML and the message's snippet (the Samsung sync's
     * form; the body is kept whole here, so its note for an overflowing body is not added).
     */
    public static void updateBodyFields(String overflowText, EmailContent.Body body,
            EmailContent.Message localMessage, ArrayList<Part> viewables)
            throws MessagingException {
        BodyFieldData data = extractBodyFields(viewables, new StringBuilder());
        body.mTextContent = data.textContent;
        body.mHtmlContent = data.htmlContent;
        localMessage.mSnippet = data.snippet;
    }
}
