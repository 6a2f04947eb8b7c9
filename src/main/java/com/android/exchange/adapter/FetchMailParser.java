/*
 * Reads a tagged response from the stream and stores the fetched message through the content
 * provider. parseFetchResponse checks the root tag, records a status value and passes each 1294
 * block to saveFetchedMessages. That method walks the 1286 batches with parseMessageBatch, which
 * fills the shared Message through an EmailSyncParser and appends its save operations to one list.
 * The list is applied in a single batch once the 1294 block ends.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FetchMailParser extends Parser {
    private final Account account;

    private final Context context;

    private final ContentResolver contentResolver;

    private final EmailContent.Message message;

    private final Mailbox mailbox;

    private int status = 0;

    public FetchMailParser(final Context context, final ContentResolver contentResolver,
            final InputStream in,
            final EmailContent.Message message, final Mailbox mailbox, final Account account)
            throws IOException {
        super(in);
        this.context = context;
        this.contentResolver = contentResolver;
        this.mailbox = mailbox;
        this.account = account;
        this.message = message;
    }

    /**
     * Loops until the enclosing 1286 tag closes. Each 1291 block refills the same message object
     * and appends its save operations again, so two 1291 blocks add two sets of operations for one
     * message.
     */
    private void parseMessageBatch(final EmailSyncParser emailSyncParser,
            final ArrayList<ContentProviderOperation> ops) throws IOException {
        // 3 marks the end of the tag being parsed
        while (nextTag(1286) != 3) {
            if (tag == 1293) {
                // Tag 1293 is ignored here
            } else if (tag == 1291) {
                // The message data is handed to the sync parser, which adds the save operations
                emailSyncParser.pushTag(975);
                popTag();
                emailSyncParser.addData(message, 975);
                message.addSaveOps(ops);
            } else {
                skipTag();
            }
        }
    }

    private void saveFetchedMessages() throws IOException {
        // A new sync parser and operation list are made for each 1294 block, so batches from
        // different blocks are applied separately.
        final EmailSyncParser emailSyncParser = new EmailSyncParser(this, context,
                context.getContentResolver(), mailbox, account);
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        while (nextTag(1294) != 3) {
            if (tag == 1286) {
                parseMessageBatch(emailSyncParser, ops);
            } else {
                skipTag();
            }
        }

        try {
            // With no operations nothing is written. Otherwise the message's old attachment files
            // are deleted before the batch rewrites it, and flagLoaded is then set to 1 on its
            // row.
            if (ops.size() > 0) {
                AttachmentUtilities.deleteAllAttachmentFiles(context, message.mAccountKey,
                        message.mId);
                contentResolver.applyBatch(EmailContent.AUTHORITY, ops);
                final ContentValues cv = new ContentValues();
                cv.put("flagLoaded", Integer.valueOf(1));
                final Uri uri = ContentUris.withAppendedId(
                        EmailContent.Message.CONTENT_URI, message.mId);
                contentResolver.update(uri, cv, null, null);
            }
            LogUtils.debug("FetchMailParser", "Saved %d fetch message.", ops.size());
        } catch (final RemoteException e) {
            LogUtils.error("FetchMailParser", "RemoteException while saving fetch message.");
        } catch (final OperationApplicationException e) {
            LogUtils.error("FetchMailParser", "OperationApplicationException while saving fetch message.");
        }
    }

    @Override
    public boolean parse() throws IOException {
        return parseFetchResponse();
    }

    public boolean parseFetchResponse() throws IOException {
        // The first tag must be 1285, or parsing stops with an IOException.
        if (nextTag(0) != 1285) {
            throw new IOException();
        }
        // 1 marks the end of the document
        while (nextTag(0) != 1) {
            if (tag == 1293) {
                status = getValueInt();
            } else if (tag == 1294) {
                saveFetchedMessages();
            } else {
                skipTag();
            }
        }
        // Returns false in every case that finishes without an exception.
        return false;
    }
}
