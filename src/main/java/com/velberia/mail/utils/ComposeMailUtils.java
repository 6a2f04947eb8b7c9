/*
 * Builds and dispatches a quick reply to an existing message from the text in a reply EditText. A
 * public entry point captures the reply, works out recipients, subject, quoted original and
 * signature into ContentValues on the calling thread, clears the field, then starts a thread. That
 * thread hands the values to the account's content provider through ContentResolver.call with
 * either "send_message" or "save_message". The reply-all path dedupes addresses case-insensitively
 * and leaves out the account's own addresses.
 */
package com.velberia.mail.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.R;
import com.velberia.email.mail.attachment.StringUtil;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.android.emailcommon.internet.MimeUtility;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.compose.QuotedTextView;
import com.velberia.mail.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.velberia.mail.providers.Address;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.android.email.providers.MessageModification;
import com.android.email.providers.ReplyFromAccount;
import com.norvavio.multiwindow.compose.utils.SignatureUtils;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 关于发送邮件的工具类
 *
 */
public class ComposeMailUtils {

    /**
     * Every message value is computed in the constructor, on the thread that creates it; run only
     * shows the toast and passes the finished values to the provider's "send_message" call.
     */
    static class SendMailRunnable implements Runnable {
        private Context context;
        private Account account;
        private Message msg;
        private ContentValues mCv;
        private EditText replyEdit;
        private String mToast;

        /**
         * When true and the context is an Activity, the screen is backed out of before the message
         * values are built.
         */
        private boolean fromVip;

        public SendMailRunnable(Context context, boolean isFromVip, EditText replyEdit, Account account, Message msg, String toast) {
            this.context = context;
            this.fromVip = isFromVip;
            this.replyEdit = replyEdit;
            this.account = account;
            this.msg = msg;
            mToast = toast;
            // Called here so keyboard hiding, back navigation and clearing the EditText happen on
            // the creating thread before the worker thread starts.
            generateValues();
        }

        private void generateValues() {
            KeyboardUtil.hideSoftInput(replyEdit);

            if (fromVip && (context instanceof Activity)) {
                ((Activity) context).onBackPressed();
            }

            Editable quoteEdit = replyEdit.getText();
            List<String> toAddresses = new ArrayList<String>();
            List<String> ccAddresses = new ArrayList<String>();

            mCv = new ContentValues();
            createMessageValues(context, account, msg, quoteEdit, toAddresses, ccAddresses, mCv);
            // The field is cleared only after createMessageValues has copied its text into the
            // reply body.
            replyEdit.setText("");
        }

        @Override
        public void run() {
            Utility.showToast(mToast, Toast.LENGTH_SHORT);
            // Runs on the worker thread started by createQuickReplyMessage.
            callAccountSendSaveMethod(context.getContentResolver(), account, "send_message", mCv);
        }
    }

    /**
     * Same capture as SendMailRunnable but with no toast or back navigation; run asks the provider
     * to "save_message" instead of sending.
     */
    static class SaveMailRunnable implements Runnable {
        private Context context;
        private Account account;
        private Message msg;
        private ContentValues mCv;
        private EditText replyEdit;

        public SaveMailRunnable(Context context, EditText replyEdit, Account account, Message msg) {
            this.context = context;
            this.replyEdit = replyEdit;
            this.account = account;
            this.msg = msg;
            generateValues();
        }

        private void generateValues() {
            KeyboardUtil.hideSoftInput(replyEdit);
            Editable quoteEdit = replyEdit.getText();
            List<String> toAddresses = new ArrayList<String>();
            List<String> ccAddresses = new ArrayList<String>();

            mCv = new ContentValues();
            createMessageValues(context, account, msg, quoteEdit, toAddresses, ccAddresses, mCv);
            replyEdit.setText("");
        }

        @Override
        public void run() {
            callAccountSendSaveMethod(context.getContentResolver(), account, "save_message", mCv);
        }
    }

    public static void createQuickReplyMessage(Context context, boolean isFromVip, EditText replyEdit, Account account, Message msg) {
        createQuickReplyMessage(context, isFromVip, replyEdit, account, msg, context.getString(R.string.sending_message));
    }

