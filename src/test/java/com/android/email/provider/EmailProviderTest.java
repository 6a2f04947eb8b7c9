package com.android.email.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.providers.Attachment;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of EmailProvider's paths that the screens rest on: which uris it answers, a row path
 * with the caller's selection, the attachments of a message as the reading screen lists them, the
 * inbox marked seen, a conversation moved, deleted and undone, and an account deleted with all that belongs to it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailProviderTest {
    private Context mContext;
    private ContentResolver mResolver;
    private Account mAccount;
    private Mailbox mInbox;

    @Before
    public void saveAccount() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        mAccount = new Account();
        mAccount.mEmailAddress = "bob@example.com";
        mAccount.save(mContext);
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
    }

    @After
    public void deleteAccount() {
        mResolver.delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
    }

    private EmailContent.Message saveMessage(String subject, String... attachmentNames) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = subject;
        message.mFlagAttachment = attachmentNames.length > 0;
        message.mAttachments = new ArrayList<>();
        for (String name : attachmentNames) {
            EmailContent.Attachment attachment = new EmailContent.Attachment();
            attachment.mFileName = name;
            attachment.mMimeType = "application/pdf";
            attachment.mSize = 100;
            attachment.mAccountKey = mAccount.mId;
            message.mAttachments.add(attachment);
        }
        message.save(mContext);
        return message;
    }

    @Test
    public void answersItsPathsOnlyAndARowPathKeepsTheCallersSelection() {
        EmailContent.Message first = saveMessage("first");
        saveMessage("second");
        Uri row = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, first.mId);
        try (Cursor cursor = mResolver.query(row, new String[] {"subject"}, "subject=?",
                new String[] {"first"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        try (Cursor cursor = mResolver.query(row, new String[] {"subject"}, "subject=?",
                new String[] {"second"}, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertThrows(IllegalArgumentException.class, () -> mResolver.query(
                Uri.parse("content://com.android.email.provider/nosuchtable"), null, null, null,
                null));
        assertThrows(IllegalArgumentException.class, () -> mResolver.insert(
                EmailProvider.uiUri("uimessage", first.mId), new ContentValues()));
    }

    @Test
    public void messageOpensWithItsAttachments() {
        EmailContent.Message saved = saveMessage("report", "a.pdf", "b.pdf");
        saveMessage("other", "c.pdf");

        Message message;
        try (Cursor cursor = mResolver.query(EmailProvider.uiUri("uimessage", saved.mId),
                UIProvider.MESSAGE_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            message = new Message(cursor);
        }
        assertTrue(message.hasAttachments);
        List<String> listed = new ArrayList<>();
        try (Cursor cursor = mResolver.query(message.attachmentListUri,
                UIProvider.ATTACHMENT_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                listed.add(new Attachment(cursor).getName());
            }
        }
        assertEquals(List.of("a.pdf", "b.pdf"), listed);
        List<String> carried = new ArrayList<>();
        for (Attachment attachment : message.getAttachments()) {
            carried.add(attachment.getName());
        }
        assertEquals(listed, carried);
    }

    @Test
    public void inboxSeenMarksItsMessagesSeen() {
        EmailContent.Message message = saveMessage("new");
        ContentValues seen = new ContentValues();
        seen.put("seen", 1);
        assertEquals(1, mResolver.update(EmailProvider.uiUri("uifolder", mInbox.mId), seen, null,
                null));
        try (Cursor cursor = mResolver.query(ContentUris.withAppendedId(
                EmailContent.Message.CONTENT_URI, message.mId),
                new String[] {EmailContent.MessageColumns.FLAG_SEEN}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
        // Seen again, nothing changes (the list marks its contents seen on each reload).
        assertEquals(0, mResolver.update(EmailProvider.uiUri("uifolder", mInbox.mId), seen, null,
                null));
    }

    @Test
    public void deletedConversationTakesItsMessageAndItsAttachmentsOnly() {
        EmailContent.Message deleted = saveMessage("report", "a.pdf");
        EmailContent.Message kept = saveMessage("other", "b.pdf");
        assertEquals(1, mResolver.delete(EmailProvider.uiUri("uimessage", deleted.mId), null,
                null));
        assertNull(EmailContent.Message.restoreMessageWithId(mContext, deleted.mId));
        try (Cursor cursor = mResolver.query(EmailContent.Attachment.CONTENT_URI,
                new String[] {EmailContent.AttachmentColumns.MESSAGE_KEY}, "accountKey=?",
                new String[] {Long.toString(mAccount.mId)}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(kept.mId, cursor.getLong(0));
        }
        assertEquals(1, Mailbox.restoreMailboxWithId(mContext, mInbox.mId).mMessageCount);
    }

    private List<String> listedSubjects(Mailbox mailbox) {
        List<String> subjects = new ArrayList<>();
        try (Cursor cursor = mResolver.query(EmailProvider.uiUri("uimessages", mailbox.mId),
                UIProvider.CONVERSATION_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                subjects.add(cursor.getString(cursor.getColumnIndex("subject")));
            }
        }
        return subjects;
    }

    @Test
    public void movedConversationListsInItsTargetFolderAndWaitsForTheSyncAsItWas() {
        Mailbox work = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_MAIL, "Work");
        work.save(mContext);
        Mailbox archive = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_MAIL,
                "Archive");
        archive.save(mContext);
        EmailContent.Message moved = saveMessage("report");
        saveMessage("other");
        ContentValues update = new ContentValues();
        update.put(EmailContent.MessageColumns.SERVER_ID, "7");
        moved.update(mContext, update);

        // The move dialog's controller writes the target folder's id, from its uri.
        ContentValues move = new ContentValues();
        move.put("mailboxKey", EmailProvider.uiUri("uifolder", work.mId).getLastPathSegment());
        assertEquals(1, mResolver.update(EmailProvider.uiUri("uimessage", moved.mId), move, null,
                null));
        assertEquals(List.of("report"), listedSubjects(work));
        assertEquals(List.of("other"), listedSubjects(mInbox));

        // Moved on before the sync, it still waits as it was: in the inbox, with its server id.
        move.put("mailboxKey", Long.toString(archive.mId));
        mResolver.update(EmailProvider.uiUri("uimessage", moved.mId), move, null, null);
        try (Cursor cursor = mResolver.query(EmailContent.Message.UPDATED_CONTENT_URI,
                new String[] {"_id", "mailboxKey", "syncServerId"}, "accountKey=?",
                new String[] {Long.toString(mAccount.mId)}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(moved.mId, cursor.getLong(0));
            assertEquals(mInbox.mId, cursor.getLong(1));
            assertEquals("7", cursor.getString(2));
        }
        assertEquals(List.of("report"), listedSubjects(archive));
        assertEquals(1, Mailbox.restoreMailboxWithId(mContext, archive.mId).mMessageCount);
    }

    @Test
    public void undoPutsBackTheConversationsOfTheLastDeleteOnly() throws Exception {
        EmailContent.Message first = saveMessage("first");
        saveMessage("kept");
        EmailContent.Message report = saveMessage("report", "a.pdf");
        EmailContent.Message second = saveMessage("second");
        mResolver.delete(EmailProvider.uiUri("uimessage", first.mId), null, null);
        // The list's delete of two conversations is one batch, one action.
        ArrayList<ContentProviderOperation> delete = new ArrayList<>();
        delete.add(ContentProviderOperation.newDelete(
                EmailProvider.uiUri("uimessage", report.mId)).build());
        delete.add(ContentProviderOperation.newDelete(
                EmailProvider.uiUri("uimessage", second.mId)).build());
        mResolver.applyBatch(EmailContent.AUTHORITY, delete);
        assertEquals(List.of("kept"), listedSubjects(mInbox));

        // The undo bar's undo queries the account's undo uri.
        com.android.email.providers.Account account;
        try (Cursor cursor = mResolver.query(EmailProvider.uiUri("uiaccount", mAccount.mId),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            account = new com.android.email.providers.Account(cursor);
        }
        mResolver.query(account.undoUri, UIProvider.CONVERSATION_PROJECTION, null, null, null)
                .close();
        List<String> listed = listedSubjects(mInbox);
        listed.sort(null);
        assertEquals(List.of("kept", "report", "second"), listed);
        try (Cursor cursor = mResolver.query(EmailContent.Attachment.CONTENT_URI,
                new String[] {EmailContent.AttachmentColumns.MESSAGE_KEY}, "accountKey=?",
                new String[] {Long.toString(mAccount.mId)}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(3, Mailbox.restoreMailboxWithId(mContext, mInbox.mId).mMessageCount);
        // Undone once: a second undo changes nothing.
        mResolver.query(account.undoUri, UIProvider.CONVERSATION_PROJECTION, null, null, null)
                .close();
        assertEquals(3, listedSubjects(mInbox).size());
    }

    @Test
    public void deletedAccountTakesItsMailboxesMessagesAndAttachments() {
        saveMessage("report", "a.pdf");
        mResolver.delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
        String[] account = {Long.toString(mAccount.mId)};
        for (Uri uri : new Uri[] {Mailbox.CONTENT_URI, EmailContent.Message.CONTENT_URI,
                EmailContent.Attachment.CONTENT_URI}) {
            try (Cursor cursor = mResolver.query(uri, EmailContent.ID_PROJECTION,
                    "accountKey=?", account, null)) {
                assertEquals(uri.toString(), 0, cursor.getCount());
            }
        }
        assertNull(Account.restoreAccountWithId(mContext, mAccount.mId));
    }
}
