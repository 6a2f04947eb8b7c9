package com.android.email.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The ui paths the inbox list and the reading screen read: the account's inbox, the folder's
 * unread count, the conversations newest first, one conversation's message with its body, and the
 * read state the reading screen writes back; with a second account, the combined account whose
 * folders gather the mail of both.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailProviderUiTest {
    private Context mContext;
    private ContentResolver mResolver;
    private com.android.emailcommon.provider.Account mAccount;
    private Mailbox mInbox;
    private Mailbox mSent;

    @Before
    public void saveMail() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        mAccount = new com.android.emailcommon.provider.Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "Alice";
        mAccount.save(mContext);
        mSent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        mSent.save(mContext);
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
    }

    /** The database outlives the test: the account goes, with its mailboxes and messages. */
    @After
    public void deleteAccount() {
        mResolver.delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
    }

    private EmailContent.Message save(Mailbox box, String subject, long time, boolean read) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = box.mAccountKey;
        message.mMailboxKey = box.mId;
        message.mSubject = subject;
        message.mTimeStamp = time;
        message.mFlagRead = read;
        message.mText = subject + " text";
        message.save(mContext);
        return message;
    }

    private List<String> subjects(Uri conversations) {
        List<String> subjects = new ArrayList<>();
        try (Cursor cursor = mResolver.query(conversations, UIProvider.CONVERSATION_PROJECTION,
                null, null, null)) {
            while (cursor.moveToNext()) {
                subjects.add(new Conversation(cursor).subject);
            }
        }
        return subjects;
    }

    private Folder folder(long mailboxId) {
        try (Cursor cursor = mResolver.query(EmailProvider.uiUri("uifolder", mailboxId),
                UIProvider.FOLDERS_PROJECTION, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return new Folder(cursor);
        }
    }

    @Test
    public void accountNamesItsInboxAndTheInboxListsItsOwnConversationsNewestFirst() {
        save(mInbox, "old", 1000L, true);
        save(mSent, "sent", 3000L, true);
        save(mInbox, "new", 2000L, false);
        save(mInbox, "middle", 1500L, false);

        try (Cursor cursor = mResolver.query(EmailProvider.uiUri("uiaccount", mAccount.mId),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(EmailProvider.uiUri("uifolder", mInbox.mId),
                    new Account(cursor).mailbox.uri);
        }
        Folder inbox = folder(mInbox.mId);
        assertTrue(inbox.isInbox());
        assertEquals(2, inbox.unreadCount);

        assertEquals(List.of("new", "middle", "old"), subjects(inbox.conversationListUri));
    }

    @Test
    public void conversationOpensWithItsBodyAndReadingItLowersTheUnreadCount() {
        EmailContent.Message unread = save(mInbox, "unread", 2000L, false);
        save(mInbox, "other", 1000L, false);

        try (Cursor cursor = mResolver.query(EmailContent.MESSAGE_LIST_URI.buildUpon()
                        .appendPath(Long.toString(unread.mId)).build(),
                UIProvider.MESSAGE_PROJECTION, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            Message message = new Message(cursor);
            assertEquals("unread", message.subject);
            assertEquals("unread text", message.bodyText);
        }

        ContentValues read = new ContentValues();
        read.put("read", 1);
        read.put("seen", 1);
        assertEquals(1, mResolver.update(EmailProvider.uiUri("uimessage", unread.mId), read,
                null, null));
        assertTrue(EmailContent.Message.restoreMessageWithId(mContext, unread.mId).mFlagRead);
        assertEquals(1, folder(mInbox.mId).unreadCount);
    }

    @Test
    public void listMarksItsFolderSeenOnceAndLeavesOtherFolders() {
        EmailContent.Message inInbox = save(mInbox, "new", 2000L, false);
        EmailContent.Message inSent = save(mSent, "sent", 1000L, false);
        ContentValues seen = new ContentValues();
        seen.put("seen", 1);
        // As ConversationCursor.markContentsSeen does on each load of the list.
        assertEquals(1, mResolver.update(EmailProvider.uiUri("uifolder", mInbox.mId), seen,
                null, null));
        assertTrue(EmailContent.Message.restoreMessageWithId(mContext, inInbox.mId).mFlagSeen);
        assertFalse(EmailContent.Message.restoreMessageWithId(mContext, inSent.mId).mFlagSeen);
        // Nothing changes the second time, so the list is not told to load again.
        assertEquals(0, mResolver.update(EmailProvider.uiUri("uifolder", mInbox.mId), seen,
                null, null));
    }

    @Test
    public void secondAccountBringsTheCombinedAccountWhoseFoldersGatherTheMailOfBoth() {
        Uri accounts = Uri.parse("content://" + EmailContent.AUTHORITY + "/uiaccts");
        com.android.emailcommon.provider.Account bob = new com.android.emailcommon.provider.Account();
        bob.mEmailAddress = "bob@example.com";
        bob.save(mContext);
        try {
            Mailbox bobInbox = Mailbox.newSystemMailbox(mContext, bob.mId, Mailbox.TYPE_INBOX, "Inbox");
            bobInbox.save(mContext);
            save(mInbox, "alice unread", 1000L, false);
            save(mSent, "alice sent unread", 1500L, false);
            ContentValues star = new ContentValues();
            star.put("starred", 1);
            for (EmailContent.Message starred : new EmailContent.Message[] {
                    save(mInbox, "alice starred", 2000L, true), save(bobInbox, "bob unread", 3000L, false)}) {
                mResolver.update(EmailProvider.uiUri("uimessage", starred.mId), star, null, null);
            }

            Account combined;
            try (Cursor cursor = mResolver.query(accounts, UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
                cursor.moveToLast();
                combined = new Account(cursor);
            }
            assertTrue(combined.isCombinedAccount());
            assertTrue(combined.supportsCapability(524288));
            List<Folder> folders = new ArrayList<>();
            try (Cursor cursor = mResolver.query(combined.folderListUri, UIProvider.FOLDERS_PROJECTION,
                    null, null, null)) {
                while (cursor.moveToNext()) {
                    folders.add(new Folder(cursor));
                }
            }
            // Its inbox, VIP, starred and unread folders first, then the mailboxes of both accounts.
            assertEquals(combined.mailbox, folders.get(0));
            assertTrue(folders.get(0).isInbox() && folders.get(0).isCombined());
            assertTrue(folders.remove(1).isVip());
            assertTrue(folders.get(1).isStarred() && folders.get(2).isUnread());
            assertTrue(folders.contains(folder(mInbox.mId)) && folders.contains(folder(bobInbox.mId)));
            assertEquals(List.of("bob unread", "alice starred", "alice unread"),
                    subjects(folders.get(0).conversationListUri));
            assertEquals(List.of("bob unread", "alice starred"), subjects(folders.get(1).conversationListUri));
            assertEquals(List.of("bob unread", "alice unread"), subjects(folders.get(2).conversationListUri));
            assertEquals(2, folder(folders.get(2).id).unreadCount);

            // An account's own folders end with its starred and unread ones, of its mail only.
            folders.clear();
            try (Cursor cursor = mResolver.query(EmailProvider.uiUri("uifolders", mAccount.mId),
                    UIProvider.FOLDERS_PROJECTION, null, null, null)) {
                while (cursor.moveToNext()) {
                    folders.add(new Folder(cursor));
                }
            }
            Folder aliceStarred = folders.get(folders.size() - 2);
            assertTrue(aliceStarred.isStarred() && aliceStarred.accountKey == mAccount.mId);
            assertEquals(List.of("alice starred"), subjects(aliceStarred.conversationListUri));
            assertEquals(List.of("alice unread"), subjects(folders.get(folders.size() - 1).conversationListUri));
            assertEquals(1, folder(folders.get(folders.size() - 1).id).unreadCount);
        } finally {
            mResolver.delete(EmailProvider.uiUri("uiaccount", bob.mId), null, null);
        }
    }
}
