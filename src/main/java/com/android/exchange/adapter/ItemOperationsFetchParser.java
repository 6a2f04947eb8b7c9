package com.android.exchange.adapter;

import android.content.ContentValues;
import android.content.Context;

import com.android.email.provider.Utilities;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the answer to an ItemOperations Fetch of one message (written from its caller,
 * EasItemOperationsFetch) and stores the whole message: a MIME body as the program's mail sync
 * stores a message (Utilities.copyMessage, which updates the row of the same server id), an HTML
 * or text body into the local message's body, which is then loaded completely. The message is
 * the mailbox's one whose server id (or, for a search result, search LongId) the answer names.
 */
public class ItemOperationsFetchParser extends Parser {
    // ItemOperations (code page 20), AirSync (0), Search (15) and AirSyncBase (17)
    private static final int ITEMOPS_FETCH = 1286;
    private static final int ITEMOPS_PROPERTIES = 1291;
    private static final int ITEMOPS_STATUS = 1293;
    private static final int SEARCH_LONG_ID = 984;
    private static final int BASE_TYPE = 1094;
    private static final int BODY_TYPE_HTML = 2;
    private static final int BODY_TYPE_MIME = 4;

    private final Context mContext;
    private final Mailbox mMailbox;
    private final Account mAccount;
    private int mStatus;

    public ItemOperationsFetchParser(Context context, InputStream in, Mailbox mailbox, Account account)
            throws IOException {
        super(in);
        mContext = context;
        mMailbox = mailbox;
        mAccount = account;
    }

    /** True when the server fetched the message (status 1). */
    @Override
    public boolean parse() throws IOException {
        while (nextTag(0) != END_DOCUMENT) {
            if (tag == ITEMOPS_STATUS) {
                mStatus = getValueInt();
            } else if (tag == ITEMOPS_FETCH) {
                parseFetch();
            }
        }
        return mStatus == 1;
    }

    private void parseFetch() throws IOException {
        String id = null;
        int type = 0;
        byte[] data = null;
        while (nextTag(ITEMOPS_FETCH) != END) {
            if (tag == EmailSyncParser.SYNC_SERVER_ID || tag == SEARCH_LONG_ID) {
                id = getValue();
            } else if (tag == ITEMOPS_STATUS) {
                mStatus = getValueInt();
            } else if (tag == ITEMOPS_PROPERTIES) {
                while (nextTag(ITEMOPS_PROPERTIES) != END) {
                    if (tag == EmailSyncParser.BASE_BODY) {
                        while (nextTag(EmailSyncParser.BASE_BODY) != END) {
                            if (tag == BASE_TYPE) {
                                type = getValueInt();
                            } else if (tag == EmailSyncParser.BASE_DATA) {
                                data = getValueBytesForMime();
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
        if (id != null && data != null) {
            store(id, type, data);
        }
    }

    private void store(String id, int type, byte[] data) throws IOException {
        if (type == BODY_TYPE_MIME) {
            try {
                MimeMessage message = new MimeMessage(new ByteArrayInputStream(data));
                message.setUid(id);
                Utilities.copyMessage(mContext, message, mAccount, mMailbox,
                        EmailContent.Message.FLAG_LOADED_COMPLETE, false);
            } catch (MessagingException e) {
                throw new IOException("message " + id + " not read: " + e.getMessage(), e);
            }
            return;
        }
        List<EmailContent.Message> messages = EmailContent.restoreContentsWhere(mContext,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, EmailContent.MessageColumns.MAILBOX_KEY
                        + "=? AND " + EmailContent.MessageColumns.SERVER_ID + "=?",
                new String[] {Long.toString(mMailbox.mId), id});
        if (messages.isEmpty()) {
            return;
        }
        EmailContent.Message message = messages.get(0);
        EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(mContext, message.mId);
        if (body == null) {
            body = new EmailContent.Body();
            body.mMessageKey = message.mId;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (type == BODY_TYPE_HTML) {
            body.mHtmlContent = text;
        } else {
            body.mTextContent = text;
        }
        if (body.isSaved()) {
            body.update(mContext, body.toContentValues());
        } else {
            body.save(mContext);
        }
        ContentValues values = new ContentValues(1);
        values.put(EmailContent.MessageColumns.FLAG_LOADED, EmailContent.Message.FLAG_LOADED_COMPLETE);
        message.update(mContext, values);
    }
}
