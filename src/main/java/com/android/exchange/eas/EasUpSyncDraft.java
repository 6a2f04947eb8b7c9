/*
 * Uploads drafts from one mailbox to an Exchange server with protocol 16.0 or later, using Sync
 * requests. isNeedUpSync collects flagged messages whose attachments all have content. The first
 * request then adds each message as a MIME body written to a temp file. handleResponse stores the
 * server ids the parser reports for deletion, and getRequestEntity switches from Add to Delete
 * once those ids are set. If the delete request then fails, the ids are recorded in the
 * deleted-messages table.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class EasUpSyncDraft extends EasOperation {
    private static final String TAG_DRAFT = "EasUpSyncDraft";

    private Mailbox mMailbox;
    /**
     * Stays null until a response is parsed; once set, the next request sends Delete commands
     * instead of Add.
     */
    private ArrayList<String> mServerIds = null;
    /**
     * Filled by isNeedUpSync and read by setSyncOptions when building the Add commands.
     */
    private ArrayList<EmailContent.Message> messages = new ArrayList<EmailContent.Message>();

    public EasUpSyncDraft(Context context, Account account, Mailbox mailbox) {
        super(context, account);
        mMailbox = mailbox;
    }

    /**
     * Always returns 0; outcomes are only logged or recorded in the provider. Below version 16.0
     * no request is sent.
     */
    public final int upsync() {
        if (getProtocolVersion() < 16.0) {
            // not exchange 2016 or higher
            LogUtils.w(TAG_DRAFT, "not exchange 2016 or higher");
        } else {
            LogUtils.i(TAG_DRAFT, "upsync start");
            if(isNeedUpSync()) {
                int result = performOperation();
                if(result == 0
                        && mServerIds != null && mServerIds.size() > 0) {
                    // The second request goes through the same performOperation; because
                    // mServerIds is now set, getRequestEntity builds Delete commands.
                    result = performOperation();
                    // Keep the server ids when deleting them on the server failed.
                    if(result != 0
                            && mServerIds != null && mServerIds.size() > 0) {
                        // The ids kept here are the ones from the second response, since
                        // handleResponse overwrote mServerIds.
                        saveMessageToDeleteTable(mServerIds);
                    }
                }
            }
            LogUtils.i(TAG_DRAFT, "upsync end");
        }
        return 0;
    }

    /**
     * Selects messages in this mailbox that have the bit tested in the selection set in flags. A
     * message is skipped if any of its attachments lacks a content uri. Returns true when at least
     * one message is left to send.
     */
    private boolean isNeedUpSync() {
        boolean isNeedUpSync = false;
        ContentResolver resolver = mContext.getContentResolver();
        String mailboxKeyString = Long.toString(mMailbox.mId);
        String selection = "(flags & 268435456) != 0"
                + " AND " + "mailboxKey" + "=?";

        Cursor c = resolver.query(
                EmailContent.Message.MESSAGE_CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION,
                selection,
                new String[] { mailboxKeyString }, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    messages.clear();
                    do {
                        EmailContent.Message msg = new EmailContent.Message();
                        msg.restore(c);
                        boolean isReadyToSend = true;
                        EmailContent.Attachment[] atts =
                                EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext,
                                msg.mId);
                        if (atts != null && atts.length > 0) {
                            int size = atts.length;
                            for (int i = 0; i < size; i++) {
                                if (atts[i].mContentUri == null) {
                                    isReadyToSend = false;
                                }
                            }
                        }
                        if(isReadyToSend) {
                            messages.add(msg);
                        }
                    } while (c.moveToNext());
                }
            }
            if (messages.size() > 0) {
                isNeedUpSync = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isNeedUpSync;
    }

    @Override
    protected String getCommand() {
        return "Sync";
    }

    /**
     * A missing sync key is treated as "0", and that value is also written back onto the mailbox.
     */
    protected String getSyncKey() {
        if (mMailbox == null) {
            return null;
        }
        if(mMailbox.mSyncKey == null) {
            mMailbox.mSyncKey = "0";
        }
        return mMailbox.mSyncKey;
    }

    @Override
    protected HttpEntity getRequestEntity() throws IOException {
        String syncKey = getSyncKey();
        Serializer s = new Serializer();
        //Sync
        s.start(5);
            //Collections
            s.start(28);
                //Collection
                s.start(15);
                    s.data(11, syncKey);
                    s.data(18, mMailbox.mServerId);
                    // Commands
                    s.start(22);
                    //Add or delete
                    if(mServerIds == null) {
                        // With no server ids yet, this writes an Add for each collected message.
                        setSyncOptions(s);
                    } else {
                        int ids_size = mServerIds.size();
                        for(int i = 0; i < ids_size; i++) {
                            String serverId = mServerIds.get(i);
                            // Each server id from the previous response becomes its own Delete
                            // command.
                            s.start(9).data(13, serverId).end();
                        }
                    }
                // Closes Commands, Collection, Collections and Sync, matching the four starts
                // above.
                s.end().end().end().end().done();
                return makeEntity(s);
   }

    @Override
    protected int handleResponse(EasResponse response) throws IOException, CommandStatusException {
        EmailSyncParser parser = null;
        int result = 0;
        try {
            // The parser applies the response to the mailbox and collects the server ids that are
            // to be deleted.
            parser = new EmailSyncParser(mContext, mContext.getContentResolver(),
                    response.getInputStream(), mMailbox, mAccount);
            parser.parse();
            // Replaces the ids from any earlier response.
            mServerIds = parser.getDelServerIds();
        } catch (Parser.EmptyStreamException e) {
            LogUtils.w(TAG_DRAFT, "EmptyStreamException " + e);
            // A parse failure reports 1, so upsync does not send the delete round.
            result = 1;
        } catch (Parser.EasParserException e) {
            LogUtils.w(TAG_DRAFT, "EasParserException " + e);
            result = 1;
        }
        return result;
    }

    @Override
    protected long getTimeout() {
        return super.getTimeout();
    }

    /**
     * For each collected message, writes its RFC 822 form to a temp file in the cache directory
     * and emits an Add holding that content as opaque data. If the temp file cannot be created,
     * written or opened, the method returns early, and Adds already written stay in the request.
     */
    private void setSyncOptions(Serializer s) throws IOException {
        LogUtils.i(TAG_DRAFT, "setSyncOptions");
        int messageCount = messages.size();
        // Handle the message draft box all content upsync
        for(int i = 0; i < messageCount; i++) {
            FileInputStream fis = null;
            EmailContent.Message message = messages.get(i);
            File tmpFile = null;
            try {
                tmpFile = File.createTempFile("eas_", "tmp",
                        mContext.getCacheDir());
            } catch (IOException e) {
                LogUtils.w(TAG_DRAFT, "IO error creating temp file");
                return;
            }
            // write message to file
            if(!writeMessageToTempFile(mContext, tmpFile, message)) {
                LogUtils.w(TAG_DRAFT, "IO error writing to temp file");
                tmpFile.delete();
                return;
            }
            try{
                fis = new FileInputStream(tmpFile);
                long contentLen = tmpFile.length();

                // 7 Add
                s.start(7);
                // Client id built from the message timestamp
                String clientId = "new_" + message.mTimeStamp;
                s.data(12, clientId);
                // 29 ApplicationData
                s.start(29);

                s.tag(186);

                //MIME
                s.start(1098);
                s.data(1094, "4");
                // data_bytes
                s.start(1099);
                // The file length is cast to int, so the whole message must fit within an
                // int-sized byte count.
                s.opaque(fis, (int) contentLen);
                s.end();
                s.end();
                // End of ApplicationData
                s.end();
                // End of AddOrChange
                s.end();
                // Clean up temp file
                if (tmpFile.exists() && !tmpFile.delete()) {
                    LogUtils.e(TAG_DRAFT, "Failed delete file");
                }
            } catch (FileNotFoundException e) {
                LogUtils.w(TAG_DRAFT, "IO error creating fileInputStream");
                return;
            } catch (IOException e) {
                // Other IO errors leave the request incomplete, so they are logged and rethrown.
                LogUtils.w(TAG_DRAFT, e.toString());
                throw e;
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogUtils.w(TAG_DRAFT, e.toString());
                    }
                }
                // The file is also removed here, so it is deleted when an exception skipped the
                // deletion inside the try.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * Returns false when the file cannot be opened or the message cannot be written. The stream is
     * closed in every case once it has been opened.
     */
    private boolean writeMessageToTempFile(Context context, File file, EmailContent.Message message) {
        FileOutputStream fo;
        try {
            fo = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG_DRAFT, "Failed to create message file: " + e);
            return false;
        }
        try {
            Rfc822Output.writeTo(context, message.mId, fo, false,
                    true);
        } catch (IOException e) {
            LogUtils.e(TAG_DRAFT, "Failed to create message file: " + e);
            return false;
        } catch (MessagingException me) {
            LogUtils.e(TAG_DRAFT, "Failed to create message file: " + me);
            return false;
        } finally {
            try {
                fo.close();
            } catch (IOException e) {
                LogUtils.e(TAG_DRAFT,
                        "Failed to close file - should not happen " + e);
            }
        }
        LogUtils.i(TAG_DRAFT, "writeMessageToTempFile->end, return true");
        return true;
    }

    /**
     * Inserts one row per server id, tagged with this mailbox's id and account key.
     */
    private void saveMessageToDeleteTable(ArrayList<String> serverIds) {

        int size = serverIds.size();
        for(int i = 0; i < size; i++) {
            String serverId = serverIds.get(i);
            ContentValues cv = new ContentValues();
            cv.put("syncServerId", serverId);
            cv.put("mailboxKey",mMailbox.mId);// mMailbox's id
            cv.put("accountKey",mMailbox.mAccountKey);
            mContext.getContentResolver().insert(EmailContent.Message.DELETED_CONTENT_URI, cv);
        }
    }
}
