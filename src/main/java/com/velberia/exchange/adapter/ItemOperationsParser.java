/*
 * Reads a tokenized ItemOperations reply for one message, fills an in-memory message with its
 * body, sender, subject, meeting details and attachments, and then writes the result to the
 * Message and Body tables through the content resolver. Control goes down nested loops: parse,
 * then parseResponse, then parseFetch, then parseProperties, which hands body, meeting and
 * recurrence blocks to their own helpers and calls commit at the end of each properties block. All
 * of them share mMessage, mAttachments, mStatusCode, mIsMimeBody and bodySize. A status tag must
 * come before its properties block in the stream, because commit reads mStatusCode the moment that
 * block ends.
 */
package com.velberia.exchange.adapter;

import com.android.exchange.adapter.Parser;
import org.apache.commons.codec.binary.Base64InputStream;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.email.LegacyConversions;
import com.velberia.email.callback.MessageBodySync;
import com.velberia.email.mail.attachment.AttachmentCancelException;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.provider.Utilities;
import com.velberia.email.service.attachment.AttachmentDataPoolHandler;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.velberia.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.utility.ConversionUtilities;
import com.velberia.emailcommon.utility.SnippetUtility;
import com.velberia.emailcommon.utility.TextUtilities;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.exchange.service.EasAttachmentLoader;
import com.android.exchange.utility.CalendarUtilities;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.JobSchedulerUtils;
import com.norvavio.mail.cardinfo.MessageCardInfoAnalyzer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser class for ItemOperations (loading attachments)
 */
public class ItemOperationsParser extends Parser {
    private static final String TAG = "ItemOperationsParser";

    /**
     * Last status value read, at the top level or inside a fetch block; it stays 0 if the stream
     * has none, and commit writes the body only when it is 1.
     */
    private int mStatusCode = 0;
    private Mailbox mMailbox;
    private Account mAccount;
    private Context mContext;
    /**
     * Body type asked for by the caller; the value 4, when MIME parsing did not succeed, makes
     * commit take the fallback path instead of writing the body.
     */
    private int mBodyRefType = 1;
    /**
     * Collects the fields parsed from the stream; the server id set in the constructor is the key
     * for every lookup of the local row.
     */
    private EmailContent.Message mMessage = new EmailContent.Message();
    /**
     * Attachments parsed from the stream or collected from a MIME body; commit stamps them with
     * the local message id before it stores them.
     */
    private ArrayList<EmailContent.Attachment> mAttachments = new ArrayList<>();
    // Body size above which the body data is read through the disk cache: 5M.
    private static final int MAX_SYNC_STRING_SIZE = 5242880;
    /**
     * Set from tag 1100 in bodyParser and read by useDiskCacheToRead, so it only sends the body to
     * the disk cache if the size tag arrives before the body data tag.
     */
    private int bodySize = 0;
    private int mTurncated;
    /**
     * True only after mimeBodyParser has returned true for a body of type "4".
     */
    private boolean mIsMimeBody;
    /**
     * Two placeholders, filled in the order server id, then mailbox id.
     */
    public static final String WHERE_SERVER_ID_AND_MAILBOX_KEY = "syncServerId=? and mailboxKey=?";
    /**
     * The attachment streaming fields below are set once, in the constructor.
     */
    private final OutputStream mAttachmentOutputStream;
    private long mAttachmentId;
    private final long mAttachmentSize;
    private final EasAttachmentLoader.ProgressCallback mCallback;