    /**
     * Whitespace-only text shows the empty-mail toast and starts no thread; a null account does
     * nothing at all.
     */
    public static void createQuickReplyMessage(Context context, boolean isFromVip, EditText replyEdit, Account account, Message msg, String toast) {
        if (account != null) {
            if (StringUtil.isEmpty(replyEdit.getText().toString().trim())) {
                Utility.showToast(context.getString(R.string.empty_email_tip),Toast.LENGTH_SHORT);
                return;
            }

            SendMailRunnable sendMail = new SendMailRunnable(context, isFromVip, replyEdit, account, msg, toast);

            // The provider call runs off the calling thread; the values were already fixed when
            // the runnable was built.
            new Thread(sendMail).start();
        }
    }

    /**
     * Silently does nothing if the account, message or EditText is null, and unlike the send path
     * it does not reject empty text.
     */
    public static void createQuickSaveReplyMessage(Context context, EditText replyEdit, Account account, Message msg) {
        if ((account != null) && (msg != null) && (replyEdit != null)) {

            SaveMailRunnable sendMail = new SaveMailRunnable(context, replyEdit, account, msg);

            new Thread(sendMail).start();
        }
    }

    /**
     * Fills toAddresses and ccAddresses for a reply (replyAll 0) or reply-all (replyAll 1); any
     * other value leaves both lists empty.
     */
    private static void initReplyRecipients(Context context, Account account, Message refMessage, int replyAll, List<String> toAddresses, List<String> ccAddresses) {

        // Despite the name, this holds the original message's To list.
        String[] replyToAddresses = refMessage.getToAddresses();
        String replyToCandidate = null;

        String[] rawToAddresses;
        rawToAddresses = refMessage.getReplyToAddresses();
        if (rawToAddresses.length > 0) {
            replyToCandidate = rawToAddresses[0];
        }

        // we use from address from message as second priority
        String[] senders = refMessage.getFromAddresses();
        String senderCandidate = (senders.length > 0) ? senders[0] : null;
        // The first Reply-To address wins; the first From address is used only when Reply-To is
        // absent or empty, so replyToCandidate is empty only when both are.
        if (TextUtils.isEmpty(replyToCandidate)) {
            replyToCandidate = senderCandidate;
        }
        if (replyAll == 0) { // 回复
            addToAddresses(initToRecipients(account, senderCandidate, replyToCandidate, replyToAddresses), toAddresses);
        } else if (replyAll == 1) { // 回复全部

            ArrayList<String> ccCandidates = new ArrayList<String>();
            List<String> uniquedIn = initToRecipients(account, senderCandidate, replyToCandidate, replyToAddresses);
            // Reply-all adds every original To address that is not this account to the reply
            // target.
            addRecipients(account, uniquedIn, replyToAddresses);
            removeSelf(context, account, uniquedIn, refMessage.mailbox);
            addToAddresses(uniquedIn, toAddresses);
            // Cc candidates are the original Cc addresses minus this account; addCcAddresses then
            // drops any already in To.
            addRecipients(account, ccCandidates, refMessage.getCcAddresses());
            addCcAddresses(ccCandidates, uniquedIn, ccAddresses);
        }

    }

    /**
     * Prunes this account's addresses only when the original sits in a Sent mailbox and there is
     * more than one candidate, so a sole address is always kept.
     */
    public static void removeSelf(Context context, Account account, List<String> candidates, long mailboxId) {
        if (candidates.size() > 1) {
            Mailbox folder = Mailbox.restoreMailboxWithId(context, mailboxId);

            if (folder != null && folder.mType == Mailbox.TYPE_SENT) {
                Iterator<String> recipients = candidates.iterator();
                while (recipients.hasNext()) {
                    String candidate = recipients.next();
                    if (recipientMatchesThisAccount(account, candidate)) {
                        recipients.remove();
                    }
                }
            }
        }
    }

