/*
 * Downloads one stored message's full body from Microsoft Graph and writes it into the local email
 * provider. fetchBody finds the local row by server id and mailbox. It returns early when nothing
 * is missing; otherwise fetchJsonBodyReal requests the message with its event and attachment
 * headers expanded and parses them into the message object. Old body and attachment rows are then
 * deleted and the message is saved in one batch, after which attachment auto-download is
 * scheduled. commit is a second write path: it reads the local row's flags through
 * updateMessageFromLocal, builds a snippet with generateSnippet and updates or inserts the message
 * and body columns directly.
 */
package com.velberia.graph.service.fetch;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.emailcommon.utility.SnippetUtility;
import com.velberia.emailcommon.utility.TextUtilities;
import com.velberia.graph.service.helper.AttachmentGraphHelper;
import com.velberia.graph.service.helper.BodyHelper;
import com.velberia.graph.service.helper.EventMessageHelper;
import com.velberia.graph.utils.GraphUtils;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.graph.api.AttachmentApi;
import com.velberia.mail.graph.graph.api.MessageApi;
import com.velberia.mail.graph.graph.odata.builder.ExpandOdata;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.velberia.mail.utils.JobSchedulerUtils;
import com.microsoft.graph.http.GraphServiceException;
import com.microsoft.graph.models.extensions.Message;
import com.microsoft.graph.options.Option;
import com.microsoft.identity.client.exception.MsalException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds body loading to the header handler; the header-sync fetch is inherited unchanged.
 */
public class MessageSyncFullHandler extends MessageSyncHeaderHandler {

    /**
     * Passes an empty Bundle, so the inherited expedited and __deltaMessageCount__ extras read
     * their defaults, false and 0, leaving uiRefresh and isLoadMore both false.
     */
    public MessageSyncFullHandler(Context context, Account account, Mailbox mailbox) {
        super(context, account, mailbox, new Bundle());
    }


    /**
     * Returns true when nothing needs fetching or the fetch and save succeeded, and false only
     * when an exception is caught here. loadType is not read.
     */
    @Override
    public boolean fetchBody(String messageServerId, int loadType) {
        try {
            EmailContent.Message message = GraphUtils.getMessage(context, messageServerId, mailbox.mId);
            // A message with no local row is reported as done (true) rather than as a failure.
            if (message == null) return true;
            long messageKey = message.mId;
            EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, messageKey);
            boolean hasAttach = message.mFlagAttachment;
            // The network is skipped only when a body row exists and either the message is not
            // flagged as having attachments or at least one attachment row is stored. A missing
            // body, or a flagged message with no stored attachments, falls through to a fetch.
            if (body != null) {
                if (!hasAttach) return true;
                EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageKey);
                if (attachments != null && attachments.length != 0)
                    return true;
            }
            // false here means the server answered 404 and the local message row has already been
            // deleted, so there is nothing left to save.
            if (!fetchJsonBodyReal(message)) return true;

