package com.android.email.mail;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;

import com.android.email.browse.AttachmentActionHandler;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Attachment;
import com.android.email.providers.UIProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.ImapService;

import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.icegreen.greenmail.server.AbstractServer;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The mail engine against a real IMAP, POP3 and SMTP server (GreenMail) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private GreenMail greenMail;

    @Before
    public void startServer() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));
        greenMail.start();
        greenMail.setUser("alice@example.com", "alice", "secret");
        greenMail.loadEmails(Paths.get("src/test/resources/greenmail"));
    }

    @After
    public void stopServer() {
        destroyActivities();
        greenMail.stop();
    }

    /** An account of alice on the server; the host and ports are the server's settings. */
    private Account account(String protocol, AbstractServer recv, String password) {
        Account account = new Account();
        account.mEmailAddress = "alice@example.com";
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(null);
        hostAuth.setConnection(protocol, recv.getServerSetup().getBindAddress(), recv.getPort(),
                HostAuth.FLAG_NONE);
        hostAuth.setLogin("alice", password);
        AbstractServer smtp = greenMail.getSmtp();
        HostAuth send = account.getOrCreateHostAuthSend(null);
        send.setConnection(HostAuth.SCHEME_SMTP, smtp.getServerSetup().getBindAddress(),
                smtp.getPort(), HostAuth.FLAG_NONE);
        send.setLogin("alice", password);
        return account;
    }

    @Test
    public void checkSettingsLogsInAndTellsAWrongPassword() throws Exception {
        AbstractServer imap = greenMail.getImap();
        Bundle ok = Store.getInstance(account("imap", imap, "secret"),
                RuntimeEnvironment.getApplication()).checkSettings();
        assertEquals(MessagingException.NO_ERROR, ok.getInt("validate_result_code"));

        Bundle refused = Store.getInstance(account("imap", imap, "wrong"),
                RuntimeEnvironment.getApplication()).checkSettings();
        assertEquals(MessagingException.AUTHENTICATION_FAILED,
                refused.getInt("validate_result_code"));

        Sender sender = Sender.getInstance(RuntimeEnvironment.getApplication(),
                account("imap", imap, "secret"));
        sender.open();
        sender.close();
    }

    private static void assertInboxFetched(Store store) throws Exception {
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        Message[] messages = inbox.getMessages(1, inbox.getMessageCount(), null);
        assertEquals(2, messages.length);
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        inbox.fetch(messages, fp, null);
        ArrayList<String> subjects = new ArrayList<>();
        for (Message message : messages) {
            subjects.add(message.getSubject());
            assertTrue(message.getFrom().length > 0);
            ArrayList<Part> viewables = new ArrayList<>();
            MimeUtility.collectParts(message, viewables, new ArrayList<>());
            assertTrue(MimeUtility.getTextFromPart(viewables.get(0)).trim().length() > 0);
        }
        assertEquals(2, subjects.size());
        inbox.close(false);
    }

    /** The uids of the server folder's messages. */
    private long[] serverUids(String folder) throws Exception {
        GreenMailUser user = greenMail.getUserManager().getUser("alice");
        return greenMail.getManagers().getImapHostManager().getFolder(user, folder)
                .getMessageUids();
    }

    @Test
    public void conversationMovedInTheProgramMovesOnTheServerWithTheSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        greenMail.getManagers().getImapHostManager().createMailbox(
                greenMail.getUserManager().getUser("alice"), "Work");
        Account account = account("imap", greenMail.getImap(), "secret");
        account.save(context);
        Mailbox inbox = Mailbox.newSystemMailbox(context, account.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(context);
        Mailbox work = Mailbox.newSystemMailbox(context, account.mId, Mailbox.TYPE_MAIL, "Work");
        work.save(context);
        try {
            ImapService.synchronizeMailboxSynchronous(context, account, inbox, false, true);
            long moved;
            try (Cursor cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, EmailContent.ID_PROJECTION,
                    "mailboxKey=?", new String[] {Long.toString(inbox.mId)}, "_id")) {
                assertEquals(2, cursor.getCount());
                cursor.moveToFirst();
                moved = cursor.getLong(0);
            }
            ContentValues move = new ContentValues();
            move.put("mailboxKey", Long.toString(work.mId));
            context.getContentResolver().update(EmailProvider.uiUri("uimessage", moved), move,
                    null, null);

            // The upload sync that the change asks for syncs the mailboxes holding messages.
            ImapService.synchronizeMailboxSynchronous(context, account, inbox, false, false);
            ImapService.synchronizeMailboxSynchronous(context, account, work, false, false);
            assertEquals(1, serverUids("INBOX").length);
            long[] workUids = serverUids("Work");
            assertEquals(1, workUids.length);
            EmailContent.Message message =
                    EmailContent.Message.restoreMessageWithId(context, moved);
            assertEquals(work.mId, message.mMailboxKey);
            assertEquals(Long.toString(workUids[0]), message.mServerId);
            // The inbox did not fetch it again.
            assertEquals(2, EmailContent.count(context, EmailContent.Message.CONTENT_URI,
                    "accountKey=?", new String[] {Long.toString(account.mId)}));
        } finally {
            context.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId),
                    null, null);
        }
    }

    /** The folder row's last sync result, as the inbox list's tip bar reads it. */
    private static int lastSyncResult(Context context, Mailbox mailbox) {
        try (Cursor cursor = context.getContentResolver().query(
                EmailProvider.uiUri("uifolder", mailbox.mId), UIProvider.FOLDERS_PROJECTION,
                null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return UIProvider.getLastSyncResult(
                    new com.android.email.providers.Folder(cursor).lastSyncResult);
        }
    }

    @Test
    public void syncRefusedByTheServerGivesTheFolderTheAuthErrorUntilALoginSyncs() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = account("imap", greenMail.getImap(), "wrong");
        account.save(context);
        Mailbox inbox = Mailbox.newSystemMailbox(context, account.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(context);
        try {
            // As the sync adapter syncs the mailboxes its request names.
            SyncResult refused = new SyncResult();
            EmailServiceUtils.syncMailbox(context, inbox.mId, Mailbox.createSyncBundle(inbox.mId),
                    refused, true, 0);
            assertEquals(1, refused.stats.numAuthExceptions);
            assertEquals(2, lastSyncResult(context, inbox));

            // The login screen that the tip opens saves the right password; the next sync is done.
            HostAuth recv = account.getOrCreateHostAuthRecv(context);
            recv.setLogin("alice", "secret");
            recv.update(context, recv.toContentValues());
            SyncResult done = new SyncResult();
            EmailServiceUtils.syncMailbox(context, inbox.mId, Mailbox.createSyncBundle(inbox.mId),
                    done, true, 0);
            assertFalse(done.hasError());
            assertEquals(0, lastSyncResult(context, inbox));
        } finally {
            context.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId),
                    null, null);
        }
    }

    @Test
    public void inboxMessagesAreFetchedOverImapAndPop3() throws Exception {
        assertInboxFetched(Store.getInstance(
                account("imap", greenMail.getImap(), "secret"),
                RuntimeEnvironment.getApplication()));
        assertInboxFetched(Store.getInstance(
                account("pop3", greenMail.getPop3(), "secret"),
                RuntimeEnvironment.getApplication()));
    }

    @Test
    public void syncThatBringsNewMailIntoTheInboxRaisesTheNotification() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = account("imap", greenMail.getImap(), "secret");
        account.save(context);
        Mailbox inbox = Mailbox.newSystemMailbox(context, account.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        try {
            EmailServiceUtils.syncMailbox(context, inbox.mId, Mailbox.createSyncBundle(inbox.mId),
                    new SyncResult(), false, 0);
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("alice@example.com",
                    shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(2, shown.get(0).number);
        } finally {
            context.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId),
                    null, null);
        }
    }
    @Test
    public void attachmentDownloadsOverImapAndOpensThroughTheFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String mail = "From: bob@example.com\r\nTo: alice@example.com\r\nSubject: Slides\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=part\r\n\r\n"
                + "--part\r\nContent-Type: text/plain\r\n\r\nThe slides are attached.\r\n"
                + "--part\r\nContent-Type: text/plain; name=slides.txt\r\n"
                + "Content-Disposition: attachment; filename=slides.txt\r\n\r\nSlide one\r\n"
                + "--part--\r\n";
        greenMail.getUserManager().getUser("alice").deliver(new MimeMessage((Session) null,
                new ByteArrayInputStream(mail.getBytes(StandardCharsets.US_ASCII))));
        Account account = account("imap", greenMail.getImap(), "secret");
        account.save(context);
        Mailbox inbox = Mailbox.newSystemMailbox(context, account.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(context);
        // The device is online, and has a viewer of text files.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        try {
            ImapService.synchronizeMailboxSynchronous(context, account, inbox, false, true);
            long messageId;
            try (Cursor cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, EmailContent.ID_PROJECTION, "subject=?",
                    new String[] {"Slides"}, null)) {
                assertTrue(cursor.moveToFirst());
                messageId = cursor.getLong(0);
            }
            ImapService.syncMessageBodies(account.mId, inbox.mId,
                    new ArrayList<>(Collections.singletonList(messageId)));
            Uri attachments = EmailProvider.uiUri("uiattachments", messageId);
            Attachment attachment = attachment(context, attachments, "slides.txt");
            // The body's sync saved the file; one the device no longer has is loaded again.
            long attachmentId = Long.parseLong(attachment.uri.getLastPathSegment());
            assertTrue(AttachmentUtilities.getAttachmentFilename(context, account.mId, attachmentId)
                    .delete());
            ContentValues notSaved = new ContentValues();
            notSaved.putNull(EmailContent.AttachmentColumns.CONTENT_URI);
            notSaved.put(EmailContent.AttachmentColumns.UI_STATE, 0);
            context.getContentResolver().update(ContentUris.withAppendedId(
                    EmailContent.Attachment.CONTENT_URI, attachmentId), notSaved, null, null);
            attachment = attachment(context, attachments, "slides.txt");

            // The reading screen's download: the attachment download service loads it.
            Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
            AttachmentActionHandler handler = new AttachmentActionHandler(reading, null, null);
            handler.queueDownload(attachment, 0);
            for (int i = 0; i < 200 && attachment.state != 3; i++) {
                Thread.sleep(50);
                attachment = attachment(context, attachments, "slides.txt");
            }
            assertEquals(3, attachment.state);

            handler.openAttachment(attachment, null);
            Intent open = shadowOf(reading).getNextStartedActivity();
            assertNotNull(open);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("com.android.email.fileprovider", open.getData().getAuthority());
            assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            context.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId),
                    null, null);
        }
    }

    /** The message's attachment of that name, as the reading screen lists it. */
    private static Attachment attachment(Context context, Uri uri, String name) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri,
                UIProvider.ATTACHMENT_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                Attachment attachment = new Attachment(cursor);
                if (name.equals(attachment.getName())) {
                    return attachment;
                }
                names.add(attachment.getName() + " " + attachment.contentType);
            }
        }
        throw new AssertionError(names.toString());
    }
}