    /**
     * With a reply-to address the result is just that address. Otherwise, e.g. sender me@x and To
     * [me@x], a note to self yields [me@x]; with To [me@x, bob@y] the result is [bob@y].
     */
    public static List<String> initToRecipients(Account account, String senderAddress, String replyToAddress, String[] allToAddresses) {
// 如果回复的人的对象不为空
        List<String> uniquedIn = new ArrayList<String>();
        if (!TextUtils.isEmpty(replyToAddress)) {
            uniquedIn.add(replyToAddress);
        } else {
            // 如果只有一个收件人
            if (allToAddresses.length == 1 &&
                    // 如果发送这封邮件的人是我们自己，
                    recipientMatchesThisAccount(account, senderAddress) &&
                    // 如果发给我们自己，  我们严谨点再判断一下 (这个只有是自己档说一个且发给自己的时候才会走)
                    recipientMatchesThisAccount(account, allToAddresses[0])) {
                uniquedIn.add(allToAddresses[0]);
                return uniquedIn;
            }

            for (String email : allToAddresses) {
                if (!recipientMatchesThisAccount(account, email)) {
                    uniquedIn.add(email);
                }
            }
        }
        return uniquedIn;
    }

    /**
     * Matches against the account address and its reply-from identities.
     */
    private static boolean recipientMatchesThisAccount(Account account, String emailText) {
        return ReplyFromAccount.matchesAccountOrCustomFrom(account, emailText, account.getReplyFromAccounts());
    }

    private static void addToAddresses(Collection<String> addresses, List<String> toAddresses) {

        addAddressesToList(addresses, toAddresses);
    }

    /**
     * Each address is MIME-decoded before tokenizing so encoded display names parse.
     */
    private static void addAddressesToList(Collection<String> addresses, List<String> list) {
        for (String address : addresses) {
            String decodeMimiStr = MimeUtil.MimeDecode(address);
            addAddressToList(decodeMimiStr, list);
        }
    }

    private static void addAddressToList(String address, List<String> list) {
        if (address == null || list == null) {
            return;
        }
        // One string may hold several addresses; only the bare address of each token is stored,
        // not the display name.
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
        for (int i = 0; i < tokens.length; i++) {
            String selectAddress = tokens[i].getAddress();
            if (!containAddress(list, selectAddress)) {
                list.add(selectAddress);
            }
        }
    }

