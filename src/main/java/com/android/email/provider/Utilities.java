/*
 * Static helpers that store messages fetched from a mail server as message, body and attachment
 * rows, and that rewrite inline image references in HTML bodies. copyMessage finds the stored row
 * by account, mailbox and server uid, or starts a new one. copyMessageContent then fills message
 * and body fields from the MIME parts, saves them, records attachments according to the load
 * status and writes back the attachment and loaded flags. saveLocalMessage and storeMessageContent
 * do the same for a row that already exists. Inline images are tied to the body by content id:
 * createInlineCidRegex builds the match, replaceCidWithUri swaps the first matching src="cid:..."
 * for a content URI and keeps the id in op-data-cid, and replaceDataCidWithCid turns such tags
 * back. saveOrUpdate inserts or updates depending on whether the row is already saved.
 */
package com.android.email.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.android.email.EmailApplication;
import com.android.email.LegacyConversions;
import com.android.email.nlp.NLP;
import com.android.email.providers.Attachment;
import com.android.email.utils.HelpUrl;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.ConversionUtilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jsoup.Jsoup;

public class Utilities {

    /**
     * Matches an img tag that has a src attribute, in any letter case. Here it serves only as a
     * cheap check that the body has image tags before a cid replacement is tried.
     */
    public static Pattern IMG_TAG_PATTERN = Pattern
            .compile("<img\\s+[^>]*src=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Points the body's img tag for a downloaded inline attachment at that attachment's content
     * URI, then saves the body. The HTML content is used when present, else the text content;
     * either way the rewritten string is stored in mHtmlContent.
     */
    public static void updateBodyForInlineImage(Context context, EmailContent.Body body, EmailContent.Attachment inline) {
        if (inline == null) {
            LogUtils.error("Utilities", "inline is null when is execute message method  updateBodyForInlineImage!!!");
            return;
        }
        String bodyHtml = !TextUtils.isEmpty(body.mHtmlContent) ? body.mHtmlContent : body.mTextContent;
        String contentUri = inline.mContentUri;
        try {
            // The body is saved only when it has an img tag with src and the attachment has a
            // content URI; otherwise it is left untouched.
            if (IMG_TAG_PATTERN.matcher(bodyHtml).find()) {
                if (!TextUtils.isEmpty(contentUri)) {
                    LogUtils.debug("Utilities", "after downloaded inline image,replace its cid location with real path ->%d"
                            , body.mMessageKey);
                    body.mHtmlContent = replaceCidWithUri(bodyHtml, inline.mContentId, contentUri);
                    saveOrUpdate(body, context);
                }
            }
        } catch (PatternSyntaxException e) {
            LogUtils.error("Utilities", "Unrecognized backslash escape sequence in pattern");
        }
    }

    /**
     * Returns null for null or empty input. Jsoup is used only when an opening html tag appears
     * without its closing tag in the same letter case. For example, "<html><b>x</b>" becomes "x",
     * while "<html>x</html>" and plain text are returned as they are.
     */
    public static String toPlainText(String htmlText) {
        if (TextUtils.isEmpty(htmlText)) {
            return null;
        }
        if (!htmlText.contains("</html>") && htmlText.contains("<html>")
                || !htmlText.contains("</HTML>") && htmlText.contains("<HTML>")) {
            return Jsoup.parse(htmlText).text();
        }
        return htmlText;
    }

    /**
     * 更新内联附件的信息，包括更新正文中丢失内联附件信息的附件，与重置原来内联附件变成普通附件。
     *
     * @param context 上下文
     * @param message 邮件内容
     * @param body    正文内容
     */
    public static void updateInlineAttachments(Context context, EmailContent.Message message, EmailContent.Body body) {
        // Nothing is checked when the body has neither HTML nor text content. The entry value of
        // mFlagAttachment is kept so the message is written only if the flag changes.
        if (!TextUtils.isEmpty(body.mHtmlContent) || !TextUtils.isEmpty(body.mTextContent)) {
            boolean isAttachmentFlag = message.mFlagAttachment;
            EmailContent.Attachment[] attachments =
                    EmailContent.Attachment.restoreAttachmentsWithMessageId(context, message.mId);
            if (attachments.length > 0) {
                for (EmailContent.Attachment attachment : attachments) {
                    // An attachment without a content id is an ordinary attachment, so the message
                    // has attachments. Its cid regex below is null, so it skips the body check.
                    if (TextUtils.isEmpty(attachment.mContentId)) {
                        message.mFlagAttachment = true;
                    }
                    String cidRegex = createInlineCidRegex(attachment.mContentId);
                    if (!TextUtils.isEmpty(cidRegex)) {
                        String content = !TextUtils.isEmpty(body.mHtmlContent) ? body.mHtmlContent : body.mTextContent;
                        // The content id is not referenced by any src="cid:..." in the body, so
                        // the attachment is demoted to a normal one. Its content id is cleared and
                        // it is saved at once. For cid "a@b", a body with src="cid:a&#64;b" still
                        // counts as a reference.
                        if (!Pattern.compile(cidRegex).matcher(content).find()) {
                            attachment.mContentId = null;
                            message.mFlagAttachment = true;
                            saveOrUpdate(attachment, context);
                            LogUtils.warn("Utilities", "inline attachment(id:%d) has lost in body(" +
                                            "message.id:%d), treat it as normal attachment."
                                    , attachment.mId, message.mId);
                        }
                    }
                }
            } else {
                // No attachment rows at all, so the message is marked as having none.
                message.mFlagAttachment = false;
            }
            // The whole message row is rewritten only when the loop or the empty case changed the
            // flag.
            if (isAttachmentFlag != message.mFlagAttachment) {
                saveOrUpdate(message, context);
            }
        }
    }

    public static Intent createIntent(String action, Uri intentUri) {
        return new Intent(action, intentUri);
    }

    /**
     * 通过message的uid查询本地消息，存在则使用本地消息，否则新建消息，再复制服务器消息的内容。
     *
     * @param context    上下文
     * @param message    服务器最新拉取的消息
     * @param account    本地账号
     * @param mailbox    文件夹
     * @param loadStatus 消息拉取的结果
     * @param pop3       是否是pop3
     */
    public static void copyMessage(Context context, Message message
            , Account account, Mailbox mailbox, int loadStatus, boolean pop3) {
        // The query keys are account id, mailbox id and the server uid, which is stored as
        // syncServerId.
        Cursor cursor = null;
        try {
            cursor = ResourcesUtils.getContextOrDefault(context).getContentResolver()
                    .query(EmailContent.Message.CONTENT_URI
                            , EmailContent.Message.CONTENT_PROJECTION, "accountKey=? AND mailboxKey=? AND syncServerId=?"
                            , new String[]{
                                    String.valueOf(account.mId)
                                    , String.valueOf(mailbox.mId)
                                    , String.valueOf(message.getUid())
                            }, null);
            // A null cursor means the provider query failed; nothing is copied or written.
            if (cursor == null) {
                LogUtils.debug("Utilities",
                        "copy message break via cursor is null.");
                return;
            }
            EmailContent.Message localMessage;
            // The first matching row is reused, so saving later updates it in place. With no row,
            // a new unsaved message is created and saving inserts it.
            if (cursor.moveToNext()) {
                localMessage = EmailContent.getContent(cursor, EmailContent.Message.class);
            } else {
                localMessage = new EmailContent.Message();
            }
            // The keys are set before the copy because copyMessageContent passes this message's
            // account and mailbox keys on to updateMessageFields.
            localMessage.mMailboxKey = mailbox.mId;
            localMessage.mAccountKey = account.mId;
            // The protocol string selects POP3 partial-storage handling or the IMAP NLP pass
            // inside copyMessageContent.
            copyMessageContent(context, message, localMessage, loadStatus, pop3 ? "pop3" : "imap");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The stored rows of a message fetched from the server: the account's rows of that mailbox with the message's
     * server uid, as copyMessage finds the row it updates (in the message projection; the caller closes it).
     */
    public static Cursor getProviderMessageByMimeMessage(Context context, Message message, Account account,
            Mailbox mailbox) {
        return context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "accountKey=? AND mailboxKey=? AND syncServerId=?",
                new String[] {String.valueOf(account.mId), String.valueOf(mailbox.mId),
                        String.valueOf(message.getUid())}, null);
    }

    /**
     * Merges a fetched message into localMessage and its body. Both are saved before attachments
     * are handled, because the attachment rows need the message id. loadStatus 2 and 4 skip
     * parsing attachment parts; any other value saves them, and 1 also reconciles inline
     * attachments.
     */
    public static void copyMessageContent(Context context, Message message, EmailContent.Message localMessage
            , int loadStatus, String protocol) {
        try {
            EmailContent.Body body = null;
            // Only a message that is already stored can have a body to restore; otherwise a new
            // body is started.
            if (localMessage.mId != -1L) {
                body = EmailContent.Body.restoreBodyWithMessageId(context, localMessage.mId);
            }
            if (body == null) {
                body = new EmailContent.Body();
            }
            try {
                LegacyConversions.updateMessageFields(localMessage, message, localMessage.mAccountKey,
                        localMessage.mMailboxKey);
                ArrayList<Part> viewables = new ArrayList<Part>();
                ArrayList<Part> attachments = new ArrayList<Part>();
                // Splits the MIME tree into viewable parts, which are the body text, HTML and
                // inline parts, and attachment parts.
                MimeUtility.collectParts(message, viewables, attachments);
                StringBuilder sb = new StringBuilder();
                // extractBodyFields appends extracted text to sb, which becomes mExtractedText
                // below.
                ConversionUtilities.BodyFieldData data =
                        ConversionUtilities.extractBodyFields(viewables, sb);
                // meetingInfo
                ConversionUtilities.MeetingData meetingData =
                        ConversionUtilities.parseMeetingData(data.meetingContent);
                localMessage.mMeetingInfo = meetingData.getMeetingInfo();
                localMessage.setMessageFields(data.isQuotedReply, data.isQuotedForward, meetingData.getMeetingTime());

                // Snippet and extracted text are replaced only when a new snippet was found, so an
                // empty extraction keeps values stored earlier.
                if (!TextUtils.isEmpty(data.snippet)) {
                    localMessage.mSnippet = data.snippet;
                    localMessage.mExtractedText = sb.length() > 0 ? sb.toString() : null;
                }

                // Text and HTML content are overwritten only when non-empty. A fetch that yields
                // no body does not wipe a body already stored.
                if (!TextUtils.isEmpty(data.textContent)) {
                    body.mTextContent = data.textContent;
                }

                if (!TextUtils.isEmpty(data.htmlContent)) {
                    body.mHtmlContent = data.htmlContent;
                }
                // Commit the message to the local database.
                saveOrUpdate(localMessage, context);

                // The body key is set after the message is saved, since saving assigns the id to a
                // new message.
                body.mMessageKey = localMessage.mId;
                saveOrUpdate(body, context);

                // POP3, matched case-insensitively, stores parts as partial; IMAP does not.
                boolean storePartial = "pop3".equalsIgnoreCase(protocol) ? true : false;

                // Attachment and inline parts are saved only for load statuses other than 2 and 4.
                if (loadStatus != 2 && loadStatus != 4) {
                    LegacyConversions.updateAttachments(context, localMessage, attachments, storePartial);
                    LegacyConversions.updateInlineParts(context, localMessage, viewables, storePartial);
                    if (loadStatus == 1) {
                        updateInlineAttachments(context, localMessage, body);
                    }
                } else {
                    // A stored POP3 message already flagged with attachments has its attachments
                    // marked failed instead of getting another placeholder.
                    if (storePartial && localMessage.mFlagAttachment && localMessage.mId != -1) {
                        // only mark, do not load.
                        LogUtils.debug("Utilities", "pop3 message#%d is partial, mark attachments as failed",
                                localMessage.mId);
                        AttachmentUtilities.markFailed(context, localMessage.mId);
                    } else if (storePartial) {
                        // A partly loaded POP3 message gets a placeholder attachment for the rest
                        // of it: an empty file name, the size of the whole message, text/plain.
                        // An IMAP envelope gets none: its body sync loads its text and its parts.
                        EmailContent.Attachment emailAttachment = new EmailContent.Attachment();
                        emailAttachment.mFileName = "";
                        emailAttachment.mSize = message.getSize();
                        emailAttachment.mMimeType = "text/plain";
                        emailAttachment.mMessageKey = localMessage.mId;
                        emailAttachment.mAccountKey = localMessage.mAccountKey;
                        emailAttachment.mFlags = 1024;
                        emailAttachment.save(context);
                        localMessage.mFlagAttachment = true;
                    }
                }
                // flagLoaded is set after the message row was saved. It reaches the provider only
                // through the update below.
                localMessage.mFlagLoaded = loadStatus;

                // Writes just the two flags with a direct provider update, since both may have
                // changed after the saveOrUpdate above.
                ContentValues values = new ContentValues();
                values.put("flagAttachment", localMessage.mFlagAttachment);
                values.put("flagLoaded", localMessage.mFlagLoaded);
                Uri messageUri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, localMessage.mId);
                ResourcesUtils.getContextOrDefault(context).getContentResolver().update(messageUri, values, null, null);

                // Runs NLP only when the protocol is IMAP.
                processNlpForImap(protocol, context, localMessage);
            } catch (MessagingException e) {
                LogUtils.error("Utilities", "Error while copying downloaded message : %s.", e.getMessage());
            }
        } catch (RuntimeException e) {
            LogUtils.error("Utilities", "Error while storing downloaded message : %s.", e.getMessage());
        } catch (IOException ioe) {
            LogUtils.error("Utilities", "Error while storing attachment : %s.", ioe.getMessage());
        }
    }

    /**
     * Reads the size parameter of the Content-Disposition header. For example, `attachment;
     * filename="a.pdf"; size=2048` gives 2048. It returns 0 when there is no disposition, no size
     * parameter, or a size that is not a number, such as size=abc.
     */
    public static long getAttachmentSize(Part part) throws MessagingException {
        long size = 0;
        String disposition = part.getDisposition();
        if (!TextUtils.isEmpty(disposition)) {
            String s = MimeUtility.getHeaderParameter(disposition, "size");
            if (!TextUtils.isEmpty(s)) {
                try {
                    size = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    LogUtils.debug("Utilities", "Could not decode size %s from attachment part", s);
                }
            }
        }

        LogUtils.debug("Utilities", "gain part size %d", size);
        return size;
    }

    /**
     * 处理cid中的@及其转义形式&#64;，生成匹配正文中内联图片src的正则。
     *
     * @param cidStr cid字符串
     */
    public static String createInlineCidRegex(String cidStr) {
        if (!TextUtils.isEmpty(cidStr)) {
            // Each @ or its HTML escape &#64; closes the literal quote, allows either form, then
            // reopens the quote. For cid "a@b" the regex becomes
            // \s+(?i)src="cid(?-i):\Qa\E(@|&#64;)\Qb\E", which matches ` src="cid:a@b"` and `
            // SRC="cid:a&#64;b"`. Only the "src=" and "cid" prefix ignore case; the id itself must
            // match exactly.
            cidStr = cidStr.replaceAll("@|&#64;", "\\\\E(@|&#64;)\\\\Q");
        } else {
            // No content id means no regex; callers treat null as no match.
            return null;
        }
        return "\\s+(?i)src=\"cid(?-i):\\Q" + cidStr + "\\E\"";
    }

    public static Uri buildContentUri(String path, String returnAppendedId) {
        return Uri.parse(buildContentUriString(path, returnAppendedId));
    }

    public static String buildContentUriString(String path, String returnAppendedId) {
        return "content://" + EmailContent.AUTHORITY + "/" + path +
                (returnAppendedId == null ? "" : "/" + returnAppendedId);
    }

    /**
     * 日期格式化
     *
     * @return 格式对象
     */
    public static SimpleDateFormat createDateFormat() {
        // This is the RFC 822 style mail date. Locale.US keeps day and month names in English
        // whatever the device locale. A new instance is returned each call, since SimpleDateFormat
        // is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        return dateFormat;
    }

    /**
     * 判断是否是内联附件：需要有cid，且为带disposition的非日历部分，或者类型是图片、二进制。
     *
     * @param part 邮件部分
     * @return true 内联 false 非内联
     */
    public static boolean isInlinePart(Part part) throws MessagingException {
        // The disposition type is the header value before its parameters, for example "inline"
        // from `inline; filename=a.png`.
        String field = MimeUtility.unfoldHeader(part.getDisposition());
        String dispositionType = MimeUtility.getHeaderParameter(field, null);

        String mimeType = part.getMimeType();
        String contentId = part.getContentId();

        // Traces of the rule, each with a content id: no disposition and image/png gives true;
        // inline and text/plain gives true; inline and text/calendar gives false; no disposition
        // and text/html gives false. Without a content id the result is always false.
        if (TextUtils.isEmpty(contentId) ||
                (TextUtils.isEmpty(dispositionType) || "text/calendar".equalsIgnoreCase(mimeType)) &&
                        !mimeType.startsWith("image") &&
                        !"application/octet-stream".equalsIgnoreCase(mimeType)) {
            return false;
        }
        return true;
    }

    /**
     * Finds an img tag carrying a data-cid or op-data-cid attribute. Unlike IMG_TAG_PATTERN, this
     * match is case-sensitive, and the pattern is compiled on each call.
     */
    public static boolean hasDataCid(String html) {
        final Pattern pattern = Pattern.compile("<(img)[^>]*((op-)?data-cid)+.*?(/?)>");
        Matcher matcher = pattern.matcher(html);
        return matcher.find();
    }

    /**
     * 通过系统的浏览器打开URL
     *
     * @param context       context
     * @param intentUri     intentUri
     * @param launchHeaders launchHeaders
     */
    public static void openUrl(Context context, Uri intentUri, Bundle launchHeaders) {
        // A null URI or one with an empty string is only logged; no activity is started.
        if (intentUri != null && !TextUtils.isEmpty(intentUri.toString())) {
            final Intent intent = createIntent(Intent.ACTION_VIEW, intentUri);
            if (launchHeaders != null) {
                intent.putExtras(launchHeaders);
            }
            // The browser's application-id extra is set to this package name, and NEW_DOCUMENT
            // opens the page as its own task in recents.
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
        } else {
            LogUtils.warn("Utilities", "invalid url in Utils.openUrl(): %s", intentUri);
        }
    }

    /**
     * Opens the system's notification sound picker for the fragment, under request code 0 (the Huawei VIP
     * notification page's): the sound now chosen (the system's default when following it, none when empty) is
     * marked, and the default it offers is the sound file at defaultPath (the theme's), else the system's.
     */
    public static void showRingtonePicker(android.app.Fragment fragment, String currentRingtone,
            boolean followSystem, String defaultPath) {
        Intent intent = new Intent(android.media.RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_TYPE,
                android.media.RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, TextUtils.isEmpty(defaultPath)
                ? android.provider.Settings.System.DEFAULT_NOTIFICATION_URI
                : Uri.fromFile(new java.io.File(defaultPath)));
        intent.putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, followSystem
                ? android.provider.Settings.System.DEFAULT_NOTIFICATION_URI
                : TextUtils.isEmpty(currentRingtone) ? null : Uri.parse(currentRingtone));
        // Without a picker activity the warning is logged and the fragment gets no result for
        // request code 0.
        try {
            fragment.startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.warn("Utilities", "no ringtone picker");
        }
    }

