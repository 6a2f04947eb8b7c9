package com.android.exchange.adapter;

import android.content.ContentValues;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.MessageColumns;
import com.android.emailcommon.provider.Mailbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the Sync response of a mail folder into its mailbox: the messages the server added (their
 * full MIME, read into rows as the other protocols' messages are), deleted and marked read or
 * unread, and the folder's new sync key.
 */
public class EmailSyncParser extends Parser {

    private static final String TAG = "EmailSyncParser";

    // Tags: AirSync (code page 0)
    public static final int SYNC_SYNC = 5;
    public static final int SYNC_ADD = 7;
    public static final int SYNC_CHANGE = 8;
    public static final int SYNC_DELETE = 9;
    public static final int SYNC_SOFT_DELETE = 33;
    public static final int SYNC_KEY = 11;
    public static final int SYNC_SERVER_ID = 13;
    public static final int SYNC_STATUS = 14;
    public static final int SYNC_COLLECTION = 15;
    public static final int SYNC_COLLECTION_ID = 18;
    public static final int SYNC_MORE_AVAILABLE = 20;
    public static final int SYNC_COMMANDS = 22;
    public static final int SYNC_COLLECTIONS = 28;
    public static final int SYNC_APPLICATION_DATA = 29;
    // Email (code page 2)
    public static final int EMAIL_READ = 149;
    // AirSyncBase (code page 17)
    public static final int BASE_BODY = 1098;
    public static final int BASE_DATA = 1099;

    /** The status of a Sync that went through. */
    public static final int STATUS_OK = 1;

    private final Context mContext;
    private final Account mAccount;
    private final Mailbox mMailbox;

    public int status;
    public String syncKey;
    public boolean moreAvailable;
    /** The messages this response added. */
    public int newMessageCount;

    public EmailSyncParser(InputStream in, Context context, Account account, Mailbox mailbox)
            throws IOException {
        super(in);
        mContext = context;
        mAccount = account;
        mMailbox = mailbox;
    }

    /** The form the Huawei draft upload makes it in (its resolver is the context's). */
    public EmailSyncParser(Context context, android.content.ContentResolver resolver, InputStream in,
            Mailbox mailbox, Account account) throws IOException {
        this(in, context, account, mailbox);
    }

    /**
     * The server ids of the drafts' former copies that an upload replaced, which the Huawei
     * mail-sync hook collects from the response's Add results: this parser reads no Add results,
     * so the list stays empty.
     */
    public java.util.ArrayList<String> getDelServerIds() {
        return new java.util.ArrayList<>();
    }

    /** Reads message data on in the response of another parser (its fetch), through addData. */
    public EmailSyncParser(Parser caller, Context context, android.content.ContentResolver resolver,
            Mailbox mailbox, Account account) {
        super(caller);
        mContext = context;
        mAccount = account;
        mMailbox = mailbox;
    }

    /**
     * Reads the fields of one message up to the end of endTag (its read flag and MIME body, as a
     * Sync's added item holds them) into msg: its headers, text, html and attachments, for the
     * caller to save (Message.addSaveOps).
     */
    public void addData(EmailContent.Message msg, int endTag) throws IOException {
        takePageFromCaller();
        byte[] mime = null;
        while (nextTag(endTag) != END) {
            if (tag == EMAIL_READ) {
                msg.mFlagRead = getValueInt() == 1;
            } else if (tag == BASE_BODY) {
                while (nextTag(BASE_BODY) != END) {
                    if (tag == BASE_DATA) {
                        mime = getValueBytesForMime();
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        givePageToCaller();
        if (mime == null) {
            return;
        }
        try {
            MimeMessage message = new MimeMessage(new ByteArrayInputStream(mime));
            com.android.email.LegacyConversions.updateMessageFields(msg, message, mAccount.mId,
                    mMailbox.mId);
            java.util.ArrayList<com.android.emailcommon.mail.Part> viewables = new java.util.ArrayList<>();
            java.util.ArrayList<com.android.emailcommon.mail.Part> attachments = new java.util.ArrayList<>();
            com.android.emailcommon.internet.MimeUtility.collectParts(message, viewables, attachments);
            com.android.emailcommon.utility.ConversionUtilities.BodyFieldData data =
                    com.android.emailcommon.utility.ConversionUtilities.extractBodyFields(viewables,
                            new StringBuilder());
            msg.mSnippet = data.snippet;
            msg.mText = data.textContent;
            msg.mHtml = data.htmlContent;
            msg.mAttachments = new java.util.ArrayList<>();
            com.android.email.LegacyConversions.collectViewables(mContext, msg, viewables, msg.mAttachments);
            com.android.email.LegacyConversions.collectAttachments(mContext, msg, attachments, msg.mAttachments);
        } catch (MessagingException e) {
            throw new IOException("fetched message not read: " + e.getMessage(), e);
        }
    }

    /** The stored messages of this mailbox that have the server id. */
    public android.database.Cursor getServerIdCursor(String serverId, String[] projection) {
        return mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI, projection,
                selection(), new String[] {Long.toString(mMailbox.mId), serverId}, null);
    }

    /** Writes the value of the tag just started (a message's MIME data) to out, as it is read. */
    public void saveMimeDataToFile(java.io.OutputStream out) throws IOException {
        InputStream value = getValueStream();
        byte[] buffer = new byte[8192];
        for (int read = value.read(buffer); read > 0; read = value.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != SYNC_SYNC) {
            throw new IOException("not a Sync response");
        }
        while (nextTag(SYNC_SYNC) != END) {
            if (tag == SYNC_STATUS) {
                status = getValueInt();
            } else if (tag == SYNC_COLLECTIONS) {
                while (nextTag(SYNC_COLLECTIONS) != END) {
                    if (tag == SYNC_COLLECTION) {
                        parseCollection();
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        return status == STATUS_OK;
    }

    private void parseCollection() throws IOException {
        while (nextTag(SYNC_COLLECTION) != END) {
            if (tag == SYNC_KEY) {
                syncKey = getValue();
            } else if (tag == SYNC_STATUS) {
                status = getValueInt();
            } else if (tag == SYNC_MORE_AVAILABLE) {
                moreAvailable = true;
                getValue();
            } else if (tag == SYNC_COMMANDS) {
                while (nextTag(SYNC_COMMANDS) != END) {
                    if (tag == SYNC_ADD) {
                        parseAdd();
                    } else if (tag == SYNC_DELETE || tag == SYNC_SOFT_DELETE) {
                        parseDelete(tag);
                    } else if (tag == SYNC_CHANGE) {
                        parseChange();
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
    }

    private void parseAdd() throws IOException {
        String serverId = null;
        byte[] mime = null;
        boolean read = false;
        while (nextTag(SYNC_ADD) != END) {
            if (tag == SYNC_SERVER_ID) {
                serverId = getValue();
            } else if (tag == SYNC_APPLICATION_DATA) {
                while (nextTag(SYNC_APPLICATION_DATA) != END) {
                    if (tag == EMAIL_READ) {
                        read = getValueInt() == 1;
                    } else if (tag == BASE_BODY) {
                        while (nextTag(BASE_BODY) != END) {
                            if (tag == BASE_DATA) {
                                mime = getValueBytesForMime();
                            } else {
                                skipTag();
                            }
                        }
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        if (serverId == null || mime == null) {
            LogUtils.w(TAG, "an added item without id or MIME body is left out");
            return;
        }
        try {
            MimeMessage message = new MimeMessage(new ByteArrayInputStream(mime));
            message.setUid(serverId);
            message.setFlag(Flag.SEEN, read);
            Utilities.copyMessage(mContext, message, mAccount, mMailbox,
                    EmailContent.Message.FLAG_LOADED_COMPLETE, false);
            newMessageCount++;
        } catch (MessagingException e) {
            throw new IOException("message " + serverId + " not read: " + e.getMessage(), e);
        }
    }

    private void parseDelete(int endTag) throws IOException {
        while (nextTag(endTag) != END) {
            if (tag == SYNC_SERVER_ID) {
                mContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                        selection(), new String[] {Long.toString(mMailbox.mId), getValue()});
            } else {
                skipTag();
            }
        }
    }

    private void parseChange() throws IOException {
        String serverId = null;
        Boolean read = null;
        while (nextTag(SYNC_CHANGE) != END) {
            if (tag == SYNC_SERVER_ID) {
                serverId = getValue();
            } else if (tag == SYNC_APPLICATION_DATA) {
                while (nextTag(SYNC_APPLICATION_DATA) != END) {
                    if (tag == EMAIL_READ) {
                        read = getValueInt() == 1;
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        if (serverId != null && read != null) {
            ContentValues values = new ContentValues(1);
            values.put(MessageColumns.FLAG_READ, read);
            mContext.getContentResolver().update(EmailContent.Message.CONTENT_URI, values,
                    selection(), new String[] {Long.toString(mMailbox.mId), serverId});
        }
    }

    private static String selection() {
        return MessageColumns.MAILBOX_KEY + "=? AND " + MessageColumns.SERVER_ID + "=?";
    }

    /** A change the server sends for a draft: its row id and the read, favourite and flags values it sets (null: unchanged). */
    public static class DraftChange {
        public long id = -1;
        public Boolean read;
        public Boolean flag;
        public Integer flags;
    }
}
