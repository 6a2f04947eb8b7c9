package com.android.email.providers;

import android.content.ContentValues;

import java.util.List;

/**
 * Writes the fields of a message that is sent or saved into the values handed to the provider.
 * The keys are the message columns of Message.COLUMNS, and for the send options their own names.
 */
public final class MessageModification {

    private MessageModification() {
    }

    public static void putSubject(ContentValues values, String subject) {
        values.put("subject", subject);
    }

    public static void putToAddresses(ContentValues values, String toAddresses) {
        values.put("toAddresses", toAddresses);
    }

    public static void putCcAddresses(ContentValues values, String ccAddresses) {
        values.put("ccAddresses", ccAddresses);
    }

    public static void putBccAddresses(ContentValues values, String bccAddresses) {
        values.put("bccAddresses", bccAddresses);
    }

    /** The from address chosen for this message, when it is not the account's own. */
    public static void putCustomFromAddress(ContentValues values, String fromAddress) {
        values.put("fromAddress", fromAddress);
    }

    public static void putBody(ContentValues values, String body) {
        values.put("bodyText", body);
    }

    public static void putBodyHtml(ContentValues values, String bodyHtml) {
        values.put("bodyHtml", bodyHtml);
    }

    /** Where the quoted original starts in the html body. */
    public static void putQuoteStartPos(ContentValues values, int quoteStartPos) {
        values.put("quotedTextStartPos", quoteStartPos);
    }

    public static void putForward(ContentValues values, boolean forward) {
        values.put("forward", forward ? 1 : 0);
    }

    /** Whether the content of the message replied to or forwarded is appended when it is sent. */
    public static void putAppendRefMessageContent(ContentValues values, boolean append) {
        values.put("appendRefMessageContent", append ? 1 : 0);
    }

    public static void putDraftType(ContentValues values, int draftType) {
        values.put("draftType", draftType);
    }

    public static void putAttachments(ContentValues values, List<Attachment> attachments) {
        values.put("joinedAttachmentInfos", Attachment.serializeList(attachments));
    }

    /** The id that the server gave the message, kept when a message stored there is sent. */
    public static void putRemoteStoreId(ContentValues values, String remoteStoreId) {
        values.put("remoteStoreId", remoteStoreId);
    }

    /** The uri of the message replied to or forwarded. */
    public static void putRefMessageId(ContentValues values, String refMessageId) {
        values.put("refMessageId", refMessageId);
    }

    /** A composed event, as the send and save call reads it. */
    public static void putMeetingInfo(ContentValues values, String meetingInfo) {
        values.put("meetingInfo", meetingInfo);
    }

    /** The message's flags (EmailContent.Message's). */
    public static void putMessageFlags(ContentValues values, int flags) {
        values.put("messageFlags", flags);
    }

    /** The message's priority (EmailContent.Message.mPriority). */
    public static void putPriorityInfo(ContentValues values, int priority) {
        values.put("priority", priority);
    }

    /** The Huawei message's MIME references (this program keeps none). */
    public static void putMIMEReferencesInfo(ContentValues values, String references) {
        values.put("references", references);
    }

    /** The Huawei message's thread (aggregation) id (this program keeps none). */
    public static void putAggregationId(ContentValues values, String aggregationId) {
        values.put("aggregationId", aggregationId);
    }

    /** The message's S/MIME flags (sign, encrypt). */
    public static void putFlagSmime(ContentValues values, int flagSmime) {
        values.put("flagSmime", flagSmime);
    }

    /** The message's events, as the JSON list the provider reads; nothing without events. */
    public static void putEvents(ContentValues values, List<? extends com.velberia.mail.providers.Event> events) {
        if (events != null) {
            values.put("events", com.velberia.mail.providers.Event.toJSONArray(events));
        }
    }
}
