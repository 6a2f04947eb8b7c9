/*
 * Builds the pieces of an outgoing or draft mail for the compose screen: reply and forward
 * subjects, snippets, quoted-text HTML and direction wrappers. sendOrSaveMessage copies a message
 * into ContentValues, picks an HTML or plain body, maps the intent action to a compose mode and
 * then to a draft type, and opens attachment descriptors. callAccountSendSaveMethod then hands all
 * of it to the provider's send or save call, and the returned URI gives the message its new id.
 * addMessageRefDirtyFlagIfNeeded runs a chain of checks that sets a flag bit when a reply or
 * forward cannot rely on its referenced message. Other helpers turn picked contact URIs and
 * address lists into parenthesized SQL IN lists, start the contact picker, and delete drafts and
 * attachments through the content resolver; every member is static and the only shared state is
 * constants.
 */
package com.huawei.email.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.util.Rfc822Token;

import com.android.baseutils.LogUtils;
import com.android.email.HwCustUtility;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.mail.providers.HwCustMessageModification;
import com.android.email.providers.MessageModification;
import com.huawei.cust.HwCustUtils;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.emailcommon.utility.QuotedTextOperations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComposeUtil {
    /**
     * isMirrorLanguage calls find(), so a single character from these ranges anywhere in the text
     * is enough.
     */
    private static final Pattern RTL_CHARACTERS = Pattern.compile("[\u0600-\u06ff\u0750-\u077f\u0590-\u05ff\ufe70-\ufeff]");

    private static final String TAG = "ComposeUtil";

    /**
     * Compose modes returned by getComposeMode; getDraftType turns them into draft types, and -1
     * means the action matched none of them.
     */
    private static final int EM_REPLY_MODE = 0;

    private static final int EM_REPLY_ALL_MODE = 1;

    private static final int EM_FORWARD_MODE = 2;

    private static final int EM_EDIT_MODE = 3;

    /**
     * isNotSupportSmartSendServer compares the lowercased server address against these entries by
     * exact equality, so a subdomain or an added port does not match.
     */
    private static final String[] UNSUPPORTED_SMART_SEND_FOR_SERVER = {"ex.qq.com"};

    /**
     * Read once at class load; isFileAtDataDirectory checks canonical paths against it as a plain
     * string prefix.
     */
    private static final String DATA_DIRECTORY_ROOT = Environment.getDataDirectory().toString();

    /**
     * Plain text wins when both bodies are given; with both null the result is the empty string,
     * not null.
     */
    public static String makeMessageSnippet(String bodyText, String bodyHtml) {
        String snipped = "";
        if (bodyText != null) {
            snipped = com.android.emailcommon.mail.Snippet.fromPlainText(bodyText);
        } else if (bodyHtml != null) {
            snipped = com.android.emailcommon.mail.Snippet.fromHtmlText(bodyHtml);
        }
        return snipped;
    }

    public static String getFileName(String path) {
        return getFileName(path, "/");
    }

    /**
     * The do/while(false) lets both empty checks break to the single return with "". For example
     * "/sdcard/a/b.txt" gives "b.txt", "b.txt" with no separator comes back whole, and a trailing
     * "/" gives "".
     */
    private static String getFileName(String path, String separator) {
        String fileName = "";
        do {
            if (TextUtils.isEmpty(path)) {
                break;
            }
            if (TextUtils.isEmpty(separator)) {
                break;
            }

            int separatorIndex = path.lastIndexOf(separator);
            if (separatorIndex != -1) {
                fileName = path.substring(separatorIndex + 1);
            } else {
                fileName = path;
            }
        } while (false);
        return fileName;
    }

    /**
     * Any runtime failure in the builder still yields a subject: the prefix is then appended after
     * the original subject, with a null prefix treated as "".
     */
    public static String constructReplyForwardSubject(String originSubject,
            String replyForwardString) {
        String resultString = "";
        try {
            resultString = constructReplyForwardSubjectInternal(originSubject, replyForwardString);
        } catch (Exception ex) {
            LogUtils.w(TAG, "constructReplyForwardSubject->", ex);
            if (TextUtils.isEmpty(replyForwardString)) {
                replyForwardString = "";
            }
            resultString = originSubject + replyForwardString;
        }
        return resultString;
    }

    /**
     * Replaces at most one existing prefix such as "Re: " with the new one. Only the first four
     * characters are scanned, only letters may come before the colon, and the colon must be
     * followed by a space.
     */
    private static String constructReplyForwardSubjectInternal(String originSubject,
            String replyForwardString) {
        String resultString;
        final int defaultColonIndex = -1;
        final int minLength = 4;
        int colonIndex = defaultColonIndex;
        // A null or empty subject returns the new prefix unchanged, even if it is itself null.
        if (originSubject == null || originSubject.length() == 0) {
            LogUtils.w(TAG, "constructReplyForwardSubjectInternal->"
                    + "oldSubject is null or length==0");
            return replyForwardString;
        } else {
            int originSubjectLength = originSubject.length();
            // Caps the scan at four characters, or fewer for a shorter subject, so the colon can
            // sit at index 0 to 3.
            int computeLoopNum = (originSubjectLength >= minLength) ? minLength
                    : originSubjectLength;
            for (int eachCharIndex = 0; eachCharIndex < computeLoopNum; ++eachCharIndex) {
                // Trace with prefix "Fw: ": for "RE: hello", indices 0 and 1 are letters and index
                // 2 is ':' followed by ' ', so colonIndex is 2 and the result is "Fw: hello". For
                // "Hello: x", indices 0 to 3 are letters and the scan ends before the colon, so
                // the result is "Fw: Hello: x".
                if (originSubject.charAt(eachCharIndex) == ':'
                        && eachCharIndex + 1 < originSubjectLength
                        && originSubject.charAt(eachCharIndex + 1) == ' ') {
                    colonIndex = eachCharIndex;
                    break;
                }
                // The colon test comes first, so a colon ends the scan in a match before the
                // letter test can reject it; a digit, space or other non-letter ends the scan with
                // nothing stripped.
                if (!Character.isLetter(originSubject.charAt(eachCharIndex))) {
                    LogUtils.w(TAG, "constructReplyForwardSubjectInternal->not letter char:"
                            + originSubject.charAt(eachCharIndex));
                    break;
                }
            }

            if (colonIndex == defaultColonIndex) {
                resultString = replyForwardString + originSubject;
            } else if (colonIndex + 2 < originSubjectLength) {
                resultString = replyForwardString + originSubject.substring(colonIndex + 2);
            } else {
                resultString = replyForwardString;
            }
        }
        return resultString;
    }

    /**
     * getQuantityString chooses the plural form from newMailNum and formats it with objectsValue.
     * A null context or any resource or format exception gives "".
     */
    public static String safeGetString(Context context, int resId, int newMailNum,
            Object... objectsValue) {
        String result = "";
        if (context == null) {
            return result;
        }
        try {
            result = context.getResources().getQuantityString(resId, newMailNum, objectsValue);
        } catch (Exception ex) {
            LogUtils.w(TAG, "safeGetString->ex:" + ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Returns nothing. On success it writes the id from the returned message URI back into
     * message.mId. It stops silently when message or context is null or the account key is -1.
     */
    public static void sendOrSaveMessage(Context context, EmailContent.Message message, String action,
            boolean send, ArrayList<EmailContent.Attachment> attachments) {
        // The eml flag later forces an HTML body, and the filtered action string is what
        // getComposeMode matches.
        boolean isEmlActionType =
                HwCustUtility.getInstance().isActionContainsEmlString(action, "::emlaction::");
        String filterEmlAction = HwCustUtility.getInstance().getActualActionString(action,
                "::emlaction::", isEmlActionType);
        if (message == null || context == null) {
            return;
        }
        // Start time for the debug log of how long the whole send or save takes, provider call
        // included.
        long start = System.currentTimeMillis();
        long accountId = message.mAccountKey;
        long messageId = message.mId;
        if (accountId == -1) {
            LogUtils.d(TAG, "sendMessage->no account found for message " + messageId);
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The provider call is addressed to the account's ui URI, and callAccountSendSaveMethod
        // also passes this URI string as the call argument.
        Uri account = EmailProvider.uiUri("uiaccount", accountId);
        ContentValues values = new ContentValues();
        MessageModification.putToAddresses(values, message.mTo);
        MessageModification.putCcAddresses(values, message.mCc);
        MessageModification.putBccAddresses(values, message.mBcc);
        MessageModification.putCustomFromAddress(values, message.mFrom);
        MessageModification.putSubject(values, message.mSubject);
        if (!TextUtils.isEmpty(message.mReferences)) {
            MessageModification.putMIMEReferencesInfo(values, message.mReferences);
        }
        if (!TextUtils.isEmpty(message.mAggregationId)) {
            MessageModification.putAggregationId(values, message.mAggregationId);
        }
        // HTML content takes priority. Plain text is converted to HTML, yet enableHtml stays
        // false, so the branch below may still store it through putBody. With both empty, a single
        // space is used so the body is never empty.
        String content = "";
        boolean enableHtml = false;
        if (!TextUtils.isEmpty(message.mHtml)) {
            content = message.mHtml;
            enableHtml = true;
        } else if (!TextUtils.isEmpty(message.mText)){
            content = QuotedTextOperations.toHtml(message.mText);
            enableHtml = false;
        }
        content = TextUtils.isEmpty(content) ? " " : content;
        StringBuilder fullBody = new StringBuilder(content);

        String htmlReply = message.htmlReply;
        // Quoted reply HTML is appended after the composed content, and the quote start position
        // is the length before appending. For example, content "Hi" puts the quote at 2. Without
        // quoted text the position is -1 and no forward flag is written.
        boolean includeQuotedText = (!TextUtils.isEmpty(htmlReply));
        int mode = getComposeMode(filterEmlAction);
        if (includeQuotedText) {
            int fullBodyLength = fullBody.length();
            fullBody.append(htmlReply);
            MessageModification.putQuoteStartPos(values, fullBodyLength);
            MessageModification.putForward(values, mode == EM_FORWARD_MODE);
        } else {
            MessageModification.putQuoteStartPos(values, -1);
        }
        // 0x20000: the quoted text of the referenced message is not included
        boolean appendRefMessageContent = (message.mFlags & 0x20000) == 0;
        MessageModification.putAppendRefMessageContent(values, appendRefMessageContent);
        // For example, a FORWARD action gives mode 2 and draft type 4, while an unknown or null
        // action gives mode -1 and draft type 1.
        int draftType = getDraftType(mode);
        MessageModification.putDraftType(values, draftType);
        // A message with a source message always sends the HTML body plus the referenced message's
        // ui URI. Otherwise the eml flag, rich-format support or HTML content select HTML, and
        // plain text uses putBody unless draft sync is on and mText is null.
        if (message.sourceMessageKey > 0) {
            MessageModification.putBodyHtml(values, fullBody.toString());
            String refMessageUri = EmailProvider
                    .uiUri("uimessage", message.sourceMessageKey).toString();
            MessageModification.putRefMessageId(values, refMessageUri);
        } else if (isEmlActionType || HwCustUtility.getInstance()
                .checkRichFormatTextFlagSupported() || enableHtml) {
            MessageModification.putBodyHtml(values, fullBody.toString());
        } else {
            if (HwUtility.isEnableSyncDraft() && message.mText == null) {
                MessageModification.putBodyHtml(values, fullBody.toString());
            } else {
                MessageModification.putBody(values, fullBody.toString());
            }
        }
        // The standard meeting field is written only when calendar forwarding is enabled and
        // meeting info is present, but the custom modification object below always receives the
        // value.
        if (HwUtility.isCalendarFwdEnabled(context)
                && !TextUtils.isEmpty(message.mMeetingInfo)) {
            MessageModification.putMeetingInfo(values, message.mMeetingInfo);
        }
        HwCustMessageModification customMessageModification = (HwCustMessageModification) HwCustUtils.createObj(
                HwCustMessageModification.class, new Object[] {});
        customMessageModification.putMeetingInfo(values, message.mMeetingInfo);
        MessageModification.putPriorityInfo(values, message.mPriority);
        // The attachment list travels as JSON under a fixed key; the opened descriptors travel
        // separately in the extras bundle as "opened_fds".
        values.put("joinedAttachmentInfos",
                EmailContent.Attachment.toJSONArray(attachments));
        Bundle editedAttachmentFd = initializeAttachmentFds(context, attachments);
        MessageModification.putMessageFlags(values, message.mFlags);
        // Only a saved message carries its _id; an unsaved one is sent without one.
        if (message.isSaved()) {
            values.put("_id", message.mId);
        }
        // The security value is included only when S/MIME is enabled.
        if (HwUtility.isEnableSmime()) {
            values.put("security", message.mSecurity);
        }
        Bundle callResult = callAccountSendSaveMethod(
                contentResolver, account, send, values, editedAttachmentFd);
        // A result without "messageUri" leaves mId unchanged; a last path segment that does not
        // parse as a long sets mId to -1.
        if (callResult != null && callResult.containsKey("messageUri")) {
            Uri messageUri = callResult.getParcelable("messageUri");
            if (messageUri != null) {
                try {
                    message.mId = Long.parseLong(messageUri.getLastPathSegment());
                } catch (Exception e) {
                    LogUtils.e(TAG, "messageUri = " + messageUri.toString());
                    message.mId = -1L;
                }
            }
        }
        long consuming = System.currentTimeMillis() - start;
        LogUtils.d(TAG, "sendOrSaveMessage->consuming:" + consuming + "ms;");
    }

    /**
     * Exact string comparisons against the four compose actions; null or any other action gives
     * -1.
     */
    private static int getComposeMode(String action) {
        int mode = -1;
        if ("com.android.email.intent.action.REPLY".equals(action)) {
            mode = EM_REPLY_MODE;
        } else if ("com.android.email.intent.action.REPLY_ALL".equals(action)) {
            mode = EM_REPLY_ALL_MODE;
        } else if ("com.android.email.intent.action.FORWARD".equals(action)) {
            mode = EM_FORWARD_MODE;
        } else if ("com.android.email.intent.action.EDIT_DRAFT".equals(action)) {
            mode = EM_EDIT_MODE;
        }
        return mode;
    }

    /**
     * True only when RTL support is on and the text holds at least one character matched by
     * RTL_CHARACTERS; null or empty text gives false.
     */
    public static boolean isMirrorLanguage(String text) {
        if (HwUtility.IS_SUPPORT_RTL) {
            if (!TextUtils.isEmpty(text)) {
                Matcher matcher = RTL_CHARACTERS.matcher(text);
                if (matcher.find()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forces right-to-left direction on the whole block; null or empty text is returned unchanged.
     */
    public static String wrapRightToLeftTags(String aText) {
        if (TextUtils.isEmpty(aText)) {
            return aText;
        }
        return "<div style=\"direction: rtl\">" + aText + "</div>";
    }

    /**
     * dir="auto" lets the HTML renderer choose the direction from the content; null or empty text
     * is returned unchanged.
     */
    public static String wrapAutoTags(String aText) {
        if (TextUtils.isEmpty(aText)) {
            return aText;
        }
        return "<div dir=\"auto\">" + aText + "</div>";
    }

    /**
     * ContentResolver.call takes a Bundle, so the values are copied entry by entry. Only String,
     * Boolean, Integer and Long values are kept; any other type is logged and left out.
     */
    public static Bundle callAccountSendSaveMethod(ContentResolver contentResolver,
            Uri account, boolean send, ContentValues values, Bundle editedAttachmentFds) {
        Bundle extras = new Bundle(values.size());
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                extras.putString(key, (String)value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean)value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer)value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long)value);
            } else {
                LogUtils.e(TAG, "Unexpected object type: %s", value.getClass().getName());
            }
        }
        if (editedAttachmentFds != null) {
            extras.putParcelable("opened_fds", editedAttachmentFds);
        }
        // The send flag alone picks the provider method name, and the result Bundle is returned as
        // the provider gives it.
        String method = send ? "send_message" : "save_message";
        return contentResolver.call(account, method, account.toString(), extras);
    }

    /**
     * Asks the provider, through the message's ui URI, to set the has-attachment state, with the
     * message id as the string argument.
     */
    public static void callUpdateAttachmentFlagMethod(final Context context, long msgId, boolean hasAttachment) {
        Uri msgUri = EmailProvider.uiUri("uimessage", msgId);
        Bundle extras = new Bundle();
        extras.putBoolean("hasAttachment", hasAttachment);
        context.getContentResolver().call(msgUri, "updateAttachmentFlagMethod", String.valueOf(msgId), extras);
    }

    /**
     * Marks the old draft read by writing flagRead = 1 to its synced-message URI; a null or
     * unsaved draft (id -1) is ignored.
     */
    public static void callUpdateDraft(Context context, EmailContent.Message oldDraft) {
        if (context == null || oldDraft == null || oldDraft.mId == -1L) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("flagRead", 1);
        final Uri uri = EmailProvider.uiUri("syncedMessage", oldDraft.mId);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Opens each attachment's UI content URI read-only and keys the descriptor by that URI string,
     * so a duplicate URI keeps only the last descriptor. A null or empty list returns null, so no
     * "opened_fds" extra is added. Null entries, empty URIs and files that fail to open are
     * skipped.
     */
    private static Bundle initializeAttachmentFds(Context context, List<EmailContent.Attachment> attachments) {
        if (attachments == null || attachments.size() == 0) {
            return null;
        }

        Bundle editedAttachmentFds = new Bundle(attachments.size());
        final ContentResolver contentResolver = context.getContentResolver();
        final int sizeAttachments = attachments.size();
        for (int i = 0; i < sizeAttachments; i++) {
            EmailContent.Attachment attachment = attachments.get(i);
            if (attachment == null) {
                continue;
            }
            final String uri = attachment.getUIContentUri();
            if (TextUtils.isEmpty(uri)) {
                continue;
            }
            ParcelFileDescriptor pfd = null;
            try {
                pfd = contentResolver.openFileDescriptor(Uri.parse(uri), "r");
            } catch (FileNotFoundException fnfe) {
                LogUtils.e(TAG, "initializeAttachmentFds->Exception attempting to open attachment" + fnfe.getMessage());
            } catch (SecurityException e) {
                LogUtils.e(TAG,
                        "initializeAttachmentFds->Security Exception attempting to open attachment"
                                + e.getMessage());
            }
            if (pfd != null) {
                editedAttachmentFds.putParcelable(uri, pfd);
            }
        }
        return editedAttachmentFds;
    }

    /**
     * Each address becomes an RFC 822 token: the personal name followed by the address in angle
     * brackets. A null or empty list gives an empty array, not null.
     */
    public static String[] tokenizeAddresses(ArrayList<Address> addresses) {
        String[] returned = new String[0];
        if (addresses == null || addresses.size() == 0) {
            return returned;
        }
        final int addressesSize = addresses.size();
        returned = new String[addressesSize];
        for (int i = 0; i < addressesSize; i++) {
            Address address = addresses.get(i);
            Rfc822Token addressToken = new Rfc822Token(address.getPersonal(), address.getAddress(), "");
            returned[i] = addressToken.toString();
        }
        LogUtils.d(TAG, "tokenizeAddresses start size is %d, last size is %d", addressesSize, addresses.size()) ;
        return returned;
    }

    /**
     * Deletes through the message's ui URI and logs any failure. mId is reset to -1 even when the
     * delete throws, and a message already at -1 is left alone.
     */
    public static void deleteMessage(Context context, EmailContent.Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.mId != -1) {
            ContentValues values = new ContentValues();
            values.put("_id", msg.mId);
            try {
                Uri msgUri = EmailProvider.uiUri("uimessage", msg.mId);
                LogUtils.d(TAG, "deleteMessage->uimessage delete draft.mId:" + msg.mId);
                context.getContentResolver().delete(msgUri, null, null);
            } catch (Exception e) {
                LogUtils.w(TAG, "deleteMessage->", e);
            }
            msg.mId = -1;
        }
    }

    /**
     * The where clause comes from SearchUtil built on the given ids; runtime exceptions, including
     * one from a null context, are logged and swallowed.
     */
    public static void deleteAttachments(List<Long> deleteAtts, Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String selectionInfo = SearchUtil.constructInWhereClause(deleteAtts, true);
            LogUtils.d(TAG, "deleteAttachments->attachment delete, where:" + selectionInfo);
            contentResolver.delete(EmailContent.Attachment.CONTENT_URI, selectionInfo, null);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "deleteAttachments->", e);
        }
    }

    /**
     * Checks run in a fixed order, and the first one that matches sets 0x2000000 and returns. A
     * message with none of the forward, reply or 0x8000000 bits is left untouched, and a message
     * that passes every check keeps its flags as they were.
     */
    public static void addMessageRefDirtyFlagIfNeeded(String serverAddress, Context context,
            EmailContent.Message msg, List<Attachment> attachments) {
        // 0x2000000 marks the message as not supporting smart send/forward
        if (isNotSupportSmartSendServer(serverAddress)) {
            msg.mFlags |= 0x2000000;
            LogUtils.w(TAG, "addMessageRefDirtyFlagIfNeeded-->isNotSupportSmartSendServer(serverAddress)");
            return;
        }
        if (((msg.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) == 0)
                && (0 == (msg.mFlags & 0x8000000))
                && (0 == (msg.mFlags & EmailContent.Message.FLAG_TYPE_REPLY))) {
            LogUtils.w(TAG, "addMessageRefDirtyFlagIfNeeded-->msg.mFlags & Message.FLAG_TYPE_FORWARD == 0 "
                    + "and 0 == (msg.mFlags & Message.FLAG_TYPE_FORWARD) "
                    + " and 0 == (msg.mFlags & Message.FLAG_TYPE_REPLY)");
            return;
        }
        if (isMessageWithoutRef(msg.mFlags)) {
            msg.mFlags |= 0x2000000;
            LogUtils.w(TAG, "addMessageRefDirtyFlagIfNeeded-->isMessageWithoutRef --> msg.mFlags |= "
                            + "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ");
            return;
        }
        if (isRefMessageBodyIsDirty(msg)) {
            msg.mFlags |= 0x2000000;
            LogUtils.w(TAG, "addMessageRefDirtyFlagIfNeeded-->isRefMessageBodyIsDirty --> msg.mFlags |= "
                            + "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ");
            return;
        }
        if (!isSourceMessageFromSynced(context, msg.sourceMessageKey)) {
            msg.mFlags |= 0x2000000;
            LogUtils.w(TAG, "addMessageRefDirtyFlagIfNeeded-->isSourceMessageFromSynced --> msg.mFlags |= "
                            + "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ");
            return;
        }
        // Reply without the 0x8000000 bit; this value is passed on when the referenced message's
        // attachments are loaded.
        boolean isReplyWithoutAtt = (0 != (msg.mFlags & EmailContent.Message.FLAG_TYPE_REPLY))
                    && (0 == (msg.mFlags & 0x8000000));
        if (isRefAttachmentDirty(context, attachments, msg.sourceMessageKey, isReplyWithoutAtt)) {
            msg.mFlags |= 0x2000000;
            LogUtils.w(TAG, "addMessageRefDirtyFlagIfNeeded-->isRefAttachmentDirty --> msg.mFlags |= "
                    + "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ");
            return;
        }
    }

    /**
     * Lowercasing with Locale.US keeps the match independent of the device locale's case rules.
     */
    private static boolean isNotSupportSmartSendServer(String serverAddress) {
        String address = serverAddress.toLowerCase(Locale.US);
        for (String server : UNSUPPORTED_SMART_SEND_FOR_SERVER) {
            if (server.equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same 0x20000 bit that sendOrSaveMessage reads for leaving out the referenced quoted
     * text.
     */
    private static boolean isMessageWithoutRef(int flags) {
        return (0x20000 & flags) != 0;
    }

    /**
     * Only counts when quoted text is included, which is when 0x20000 is clear, and
     * QuotedTextOperations finds its dirty mark in the HTML body.
     */
    private static boolean isRefMessageBodyIsDirty(EmailContent.Message msg) {
        return ((msg.mFlags & 0x20000) == 0)
                && QuotedTextOperations.hasDirtyFlag(msg.mHtml);
    }

    /**
     * Reads the referenced message's syncServerId and mailboxKey, then that mailbox's serverId.
     * True when either value is non-null; a missing message row gives false.
     */
    private static boolean isSourceMessageFromSynced(Context mContext, long refMessageId) {
        String srcMsgServerId = null;
        String md5key = null;
        final String[] messageColumns = Utility.getRowColumns(mContext,
                EmailContent.Message.MESSAGE_CONTENT_URI, refMessageId, "syncServerId",
                "mailboxKey");
        if (messageColumns != null) {
            srcMsgServerId = messageColumns[0];
            final long mailboxId = Long.parseLong(messageColumns[1]);
            final String[] mailboxColumns = Utility.getRowColumns(mContext,
                    Mailbox.CONTENT_URI, mailboxId, "serverId");
            if (mailboxColumns != null) {
                md5key  = mailboxColumns[0];
            }
        }
        return srcMsgServerId != null || md5key != null;
    }

    /**
     * Every attachment of the referenced message must appear, by location, among the outgoing
     * ones; the first one missing makes the reference dirty. A referenced message with no
     * attachments gives false.
     */
    private static boolean isRefAttachmentDirty(Context mContext,
            List<Attachment> outAtts, long refMsgId, boolean isReplyWithoutAtt) {
        Attachment[] atts = new Attachment[outAtts.size()];
        outAtts.toArray(atts);
        EmailContent.Attachment[] refMsgAtts = EmailContent.Attachment.restoreAttachmentsWithMessageId(
                    mContext, refMsgId, isReplyWithoutAtt);
        for (EmailContent.Attachment att : refMsgAtts) {
            if (!amongAttachments(att, atts)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by exact mLocation string; a reference attachment with a null location never matches
     * and so counts as missing.
     */
    private static boolean amongAttachments(EmailContent.Attachment refAtt, Attachment[] outAtts) {
        String refLocation = refAtt.mLocation;
        if (refLocation == null) {
            return false;
        }
        final int count = outAtts.length;
        for (int i = 0; i < count; i++) {
            if (refLocation.equals(outAtts[i].mLocation)) {
                return true;
            }
        }
        return false;
    }

    public static String getUriWithoutId(ArrayList<Uri> uriList) {
        if (uriList != null && !uriList.isEmpty()) {
            Uri currentUri = uriList.get(0);
            if (currentUri == null) {
                LogUtils.w(TAG, "getUriWithoutId->uri is null");
                return null;
            }
            final String uri = currentUri.toString();
            final String id = getValidateIdFromUri(currentUri);
            if (TextUtils.isEmpty(id)) {
                LogUtils.w(TAG, "getUriWithoutId->uri without id in " + currentUri.toString());
                return currentUri.toString();
            }
            String lastPath = "/" + id;
            final int lastIndex = uri.lastIndexOf(lastPath);
            return uri.substring(0, lastIndex);
        }
        LogUtils.w(TAG, "getUriWithoutId->uriList is null");
        return null;
    }

    /**
     * Returns the last path segment only when it parses as a long; a non-numeric or missing
     * segment makes Long.parseLong throw NumberFormatException, and the result is null.
     */
    private static String getValidateIdFromUri(Uri uri) {
        if (uri == null) {
            LogUtils.w(TAG, "getValidateIdFromUri->uri is null!");
            return null;
        }
        String id = uri.getLastPathSegment();
        try {
            Long.parseLong(id);
        } catch (NumberFormatException nfe) {
            LogUtils.e(TAG, "getValidateIdFromUri->ex: "
                    + "id is invalidate in " + uri.toString(), nfe);
            id = null;
        }
        return id;
    }

    /**
     * Builds "(id1,id2,...)" from the URIs whose string contains uri and whose last segment is
     * numeric; others are logged and skipped. For example ".../data/3" and ".../data/7" give
     * "(3,7)". The list passed in is changed in place by the remove call.
     */
    public static String getIdsFromUriList(final String uri, ArrayList<Uri> uriList) {
        if (uriList == null || uriList.size() == 0) {
            LogUtils.w(TAG, "getIdsFromUriList-> list is null");
            return null;
        }
        uriList.remove(null);
        if (uriList.size() == 0) {
            LogUtils.w(TAG, "getIdsFromUriList-> list is zero");
            return null;
        }
        boolean isIdFound = false;
        StringBuilder ids = new StringBuilder();
        ids.append("(");
        final int count = uriList.size();
        for (int i = 0; i < count; i++) {
            Uri currentUri = uriList.get(i);
            if (!currentUri.toString().contains(uri)) {
                LogUtils.e(TAG, "getPathWithoutId->has different path "
                        + currentUri.toString());
                continue;
            }
            final String id = getValidateIdFromUri(currentUri);
            if (TextUtils.isEmpty(id)) {
                LogUtils.w(TAG, "getPathWithoutId->path without id in "
                        + currentUri.toString());
            } else {
                ids.append(id);
                ids.append(",");
                isIdFound = true;
            }
        }
        if (!isIdFound) {
            LogUtils.w(TAG, "getIdsFromUriList-> has no id found");
            return null;
        }
        // Drops the trailing comma left after the last id before closing the parenthesis.
        ids.deleteCharAt(ids.length() - 1);
        ids.append(")");
        return ids.toString();
    }

    /**
     * Builds a quoted SQL IN list, for example ["a@x", "b'c@y"] gives "('a@x','b''c@y')". A null
     * entry becomes the text 'null' through String.valueOf.
     */
    public static String getSelectionAddresses(ArrayList<String> adddressList) {
        if (adddressList == null || adddressList.size() == 0) {
            LogUtils.w(TAG, "getSelectionAddresses->list is empty");
            return null;
        }
        boolean isIdFound = false;
        StringBuilder ids = new StringBuilder();
        ids.append("(");
        final int size = adddressList.size();
        for (int i = 0; i < size; i++) {
            String address = adddressList.get(i);
            ids.append("'");
            // Escape single quotes so the address stays a SQL string literal
            ids.append(String.valueOf(address).replace("'", "''"));
            ids.append("',");
            isIdFound = true;
        }
        if (!isIdFound) {
            LogUtils.w(TAG, "getIdsFromUriList-> has no id found");
            return null;
        }
        ids.deleteCharAt(ids.length() - 1);
        ids.append(")");
        return ids.toString();
    }

    /**
     * Returns false for a null activity or when starting the picker throws, for example when no
     * app handles the pick intent.
     */
    public static boolean startContactsActivityForResult(Activity activity, int requestCode,
            int maxCount) {
        if (activity == null) {
            LogUtils.w(TAG, "startContactsActivityForResult->activity is null");
            return false;
        }

        Intent intent = createContactsPickIntent();
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startContactsActivityForResult->Email address not found! e:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static boolean startContactsActivityForResult(Fragment fragment, int requestCode,
            int maxCount) {
        if (fragment == null) {
            LogUtils.w(TAG, "startContactsActivityForResult->activity is null");
            return false;
        }

        Intent intent = createContactsPickIntent();
        try {
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "startContactsActivityForResult->Email address not found! e:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Pick intent for email data rows in contacts, with an extra asking for multiple selection.
     */
    private static Intent createContactsPickIntent() {
        Intent contactsIntent = new Intent();
        contactsIntent.setAction(Intent.ACTION_PICK);
        contactsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        contactsIntent.setType("vnd.android.cursor.dir/email_v2");
        contactsIntent.putExtra("com.huawei.community.action.MULTIPLE_PICK", true);
        return contactsIntent;
    }

    /**
     * Returns the "(id,...)" list for the picked contact URIs under uri, or null when the
     * parameters are missing or no id is found.
     */
    public static String getContactsResultIds(ArrayList<Uri> collects, String uri) {
        if (collects == null || collects.isEmpty() || TextUtils.isEmpty(uri)) {
            LogUtils.w(TAG, "getContactsResultIds->param is null");
            return null;
        }
        LogUtils.d(TAG, "getContactsResultIds->collecting contacts");
        final String contactsIds = getIdsFromUriList(uri, collects);
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(contactsIds)) {
            LogUtils.w(TAG, "getEmailAddressFromContacts->uri or ids is error,"
                    + "dataUri is " + (TextUtils.isEmpty(uri) ? " empty " : uri)
                    + "ids is " + (TextUtils.isEmpty(contactsIds) ? " empty " : contactsIds));
            return null;
        }
        return contactsIds;
    }

    /**
     * A multiple pick returns its URIs in a list extra; when that extra is absent the single data
     * URI is used. Every null entry is removed, and a list left empty gives null.
     */
    public static ArrayList<Uri> getContactsResultUriList(Intent data) {
        if (data == null) {
            LogUtils.w(TAG, "getUriWithoutId->collects is empty");
            return null;
        }
        ArrayList<Uri> collects = data.getParcelableArrayListExtra("SelItemData_KeyValue");
        if (collects == null) {
            collects = new ArrayList<Uri>();
            collects.add(data.getData());
        }
        while (collects.contains(null)) {
            collects.remove(null);
        }
        if (collects.size() == 0) {
            LogUtils.w(TAG, "getUriWithoutId->collects is empty after remove null");
            return null;
        }
        return collects;
    }

    /**
     * The intro is converted to HTML, and sourceText is inserted as-is inside a left-bordered
     * blockquote. needAdd adds a second nested blockquote with class "quote" around the source.
     */
    public static String getQuotedText(String intro, String sourceText, boolean needAdd) {
        String returnHtml = "";
        String introHtml = QuotedTextOperations.toHtml(intro);
        StringBuilder result = new StringBuilder();
        result.append("<div style=\"line-height:1.5\">");
        result.append(introHtml);
        result.append("<blockquote style=\"margin:" + "0 0 0 0.8ex;" + "border-left:1px #ccc solid;padding-left:1ex\">");
        if (needAdd) {
            result.append("<blockquote class=\"quote\" style=\"margin:" + "0 0 0 .8ex;" + "border-left:1px #ccc solid;padding-left:1ex\">");
        }
        result.append(sourceText);
        if (needAdd) {
            result.append("</blockquote>");
        }
        result.append("</blockquote>");
        result.append("</div>");
        returnHtml = result.toString();
        return returnHtml;
    }

    /**
     * Edit mode, like any other unlisted mode, falls to the default and gives -1.
     */
    private static int getDraftType(int mode) {
        int draftType;
        switch (mode) {
            case -1:
                draftType = 1;
                break;
            case EM_REPLY_MODE:
                draftType = 2;
                break;
            case EM_REPLY_ALL_MODE:
                draftType = 3;
                break;
            case EM_FORWARD_MODE:
                draftType = 4;
                break;
            default:
                draftType = -1;
                break;
        }
        return draftType;
    }

    /**
     * Only file-scheme URIs count. The canonical path resolves ".." segments and symbolic links
     * before the prefix check, so "/sdcard/../data/x" is judged by its resolved path.
     */
    public static boolean isFileAtDataDirectory(Uri fileUri) {
        if (fileUri == null) {
            return false;
        }
        String fileScheme = fileUri.getScheme();
        if (!"file".equals(fileScheme)) {
            return false;
        }
        File uriFile = new File(fileUri.getPath());
        String canonicalPath = "";
        try {
            canonicalPath = uriFile.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.w(TAG, "isFileAtDataDirectory->IOException: " + e.toString());
        }
        if (canonicalPath.startsWith(DATA_DIRECTORY_ROOT)) {
            return true;
        }
        return false;
    }

    /**
     * Turns each inline attachment's content URI in src attributes back into a cid reference. For
     * example src="<uri>" becomes src="cid:<contentId>" with a leading space. Null or empty
     * content is returned unchanged.
     */
    public static String reconvertHtmlContent(String content, ArrayList<EmailContent.Attachment> inlineAttachments) {
        if (TextUtils.isEmpty(content)) {
            LogUtils.w(TAG, "reconvertHtmlContent-->htmlContent is empty");
            return content;
        }
        String htmlContent = content;
        final int size = inlineAttachments.size();
        for (int i = 0; i < size; i++) {
            EmailContent.Attachment attachment = inlineAttachments.get(i);
            String contentUrl = "src=\"" + attachment.filterContentUriForNotepad() + "\"";
            LogUtils.d(TAG, "reconvertHtmlContent->contentIdRe: " + contentUrl);
            String contentId = " src=\"cid:" + attachment.mContentId + "\"";
            htmlContent = htmlContent.replaceAll(contentUrl, contentId);
        }
        return htmlContent;
    }
}
