package com.android.email.compose;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.ArrayMap;

import com.android.email.R;
import com.android.email.compose.editor.model.DraftEditorBlock;
import com.android.email.nlp.NLP;
import com.android.email.preferences.AccountPreferences;
import com.android.email.provider.Utilities;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Message;
import com.android.email.providers.MessageModification;
import com.android.email.providers.ReplyFromAccount;
import com.android.email.providers.UIProvider;
import com.android.email.utils.ContentProviderTask;
import com.android.email.utils.EmailLinkify;
import com.android.email.utils.LogUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.emailcommon.mail.Address;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that build the values of a composed message and hand them to the provider to send
 * or save.
 */
public class ComposeAssistant {
    /**
     * Convert an array of string rfc822 addresses to a list of terse string addresses (ie without
     * the personal).
     * @param rfc822Addresses an arry of 0 or more strings of rfc822 email addresses
     * @return a list of email addresses without the associated names
     */
    public static ArrayList<String> toAddresses(String[] rfc822Addresses) {
        // Each entry must yield at least one token. Only the first address of each entry is kept,
        // and the display name is dropped.
        final ArrayList<String> addresses = Lists.newArrayListWithCapacity(rfc822Addresses.length);

        for (int i = 0; i < rfc822Addresses.length; i++) {
            addresses.add(Rfc822Tokenizer.tokenize(rfc822Addresses[i])[0].getAddress());
        }
        return addresses;
    }
    /**
     * Add the appropriate "Re: " or "Fwd: " to a {@code String} containing the subject
     * of a message. If the subject already starts with "Re: " or "Fwd: " (case insensitive),
     * this method leaves it as is.
     * <p>
     * This method expects the subject to be preceded by the subject prefix (e.g. "Fwd:"),
     * not the quoted string (e.g. "Forwarded:").
     * @return the original subject with either "Re: " or "Fwd: " prepended.
     * @param res a {@link Resources} used to get localized strings
     * @param subject the subject of the original message.
     * @param mode compose mode (-1 none, 2 forward, otherwise a reply)
     */
    public static String addSubjectPrefix(Resources res, String subject, int mode) {
        String prefix;
        // With mode -1 the prefix is empty. Every non-empty subject starts with "", so it is
        // returned unchanged.
        if (mode == ComposeActivity.COMPOSE) {
            prefix = "";
        } else if (mode == ComposeActivity.FORWARD) {
            prefix = res.getString(R.string.forward_subject_label);
        } else {
            prefix = res.getString(R.string.reply_subject_label);
        }
        String newSubject;
        // A null or empty subject yields the bare prefix, or "" in mode -1.
        if (TextUtils.isEmpty(subject)) {
            newSubject = prefix;
        } else if (!subject.toLowerCase(Locale.getDefault())
                .startsWith(prefix.toLowerCase(Locale.getDefault()))) {
            // The prefix check lowercases both sides with the default locale. The resource pattern
            // decides the spacing between prefix and subject.
            newSubject = String.format(res.getString(R.string.formatted_subject), prefix, subject);
        } else {
            newSubject = subject;
        }
        return newSubject;
    }

    /**
     * Contains the relevant fields from an outgoing message that has been modified by the user
     * (body, subject, to, etc.), and the (immutable) fields from the original message from which
     * this one came (references, dateSent).
     */
    @VisibleForTesting
    public static class SendOrSaveMessage {
        public final boolean isSave;
        private final int accountId;
        private final ContentValues values;
        private final Bundle fds;
        private final String replyText;

        public SendOrSaveMessage(Context context, int accountId, ContentValues values, String replyText,
                List<Attachment> attachments, Bundle fds, boolean isSave) {
            this.accountId = accountId;
            this.values = values;
            this.replyText = replyText;
            this.isSave = isSave;
            // Descriptors supplied by the caller are used as they are. Otherwise they are opened
            // here, which gives null when there are no attachments.
            if (fds != null) {
                this.fds = fds;
            } else {
                this.fds = initializeAttachmentFds(context, attachments);
            }
        }

        /**
         * This is the same ContentValues instance that sendAndNotify later adds _id to and clears.
         */
        static ContentValues getValues(SendOrSaveMessage message) {
            return message.values;
        }

        Bundle getFds() {
            return fds;
        }

        public int getAccountId() {
            return accountId;
        }
    }