    /**
     * Compares parsed addresses case-insensitively; an address that will not parse counts as
     * absent, so it gets added.
     */
    private static boolean containAddress(List<String> list, String address) {
        if (list == null || list.size() == 0) {
            return false;
        }
        Address newAddress = Address.getEmailAddress(address);
        if (newAddress == null) {
            return false;
        }
        for (String string : list) {
            Address listAssress = Address.getEmailAddress(string);
            if (listAssress == null) {
                continue;
            }
            String mail = listAssress.getAddress();
            if (!TextUtils.isEmpty(mail) && mail.equalsIgnoreCase(newAddress.getAddress())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both lists are tokenized first; a null To list means only duplicates within Cc are dropped.
     */
    private static void addCcAddresses(Collection<String> addresses, final Collection<String> toAddresses, List<String> ccAddresses) {
        addCcAddressesToList(tokenizeAddressList(addresses), (toAddresses != null) ? tokenizeAddressList(toAddresses) : null, ccAddresses);

    }

    private static void addCcAddressesToList(List<Rfc822Token[]> addressesToken, List<Rfc822Token[]> toAddresses, List<String> ccAddresses) {

        if (toAddresses == null) {
            for (Rfc822Token addresToken[] : addressesToken) {
                for (int i = 0; i < addresToken.length; i++) {
                    // Cc entries keep the full token text including display name, unlike To
                    // entries, which are bare addresses.
                    String selectAddress = addresToken[i].toString();
                    if (!containAddress(ccAddresses, selectAddress)) {
                        ccAddresses.add(selectAddress);
                    }
                }
            }
        } else {
            HashSet<String> set = convertToHashSet(toAddresses);
            for (Rfc822Token addresToken[] : addressesToken) {
                for (int i = 0; i < addresToken.length; i++) {
                    String selectAddress = addresToken[i].toString();
                    // The To check is an exact-case set lookup, while the Cc duplicate check
                    // ignores case.
                    if (!set.contains(addresToken[i].getAddress()) && !containAddress(ccAddresses, selectAddress)) {
                        ccAddresses.add(selectAddress);
                    }
                }
            }
        }

    }

    /**
     * Appends addresses that are not this account, after stripping empty quote pairs and tabs from
     * the raw string.
     */
    public static void addRecipients(Account account, List<String> list, String[] addresses) {
        for (String address : addresses) {
            Address a = Address.getEmailAddress(address);
            String email = a.getAddress();
            if (!recipientMatchesThisAccount(account, email)) {
                list.add(address.replace("\"\"", "").replace("\t", ""));
            }
        }

    }

    /**
     * Keeps one token array per input string, in input order.
     */
    public static List<Rfc822Token[]> tokenizeAddressList(Collection<String> list) {
        List<Rfc822Token[]> result = new ArrayList<Rfc822Token[]>();
        for (String address : list) {

            result.add(Rfc822Tokenizer.tokenize(address));
        }
        return result;
    }

    /**
     * Writes the reply into values: custom From, To, Cc, optional Bcc, subject and ref message id,
     * plus the HTML body and quote position when quick-reply quoting is enabled.
     */
    private static void createMessageValues(Context context, Account account, Message refMessage, Editable body, List<String> toAddresses, List<String> ccAddresses, ContentValues values) {

        // The From address is packed from the account's sender name and email.
        final String quoteWho = new Address(account.getSenderName(), account.getEmailAddress()).pack();
        MessageModification.putCustomFromAddress(values, quoteWho);

        // The user preference chooses reply (0) or reply-all (any other value).
        if (MailPrefs.get(context).getQuickReplyType() == 0) {// 回复
            initReplyRecipients(context, account, refMessage, 0, toAddresses, ccAddresses);
        } else {// 回复全部
            initReplyRecipients(context, account, refMessage, 1, toAddresses, ccAddresses);
        }

        // The lists are joined with ", "; an empty list gives an empty string.
        MessageModification.putToAddresses(values, TextUtils.join(", ", toAddresses));
        MessageModification.putCcAddresses(values, TextUtils.join(", ", ccAddresses));

        boolean bccToMyself = MailPrefs.get(context).getBccToMyself(account.getEmailAddress());
        if (bccToMyself) {
            MessageModification.putBccAddresses(values, account.getEmailAddress());
        }

        // An empty subject becomes just the reply label; a subject already starting with the label
        // is kept as is, so replies do not stack prefixes; anything else gets the label in front.
        StringBuilder subject = new StringBuilder(context.getResources().getString(R.string.reply_subject_label));

        if (TextUtils.isEmpty(refMessage.subject)) {
            MessageModification.putSubject(values, subject.toString());
        } else if (!refMessage.subject.startsWith(subject.toString())) {
            subject.append(refMessage.subject);
            MessageModification.putSubject(values, subject.toString());
        } else {
            MessageModification.putSubject(values, refMessage.subject);
        }

        MessageModification.putRefMessageId(values, refMessage.uri.toString());
        // When this resource flag is false no body HTML, quote position or draft type is written.
        boolean appendRefMessageContent = context.getResources().getBoolean(R.bool.use_quote_text_in_quick_reply);
        if (appendRefMessageContent) {
            DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            String beginStr = context.getResources().getString(R.string.quote_begin);
            SpannableString acutalQuoteText;
            final Date date = new Date(refMessage.dateMillis);
            StringBuilder refferenceText = new StringBuilder();
            refferenceText.append(beginStr);
            // The attribution line is filled with the cleaned, MIME-decoded sender and the date in
            // medium date, short time format.
            refferenceText.append(String.format(context.getResources().getString(R.string.reply_attribution), Utils.cleanUpString(MimeUtility.decode(refMessage.getFrom()), true), dateFormatter.format(date)));
            refferenceText.append("<br type='attribution'>");
            refferenceText.append("<blockquote class=\"quote\" style=\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">");
            refferenceText.append("<p/>");
            // HTML body is quoted as is; plain text is linkified and turned into HTML only when
            // there is no HTML body.
            if (!TextUtils.isEmpty(refMessage.bodyHtml)) {
                refferenceText.append(refMessage.bodyHtml);
            } else if (refMessage.bodyText != null) {
                acutalQuoteText = removeComposingSpans(new SpannableString(refMessage.bodyText));
                refferenceText.append(Html.toHtml(acutalQuoteText));
            }
            refferenceText.append("</blockquote>");
            refferenceText.append("</div>");

            // The account signature is preferred; the default signature is fetched only when the
            // account has none.
            String signatureHtml = SignatureUtils.getAccountSignature(context, account);
            String defaultSignature = null;
            if (signatureHtml == null) {
                defaultSignature = SignatureUtils.getDefaultSignature(context);
            }
            if (defaultSignature != null) {
                signatureHtml = defaultSignature;
            }

            // The reply text, the signature label and the parsed signature are assembled in an
            // editor so they come out as one HTML fragment.
            MailEditor mailEditor = new MailEditor(context, null);

            mailEditor.getEditText().append(body);
            mailEditor.getEditText().append(String.format(context.getResources().getString(R.string.signature), ""));
            mailEditor.getEditText().append(SpannedHtmlParser.fromHtml(signatureHtml, null, null));
            mailEditor.removeComposingSpans();
            mailEditor.linkify(Linkify.ALL);

            String signatureBodyHtml = mailEditor.getHtml();
            // Wraps the rendered signature in a marker div before the quote is appended.
            signatureBodyHtml = formatWpsSignature(signatureBodyHtml, signatureHtml);

            final boolean hasRefferenceText = !TextUtils.isEmpty(refferenceText);
            StringBuilder replyBody = new StringBuilder(signatureBodyHtml);
            if (hasRefferenceText) {
                String refTxt = refferenceText.toString();
                // The quote start is measured from the end of the reply-plus-signature HTML: e.g.
                // 500 characters of body plus a quote offset of 30 gives 530.
                int offset = QuotedTextView.getQuotedTextOffset(refTxt);
                final int selectionStartPos = replyBody.length() + offset;

                replyBody.append(refTxt);
                MessageModification.putQuoteStartPos(values, selectionStartPos);
                MessageModification.putAppendRefMessageContent(values, hasRefferenceText);
            }
            MessageModification.putDraftType(values, 3);
            MessageModification.putBodyHtml(values, replyBody.toString());
        }
    }

    /**
     * Copies values into a Bundle and calls the provider at the account URI with method as the
     * call name and the URI string as its argument; returns the provider's Bundle.
     */
    public static Bundle callAccountSendSaveMethod(ContentResolver resolver, Account account,
                                                   String method, ContentValues values) {

        Bundle bundle = new Bundle(values.size());
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else {
                // Values of any other type are logged and left out of the bundle.
                LogUtils.wtf(LogUtils.TAG, "Unexpected object type: %s",
                        value.getClass().getName());
            }
        }
        return resolver.call(account.uri, method, account.uri.toString(), bundle);
    }

    // bodyHtml这个是去掉qoute text后的MailEditor生成的html
    public static String formatWpsSignature(String bodyHtml, String signature) {
        // An empty signature just gets an empty marker div appended. Otherwise the signature is
        // rendered and unescaped the way the editor renders it, and every matching run in bodyHtml
        // is replaced by a marker div around the signature string; with no match the body is
        // returned unchanged.
        String formatSig;
        if (TextUtils.isEmpty(signature)) {
            formatSig = bodyHtml + "<div class=\"wps_signature\"></div>";
        } else {
            SpannableString content = new SpannableString(signature);
            content = removeComposingSpans(content);
            String mailEditorSig = SpannedHtmlParser.toHtml(content);
            mailEditorSig = StringEscapeUtils.unescapeHtml4(mailEditorSig);
            formatSig = bodyHtml.replace(mailEditorSig, "<div class=\"wps_signature\">" + content + "</div>");
        }

        return formatSig;
    }

    /**
     * Works on a copy: drops IME composing spans, then adds link spans for email addresses and web
     * URLs.
     */
    public static SpannableString removeComposingSpans(Spanned text) {
        SpannableString tmp = new SpannableString(text);

        BaseInputConnection.removeComposingSpans(tmp);
        Linkify.addLinks(tmp, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        return tmp;
    }

    /**
     * Collects the bare address of every token; display names are ignored.
     */
    public static HashSet<String> convertToHashSet(List<Rfc822Token[]> addressesToken) {
        HashSet<String> result = new HashSet<String>();
        for (Rfc822Token addresToken[] : addressesToken) {
            for (int i = 0; i < addresToken.length; i++) {
                result.add(addresToken[i].getAddress());
            }
        }
        return result;
    }
}