            // The deletes are placed before the save operations so that the rows written next
            // replace, rather than add to, any existing body and attachment rows for this message
            // key; applyBatch runs the operations in list order.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newDelete(EmailContent.Body.CONTENT_URI)
                    .withSelection("messageKey=?", new String[]{String.valueOf(messageKey)})
                    .build());
            ops.add(ContentProviderOperation.newDelete(EmailContent.Attachment.CONTENT_URI)
                    .withSelection("messageKey=?", new String[]{String.valueOf(messageKey)})
                    .build());
            message.addSaveOps(ops, true);

            mContentResolver.applyBatch(EmailContent.AUTHORITY, ops);
            ops.clear();

            // mAttachments is read after parsing, so a message whose server data listed
            // attachments triggers the auto-download job.
            if (message.mAttachments != null && message.mAttachments.size() > 0) {
                JobSchedulerUtils.scheduleAttachmentAutoDownloadService(context);
            }
            return true;
        } catch (Exception e) {
            Ms365LogUtils.e("MessageSyncFullHandler fetch error", e);
        }
        return false;
    }

    /**
     * Writes an already parsed message into the local tables by hand. It stops early when the
     * local row is already fully loaded; otherwise it updates the message row's snippet and flags
     * and updates or inserts the body row.
     */
    private void commit(EmailContent.Message message) {
        MessageFlagObject messageFlagObject = new MessageFlagObject();
        updateMessageFromLocal(messageFlagObject, message);
        // For a fully loaded row, only the attachment rows are fixed, and only when the local row
        // also marks its attachments complete; message.mAttachments must be non-null here because
        // size() is called on it.
        if (MessageFlagObject.LOAD_COMPLETE == messageFlagObject.flagLoad) {
            if (MessageFlagObject.LOAD_COMPLETE == messageFlagObject.flagLoad
                    && message.mAttachments.size() > 0
                    && MessageFlagObject.LOAD_COMPLETE == messageFlagObject.flagAttachment) {
                AttachmentUtils.fixAttachments(
                        Long.valueOf(messageFlagObject.id), context, message.mAttachments);
            }
            return;
        }

        message.mMailboxKey = mailbox.mId;
        message.mAccountKey = account.mId;
        // The attachment flag comes from the local row, not the server data. A row that was not
        // found leaves flagAttachment at -1, which gives false.
        message.mFlagAttachment = (messageFlagObject.flagAttachment== MessageFlagObject.LOAD_COMPLETE);

        try {
            // If no local row matched, id is null and Long.valueOf throws NumberFormatException,
            // which is caught. The attachment update is then skipped, and the steps below still
            // run.
            message.mId= Long.valueOf(messageFlagObject.id);

            // just update attachments
            AttachmentUtils.updateAttachments(message, context, message.mAttachments);
        } catch (NumberFormatException e) {
            LogUtils.printStackTraceWrapper(e);
        }

        // commit data to local
        SnippetUtility.SnippetInfo snippetInfo = generateSnippet(message);
        String snippetStr = snippetInfo.getSnippet();
        String shortBodyStr = snippetInfo.getNoQuoteText().toString();
        boolean bodyCalc = snippetInfo.getBodyCalc();
        long quoteIdx = snippetInfo.getQuoteIdx();

        String[] whereClauseArgs = {messageFlagObject.id};

        ContentValues cvM = new ContentValues();
        cvM.put("snippet", snippetStr);
        cvM.put("flagCalcBody", bodyCalc);
        cvM.put("flagLoaded", MessageFlagObject.LOAD_COMPLETE);
        cvM.put("flagAttachment", message.mFlagAttachment);
        // The turncated column is set to 1 when either the HTML or the text part exceeds 700000
        // characters; shorter bodies leave that column as it was.
        if (message.mHtml != null && message.mHtml.length() > 700000
                || message.mText != null && message.mText.length() > 700000) {
            cvM.put("turncated", 1);
        }
        context.getContentResolver().update(EmailContent.Message.CONTENT_URI, cvM,
                "_id=?", whereClauseArgs);

        ContentValues cv = new ContentValues();
        cv.put("messageKey", messageFlagObject.id);
        cv.put("shortBody", shortBodyStr);
        cv.put("quoteIndex", quoteIdx);
        cv.put("textContent", message.mText);
        cv.put("htmlContent", message.mHtml);
        // Both the update and the insert below go through this URI, so each carries the
        // notify_ui_refresh parameter.
        Uri notifyBodyUri = EmailContent.Body.CONTENT_URI.buildUpon()
                .appendQueryParameter("notify_ui_refresh", "true").build();
        // A partially loaded row already has a body row, which is updated by message key. Any
        // other state, including a row that was not found (flagLoad -1), inserts a new body row.
        if (messageFlagObject.flagLoad == EmailContent.Message.FLAG_LOADED_PARTIAL) {
            context.getContentResolver().update(notifyBodyUri, cv,
                    "messageKey=?", whereClauseArgs);
        } else {
            context.getContentResolver().insert(notifyBodyUri, cv);
        }
        // The written values are copied back onto the in-memory message so that it matches the
        // rows just stored.
        message.mShortBody = shortBodyStr;
        message.mQuoteIndex = (int) quoteIdx;
        message.mSnippet = snippetStr;
        message.mFlagLoaded = MessageFlagObject.LOAD_COMPLETE;
        message.isBodyCalc = bodyCalc;
        //自动下载附件
        if (message.mAttachments != null && message.mAttachments.size() > 0) {
            JobSchedulerUtils.scheduleAttachmentAutoDownloadService(context);
        }
    }

    /**
     * Expands the event of an event message and the attachment headers, so a single request
     * returns both, and the helpers copy body, event and attachment data into the local message. A
     * 404 deletes the local message and returns false; other Graph errors are rethrown. A null
     * response returns true with nothing parsed.
     */
    private boolean fetchJsonBodyReal(final EmailContent.Message message) throws MsalException, InterruptedException, IOException {
        List<Option> options = OdataBuilder.newIntance()
                .with(ExpandOdata.get()
                        .with(ExpandOdata.ExpandBuilder.getIntance("microsoft.graph.eventMessage/event"))
                        .with(ExpandOdata.ExpandBuilder.getIntance("attachments")
                                .inner(AttachmentApi.getAttachmentHeaderOdata())))
                .build();
        Ms365LogUtils.d("start get body:" + message.mId);
        Message serverMessage = null;
        try {
            serverMessage = MessageApi.getMessageByID(account.mEmailAddress, message.mServerId, options);
        } catch (GraphServiceException e) {
            if (e.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                // not found on the server: delete the local message
                Ms365LogUtils.d("getMessageByID response 404,delete:" + message.mId);
                context.getContentResolver().delete(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, message.mId), null, null);
                return false;
            } else {
                throw e;
            }
        }
        if (serverMessage != null) {
            Ms365LogUtils.d("start parse body:" + message.mId);
            BodyHelper.parseJsonBodyInMessage(message, serverMessage);
            Ms365LogUtils.d("start parse event in message:" + message.mId);
            EventMessageHelper.parseEventInMessage(context, account.mId, message, serverMessage);
            AttachmentGraphHelper.parseAttachmentInMessage(message, serverMessage.attachments);
        }
        return true;
    }

    /**
     * Alternative body load: streams the message's MIME content from Graph and hands the stream,
     * with this handler's account and mailbox, to the MIME parser.
     */
    private void fetchMimeBodyReal(final EmailContent.Message message) throws MsalException, InterruptedException, IOException {
        InputStream is = MessageApi.getMessageWithMimeByID(account.mEmailAddress, message.mServerId);
        GraphUtils.mimeBodyParser(context, account, mailbox, message, is);
    }

    /**
     * Matches on server id and this mailbox. From the first match it copies flags, meeting info
     * and message type into the message, and id, load flag and attachment flag into the flag
     * object. With no match, or when the provider is unavailable, id stays null and both flags
     * stay -1.
     */
    private void updateMessageFromLocal(MessageFlagObject messageFlagObject, EmailContent.Message serverMessage) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[]{"_id", "flagLoaded", "flags", "meetingInfo", "messageType", "flagAttachment"},
                    "syncServerId=? and mailboxKey=?",
                    new String[]{serverMessage.mServerId, String.valueOf(mailbox.mId)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    messageFlagObject.id = c.getString(0);
                    messageFlagObject.flagLoad = c.getInt(c.getColumnIndex("flagLoaded"));
                    serverMessage.mFlags = c.getInt(c.getColumnIndex("flags"));
                    serverMessage.mMeetingInfo = c.getString(c.getColumnIndex("meetingInfo"));
                    serverMessage.mMessageType = c.getInt(c.getColumnIndex("messageType"));
                    messageFlagObject.flagAttachment = c.getInt(c.getColumnIndex("flagAttachment"));
                }
            }
        } catch (ProviderUnavailableException e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Chooses the source by priority: non-empty HTML, then non-empty text, then an empty string,
     * so every branch builds a SnippetInfo. For HTML, the snippet maker may edit the buffer, and
     * the edited text replaces mHtml when messageBodyIsChanged reports a change.
     */
    private SnippetUtility.SnippetInfo generateSnippet(EmailContent.Message message) {
        SnippetUtility.SnippetInfo snippetInfo = null;
        if (null != message.mHtml && message.mHtml.length() > 0) {
            StringBuffer buffer = new StringBuffer(message.mHtml);
            snippetInfo = SnippetUtility.makeSnippetFromHtmlText(
                    message.mFrom, message.mSubject, buffer, context);
            if (TextUtilities.messageBodyIsChanged(buffer)) {
                message.mHtml = buffer.toString();
            }
        } else if (null != message.mText && message.mText.length() > 0) {
            StringBuffer buffer = new StringBuffer(message.mText);
            snippetInfo = SnippetUtility.makeSnippetFromText(buffer);
        } else {
            StringBuffer buffer = new StringBuffer("");
            snippetInfo = SnippetUtility.makeSnippetFromText(buffer);
        }
        return snippetInfo;
    }

    // message object
    static class MessageFlagObject {
        /**
         * -1 marks a value that was not read from a local row; 1 is the complete value compared
         * against both flags.
         */
        static final int LOAD_COMPLETE = 1;
        String id;
        int flagLoad = -1;
        int flagAttachment = -1;
    }
}