    /**
     * Make a call on the provider to either save or send a message depending upon the specified
     * method argument
     * @param resolver {@link ContentResolver} to use for call on the provider
     * @param account {@link Account} sending or saving the message
     * @param method "save_message" or "send_message"
     * @param message {@link SendOrSaveMessage} wrapper for message being sent or saved
     * @return bundle returned from call to provider.
     */
    public static Bundle callSendOrSave(ContentResolver resolver, Account account, String method,
            SendOrSaveMessage message) {
        // Only String, Boolean, Integer and Long values are carried over. Values of any other
        // type, and nulls, are logged and left out of the bundle.
        Bundle b = new Bundle(SendOrSaveMessage.getValues(message).size());
        // Copy the values from ContentValues to the bundle.
        for (Map.Entry<String, Object> entry : SendOrSaveMessage.getValues(message).valueSet()) {
            final Object entryValue = entry.getValue();
            final String key = entry.getKey();
            if (entryValue instanceof String) {
                b.putString(key, (String)entryValue);
            } else if (entryValue instanceof Boolean) {
                b.putBoolean(key, (Boolean)entryValue);
            } else if (entryValue instanceof Integer) {
                b.putInt(key, (Integer)entryValue);
            } else if (entryValue instanceof Long) {
                b.putLong(key, (Long)entryValue);
            } else if (entryValue != null) {
                LogUtils.warn("ComposeAssistant", "Unexpected object type: %s",
                    entryValue.getClass().getName());
            } else {
                LogUtils.warn("ComposeAssistant", "entryValue = null, key: %s", key);
            }
        }
        // Add any opened files
        Bundle fds = message.getFds();
        if (fds != null) {
            // The opened descriptors travel as a nested bundle under one key.
            b.putParcelable("opened_fds", fds);
        }
        final Uri uri = account.uri;
        return resolver.call(uri, method, uri.toString(), b);
    }

