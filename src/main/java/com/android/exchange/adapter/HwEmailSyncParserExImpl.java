/*
 * Adds two optional features to Exchange email sync parsing: S/MIME handling and draft upsync. The
 * S/MIME setting is read once when the object is built. When it is on, the code marks secured
 * messages and caches their raw MIME. It maps attachment names to content ids so inline
 * attachments can be recognised, and it can divert a very large item-operation response into a
 * temp file, which it signals by throwing BFException. When draft sync is on, parse-time callbacks
 * collect server add responses, changed drafts and flag changes into lists, which
 * handleDraftChange and handleUpsyncAdd later turn into ContentProviderOperation batches.
 * saveMimeAttachments must fill the name map before updateAttContentId can match anything, and
 * clearContentIds empties both content-id collections.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.security.SmimeCacheTools;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.TextUtilities;
import com.android.exchange.Eas;
import com.android.exchange.adapter.EmailSyncParser.DraftChange;
import com.android.exchange.adapter.Parser.BFException;
import com.android.exchange.eas.EasSyncBase;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class HwEmailSyncParserExImpl extends HwEmailSyncParserEx {

    /**
     * Maps an attachment name, or index plus name for a repeated name, to its MIME content id;
     * filled by saveMimeAttachments and emptied entry by entry as updateAttContentId matches
     * attachments.
     */
    private Map<String, String> mMimeAttContentIds = new HashMap<String, String>();
    /**
     * Content ids passed to addContentId; an attachment whose content id is already here is not
     * counted again as inline.
     */
    private List<String> mContenIdList = new ArrayList<String>();
    /**
     * Fixed at construction, so most methods ignore later changes to the setting; isFileSaved is
     * the only one that re-reads it.
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    /**
     * Set by createBigFile once the MIME data has gone to a file; it makes
     * gotoBigfileProcessIfNeeded throw and isFileSaved return true.
     */
    private boolean mIsSaveFile;
    private boolean mIsUsedByItemOperation;

    private static final int BUFF_SIZE = 4096;

    /**
     * Server responses to draft Sync Add commands, collected by parseAdd and applied by
     * handleUpsyncAdd.
     */
    private final ArrayList<DraftData> mMessageUpSyncStatus = new ArrayList<>();
    /**
     * Server ids that local drafts held before upsync gave them new ones; handed out by
     * getDelServerIds.
     */
    private final ArrayList<String> mMessageFormerServerId = new ArrayList<>();
    /**
     * Drafts changed on the server, collected by parseChangeDraft and written out by
     * handleDraftChange.
     */
    private final ArrayList<Message> mMessageChanges = new ArrayList<Message>();
    private final ArrayList<DraftChange> mMessageFlagChanges = new ArrayList<>();
    @Override
    public void mimeBodyParser(MimeMessage mime, Message msg, byte[] bytes, File file)
            throws MessagingException {
        // With no file, the raw bytes are cached as a string in the platform default charset; with
        // a file, only its path is kept. The security bits are 1 for secured, 0x10 for enveloped
        // and 2 for signed, so an enveloped message ends at 0x11 and a signed one at 3.
        if (mIsSmimeEnabled && SmimeUtilities.isSmime(mime)) {
            if (file == null) {
                SmimeCacheTools.cacheMessage(new String(bytes, Charset.defaultCharset()), msg);
            } else {
                msg.cachedMessageFileUri = file.getPath();
            }
            msg.mSecurity = 1;
            if (SmimeUtilities.isEnvelopedData(mime)) {
                // Enveloped data message
                msg.mSecurity |= 0x10;
            } else if (SmimeUtilities.isSigned(mime)) {
                msg.mSecurity |= 2;
            }
            // The attachment flag is cleared for any S/MIME message, whatever parts it has.
            msg.mFlagAttachment = false;
        }
    }

    @Override
    public void saveMimeAttachments (ArrayList<Part> attachments) throws MessagingException {
        if (!mIsSmimeEnabled) {
            return;
        }
        int attCount = attachments.size();
        if (attCount == 0) {
            return;
        }
        //Cached the content id and name in the mime
        //And updateAttContentId will use it.
        for (int j = 0; j < attCount; j++) {
            Part part = attachments.get(j);
            String contentId = part.getContentId();
            String attaName = getAttachmentName(part);
            // Parts lacking either a name or a content id are not recorded, so they can never be
            // matched as inline later.
            if (!TextUtils.isEmpty(attaName) && !TextUtils.isEmpty(contentId)) {
                //aviod same attachment name, prepending id to name
                if (mMimeAttContentIds.containsKey(attaName)) {
                    mMimeAttContentIds.put(j + attaName, contentId);
                } else {
                    mMimeAttContentIds.put(attaName, contentId);
                }
            }
        }
    }

    @Override
    public void addContentId(String contentId) {
        mContenIdList.add(contentId);
    }

    @Override
    public void clearContentIds () {
        mMimeAttContentIds.clear();
        mContenIdList.clear();
    }

    @Override
    public void updateAttContentId(String className, Message msg, Attachment att, int id) {
        // Does nothing unless S/MIME is enabled and Eas.isSmimeTrunction accepts className;
        // attachments that already carry a content id are also left alone.
        if (!mIsSmimeEnabled || !Eas.isSmimeTrunction(className)) {
            return;
        }
        if (!mMimeAttContentIds.isEmpty() && TextUtils.isEmpty(att.mContentId)) {
            //Get the attachments contentId and name from Mime Atts,
            //contentId was got from plain text and check that it is an inline attaments or not.
            String key = att.mFileName;
            // The lookup tries the plain name first, then the id plus name, which mirrors the
            // duplicate key saveMimeAttachments builds. For example, id 2 and "a.png" finds
            // "2a.png" only when id equals that part's index.
            String contentId = mMimeAttContentIds.get(key);
            if (TextUtils.isEmpty(contentId)) {
                key = id + att.mFileName;
                contentId = mMimeAttContentIds.get(key);
            }
            if (!TextUtils.isEmpty(contentId)) {
                // Marking an attachment inline also raises the inline count and takes its size off
                // the message's attachment size, so each matched attachment must go through here
                // only once.
                if (!mContenIdList.contains(contentId)) {
                    LogUtils.i("HwEmailSyncParserExImpl",
                            "attachment %d is inline, update contentId", id);
                    att.mContentId = contentId;
                    msg.mInlineAttachmentCount++;
                    msg.mAttachmentSize -= att.mSize;
                }
                // Remove it aviod same content id for diff atts
                mMimeAttContentIds.remove(key);
            }
        }
    }

    /**
     * Takes the filename parameter from Content-Disposition, falls back to the name parameter of
     * Content-Type, and passes any non-empty result through rebuildCodeForChinaRegion. Returns an
     * empty or null name when neither header has one.
     */
    private String getAttachmentName(Part part) throws MessagingException {
        String contentDisposition = MimeUtility.unfoldAndDecode(part
                .getDisposition());
        String name = MimeUtility.getHeaderParameter(contentDisposition, "filename");
        if (TextUtils.isEmpty(name)) { // Can't find name in disposition, try type
            String contentType = MimeUtility.unfoldAndDecode(part
                    .getContentType());
            name = MimeUtility.getHeaderParameter(contentType, "name");
        }
        if (!TextUtils.isEmpty(name)) {
            name = MimeUtility.rebuildCodeForChinaRegion(name);
        }
        return name;
    }

    @Override
    public void postCommit(EmailSyncParser easSyncParser,
                           ArrayList<Message> newEmails, Context context) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // Only secured messages are touched. Each gets its row id from the database before
        // storeCachedMessageToContentProvider runs, and that call is skipped when no id was found.
        int cnt = newEmails.size();
        for (int i = 0; i < cnt; i++) {
            if (newEmails.get(i).isSecured()) {
                updateMessageWithLastId(easSyncParser, newEmails.get(i));
                //The lastId of the encrypted message was updated after commit
                if (newEmails.get(i).isSaved()) {
                    SmimeCacheTools.
                            storeCachedMessageToContentProvider(context.getContentResolver(),
                                    newEmails.get(i));
                }
            }
        }
    }

    /**
     * When several rows share the server id, the last one in the cursor wins. With no rows,
     * msg.mId keeps its old value.
     */
    private void updateMessageWithLastId(EmailSyncParser easSyncParser, Message msg) {
        // Get server id
        Cursor c = easSyncParser.getServerIdCursor(msg.mServerId,
                EmailContent.ID_PROJECTION);
        try {
            if (c.moveToLast()) {
                // Set the id to the last entry in our database
                long id = c.getLong(0);
                msg.mId = id;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Copies the file into a new temp file, stopping before the first zero byte, and returns the
     * copy. If the temp file can't be created, the result is null.
     */
    @Override
    public File changeFile(File file) {
        if (!mIsSmimeEnabled || file == null) {
            return file;
        }
        File bigFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            bigFile = File.createTempFile("smime-message", ".cache", TempDirectory.getTempDirectory());

            fis = new FileInputStream(file);
            fos = new FileOutputStream(bigFile);

            byte[] buff = new byte[BUFF_SIZE];
            boolean hasNullByte = false;
            int n = 0;
            // The loop ends at end of stream, when read returns -1.
            while ((n = fis.read(buff)) > 0) {
                for (int i = 0; i < n; i++) {
                    // Setting n to i also ends the inner loop, because the next check i < n fails,
                    // so only the first zero byte counts. With a zero at index 100 of a full
                    // 4096-byte read, 100 bytes are written and copying stops.
                    if (buff[i] == 0) {
                        hasNullByte = true;
                        // Write byte array to the point with null byte
                        n = i;
                    }
                }
                fos.write(buff, 0, n);

                if (hasNullByte) {
                    // Do not need write bytes which after null byte
                    break;
                }
            }
        } catch (IOException e) {
            LogUtils.e("HwEmailSyncParserExImpl", "changeFile failed, " + e);
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);

            // The original is deleted in every case, including after an IOException, so callers
            // must use the returned file from here on.
            if (file.exists()) {
                // Delete original file
                boolean del = file.delete();
                if (!del) {
                    LogUtils.e("HwEmailSyncParserExImpl", "big file del failed");
                }
            }
        }
        return bigFile;
    }

    @Override
    public File createBigFile(EmailSyncParser easSyncParser, int length) throws IOException {
        // 20971520 bytes is 20 MiB. A file is made only when S/MIME is on,
        // setUsedByItemOperation(true) was called, and the reported length reaches that size;
        // otherwise the result is null.
        if (mIsSmimeEnabled && mIsUsedByItemOperation && length >= 20971520) {
            File bigFile = File.createTempFile("smime-message", ".cache", TempDirectory.getTempDirectory());
            FileOutputStream os = new FileOutputStream(bigFile);
            try {
                easSyncParser.saveMimeDataToFile(os);
            } finally {
                // The flag is set in finally, so even if saveMimeDataToFile throws,
                // gotoBigfileProcessIfNeeded will still throw afterwards.
                mIsSaveFile = true;
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.e("HwEmailSyncParserExImpl", "close outputStream failed," + e);
                }
            }
            return bigFile;
        }
        return null;
    }

    @Override
    public void gotoBigfileProcessIfNeeded() throws BFException {
        // Throwing BFException takes control out of the normal in-memory parse once the data is
        // already on disk.
        if (mIsSmimeEnabled && mIsSaveFile) {
            LogUtils.i("HwEmailSyncParserExImpl", "Smime save big file normal process");
            throw new BFException();
        }
    }

    @Override
    public boolean isFileSaved() {
        // Re-reads the S/MIME setting rather than using the value cached at construction.
        return SmimeUtilities.isSmimeEnabled() && mIsSaveFile;
    }

    @Override
    public InputStream getInputStream(File file) throws IOException {
        // Loads the whole file into memory so the returned stream needs no file handle. If that
        // runs out of memory, it returns a stream over the file itself, which the caller must
        // close. Returns null when S/MIME is off or file is null.
        if (mIsSmimeEnabled && file != null) {
            InputStream inStream = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ByteArrayOutputStream byteout = new ByteArrayOutputStream(BUFF_SIZE);
                IOUtils.copy(fis, byteout);
                inStream = new ByteArrayInputStream(byteout.toByteArray());
            } catch (OutOfMemoryError e) {
                inStream = new FileInputStream(file);
            } finally {
                IOUtils.closeQuietly(fis);
            }
            return inStream;
        }
        return null;
    }

    @Override
    public void setUsedByItemOperation(boolean isUsed) {
        // When S/MIME is off the call is ignored, so mIsUsedByItemOperation stays false and
        // createBigFile never writes a file.
        if (mIsSmimeEnabled) {
            mIsUsedByItemOperation = isUsed;
        }
    }

    @Override
    public void setSecurityByAttName(Message msg, Account account, String attName) {
        // An attachment named "smime.p7s" marks the message signed (security 3), and "smime.p7m"
        // marks it encrypted (0x11). The match ignores case, using Locale.US. Both also mark the
        // body as only partly loaded; any other name leaves the message unchanged.
        if (!mIsSmimeEnabled || TextUtils.isEmpty(attName)) {
            return;
        }
        if (!EasSyncBase.canSetSecurityByAttName(account)) {
            return;
        }
        if (isSigned(attName)) {
            msg.mSecurity = 1;
            msg.mSecurity |= 2;
            msg.mFlagLoaded = Message.FLAG_LOADED_PARTIAL;
        } else if (isEncrypted(attName)) {
            msg.mSecurity = 1;
            msg.mSecurity |= 0x10;
            msg.mFlagLoaded = Message.FLAG_LOADED_PARTIAL;
        }
    }

    private boolean isSigned(String attName) {
        return attName.toLowerCase(Locale.US).equals("smime.p7s");
    }

    private boolean isEncrypted(String attName) {
        return attName.toLowerCase(Locale.US).equals("smime.p7m");
    }

    /**
     * One Sync Add response: mTimeStamp is the client id text after "new_", mServerId the id the
     * server assigned, and mStatus the returned status, which is 0 when the response has none.
     */
    public static class DraftData {
        public String mTimeStamp = null;
        public String mServerId;
        public int mStatus;
    }

    @Override
    public void parseChangeDraft(Message msg) {
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }
        if (msg != null) {
            mMessageChanges.add(msg);
        }
    }

    private void parseAdd(EmailSyncParser parser) throws IOException{
        LogUtils.i("HwEmailSyncParserExImpl", "parseAdd start");
        DraftData command = new DraftData();
        // 7: sync add tag, 3: end of tag
        while (parser.nextTag(7) != 3) {
            switch (parser.tag) {
                case 12: // client id
                    // "new_42" splits into "" and "42", giving timestamp "42". An id without
                    // "new_" gives one piece, so the entry keeps a null timestamp and
                    // handleUpsyncAdd passes over it.
                    String[] value=parser.getValue().split("new_");
                    if(value.length<2){
                        LogUtils.i("HwEmailSyncParserExImpl", "clientid not right format");
                        parser.skipTag();
                    } else {
                        command.mTimeStamp = value[1];
                    }
                    break;
                case 13: // server id
                    command.mServerId = parser.getValue();
                    break;
                case 14: // status
                    command.mStatus = parser.getValueInt();
                    break;
                default:
                    parser.skipTag();
                    break;
            }
        }

        // Responses lacking a server id, or with status -1, are dropped.
        if (command.mServerId != null && command.mStatus != -1) {
            mMessageUpSyncStatus.add(command);
        }
    }

    @Override
    public boolean parseResponse(EmailSyncParser parser, boolean isDraftBox, int tag) throws
            IOException {
        // Claims only tag 7 in the draft folder with draft sync on; otherwise it returns false
        // without reading from the parser.
        if (!HwUtility.isEnableSyncDraft()) {
            return false;
        }
        if (!isDraftBox) {
            return false;
        }

        boolean isParsed = false;
        switch (tag) {
            case 7: // sync add
                parseAdd(parser);
                isParsed = true;
                break;
            default:
                break;
        }
        return isParsed;
    }

    @Override
    public void handleDraftChange(ContentResolver cr, ArrayList<ContentProviderOperation> ops,
                                  int batchSize) {
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }
        if (cr == null || ops == null
                || (mMessageChanges.size() == 0 && mMessageFlagChanges.size() == 0)) {
            return;
        }
        // A local draft is matched by server id, and only rows whose flags have bit 268435456
        // (0x10000000) clear are taken.
        String selection = "syncServerId=? AND flags&268435456 = 0";
        int changeSize = mMessageChanges.size();
        for (int i = 0; i < changeSize; i++) {
            Message msg = mMessageChanges.get(i);
            Cursor msgCusor = cr.query(Message.MESSAGE_CONTENT_URI,
                    EmailContent.ID_PROJECTION, selection,
                    new String[]{msg.mServerId}, null);
            String msgId = null;
            try {
                if (msgCusor.moveToFirst()) {
                    msgId = msgCusor.getString(0);
                }
            } finally {
                if (msgCusor != null) {
                    msgCusor.close();
                }
            }

            // No operations are queued when the draft has no local row or has no subject, from, to
            // or cc.
            if (msgId != null && !isMessageEmpty(msg)) {
                try {
                    // If the id can't be parsed, mId keeps its old value, yet the updates below
                    // still select rows by the id string.
                    msg.mId = Long.parseLong(msgId);
                } catch (NumberFormatException e) {
                    LogUtils.e("HwEmailSyncParserExImpl", "Message id is error number for %s", msgId);
                }
                LogUtils.i("HwEmailSyncParserExImpl", "Message change body successfully for %s", msgId);
                String[] bindArgs = new String[]{msgId};

                // The body is replaced outright and the quoted-text start is reset to 0. The
                // snippet is then rebuilt from plain text when present, else from HTML.
                ops.add(ContentProviderOperation
                        .newUpdate(Body.CONTENT_URI)
                        .withSelection("messageKey=?", bindArgs)
                        .withValue("textContent", msg.mText)
                        .withValue("htmlContent", msg.mHtml)
                        .withValue("quotedTextStartPos", 0)
                        .build());

                if (msg.mText != null) {
                    msg.mSnippet = com.android.emailcommon.mail.Snippet.fromPlainText(msg.mText);
                } else if (msg.mHtml != null) {
                    msg.mSnippet = com.android.emailcommon.mail.Snippet.fromHtmlText(msg.mHtml);
                }

                ops.add(ContentProviderOperation
                        .newUpdate(Message.MESSAGE_CONTENT_URI)
                        .withSelection("_id=?", bindArgs)
                        .withValues(msg.toContentValues()).build());

                // Deleting all attachment rows before inserting means the stored set ends up equal
                // to msg.mAttachments. A draft with null attachments loses all of them.
                ops.add(ContentProviderOperation
                        .newDelete(Attachment.CONTENT_URI)
                        .withSelection("messageKey = ?", bindArgs).build());

                if (msg.mAttachments != null) {
                    for (Attachment att : msg.mAttachments) {
                        // Save off the message key
                        att.mMessageKey = msg.mId;
                        ContentValues cv = att.toContentValues();
                        // If there's a saved id, put it in the ContentValues
                        // so that the record in the attachment directory will
                        // be updated
                        if (att.isSaved()) {
                            // Passing the saved id makes the insert reuse the existing attachment
                            // row id.
                            cv.put("_id", att.mId);
                        }
                        ContentProviderOperation.Builder b = ContentProviderOperation
                                .newInsert(Attachment.CONTENT_URI).withValues(cv);
                        ops.add(b.build());
                    }
                }
            }
            // Flushes only once ops reaches batchSize, so a shorter tail stays in ops for the
            // caller to apply.
            applyBatchIfNeeded(cr, ops, batchSize, false);
        }

        int size = mMessageFlagChanges.size();
        for (int i = 0; i < size; i++) {
            DraftChange dc = mMessageFlagChanges.get(i);
            // Null changes and those with id -1 produce no update.
            if (null == dc || dc.id == -1) {
                continue;
            }

            // Only the fields that are set are written; a change with none still queues an update
            // with no values.
            ContentValues cv = new ContentValues();
            if (dc.read != null) {
                cv.put("flagRead", dc.read);
            }
            if (dc.flag != null) {
                cv.put("flagFavorite", dc.flag);
            }
            if (dc.flags != null) {
                cv.put("flags", dc.flags);
            }

            ops.add(ContentProviderOperation
                    .newUpdate(Message.MESSAGE_CONTENT_URI)
                    .withSelection("_id=?", new String[]{dc.id + ""})
                    .withValues(cv).build());

            applyBatchIfNeeded(cr, ops, batchSize, false);
        }
    }

    @Override
    public void handleUpsyncAdd(ContentResolver cr, ArrayList<ContentProviderOperation> ops,
                                int batchSize) {

        // For each Sync Add response with a timestamp, finds the local draft by timeStamp. It
        // remembers that draft's old server id for getDelServerIds, then sets the new server id
        // and flags.
        if (!HwUtility.isEnableSyncDraft()) {
            return;
        }
        if (cr == null || ops == null || (mMessageUpSyncStatus.size() == 0)) {
            return;
        }
        String selection = "timeStamp=?";
        int dataSize = mMessageUpSyncStatus.size();
        for (int i = 0; i < dataSize; i++) {
            DraftData command = mMessageUpSyncStatus.get(i);
            if (command.mTimeStamp == null) {
                continue;
            }
            Cursor msgCusor = cr.query(Message.MESSAGE_CONTENT_URI,
                    new String[]{"_id", "syncServerId"}, selection,
                    new String[]{command.mTimeStamp}, null);
            long msgId = -1L;

            try {
                if (msgCusor.moveToFirst()) {
                    // The id comes back as a string and is parsed; a row with a non-numeric id
                    // would throw NumberFormatException out of this method.
                    msgId = Long.parseLong(msgCusor.getString(0));
                    String preId = msgCusor.getString(1);
                    if (preId != null) {
                        mMessageFormerServerId.add(preId);
                    }
                }
            } finally {
                msgCusor.close();
            }

            ContentValues cv = new ContentValues();
            cv.put("syncServerId", command.mServerId);
            // Clearing bit 0x10000000 is what lets handleDraftChange's selection, which requires
            // that bit to be zero, match this draft later. A status of 1 is stored as 1.
            command.mStatus &= 0xefffffff;
            cv.put("flags", command.mStatus);
            long messageId = msgId;
            ops.add(ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(Message.MESSAGE_CONTENT_URI, messageId))
                    .withValues(cv).build());
            applyBatchIfNeeded(cr, ops, batchSize, false);
        }

    }

    /**
     * Applies ops to the email provider when forced or when ops has reached batchSize; every call
     * here passes false for isForceSync.
     */
    private void applyBatchIfNeeded(ContentResolver cr,
                                    ArrayList<ContentProviderOperation> ops, int batchSize,
                                    boolean isForceSync) {
        if (ops.size() == 0) {
            LogUtils.i("HwEmailSyncParserExImpl", "applyBatchIfNeeded->ops is empty, return directly.");
            return;
        }

        if (isForceSync || ops.size() >= batchSize) {
            try {
                long startTime = System.currentTimeMillis();
                LogUtils.i("HwEmailSyncParserExImpl", "applyBatchIfNeeded->applyBatch start");
                cr.applyBatch("com.android.email.provider", ops);
                long timeConsuming = System.currentTimeMillis() - startTime;
                LogUtils.i("HwEmailSyncParserExImpl", "applyBatchIfNeeded->applyBatch end,"
                        + "consuming:" + timeConsuming);
            } catch (SQLiteException ex) {
                LogUtils.e("HwEmailSyncParserExImpl",
                        "applyBatchIfNeeded->SQLiteException ex: ", ex);
            } catch (RemoteException ex) {
                LogUtils.e("HwEmailSyncParserExImpl",
                        "applyBatchIfNeeded->RemoteException ex: ", ex);
            } catch (OperationApplicationException ex) {
                LogUtils.e("HwEmailSyncParserExImpl",
                        "applyBatchIfNeeded->OperationApplicationException ex: ", ex);
            } finally {
                // ops is cleared even when applyBatch fails, so failed operations are dropped, not
                // retried.
                ops.clear();
            }
        }
    }

    /**
     * Judge if the message is empty.
     * @param msg The message.
     * @return true if the message is empty.
     */
    private boolean isMessageEmpty(Message msg) {
        if (msg == null) {
            return true;
        }
        if (msg.mSubject == null && msg.mFrom == null && msg.mTo == null && msg.mCc == null) {
            return true;
        }
        return false;
    }

    @Override
    public void setDraftChangeFlag(DraftChange df) {
        if (null != df) {
            mMessageFlagChanges.add(df);
        }
    }

    @Override
    public ArrayList<String> getDelServerIds() {
        // Returns the live list, not a copy, so entries added by later handleUpsyncAdd calls show
        // up in it; the result is null when draft sync is off.
        return HwUtility.isEnableSyncDraft() ? mMessageFormerServerId : null;
    }
}