    /**
     * Converts a mode string such as "r", "w", "rw" or "rwt" into ParcelFileDescriptor flags. An
     * unknown mode throws IllegalArgumentException.
     */
    public static int parseFileMode(String mode) {
        return ParcelFileDescriptor.parseMode(mode);
    }

    @VisibleForTesting
    public static String replaceDataCidWithCid(String bodyHtml) {
        Pattern pattern = Pattern.compile("<(img)[^>]*((op-)?data-cid)+.*?(/?)>");
        Matcher matcher = pattern.matcher(bodyHtml);
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Copies the text between the previous match and this one, so the only changes are
            // inside matched tags.
            String part = bodyHtml.substring(i, start);
            String foundStr = bodyHtml.substring(start, end);
            String valueStr = foundStr.replaceFirst("(src=\").*?(\\s(op-)?data-cid=\"(cid:)?)", "src=\"cid:");
            builder.append(part);
            builder.append(valueStr);
            i = end;
        }
        // Appends whatever follows the last matched tag, or the whole input when nothing matched.
        if (i < bodyHtml.length()) {
            builder.append(bodyHtml.substring(i));
        }
        return builder.toString();
    }

    /**
     * For imap messages, run nlp processing on the stored message.
     */
    @VisibleForTesting
    static void processNlpForImap(String protocol, Context context,
                                  EmailContent.Message message) {
        if ("imap".equalsIgnoreCase(protocol)) {
            NLP.replaceBodyAndSave(context, message.mId);
        }
    }

    /**
     * Saves every attachment part, then each viewable part that isInlinePart accepts, with the
     * inline argument set to true. The first failure is logged and ends both loops; parts saved
     * before it stay saved.
     */
    private static void saveMessageAttachments(ArrayList<Part> viewables,
                                               ArrayList<Part> attachments, Context context, Message message,
                                               EmailContent.Message localMessage) {
        try {
            for (Part attachment : attachments) {
                LogUtils.debug("Utilities", "save attachment %s to provider.", message.getUid());
                LegacyConversions.saveAttachmentPart(context, localMessage, attachment, false, false);
            }

            for (Part viewable : viewables) {
                if (isInlinePart(viewable)) {
                    LogUtils.debug("Utilities", "save inline %s to provider.", message.getUid());
                    LegacyConversions.saveAttachmentPart(context, localMessage, viewable, true, false);
                }
            }
        } catch (RuntimeException | MessagingException | IOException e) {
            LogUtils.error("Utilities", "saveAttachments() Error : %s.", e.getMessage());
        }
    }

    /**
     * Update message fields from already created local EmailContent.Message,
     * then run nlp processing on it.
     */
    public static void saveLocalMessage(Context context, Message message, long localMessageId, int loadStatus) {
        LogUtils.debug("Utilities", "save message(uid:%s), localMessageId:%s, loadStatus:%s.",
                message.getUid(), localMessageId, loadStatus);
        EmailContent.Message localMessage =
                EmailContent.Message.restoreMessageWithId(EmailApplication.getInstance(), localMessageId);
        if (localMessage == null) {
            LogUtils.debug("Utilities", "save message %s error via local is null.", message.getUid());
            return;
        }
        // A message that is already fully loaded is left alone, so a complete copy is never
        // overwritten here.
        if (localMessage.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE) {
            LogUtils.debug("Utilities", "save message %s fail via already loaded.", message.getUid());
            return;
        }
        storeMessageContent(context, message, localMessage, loadStatus);
    }

    /**
     * Unlike copyMessageContent, snippet, extracted text, text and HTML are overwritten even when
     * the new values are null or empty. mFlagAttachment comes straight from whether attachment
     * parts exist. Attachments are saved with no load-status branching, and NLP runs whatever the
     * protocol.
     */
    public static void storeMessageContent(Context context, Message message,
                                           EmailContent.Message localMessage, int loadStatus) {
        try {
            final ArrayList<Part> viewables = new ArrayList<Part>();
            final ArrayList<Part> attachments = new ArrayList<Part>();
            MimeUtility.collectParts(message, viewables, attachments);
            EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, localMessage.mId);
            if (body == null) {
                body = new EmailContent.Body();
            }

            StringBuilder sb = new StringBuilder();
            ConversionUtilities.BodyFieldData data =
                    ConversionUtilities.extractBodyFields(viewables, sb);
            // meetingInfo
            ConversionUtilities.MeetingData meetingData =
                    ConversionUtilities.parseMeetingData(data.meetingContent);
            localMessage.mMeetingInfo = meetingData.getMeetingInfo();
            localMessage.setMessageFields(data.isQuotedReply, data.isQuotedForward, meetingData.getMeetingTime());
            localMessage.mFlagLoaded = loadStatus;
            // updateInlineAttachments below may still set this to true when inline parts are not
            // referenced in the body.
            localMessage.mFlagAttachment = !attachments.isEmpty();
            localMessage.mSnippet = data.snippet;
            localMessage.mExtractedText = sb.length() > 0 ? sb.toString() : null;
            body.mTextContent = data.textContent;
            body.mHtmlContent = data.htmlContent;

            LogUtils.debug("Utilities",
                    "save message %s to provider, attachments is empty %s, localMessage.mFlagLoaded=%s",
                    message.getUid(), attachments.isEmpty(), localMessage.mFlagLoaded);
            // Commit the message to the local database.
            saveOrUpdate(localMessage, context);

            // The body gets its message key only after the message save, which assigns an id to a
            // new message.
            body.mMessageKey = localMessage.mId;
            saveOrUpdate(body, context);

            // Attachments are saved after the message so their rows can point to its id.
            saveMessageAttachments(viewables, attachments, context, message, localMessage);

            // Reconciling needs the attachment rows just saved. It may demote inline attachments
            // and save the message again.
            updateInlineAttachments(context, localMessage, body);

            // NLP runs last, on the message and body as they are now stored.
            NLP.replaceBodyAndSave(context, localMessage.mId);
        } catch (RuntimeException | MessagingException e) {
            LogUtils.error("Utilities", "Error while storing downloaded message : %s.", e.getMessage());
        }
    }

    /**
     * An update writes only the given values; an insert writes the whole object and ignores
     * values. A null content is logged and skipped.
     */
    public static void saveOrUpdateWithValues(EmailContent content, ContentValues values, Context context) {
        if (content == null) {
            LogUtils.info("Utilities", "saveOrUpdate content is null");
            return;
        }
        if (content.isSaved()) {
            content.update(context, values);
        } else {
            content.save(context);
        }
    }

    /**
     * An update here writes every field of the object, not just the changed ones.
     */
    public static void saveOrUpdate(EmailContent content, Context context) {
        if (content == null) {
            LogUtils.info("Utilities", "saveOrUpdate content is null");
            return;
        }
        if (content.isSaved()) {
            content.update(context, content.toContentValues());
        } else {
            content.save(context);
        }
    }

    /**
     * @param bodyHtml 富文本
     * @param bodyId   id
     */
    public static void saveOrUpdateBody(String bodyHtml, Long bodyId) {
        // bodyId is used as a message id to find the body, not as the body row's own id. If the
        // message has no body, nothing is written; only the HTML content is replaced.
        try {
            EmailApplication application = EmailApplication.getInstance();
            EmailContent.Body sBody = EmailContent.Body.restoreBodyWithMessageId(application
                    , bodyId);
            if (sBody != null) {
                sBody.mHtmlContent = bodyHtml;
                saveOrUpdate(sBody, application);
            }
        } catch (RuntimeException e) {
            LogUtils.error("Utilities", "Error while saveOrUpdateBody : %s.", e.getMessage());
        }
    }

    public static void showHelp(Context context, Uri helpUri, String fallbackQuerystring) {
        // Rejects both a null URI and one whose string is empty.
        if (TextUtils.isEmpty(helpUri == null ? null : helpUri.toString())) {
            LogUtils.error("Utilities", "unable to show help for help URI: %s", helpUri);
            return;
        }

        final Uri fullHelpUri = HelpUrl.getFullHelpUri(context, helpUri, fallbackQuerystring);
        openUrl(context, fullHelpUri, null);
    }

    /**
     * Returns the input unchanged for a null or empty list. Each attachment with a content URI has
     * its first cid reference replaced; one with no URI is skipped. After a replacement the tag
     * still holds src=, so the img pre-check keeps matching for later attachments.
     */
    public static String updateInlineSrcs(String bodyHtml, List<Attachment> inlineAttachments) {
        if (inlineAttachments == null || inlineAttachments.isEmpty()) {
            return bodyHtml;
        }
        LogUtils.debug("Utilities", "update inlineAttachment src! inlineAttachments.size: %d",
                inlineAttachments.size());
        for (Attachment attachment : inlineAttachments) {
            String contentUri = null;
            final Uri uri = attachment.contentUri;
            if (uri != null) {
                contentUri = uri.toString();
            }
            try {
                if (IMG_TAG_PATTERN.matcher(bodyHtml).find()) {
                    if (!TextUtils.isEmpty(contentUri)) {
                        bodyHtml = replaceCidWithUri(bodyHtml, attachment.contentId, contentUri);
                    }
                }
            } catch (PatternSyntaxException e) {
                LogUtils.error("Utilities",
                        "Unrecognized backslash escape sequence in pattern");
            }
        }
        return bodyHtml;
    }

    /**
     * Returns "" rather than null for an empty body, and returns the body unchanged when the cid
     * is empty.
     */
    public static String replaceCidWithUri(String bodyHtml, String cid, String contentUri) {
        if (TextUtils.isEmpty(bodyHtml)) {
            LogUtils.debug("Utilities", " updateBodyByReplaceCid -> bodyHtml is null!");
            return "";
        }
        String regex = createInlineCidRegex(cid);
        if (TextUtils.isEmpty(regex)) {
            LogUtils.debug("Utilities", " updateBodyByReplaceCid -> regex is null!");
            return bodyHtml;
        }

        // Escape '\' and '$' in the cid so they are not read as group references in the replacement.
        cid = cid.replace("\\", "\\\\").replace("$", "\\$");
        LogUtils.debug("Utilities", " updateBodyByReplaceCid -> contentId: %s", cid);
        return bodyHtml.replaceFirst(regex, String.format(" src=\"%s\" op-data-cid=\"cid:%s\"",
                contentUri, cid));
    }

    /**
     * Gives "" for null or empty input, so callers always get a non-null string.
     */
    public static String replaceDataCid(String bodyHtml) {
        if (TextUtils.isEmpty(bodyHtml)) {
            LogUtils.debug("Utilities", " updateBodyByReplaceDataCid -> bodyHtml is null!");
            return "";
        }
        return replaceDataCidWithCid(bodyHtml);
    }
}
