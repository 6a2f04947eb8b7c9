/*
 * Helpers linking Graph sync data to the local email provider. Most methods query the content
 * resolver and close their cursor in a finally block. On failure they log instead of throwing and
 * return null, an empty value or a partial result. mimeBodyParser is the heavy path: it parses a
 * raw MIME stream, fills the message's body fields, resolves its local id, clears its stored
 * attachments and rebuilds the attachment list. The other methods are small predicates and parsers
 * over Graph entities, delta links and sync keys.
 */
package com.velberia.graph.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.google.gson.JsonObject;
import com.android.email.LegacyConversions;
import com.velberia.email.provider.Utilities;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.utility.ConversionUtilities;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.graph.service.helper.MailboxHelper;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import android.util.Pair;
import com.microsoft.graph.models.extensions.Entity;
import com.microsoft.graph.models.extensions.MailFolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import okio.Okio;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("WeakerAccess")
public class GraphUtils {

    /**
     * The result depends only on the folder id: it is the entry in localMaps under that id. A
     * fresh default info is returned when the folder or map is null or the id has no entry. The
     * context argument is not read.
     */
    public static synchronized MailboxHelper.MailboxTypeInfo inferMailboxTypeFromName(Context context, MailFolder mailFolder, Map<String, MailboxHelper.MailboxTypeInfo> localMaps) {
        MailboxHelper.MailboxTypeInfo mailboxInfo = new MailboxHelper.MailboxTypeInfo(null, "", 1);
        if (null != mailFolder && null != localMaps) {
            MailboxHelper.MailboxTypeInfo mailbox = localMaps.get(mailFolder.id);
            if (mailbox != null) {
                return mailbox;
            }
        }
        return mailboxInfo;
    }

    /**
     * Maps server id to mailbox for every mailbox of the account. A later row with the same server
     * id replaces an earlier one. If reading fails midway, the rows read so far are still
     * returned.
     */
    public static Map<String, Mailbox> getAllLocalMailboxes(Context context, long accountId) {
        Map<String, Mailbox> localMailboxMap = new HashMap<>();
        final Cursor mailboxCursor = context.getContentResolver().query(Mailbox.CONTENT_URI,
                Mailbox.CONTENT_PROJECTION, Mailbox.ACCOUNT_KEY + "=?", new String[]{Long.toString(accountId)}, null);
        try {
            while (mailboxCursor != null && mailboxCursor.moveToNext()) {
                Mailbox tempCloudMailMailbox = EmailContent.getContent(mailboxCursor, Mailbox.class);
                localMailboxMap.put(tempCloudMailMailbox.mServerId, tempCloudMailMailbox);
            }
        } catch (Exception e) {
            Ms365LogUtils.e("getAllLocalMailboxes error", e);
        } finally {
            if (mailboxCursor != null) {
                mailboxCursor.close();
            }
        }
        return localMailboxMap;
    }

    /**
     * Returns the first $deltatoken query value of the link, so a link whose query holds
     * $deltatoken=abc yields abc. An empty link, or one without that parameter, yields an empty
     * string.
     */
    public static String getDeltaToken(String deltaLink) {
        if (TextUtils.isEmpty(deltaLink)) {
            return "";
        }
        HttpUrl url = HttpUrl.parse(deltaLink);
        List<String> list = url.queryParameterValues("$deltatoken");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return "";
    }