    /**
     * Sets up a parser for fetching a body: the output stream and callback stay null, the size is
     * 0 and the attachment id is -1, and only the server id is copied onto the message.
     */
    public ItemOperationsParser(InputStream in, String serverId, Mailbox mailbox,
            Account account, int bodyRefType, Context context) throws IOException {
        super(in);
        mMailbox = mailbox;
        mMessage.mServerId = serverId;
        mAccount = account;
        mContext = context;
        mAttachmentOutputStream = null;
        mAttachmentSize = 0;
        mAttachmentId = -1;
        mCallback = null;
        mBodyRefType = bodyRefType;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @see com.velberia.exchange.adapter.Parser#useDiskCacheToRead()
     */
    @Override
    protected boolean useDiskCacheToRead() {
        // If body size is larger than 5M, then use file wrapper to bypass memory.
        return tag == 1099
            && bodySize > MAX_SYNC_STRING_SIZE;
    }

    /**
     * 解析器直到没有更多标签要解析。
     *
     * @throws IOException
     */
    private void parseProperties() throws IOException, AttachmentCancelException {
        // at this level we would handle all the possible properties return from server.
        // skip unknown tags and read rest of them all the way to the end tag.
        while (nextTag(1291) != END) {
            // ItemOperations response
            if (tag == 1292) {
                // The data buffer in network stream would be huge,
                // but we won't load it into memory.
                // All contents are stored in outputstream.
                final Base64InputStream base64In =
                    new Base64InputStream(getInput());
                // Copies the Base64-decoded data straight into mAttachmentOutputStream, so the
                // data is never held in memory as a whole.
                try {
                    // Read and write 16k chunks.
                    readChunked(base64In, mAttachmentOutputStream,
                        mAttachmentSize, mCallback, mAttachmentId);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The caller gets a new IOException with no cause; the stack trace is only
                    // printed here.
                    throw new IOException();
                }
            } else if (tag == 1098) {
                // Sets mHtml, mText or, for a MIME body, the full parsed message together with
                // mIsMimeBody.
                bodyParser();

            } else if (tag == 152) {
                // Reads the tag-152 value as an address list; the first address's friendly form
                // becomes the display name.
                final Address[] addresses = Address.parse(getValue());
                if (addresses != null && addresses.length > 0) {
                    // Store first email to display name column.
                    mMessage.mDisplayName = addresses[0].toFriendly();
                }
                mMessage.mFrom = Address.pack(addresses);

            } else if (tag == 148) {
                mMessage.mSubject = getValue();

            } else if (tag == 1102) {
                // Emptied first, so if tag 1102 appears again it replaces the earlier list instead
                // of adding to it.
                mAttachments.clear();
                attachmentsParser(mContext, mAccount, mAttachments, mMessage, 1102);
            } else if (tag == 162) {
                // Subject tag 148 has to come before tag 162 for the meeting info to get a TITLE
                // entry.
                meetingRequestParser(mMessage);
            } else {
                skipTag();
            }
        }

        // Nothing is written without a server id, because every database lookup in commit matches
        // on it.
        if (mMessage.mServerId != null
            && !mMessage.mServerId.isEmpty()) {
            commit(); // Commit each message
        }
    }

    /**
     * Collects the meeting request into the message's packed meeting info.
     */
    private void meetingRequestParser(EmailContent.Message msg) throws IOException {
        // Gathers key/value pairs that are turned into one packed string at the end.
        PackedString.Builder meetingInfo = new PackedString.Builder();
        while (nextTag(162) != END) {
            switch (tag) {
                case 154:
                    // ALLDAY is added only when the value is exactly 1; any other value leaves the
                    // key out.
                    if (getValueInt() == 1) {
                        meetingInfo.put("ALLDAY", "1");
                    }
                    break;
                case 155:
                    // Skips the whole nested block of tag 155, up to its end tag.
                    skipParser(155);
                    break;
                case 166:
                    meetingInfo.put("RESPONSE", getValue());
                    break;
                case 177:
                    meetingInfo.put("DTSTART", getValue());
                    break;
                case 158:
                    meetingInfo.put("DTEND", getValue());
                    break;
                case 157:
                    meetingInfo.put("DTSTAMP", getValue());
                    break;
                case 161:
                    meetingInfo.put("LOC", getValue());
                    break;
                case 163:
                    meetingInfo.put("ORGMAIL", getValue());
                    break;
                case 180:
                    final String tempUidStr = getValue();
                    // The UID stored is the one CalendarUtilities derives from the raw value, not
                    // the raw value.
                    meetingInfo.put("UID", CalendarUtilities.getUidFromGlobalObjId(tempUidStr));
                    break;
                case 167:
                    recurrencesParser();
                    break;
                default:
                    skipTag();
            }
        }

        // The subject comes from what has already been parsed, so a later subject tag is not
        // included.
        if (msg.mSubject != null) {
            meetingInfo.put("TITLE", msg.mSubject);
        }

        // Overwrites any meeting info the message already held.
        msg.mMeetingInfo = meetingInfo.toString();
    }

    /**
     * 解析器直到没有更多标签，跳过那里的标签
     *
     * @param endTag: skip the start tag then we know when to stop.
     */
    public void skipParser(int endTag) throws IOException {
        // Reads children until the end tag given, skipping each one along with its subtree.
        while (nextTag(endTag) != END) {
            skipTag();
        }
    }

    /**
     * process the event recurrence information.
     *
     * @throws IOException
     */
    private void recurrencesParser() throws IOException {
        //skip 'Recurrence' parsing
        while (nextTag(167) != END) {
            // Recurrence data is read only so it can be passed over; nothing from it is kept.
            switch (tag) {
                case 168:
                    skipParser(168);
                    break;
                default:
                    skipTag();
            }
        }
    }

    /**
     * Helper method to get body and truncated
     *
     * @throws IOException
     */
    private void bodyParser() throws IOException {
        // The defaults mean a block with no data tag stores an empty string, and a block with no
        // type tag is treated as plain text.
        String body = "";
        String bodyType = "1";
        while (nextTag(1098) != END) {
            switch (tag) {
                case 1099:
                    // Whether useDiskCacheToRead sends this value through the disk cache depends
                    // on bodySize, which is already set at this point only if tag 1100 came first.
                    body = getValue();
                    break;
                case 1094:
                    bodyType = getValue();
                    break;
                case 1100:
                    bodySize = getValueInt();
                    break;
                case 1101:
                    // The server may send either "true" or "1".
                    String str = getValue();
                    // Normalises the value before comparing: " TRUE " becomes "true" and sets 1,
                    // "1" also sets 1, and "0", an empty value or null all set 0.
                    if (str == null) {
                        str = "";
                    }
                    str = str.trim().toLowerCase();
                    if ("true".equals(str)) {
                        mTurncated = 1;
                    } else if ("1".equals(str)) {
                        mTurncated = 1;
                    } else {
                        mTurncated = 0;
                    }
                    break;
                default:
                    skipTag();
            }
        }
        // Type "2" becomes HTML and type "4" is parsed as MIME; anything else, such as "3", is
        // stored as plain text.
        if (bodyType.equals("2")) {
            mMessage.mHtml = body;
        } else if (bodyType.equalsIgnoreCase("4")) {
            mIsMimeBody = mimeBodyParser(mContext, mMessage, body, mAttachments);
        } else {
            mMessage.mText = body;
        }
    }

    /**
     * 解析mimeBody
     *
     * @return true if succeed. false if failure.
     */
    private boolean mimeBodyParser(Context context, EmailContent.Message localMessage,
            String emailBody, ArrayList<EmailContent.Attachment> attachments) throws IOException {
        // MessagingException from MIME parsing is rethrown as an IOException that keeps the cause.
        try {
            // mailbox/account should not be empty.
            if (mAccount == null) {
                LogUtils.w(LogUtils.TAG, "account is missing, abort it!");
                return false;
            }
            if (mMailbox == null) {
                LogUtils.w(LogUtils.TAG, "mailbox is missing, abort it!");
                return false;
            }

            LogUtils.d(LogUtils.TAG, "mimeBodyParser:" + localMessage);

            // Parse Mime data
            final ByteArrayInputStream  bufferedinput = new ByteArrayInputStream (emailBody.getBytes());
            final MimeMessage mimeMessage = new MimeMessage(bufferedinput);

            final ArrayList<Part> viewableParts = new ArrayList<Part>();
            final ArrayList<Part> viewAlternativeParts = new ArrayList<Part>();
            // Sorts the parts into a viewable list and a second list; the second list is later
            // stored as attachments.
            MimeUtility.collectParts(mimeMessage, viewableParts, viewAlternativeParts);

            // A body with no usable parts is treated as a failure, not as an empty message.
            if (viewableParts.isEmpty() && viewAlternativeParts.isEmpty()) {
                LogUtils.w(LogUtils.TAG, "MIME parser can't find any multipart in message body!");
                return false;
            }

            // Works out flags, snippet, short body, HTML, text, quote index and meeting info from
            // the viewable parts, using the sender, subject and local ids.
            final ConversionUtilities.BodyFieldData data = ConversionUtilities.parseBodyFields(viewableParts,
                localMessage.mFrom, localMessage.mSubject, mAccount.mId, mMailbox.mId);
            localMessage.setFlags(data.isQuotedReply, data.isQuotedForward, data.messageFlag);
            localMessage.mSnippet = data.snippet;
            localMessage.mShortBody = data.shortBody;
            localMessage.mHtml = data.htmlContent;
            localMessage.mText = data.textContent;
            localMessage.mQuoteIndex = data.quoteIndex;
            localMessage.isBodyCalc = data.isBodyCalc;
            // The message is marked fully loaded and not truncated, because the whole MIME body
            // came in this reply.
            localMessage.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
            localMessage.mTurncated = 0;
            localMessage.mMeetingInfo = data.meetingInfo;

            // do not override current flags
            localMessage.mFlags |= data.messageFlag;

            // Must run before clearAttachment, which deletes attachment rows by the id it sets.
            updateMessageId(localMessage);
            // If no local row is found and mId is not positive, nothing is deleted or collected.
            if (localMessage.mId <= 0) {
                LogUtils.w(LogUtils.TAG, "local message is missing, abort it!");
                return false;
            }

            localMessage.mAccountKey = mAccount.mId;

            // Clear old attachments
            clearAttachment(context, localMessage, attachments);

            Utilities.negotiate(localMessage.mHtml, viewableParts, viewAlternativeParts);
            // Read after negotiate has run, so it shows the second list as negotiate left it.
            localMessage.mFlagAttachment = !viewAlternativeParts.isEmpty();

            // Set to null while the viewables and attachments are collected into the list, then
            // pointed at the filled list.
            localMessage.mAttachments = null;
            LegacyConversions.collectViewables(context, localMessage, viewableParts, attachments);
            LegacyConversions.collectAttachments(context, localMessage, viewAlternativeParts,
                    attachments);
            localMessage.mAttachments = attachments;

            return true;
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }

    private void clearAttachment(Context context, EmailContent.Message message,
            List<EmailContent.Attachment> attachments) {
        // Null-safe for the list, but the database delete still runs every time.
        if (attachments != null) {
            attachments.clear();
        }
        // Deletes every attachment row whose messageKey is the message's local id.
        context.getContentResolver().delete(EmailContent.Attachment.CONTENT_URI,
            "messageKey=?", new String[] {String.valueOf(message.mId)});
    }

    /**
     * Looks up the local id of the message by its server id and mailbox.
     */
    private void updateMessageId(EmailContent.Message msg) {
        // The query uses mMessage's server id and mMailbox's id, whichever message object is
        // passed in.
        Cursor c = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[]{
            "_id"}, WHERE_SERVER_ID_AND_MAILBOX_KEY, new String[] {
            mMessage.mServerId, String.valueOf(mMailbox.mId)
        }, null);
        if (c != null) {
            try {
                // Check this Message exists.
                if (c.moveToFirst()) {
                    msg.mId = c.getLong(0);
                }
            } catch (Exception e) {
                // Cursor errors are printed and swallowed, and the finally block still closes the
                // cursor.
                e.printStackTrace();
            } finally {
                c.close();
            }
        }
    }

    /**
     * True as soon as one attachment has a non-empty content id; false when there is no message or
     * no attachment list.
     */
    private boolean containInlineAttachment() {
        if (mMessage == null) {
            return false;
        }

        if (mMessage.mAttachments == null) {
            return false;
        }

        for (EmailContent.Attachment att : mMessage.mAttachments) {
            if (!TextUtils.isEmpty(att.mContentId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Commit completely loaded message body to DB and set flagLoaded.
     */
    private void commit() {
        // Starts with flagLoad and flagAttachment at -1 and id at null; the lookup helpers fill it
        // in only if a local row exists.
        MessageFlagObject flagObject = new MessageFlagObject();
        // Runs before the status check, so a MIME request whose body was not parsed is handled
        // even when the status is not 1.
        if (doesMimeParserFallback()) {
            // The body fetch is queued again for this one server id unless the stored flagLoaded
            // is already complete, and nothing is written.
            updateMessageFromLocal(flagObject);
            if (flagObject.flagLoad != EmailContent.Message.FLAG_LOADED_COMPLETE) {

                // open request again.
                MessageBodySync mBodySync = MessageBodySync.getInstance(mContext);
                ArrayList<String> msgServerIdList = new ArrayList<String>();
                msgServerIdList.add(mMessage.mServerId);
                mBodySync.add2BodyOpenRequests(mAccount.mId, mMailbox.mId, msgServerIdList, null);
            }
            return;
        }

        // skip the non-successful response.
        if (mStatusCode != 1) {
            return;
        }

        // On this path only the id and message type are read back, so flagLoad stays -1 and the
        // flags and meeting info from MIME parsing are kept.
        if (mIsMimeBody && Utility.isEasIncompatibleServer(mContext, mAccount)) {
            updateMessageExmail(flagObject);
        } else {
            updateMessageFromLocal(flagObject);
        }

        // 写入HTML和文本主体到消息正文表
        if (mIsMimeBody && Utility.isEasIncompatibleServer(mContext, mAccount)) {
            // MIME path: rows are matched by the local id, which is taken from the lookup result.
            mMessage.mMailboxKey = mMailbox.mId;
            mMessage.mAccountKey = mAccount.mId;
            try {
                // A null id throws NumberFormatException, which is caught here, so mId keeps the
                // value from mimeBodyParser.
                mMessage.mId = Long.valueOf(flagObject.id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mMessage.mId <= 0) {
                LogUtils.w(LogUtils.TAG, "Invalid message: " + mMessage.mServerId);
                return;
            }

            String selection = "messageKey=?";
            // The notify_ui_refresh query parameter is sent on this Body update.
            Uri bodyUri = EmailContent.Body.CONTENT_URI.buildUpon()
                    .appendQueryParameter("notify_ui_refresh", "true").build();
            final ContentValues msgBodyValues = new ContentValues();
            msgBodyValues.put("textContent", mMessage.mText);
            msgBodyValues.put("htmlContent", mMessage.mHtml);
            // The body row is written before generateSnippet runs, so if the snippet step rewrites
            // mHtml, the change reaches only the in-memory message.
            mContext.getContentResolver().update(bodyUri, msgBodyValues, selection,
                    new String[] {String.valueOf(mMessage.mId)});

            // 更新消息信息
            msgBodyValues.clear();
            SnippetUtility.SnippetInfo info = generateSnippet();

            // flagLoaded is set to 1 here, next to the attachment flag, meeting info, flags and
            // snippet.
            msgBodyValues.put("flagLoaded", 1);
            msgBodyValues.put("flagAttachment", mMessage.mFlagAttachment);
            msgBodyValues.put("meetingInfo", mMessage.mMeetingInfo);
            msgBodyValues.put("flags", mMessage.mFlags);
            msgBodyValues.put("snippet", info.getSnippet());
            mContext.getContentResolver().update(EmailContent.Message.CONTENT_URI,
                    msgBodyValues, "_id=?",
                    new String[] {String.valueOf(mMessage.mId)});

        } else if (flagObject.id != null && 1 != flagObject.flagLoad) {
            // 将缓存的值附加到消息对象
            mMessage.mMailboxKey = mMailbox.mId;
            // This branch needs a local row that is not yet fully loaded; flagAttachment is taken
            // from the stored value, not from the parsed attachments.
            mMessage.mAccountKey = mAccount.mId;
            mMessage.mFlagAttachment = flagObject.flagAttachment == 1;
            try {
                // The string id from the cursor becomes the foreign key for each parsed attachment
                // before they are stored.
                mMessage.mId = Long.valueOf(flagObject.id);
                // 设置消息键属性
                if (mAttachments != null) {
                    for (EmailContent.Attachment att : mAttachments) {
                        att.mMessageKey = mMessage.mId;
                    }
                }

                // Called inside the try, so it is skipped if the id cannot be parsed.
                AttachmentUtils.updateAttachments(mMessage, mContext, mAttachments);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // generate short body snippet and flag for new/modified attachment
            SnippetUtility.SnippetInfo info = generateSnippet();
            // generateSnippet picks HTML first, then text, then an empty string, and gives back
            // the snippet, the text without quotes, the calc flag and the quote index.
            final String snippet = info.getSnippet();
            final String shortBody = info.getNoQuoteText().toString();
            final boolean isBodyCalc = info.getBodyCalc();
            final long quoteIndex = info.getQuoteIdx();

            String selection = "_id=?";
            String[] selectionArgs = {flagObject.id};

            ContentValues msgBodyValues = new ContentValues();
            msgBodyValues.put("snippet", snippet);
            msgBodyValues.put("flagCalcBody", isBodyCalc);
            msgBodyValues.put("flagLoaded", 1);
            msgBodyValues.put("flagAttachment", mMessage.mFlagAttachment);
            // The limit is 700000 characters in either body; an 800000-character HTML body sets
            // turncated to 1, and a smaller one leaves the stored value alone.
            if ((mMessage.mHtml != null && mMessage.mHtml.length() > 700000)
                    || (mMessage.mText != null && mMessage.mText.length() > 700000)) {
                msgBodyValues.put("turncated", 1);
            }

            // Updates the Message row with the snippet and flags, matching on _id.
            mContext.getContentResolver().update(EmailContent.Message.CONTENT_URI, msgBodyValues, selection,
                 selectionArgs);

            // update body text
            msgBodyValues.clear();
            // Body values are keyed by messageKey and include the short body and quote index
            // worked out above.
            msgBodyValues.put("messageKey", flagObject.id);
            msgBodyValues.put("shortBody", shortBody);
            msgBodyValues.put("quoteIndex", quoteIndex);
            msgBodyValues.put("textContent", mMessage.mText);
            msgBodyValues.put("htmlContent", mMessage.mHtml);

            selection = "messageKey=?";
            selectionArgs = new String[] {flagObject.id};

            Uri bodyUri = EmailContent.Body.CONTENT_URI.buildUpon()
                    .appendQueryParameter("notify_ui_refresh", "true").build();
            // 更新消息和内容
            if (flagObject.flagLoad == EmailContent.Message.FLAG_LOADED_PARTIAL) {
                // A partly loaded message already has a Body row, so it is updated; for any other
                // stored state a new Body row is inserted.
                mContext.getContentResolver().update(bodyUri, msgBodyValues, selection,
                        selectionArgs);
            } else {
                mContext.getContentResolver().insert(bodyUri, msgBodyValues);
            }

            // Copies the stored values into the in-memory message before it is analysed.
            mMessage.mShortBody = shortBody;
            mMessage.mQuoteIndex = (int) quoteIndex;
            mMessage.mSnippet = snippet;
            mMessage.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
            mMessage.isBodyCalc = isBodyCalc;

            // Attachment auto-download is scheduled only when the message's own attachment list is
            // non-empty.
            if (mMessage.mAttachments != null && mMessage.mAttachments.size() > 0) {
                // if have attachment schedule to preload if needed
                JobSchedulerUtils.scheduleAttachmentAutoDownloadService(mContext);
            }
            new MessageCardInfoAnalyzer(mContext).analyzeMessage(mMessage);
        } else if (1 == flagObject.flagLoad && mAttachments.size() > 0
                && flagObject.flagAttachment == 1) {
            // 只有在附件和正文都存在的情况下才更新这里
            // fix attachments
            AttachmentUtils.fixAttachments(Long.valueOf(flagObject.id), mContext, mAttachments);
        }
    }

    /**
     * A MIME body was requested but could not be parsed.
     */
    private boolean doesMimeParserFallback() {

        // True when a MIME body was requested and mIsMimeBody is still false: the parse failed,
        // was never reached, or the body type was not "4".
        return mBodyRefType == 4 && !mIsMimeBody;
    }

    private SnippetUtility.SnippetInfo generateSnippet() {
        // Each of the three branches sets info, with HTML chosen before text.
        SnippetUtility.SnippetInfo info = null;

        // Prepare message snippet.
        if (null != mMessage.mHtml && mMessage.mHtml.length() > 0) {

            // Passed as a mutable buffer so the snippet maker can change the body text.
            StringBuffer body = new StringBuffer(mMessage.mHtml);
            info = SnippetUtility.makeSnippetFromHtmlText(mMessage.mFrom, mMessage.mSubject, body,
                    mContext);
            // The changed HTML is copied back only when TextUtilities reports that the buffer
            // changed.
            if (TextUtilities.messageBodyIsChanged(body)) {
                // keep the body as transformed by the snippet maker
                mMessage.mHtml = body.toString();
            }
        } else if (null != mMessage.mText && mMessage.mText.length() > 0) {
            StringBuffer body = new StringBuffer(mMessage.mText);
            info = SnippetUtility.makeSnippetFromText(body);
        } else {
            StringBuffer body = new StringBuffer("");
            info = SnippetUtility.makeSnippetFromText(body);
        }

        return info;
    }

    private void updateMessageFromLocal(MessageFlagObject flagObject) {
        // Besides filling flagObject, this overwrites mMessage's flags, meeting info and message
        // type with the stored values, replacing anything parsed from the stream.
        Cursor cursor = null;
        try {
            // 从Message表中获取消息数据
            cursor = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[]{
                "_id", "flagLoaded", "flags", "meetingInfo",
                "messageType", "flagAttachment"
            }, WHERE_SERVER_ID_AND_MAILBOX_KEY, new String[] {
                mMessage.mServerId, String.valueOf(mMailbox.mId)
            }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    flagObject.id = cursor.getString(0);
                    flagObject.flagLoad = cursor.getInt(cursor.
                            getColumnIndex("flagLoaded"));
                    mMessage.mFlags = cursor.getInt(cursor
                            .getColumnIndex("flags"));
                    mMessage.mMeetingInfo = cursor.getString(cursor.
                            getColumnIndex("meetingInfo"));
                    mMessage.mMessageType = cursor.getInt(cursor.
                            getColumnIndex("messageType"));
                    flagObject.flagAttachment = cursor.getInt(cursor.
                            getColumnIndex("flagAttachment"));
                }
            }
        } catch (ProviderUnavailableException e) {
            // Provider is gone; leave the flags unset.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads only the id and message type of the local message.
     */
    private void updateMessageExmail(MessageFlagObject flagObject) {
        // Asks for the same columns but uses only the id and the message type, so the flags and
        // meeting info on mMessage are left as parsed.
        Cursor cursor = null;
        try {
            // 从message表中获取消息数据
            cursor = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[]{
                "_id", "flagLoaded", "flags", "meetingInfo",
                "messageType", "flagAttachment"
            }, WHERE_SERVER_ID_AND_MAILBOX_KEY, new String[] {
                mMessage.mServerId, String.valueOf(mMailbox.mId)
            }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    flagObject.id = cursor.getString(0);
                    mMessage.mMessageType = cursor.getInt(cursor
                            .getColumnIndex("messageType"));
                }
            }
        } catch (ProviderUnavailableException e) {
            // Provider is gone; leave the flags unset.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void parseFetch() throws IOException, AttachmentCancelException {
        // Reads a fetch block; a status tag here replaces any status read at the top level.
        while (nextTag(1286) != END) {
            switch (tag) {
                case 1293:
                    mStatusCode = getValueInt();
                    break;
                case 1291:
                    try {
                        // A properties block calls commit when it ends, using the status read so
                        // far.
                        parseProperties();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IOException();
                    }
                    break;
                default:
                    skipTag();
            }
        }
    }

    private void parseResponse() throws IOException, AttachmentCancelException {
        // Reads each fetch block inside a response, skipping any other tags.
        while (nextTag(1294) != END) {
            switch (tag) {
                case 1286:
                    try {
                        parseFetch();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IOException();
                    }
                    break;
                default:
                    skipTag();
            }
        }
    }

    @Override
    public boolean parse() throws IOException, AttachmentCancelException {
        // The stream must start with tag 1285; anything else ends parsing with an IOException.
        if (nextTag(0) != 1285) {
            throw new IOException();
        }
        while (nextTag(0) != END_DOCUMENT) {
            switch (tag) {
                case 1293:
                    // A top-level status can be replaced by a later one inside a fetch block.
                    mStatusCode = getValueInt();
                    break;
                case 1294:
                    try {
                        parseResponse();
                    } catch (AttachmentCancelException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new IOException();
                    }
                    break;
                default:
                    skipTag();
            }
        }

        // Returns false on every path that gets here; results are passed on through the database
        // and getStatusCode.
        return false;
    }

    /** Caution this method read and write 16K chunked data */
    public static void readChunked(InputStream inputStream, OutputStream outputStream, long size,
            EasAttachmentLoader.ProgressCallback callback, long attId) throws IOException, AttachmentCancelException {
        // Copies in 16384-byte reads and reports progress only at growing percentages, with more
        // than 16K written since the last report.
        byte[] bytes = new byte[16384];
        int read;
        int totalRead = 0;
        int lastCallback = 0;
        // Starts at -1 so that 0 percent still counts as progress.
        long lastPercent = -1;
        // We assume the stream is still valid so long as we aren't canceled
        while ((attId == -1) ||
                !AttachmentDataPoolHandler.isCancelingDownload(attId)) {
            // A read may return fewer bytes than asked for, and totalRead counts the actual bytes.
            read = inputStream.read(bytes, 0, 16384);
            // A negative count means end of stream, which ends the copy normally.
            if (read < 0) {
                break;
            }
            // totalRead is used to control the progress bar
            totalRead += read;
            outputStream.write(bytes, 0, read);
            // With a size of 0 or less the callback is never used, so it may be null.
            if (size > 0) {
                // 记录下载状态
                long percent = (int) ((totalRead * 100L) / size);

                if ((percent > lastPercent) &&
                        ((totalRead) > lastCallback + 16384)) {
                    callback.doCallback(
                            1, totalRead);
                    lastCallback = totalRead;
                    lastPercent = percent;
                }
            }
        }
        // Checked again after the loop, so a cancellation stops the copy with an exception whether
        // it came mid-stream or right at end of stream.
        if (AttachmentDataPoolHandler.isCancelingDownload(attId)) {
            throw new AttachmentCancelException(
                    1);
        }
    }

    /**
     * Holds the local message's id and flags.
     */
    static class MessageFlagObject {

        /**
         * -1 means no row was read; commit compares it with 1 and with the partial-load constant.
         */
        int flagLoad = -1;

        int flagAttachment = -1;
        /**
         * The local _id as a string from the cursor; it is null when no row matched.
         */
        String id;
    }
}
