package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.android.email.mail.Store;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.MessageColumns;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The POP3 service: the sync of the account's inbox with the server's. POP3 has no flags and no
 * parts, so the newest new messages come in whole.
 */
public class Pop3Service extends Service {

    /** How many of the newest new messages one sync loads, and how many more a load-more adds. */
    private static final int VISIBLE_LIMIT_DEFAULT = 25;

    private EmailServiceStub mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new EmailServiceStub();
        mBinder.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Deletes the messages gone from the server and loads the newest ones not here yet, as many as
     * the default window plus deltaMessageCount. Returns how many came in. The server's inbox is
     * the inbox's only: a message moved from there to the account's Trash, which is on the device
     * only, is still here.
     */
    public static int synchronizeMailboxSynchronous(Context context, Account account,
            Mailbox mailbox, int deltaMessageCount) throws MessagingException {
        if (mailbox.mType != Mailbox.TYPE_INBOX) {
            return 0;
        }
        String[] here = {Long.toString(mailbox.mId),
                Long.toString(Mailbox.findMailboxOfType(context, account.mId, Mailbox.TYPE_TRASH))};
        Store store = Store.getInstance(account, context);
        Folder remoteFolder = store.getFolder(mailbox.mServerId);
        boolean expunge = false;
        try {
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            int remoteCount = remoteFolder.getMessageCount();
            Message[] remoteMessages = remoteCount > 0
                    ? remoteFolder.getMessages(1, remoteCount, null) : new Message[0];

            HashMap<String, Long> localMessages = new HashMap<String, Long>();
            try (Cursor cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI,
                    new String[] {MessageColumns.ID, MessageColumns.SERVER_ID},
                    MessageColumns.MAILBOX_KEY + " IN (?,?)", here, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    localMessages.put(cursor.getString(1), cursor.getLong(0));
                }
            }
            HashSet<String> remoteUids = new HashSet<String>();
            for (Message message : remoteMessages) {
                remoteUids.add(message.getUid());
            }
            for (String uid : localMessages.keySet()) {
                if (uid != null && !remoteUids.contains(uid)) {
                    EmailContent.delete(context, EmailContent.Message.CONTENT_URI,
                            localMessages.get(uid));
                }
            }

            // The messages deleted here stand in Message_Deletes. With the account's delete policy
            // 2 they go from the server as the folder closes; else the server keeps them and they
            // don't come in again. The row of one gone from the server has done its job.
            HashMap<String, Long> deleted = new HashMap<String, Long>();
            try (Cursor cursor = context.getContentResolver().query(
                    EmailContent.Message.DELETED_CONTENT_URI,
                    new String[] {MessageColumns.ID, MessageColumns.SERVER_ID},
                    MessageColumns.MAILBOX_KEY + " IN (?,?)", here, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    deleted.put(cursor.getString(1), cursor.getLong(0));
                }
            }
            for (String uid : deleted.keySet()) {
                boolean onServer = remoteUids.contains(uid);
                boolean deleteOnServer = onServer && account.getDeletePolicy() == Account.DELETE_POLICY_ON_DELETE;
                if (deleteOnServer) {
                    remoteFolder.setFlags(new Message[] {remoteFolder.createMessage(uid)},
                            new Flag[] {Flag.DELETED}, true);
                    expunge = true;
                }
                if (!onServer || deleteOnServer) {
                    EmailContent.delete(context, EmailContent.Message.DELETED_CONTENT_URI,
                            deleted.get(uid));
                }
            }

            int limit = VISIBLE_LIMIT_DEFAULT + Math.max(0, deltaMessageCount);
            ArrayList<Message> newMessages = new ArrayList<Message>();
            for (int i = remoteMessages.length - 1; i >= 0 && newMessages.size() < limit; i--) {
                if (!localMessages.containsKey(remoteMessages[i].getUid())
                        && !deleted.containsKey(remoteMessages[i].getUid())) {
                    newMessages.add(remoteMessages[i]);
                }
            }
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            for (Message message : newMessages) {
                remoteFolder.fetch(new Message[] {message}, fp, null);
                Utilities.copyMessage(context, message, account, mailbox,
                        EmailContent.Message.FLAG_LOADED_COMPLETE, true);
            }
            return newMessages.size();
        } finally {
            remoteFolder.close(expunge);
            store.closeConnections();
        }
    }

    /**
     * Loads the whole bodies of these messages of the open inbox into the mailbox (the WPS body
     * loader's form), as the sync loads a new message.
     */
    public static void loadUnsyncedMessagesBody(Context context, Account account,
            com.android.email.mail.store.Pop3Store.Pop3Folder remoteFolder,
            ArrayList<com.android.email.mail.store.Pop3Store.Pop3Message> messages, Mailbox mailbox)
            throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        for (Message message : messages) {
            remoteFolder.fetch(new Message[] {message}, fp, null);
            Utilities.copyMessage(context, message, account, mailbox,
                    EmailContent.Message.FLAG_LOADED_COMPLETE, true);
        }
    }
}