    /**
     * Restores the message from the first row matching both server id and mailbox. Returns null
     * when nothing matches or the query fails.
     */
    public static EmailContent.Message getMessage(Context context, String syncServerId, long mailboxId) {
        Cursor c = context.getContentResolver()
                .query(EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION
                        , "syncServerId=? and " + EmailContent.MessageColumns.MAILBOX_KEY + "=?"
                        , new String[]{syncServerId, String.valueOf(mailboxId)}, null);
        try {
            if (c != null
                    && c.moveToFirst()) {
                EmailContent.Message message = new EmailContent.Message();
                message.restore(c);
                return message;
            }
        } catch (Exception e) {
            Ms365LogUtils.e("graphUtil getMessage error", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Matches on server id alone, with no account filter, so the first matching row is returned
     * whichever account owns it. Returns null when none matches or on error.
     */
    public static Mailbox getMailboxWithServerId(Context context, String serverId) {
        Cursor c = context.getContentResolver()
                .query(Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION
                        , Mailbox.SERVER_ID + "=?"
                        , new String[]{serverId}, null);
        try {
            if (c != null
                    && c.moveToFirst()) {
                Mailbox mailbox = new Mailbox();
                mailbox.restore(c);
                return mailbox;
            }
        } catch (Exception e) {
            Ms365LogUtils.e("graphUtil getMailboxWithServerId error", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * A key is usable only if non-empty and not "0": null and "0" give false, "abc" gives true.
     */
    public static boolean isSynckeyAvailable(String oldSyncKey) {
        return !TextUtils.isEmpty(oldSyncKey) && !"0".equals(oldSyncKey);
    }

    /**
     * Changes message in place without saving it, replacing its attachment list with one rebuilt
     * from the parts. A MessagingException from parsing is rethrown as IOException.
     */
    public static void mimeBodyParser(Context context, Account account, Mailbox mailbox, EmailContent.Message message, InputStream in) throws IOException {
        try {
            LogUtils.d(LogUtils.TAG, "mimeBodyParser:" + message);
            boolean mHasAttachments = false;
            MimeMessage mimeMessage = new MimeMessage(in);
            ArrayList<Part> viewables = new ArrayList<>();
            ArrayList<Part> attachments = new ArrayList<>();
            // collectParts splits the tree into parts to display and parts to treat as
            // attachments.
            MimeUtility.collectParts(mimeMessage, viewables, attachments);

            // With neither kind found, message is returned untouched.
            if (viewables.isEmpty() && attachments.isEmpty()) {
                LogUtils.w(LogUtils.TAG, "MIME parser can't find any multipart in message body!");
                return;
            }
            ConversionUtilities.BodyFieldData fieldData = ConversionUtilities.parseBodyFields(viewables, message.mFrom, message.mSubject, account.mId, mailbox.mId);

            message.setFlags(fieldData.isQuotedReply, fieldData.isQuotedForward, fieldData.messageFlag);
            message.mSnippet = fieldData.snippet;
            message.mShortBody = fieldData.shortBody;
            message.mHtml = fieldData.htmlContent;
            message.mText = fieldData.textContent;
            message.mQuoteIndex = fieldData.quoteIndex;
            message.isBodyCalc = fieldData.isBodyCalc;
            message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
            message.mTurncated = 0;
            message.mMeetingInfo = fieldData.meetingInfo;

            // ORs the parsed flag bits into mFlags on top of what setFlags left there.
            message.mFlags |= fieldData.messageFlag;

            // Look up the local id of an already stored copy of this message
            Cursor c = context.getContentResolver().query(EmailContent.Message.CONTENT_URI
                    , new String[]{ "_id" }
                    , "syncServerId=? and " + EmailContent.MessageColumns.MAILBOX_KEY + "=?"
                    , new String[]{message.mServerId, String.valueOf(mailbox.mId)}
                    ,null);
            try {
                // If a stored copy exists, its id is adopted, so the delete below targets that
                // row's attachments; otherwise mId keeps its incoming value.
                if (c !=null && c.moveToFirst()) {
                    message.mId = c.getLong(0);
                }
            } catch (Exception e) {
                LogUtils.printStackTraceWrapper(e);
            } finally {
                if (null != c) {
                    c.close();
                }
            }
            message.mAccountKey = account.mId;

            mHasAttachments = false;
            final ArrayList<EmailContent.Attachment> atts = new ArrayList<EmailContent.Attachment>();
            // Existing attachment rows for message.mId are deleted before the list is rebuilt.
            context.getContentResolver().delete(Attachment.CONTENT_URI, EmailContent.AttachmentColumns.MESSAGE_KEY + "=?", new String[]{String.valueOf(message.mId)});

            Utilities.negotiate(message.mHtml, viewables, attachments);
            // Checked after negotiate, so the flag reflects the attachment list as that call
            // leaves it.
            mHasAttachments = !attachments.isEmpty();

            message.mFlagAttachment = mHasAttachments;
            message.mAttachments = null;
            // Both collectors append into the same atts list, viewables first, which then becomes
            // message.mAttachments.
            LegacyConversions.collectViewables(context, message, viewables, atts);
            LegacyConversions.collectAttachments(context, message, attachments, atts);
            message.mAttachments = atts;
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }

    /**
     * In-memory bytes take priority and are decoded with the platform default charset. Otherwise
     * the cached file URI is tried, then the content URI, and the stream is read as UTF-8. Returns
     * null when no source opens or reading fails.
     */
    public static String getContent(Context context, Attachment attachment) {
        String content = null;
        if(attachment.mContentBytes != null){
            content = new String(attachment.mContentBytes);
            return content;
        }
        InputStream inputStream = null;
        try {
            String path = attachment.getCachedFileUri();
            if(!TextUtils.isEmpty(path)){
                Uri uri = Uri.parse(path);
                inputStream = context.getContentResolver().openInputStream(uri);
            }
            // The content URI is tried only if the cached URI was empty or gave no stream. If
            // opening the cached URI throws, the catch ends the method without this fallback.
            if(inputStream == null){
                path = attachment.getContentUri();
                if(!TextUtils.isEmpty(path)){
                    Uri uri = Uri.parse(path);
                    inputStream = context.getContentResolver().openInputStream(uri);
                }
            }
            if(inputStream != null) {
                content = Okio.buffer(Okio.source(inputStream)).readUtf8();
            }

        } catch (IOException e) {
            Ms365LogUtils.e("get ics content error:", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return content;
    }

    /**
     * A stored message (mId > 0) has its attachments and body read from the provider. Otherwise
     * the in-memory attachment list is used and the body stays null. The attachment array is
     * empty, never null, when there are none.
     */
    public static Pair<Attachment[], Body> getAttachmentsAndBodyInMessage(Context context, Message message) {
        Attachment[] attachments = new Attachment[0];
        Body body = null;

        if (message.mId > 0) {
            attachments = Attachment.restoreAttachmentsWithMessageId(context, message.mId);
            body = Body.restoreBodyWithMessageId(context, message.mId);
        } else {
            ArrayList<Attachment> messageAttachments = message.mAttachments;
            if (messageAttachments != null) {
                attachments = messageAttachments.toArray(new Attachment[messageAttachments.size()]);
            }
        }
        return new Pair<>(attachments, body);
    }

    public static boolean isRemoved(Entity entity){
        if(entity == null){
            return false;
        }
        JsonObject extObject = entity.getRawObject();
        return extObject != null
                && extObject != null
                && extObject.has("@removed");
    }

    /**
     * An account is Graph-backed exactly when it has a non-empty MSAL id.
     */
    public static boolean isGraph(Account account){
        return account != null && !TextUtils.isEmpty(account.getMsalId());
    }

    /**
     * The account is loaded only to confirm it exists; a missing account is logged and no sync is
     * triggered.
     */
    public static void requestCalenderSync(Context context, long accountId){
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            Ms365LogUtils.d(" Could not load account" + accountId);
            return;
        }
        CalendarUtilities.triggerManualSync(context, accountId);
    }
}
