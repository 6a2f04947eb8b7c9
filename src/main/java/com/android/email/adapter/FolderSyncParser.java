package com.android.email.adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.android.email.FolderRequest;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Written from its caller ({@link FolderOperations}): the server's answer to a folder command of the older Exchange
 * engine (FolderCreate, FolderDelete, FolderUpdate). A status other than 1 is the command's failure; else the
 * account's new folder sync key is kept and the change is made in the provider: the created folder is added under the
 * account (at the top, as the command asked), the deleted one removed, the renamed one given its new name.
 */
public class FolderSyncParser {
    private static final int FOLDER_DISPLAY_NAME = 455;
    private static final int FOLDER_SERVER_ID = 456;
    private static final int FOLDER_STATUS = 460;
    private static final int FOLDER_SYNC_KEY = 466;
    private static final int FOLDER_CREATE = 467;
    private static final int FOLDER_DELETE = 468;
    private static final int FOLDER_UPDATE = 469;

    private final Reader reader;
    private final AbstractSyncAdapter adapter;
    private final FolderRequest request;

    public FolderSyncParser(InputStream in, AbstractSyncAdapter adapter, FolderRequest request) throws IOException {
        this.reader = new Reader(in);
        this.adapter = adapter;
        this.request = request;
    }

    /** The answer's elements, read as they come. */
    private static final class Reader extends Parser {
        int command;
        int status = 1;
        String syncKey;
        String serverId;

        Reader(InputStream in) throws IOException {
            super(in);
        }

        @Override
        public boolean parse() throws IOException {
            command = nextTag(0);
            if (command != FOLDER_CREATE && command != FOLDER_DELETE && command != FOLDER_UPDATE) {
                throw new IOException("Not a folder command's answer: " + command);
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == FOLDER_STATUS) {
                    status = getValueInt();
                } else if (tag == FOLDER_SYNC_KEY) {
                    syncKey = getValue();
                } else if (tag == FOLDER_SERVER_ID) {
                    serverId = getValue();
                } else {
                    skipTag();
                }
            }
            return true;
        }
    }

    public boolean parse() throws IOException, CommandStatusException {
        reader.parse();
        if (reader.status != 1) {
            throw new CommandStatusException(reader.status);
        }
        Account account = adapter.account;
        if (reader.syncKey != null) {
            account.mSyncKey = reader.syncKey;
            ContentValues values = new ContentValues();
            values.put(Account.SYNC_KEY, reader.syncKey);
            account.update(adapter.context, values);
        }
        Uri mailboxUri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, request.folderId);
        if (reader.command == FOLDER_CREATE) {
            Mailbox mailbox = new Mailbox();
            mailbox.mDisplayName = request.folderName;
            mailbox.mServerId = reader.serverId;
            mailbox.mParentServerId = "0";
            mailbox.mAccountKey = account.mId;
            mailbox.mType = Mailbox.TYPE_MAIL;
            mailbox.save(adapter.context);
        } else if (reader.command == FOLDER_DELETE) {
            adapter.resolver.delete(mailboxUri, null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(Mailbox.DISPLAY_NAME, request.folderName);
            adapter.resolver.update(mailboxUri, values, null, null);
        }
        return true;
    }
}