    /**
     * Close passed file descriptors
     * @param message {@link SendOrSaveMessage} wrapper to the set of file descriptors being sent
     *  or saved
     */
    public static void closeAttachmentFds(SendOrSaveMessage message) {
        Bundle fds = message.getFds();
        if (fds != null) {
            // Each descriptor is closed on its own. A failing close does not stop the rest from
            // being closed.
            for (String key : fds.keySet()) {
                AssetFileDescriptor afd = fds.getParcelable(key);
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        // Nothing to be done here.  Press on.
                    }
                }
            }
        }
    }

    @VisibleForTesting
    public interface SendOrSaveCallback {
        /**
         * Callback for the compose screen around a send or save. getDraftId returns -1 when there
         * is no draft.
         */
        void initializeSendOrSave();
        /* Called with the message read back from the provider after it was saved */
        void notifyMessageSaved(SendOrSaveMessage originalMessage, Message resultMessage);
        void sendOrSaveFinished(SendOrSaveMessage sendOrSaveMessage, boolean isDraftChanged);
        /* Id of the current draft, -1 when there is none */
        long getDraftId();
    }

    /**
     * Return the from address that has been passed into the message.
     * If a replyFromAccount is specified and non-null, that is used, otherwise the account
     * is used.
     * @param replyFromAccount the accunt to use if it is non-null and specifies a replyFrom
     * @param account the account to use of the replyFromAccount is null or does not specify
     * @return an rfc822 address as a String
     */
    public static String getFromAddress(ReplyFromAccount replyFromAccount, Account account) {
        // A non-null replyFromAccount supplies both address and name. With both arguments null,
        // both are empty.
        String senderAddress = replyFromAccount != null ?
                replyFromAccount.address : (account != null ? account.getEmailAddress(): "");
        String senderName = replyFromAccount != null ?
                replyFromAccount.name : (account != null ? account.getSenderName(): "");
        final Address address = createAddress(senderAddress, senderName);
        return address.toHeader();
    }

    /**
     * Factory method for creating new Address objects.
     * @param address
     * @param name
     * @return a new Address object
     */
    @VisibleForTesting
    static Address createAddress(String address, String name) {
        return new Address(address, name);
    }

    /**
     * Null yields "". Escaping has already turned newlines into &#10;, so "a\r\nb" becomes
     * "a&#10;<br>b". A lone CR stays as &#13;.
     */
    private static String escapeHtmlWithBreaks(CharSequence text) {
        if (text == null) {
            return "";
        } else {
            return escapeHtml(text).replaceAll("(&#13;&#10;|&#10;)", "&#10;<br>");
        }
    }

    /**
     * The text as html, as escapeHtmlWithBreaks writes it, with its bold runs (the editor's
     * bold tool) in b elements.
     */
    public static String toStyledHtml(Spanned text) {
        final StringBuilder out = new StringBuilder();
        for (int start = 0, end; start < text.length(); start = end) {
            end = text.nextSpanTransition(start, text.length(), StyleSpan.class);
            boolean bold = false;
            for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
                bold |= (span.getStyle() & Typeface.BOLD) != 0;
            }
            final String part = escapeHtmlWithBreaks(text.subSequence(start, end));
            out.append(bold ? "<b>" + part + "</b>" : part);
        }
        return out.toString();
    }

    /**
     * Escapes the HTML special characters of the text.
     */
    @VisibleForTesting
    static String escapeHtml(CharSequence text) {
        // The text must be non-null, because its length is read directly.
        StringBuilder out = new StringBuilder();
        appendEscaped(out, text, 0, text.length());
        return out.toString();
    }

    /**
     * Builds the recipient lists for a reply-all to the original message, leaving out the
     * account's own addresses.
     * @param account {@link Account} being used to reply to the message.
     * @param message the message we're composed to
     */
    public static void filterSelfRecipients(final Account account, final Message message,
            List<String> toAddresses, List<String> ccAddresses) {
        //Filter exactly matching recipients
        List<String> fromRecipients = new ArrayList<>(Arrays.asList(message.getFromAddresses()));
        boolean selfFromRecipients = false;
        // Only whether some sender is one of the account's own addresses matters. The scan stops
        // at the first match.
        for (String fromRecipient : fromRecipients) {
            selfFromRecipients = isSelfAddress(account, fromRecipient);
            if (selfFromRecipients) {
                break;
            }
        }

        List<String> toRecipients = new ArrayList<>(Arrays.asList(message.getToAddresses()));
        boolean selfOtherRecipients = false;
        // At most one To entry is removed: the first that is an own address or is also a sender.
        // The break is required because the list is modified while it is being iterated.
        for (String toRecipient : toRecipients) {
            selfOtherRecipients = isSelfAddress(account, toRecipient);
            if (selfOtherRecipients || fromRecipients.contains(toRecipient)) {
                toRecipients.remove(toRecipient);
                break;
            }
        }

        List<String> ccRecipients = new ArrayList<>(Arrays.asList(message.getCcAddresses()));
        // At most one CC entry, the first own address, is removed. The same break rule applies.
        for (String ccRecipient : ccRecipients) {
            if (isSelfAddress(account, ccRecipient)) {
                ccRecipients.remove(ccRecipient);
                selfOtherRecipients = true;
                break;
            }
        }

        // For example, in a reply to one's own sent mail with From [me] and To [bob], the result
        // is To [bob].
        if (selfFromRecipients && !selfOtherRecipients) {
            // Own address only among the senders: drop it from them
            fromRecipients.removeIf(address -> isSelfAddress(account, address));
        }
        // The caller's lists are replaced. To lists the senders first, then the remaining To
        // entries.
        toAddresses.clear();
        toAddresses.addAll(fromRecipients);
        toAddresses.addAll(toRecipients);
        ccAddresses.clear();
        ccAddresses.addAll(ccRecipients);
    }

    @VisibleForTesting
    static void appendEscaped(StringBuilder out, CharSequence source, int start, int end) {
        // Covers the range [start, end). Surrogates are copied raw so pairs stay intact. Other
        // non-ASCII and control characters become decimal entities: 'é' becomes "&#233;" and '\n'
        // becomes "&#10;".
        for (int j = start; j < end; j++) {
            char c = source.charAt(j);

            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c >= 0xD800 && c <= 0xDFFF) {
                // Surrogate pair.
                out.append(c);
            } else if (c > 0x7E || c < ' ') {
                out.append("&#").append((int) c).append(";");
            } else if (c == ' ') {
                // In a run of spaces, all but the last become &nbsp;, so three spaces give
                // "&nbsp;&nbsp; ".
                while (j + 1 < end && source.charAt(j + 1) == ' ') {
                    out.append("&nbsp;");
                    j++;
                }

                out.append(' ');
            } else {
                out.append(c);
            }
        }
    }

    /*
     * Determine the location within an html document of the beginning of the quoted text.
     * @param text html content
     */
    public static int indexOfQuoteBegin(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        // Returns -1 for empty text or when the marker is not found.
        return text.toString().indexOf(context.getResources().getString(R.string.quote_begin));
    }

    /**
     * Return the default ReplyFromAccount: the one of the account marked as default, or else
     * a new one built from the account itself.
     * @param account the account whose defaultFrom is to be returned
     * @return the default ReplyFromAccount
     */
    public static ReplyFromAccount getDefaultReplyFrom(final Account account) {
        // The first reply-from flagged default wins. Otherwise a new one is built from the
        // account's own address and sender name.
        for (final ReplyFromAccount from : account.getReplyFromAccounts()) {
            if (from.isDefault) {
                return from;
            }
        }
        return new ReplyFromAccount(account, account.uri, account.getEmailAddress(), account.getSenderName(),
                account.getEmailAddress(), true, false);
    }

    /**
     * Shifts -1 through 2 to 1 through 4; for example, 2 maps to 4. Any other value maps to -1.
     */
    public static int mapReplyType(int replyType) {
        int qrt;
        switch (replyType) {
            case ComposeActivity.COMPOSE:
                qrt = 1;
                break;
            case ComposeActivity.REPLY:
                qrt = 2;
                break;
            case ComposeActivity.REPLY_ALL:
                qrt = 3;
                break;
            case ComposeActivity.FORWARD:
                qrt = 4;
                break;
            default:
                qrt = -1;
                break;
        }
        return qrt;
    }

    /**
     * The body is a JSON array of editor blocks, and Gson throws on malformed JSON. Text blocks
     * are escaped and linkified, image blocks become cid: images, and other block types are
     * skipped.
     */
    private static String buildBodyHtml(String body, Message originMessage){

        if (TextUtils.isEmpty(body)) {
            return "";
        }

        int imageCount = 0;
        List<DraftEditorBlock> blocks = new Gson().fromJson(body, new TypeToken<List<DraftEditorBlock>>(){}
                .getType());

        StringBuilder builder = new StringBuilder();
        if (blocks != null && blocks.size() > 0) {
            for (DraftEditorBlock block : blocks) {
                String type = block.getType();
                if ("normal_text".equals(type)) {
                    String content = block.getText();

                    if (!TextUtils.isEmpty(content)) {
                        builder.append(EmailLinkify.linkify(block.getHtml() != null
                                ? block.getHtml() : escapeHtmlWithBreaks(content)));
                    }
                } else if ("inline_image".equals(type)) {
                    // This count decides how many trailing inline attachments replaceImageSrc
                    // uses.
                    imageCount++;
                    String cid = block.getImage().getCid();
                    builder.append(String.format("<img src=\"%s\" /><br>", "cid:" + cid));
                    LogUtils.debug("ComposeAssistant","cid in html body, cid:%s", cid);
                }
            }
        }

        // The whole body goes into one paragraph. A body with no usable blocks still gives
        // "<p></p>".
        builder.insert(0, "<p>");
        builder.append("</p>");

        String htmlBody = builder.toString();

        String replaceBody = replaceImageSrc(htmlBody, originMessage, imageCount);

        return replaceBody;
    }

    /**
     * Finds the reply-from account whose address is among the given addresses. If more than one
     * matches, the default reply-from account is returned.
     * @param fromAddresses the list of from addresses learned while crawling forwards/refs
     */
    public static ReplyFromAccount findReplyFromAccount(final Account account, List<String> fromAddresses) {
        // Collect all the email addresses
        final HashSet<String> allEmailAddresses = new HashSet<String>();
        for (final String emails: fromAddresses) {
            // One entry may hold several comma-separated addresses.
            for (final Rfc822Token sender : Rfc822Tokenizer.tokenize(emails)) {
                allEmailAddresses.add(sender.getAddress());
            }
        }

        List<ReplyFromAccount> replyFromAccounts = account.getReplyFromAccounts();
        int matchCount = 0;
        ReplyFromAccount candidate = null;
        if (replyFromAccounts != null) {
            for (ReplyFromAccount replyFromAccount : replyFromAccounts) {
                if (allEmailAddresses.contains(replyFromAccount.address)) {
                    matchCount++;
                    candidate = replyFromAccount;
                }
            }
        }

        // Several matches yield the default reply-from, no match yields null, and exactly one
        // match yields that one.
        if (matchCount > 1) {
            candidate = getDefaultReplyFrom(account);
        }
        return candidate;
    }

    /**
     * @param useDefaultReplyFromAccount if true, fetch default ReplyFromAccount for the given Account
     * @param account the current ComposeActivity's activeAccount
     * @param originalMessage usually the message being replied to or forwarded
     * @return corresponding ReplyFromAccount
     */
    public static ReplyFromAccount getReplyFromAccountForMessage(boolean useDefaultReplyFromAccount,
            Account account, Message originalMessage) {

        if (useDefaultReplyFromAccount) {
            return getDefaultReplyFrom(account);
        }

        // Add the To and CC recipients
        ArrayList<String> recipients = new ArrayList<>();
        // Only the To and CC recipients are searched, not the senders.
        recipients.addAll(Arrays.asList(originalMessage.getToAddresses()));
        recipients.addAll(Arrays.asList(originalMessage.getCcAddresses()));
        return findReplyFromAccount(account, recipients);
    }

    /**
     * @param useDefaultReplyFromAccount if true, fetch the default reply from account from the list
     *                                   of reply from accounts
     * @param account the current ComposeActivity's activeAccount
     * @param originalMessage usually the message being replied to or forwarded
     * @param inifializedReplyFromAccounts list of {@link ReplyFromAccount}s
     * @return corresponding ReplyFromAccount
     */
    public static ReplyFromAccount getReplyFromAccountFromList(boolean useDefaultReplyFromAccount,
            Account account, Message originalMessage, List<ReplyFromAccount> inifializedReplyFromAccounts) {
        // When the message names its account, only an exact URI match counts. No match returns
        // null, even if the default was requested.
        if (originalMessage.accountUri != null) {
            // Try to find the message's account in the list of reply from accounts.
            for (ReplyFromAccount acct : inifializedReplyFromAccounts) {
                if (acct.account.uri.equals(originalMessage.accountUri)) {
                    return acct;
                }
            }
            return null;
        } else {
            return getReplyFromAccountForMessage(useDefaultReplyFromAccount, account, originalMessage);
        }
    }

    /**
     * Creates and fills a bundle for all the attachments in the list.
     * @return null if there is no list. A bundle with one entry per opened attachment.
     */
    public static Bundle initializeAttachmentFds(Context context, List<Attachment> attachments) {
        // Null for a null or empty list. Otherwise a bundle is returned even if no descriptor
        // could be opened.
        if (null == attachments || attachments.size() == 0) {
            LogUtils.debug("ComposeAssistant", "initializeAttachmentFds attachment is empty");
            return null;
        }
        final int numAttachments = attachments.size();
        final Bundle b = new Bundle(numAttachments);
        final ContentResolver resolver = context.getContentResolver();
        int addCount = 0;

        for (int i = 0; i < numAttachments; i++) {
            final Attachment attachment = attachments.get(i);
            // Null entries and file URIs are not opened here.
            if (attachment == null || Utils.isFileUri(attachment.contentUri)) {
                continue;
            }

            AssetFileDescriptor afd = null;
            try {
                String attachmentType = attachment.contentType;
                if (attachmentType == null) {
                    // the type is not determined yet, so open the plain file descriptor
                    ParcelFileDescriptor pfd = resolver.openFileDescriptor(attachment.contentUri, "r");
                    // An unknown length means the rest of the file.
                    afd = new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                } else {
                    // the type is determined, so we can actually open, using a mimetype
                    afd = resolver.openTypedAssetFileDescriptor(attachment.contentUri, attachmentType,
                            null, null);
                }
            } catch (FileNotFoundException e) {
                // An open failure is only logged, and that attachment is left out of the bundle.
                LogUtils.error("ComposeAssistant",
                        "FileNotFoundException attempting to open"
                        + " attachment and message: %s", e.getMessage());
            } catch (SecurityException e) {
                LogUtils.error("ComposeAssistant",
                        "Security Exception attempting to open"
                        + " attachment and message: %s", e.getMessage());
            }
            // The list index is appended, so the same URI at positions 0 and 3 gets two distinct
            // keys.
            final String key = attachment.contentUri.toString() + i;
            if (afd != null) {
                addCount++;
                b.putParcelable(key, afd);
            }
        }
        LogUtils.debug("ComposeAssistant", "initializeAttachmentFds count: %d addCount: %d",
            numAttachments, addCount);
        return b;
    }

    private static boolean isSelfAddress(final Account account, final String name) {
        return ReplyFromAccount.matchesAccountOrCustomFrom(account, name, account.getReplyFromAccounts());
    }

    private static String replaceImageSrc(String htmlBody, Message originMessage, int newInlineAttachmentCount){
        List<Attachment> messageInlineAttachments = originMessage.getInlineAttachments();
        List<Attachment> newInlineAttachments = new ArrayList<>();
        int messageInlineAttachmentSize = messageInlineAttachments.size();

        // More than five images only logs; processing continues.
        if (newInlineAttachmentCount > 5) {
            LogUtils.debug("ComposeAssistant","replaceImageSrc-> May be wrong! messageInlineAttachmentSize: %d, newInlineAttachmentCount: %d"
                    ,messageInlineAttachmentSize, newInlineAttachmentCount);
        }

        // Take the last newInlineAttachmentCount inline attachments
        for (int i = messageInlineAttachmentSize - newInlineAttachmentCount; i >= 0 && i < messageInlineAttachmentSize; i++) {
            newInlineAttachments.add(messageInlineAttachments.get(i));
        }

        return Utilities.updateInlineSrcs(htmlBody, newInlineAttachments);
    }

    public static void updateDraftAndSend(Context context, ComposeAssistant.SendOrSaveMessage message, ComposeAssistant.SendOrSaveCallback callback, ReplyFromAccount originalFromAccount, ReplyFromAccount newDraftAccount) {
        long actualDraftId = callback.getDraftId();
        // originalFromAccount must be non-null whenever newDraftAccount is. The update runs only
        // when the draft moves to another account and a draft exists.
        if (newDraftAccount != null && (!originalFromAccount.account.uri.equals(newDraftAccount.account.uri))
                && actualDraftId != -1) {

            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_id", actualDraftId);
            if (newDraftAccount.account.updateDraftUri != null) {
                new ContentProviderTask.UpdateTask().updateWithSelection(contentResolver, newDraftAccount.account.updateDraftUri, values, null, null);
            }
            // Resetting to -1 makes the send or save create a new message instead of updating the
            // old draft.
            actualDraftId = -1;
        }
        sendAndNotify(context, callback, actualDraftId, message, originalFromAccount);
        // This is called with a null message, and only if sendAndNotify returns normally.
        callback.sendOrSaveFinished(null, true);
    }

    public static void sendOrSave(final Context context, final int accountId, ReplyFromAccount originalFromAccount, ReplyFromAccount newDraftAccount,
            final Message originalMessage, final Message refMessage,
            CharSequence body, SendOrSaveCallback callback,
            boolean save, int originalAction, ContentValues extraValues,
            Bundle attachmentFds, String replyHtml) {
        final ContentValues values = new ContentValues();

        MessageModification.putToAddresses(values, originalMessage.getTo());
        MessageModification.putCcAddresses(values, originalMessage.getCc());
        String bcc = originalMessage.getBcc();
        // The account's "bcc myself" setting: a sent message goes to the account's own address too.
        if (!save && AccountPreferences.forAccount(context, originalFromAccount.account)
                .isSendToSelf()) {
            final String self = originalFromAccount.account.getEmailAddress();
            bcc = TextUtils.isEmpty(bcc) ? self : bcc + ", " + self;
        }
        MessageModification.putBccAddresses(values, bcc);
        MessageModification.putCustomFromAddress(values, originalMessage.getFrom());

        MessageModification.putSubject(values, originalMessage.subject);

        String oldBody = (originalMessage.bodyText != null) ? originalMessage.bodyText : "";
        // Saving keeps the existing HTML. Sending rebuilds it from bodyText, which must then hold
        // block JSON.
        String newBody = (save && originalMessage.bodyHtml != null) ? originalMessage.bodyHtml : "";
        if (!save) {
            newBody = buildBodyHtml(oldBody, originalMessage);
        }
        StringBuilder fullBodyHtml = new StringBuilder(newBody);

        boolean appendedBodyText = !TextUtils.isEmpty(body);
        boolean appendReplyHtml = !TextUtils.isEmpty(replyHtml);

        int quoteStartPos = -1;
        if (appendedBodyText || appendReplyHtml) {
            if (appendReplyHtml) {
                fullBodyHtml.append(replyHtml);
                fullBodyHtml.append("<br /><br /><br /><br /><br />");
            }

            // Build the text string
            if (appendedBodyText) {
                final String appended = NLP.stripNlpSpans(body.toString());
                fullBodyHtml.append(appended);
            }
            // The quote starts where the rebuilt body ends. A 120-character body gives position
            // 120, where reply HTML and appended text begin.
            quoteStartPos = newBody.length();
            MessageModification.putQuoteStartPos(values, quoteStartPos);
            // Set the action type
            MessageModification.putForward(values,
                    originalAction == ComposeActivity.FORWARD);
            MessageModification.putAppendRefMessageContent(values, true);
        }

        MessageModification.putBody(values, oldBody);
        MessageModification.putBodyHtml(values, fullBodyHtml.toString());
        MessageModification.putDraftType(values, mapReplyType(originalAction));

        MessageModification.putAttachments(values, originalMessage.getAttachments());

        final String sendRemoteStoreId = originalMessage.remoteStoreId;
        //send mail DCS
        if (!TextUtils.isEmpty(sendRemoteStoreId)) {
            DcsUtils.trackEvent("Compose", "compose_send_event_mail", null);
            MessageModification.putRemoteStoreId(values, sendRemoteStoreId);
        }

        // The reference message URI doubles as the reply text of the wrapper.
        String refMessageId = refMessage != null ? refMessage.uri.toString() : "";
        if (!TextUtils.isEmpty(refMessageId)) {
            MessageModification.putRefMessageId(values, refMessageId);
        }

        if (extraValues != null) {
            // Extra values go in last and overwrite any key set above.
            values.putAll(extraValues);
        }

        updateDraftAndSend(context, new ComposeAssistant.SendOrSaveMessage(context, accountId, values, refMessageId,
                        originalMessage.getAttachments(), attachmentFds, save), callback, originalFromAccount, newDraftAccount);

        // The send or save has already finished when this logs, because updateDraftAndSend calls
        // the provider directly.
        LogUtils.info("ComposeAssistant", "sendOrSaveInternal [%d] posted (isSave: %b) - bodyHtml "
                        + "length: %d, bodyText length: %d, quoted text pos: %d, "
                        + "attach count: %d", accountId, save, newBody.length(), oldBody.length(),
                quoteStartPos, originalMessage.getAttachmentCount(true));

        final Map<String, String> trackValues = new ArrayMap<>();
        // The reported value is the character length of bodyText.
        trackValues.put("count_mail_words", Integer.toString(oldBody.length()));
        DcsUtils.trackEvent("Compose", "count_mail_words", trackValues);
    }

    /**
     * Helper method to issue calls to the provider to actually save or send the message.
     */
    public static void sendAndNotify(final Context context, SendOrSaveCallback callback, long messageId, final SendOrSaveMessage message, ReplyFromAccount replyFromAccount) {
        final ContentResolver resolver = context.getContentResolver();
        // Any id other than -1 is put into the values, so the provider updates that message.
        final boolean updateExistingMessage = messageId != -1;
        final String method = message.isSave ? "save_message"
                : "send_message";
        Uri result = null;

        try {
            if (updateExistingMessage) {
                SendOrSaveMessage.getValues(message).put("_id", messageId);
            }
            Bundle res = callSendOrSave(resolver, replyFromAccount.account, method, message);
            if (res != null) {
                result = res.getParcelable("messageUri");
            }
            // The returned URI is used only for saves, to read the stored message back for the
            // callback.
            if (message.isSave && result != null) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(result, UIProvider.MESSAGE_PROJECTION,
                            null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        Message msg = new Message(cursor);
                        callback.notifyMessageSaved(message, msg);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } finally {
            // The descriptors are always closed and the values cleared, even on failure. The same
            // message cannot be sent again.
            closeAttachmentFds(message);
            if (SendOrSaveMessage.getValues(message) != null) {
                SendOrSaveMessage.getValues(message).clear();
            }
        }
    }
}
