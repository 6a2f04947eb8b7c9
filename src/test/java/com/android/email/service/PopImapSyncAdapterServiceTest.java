package com.android.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.readingPage;
import static com.android.email.ui.ScreenTestSupport.tapRow;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.android.email.R;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sync of a POP3 or IMAP account as the system runs it: it binds the sync adapter service
 * that the manifest registers and starts the sync through its binder; the inbox comes from
 * GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class PopImapSyncAdapterServiceTest {

    private static final String ADDRESS = "alice@example.com";

    private GreenMail greenMail;
    private Application app;
    private Account account;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));
        greenMail.start();
        greenMail.setUser(ADDRESS, ADDRESS, "secret");
        greenMail.loadEmails(Paths.get("src/test/resources/greenmail"));
        app = RuntimeEnvironment.getApplication();
        // The account as the login pages save it, with no mailboxes yet.
        account = new Account();
        account.mDisplayName = ADDRESS;
        account.mEmailAddress = ADDRESS;
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_POP3, "127.0.0.1", greenMail.getPop3().getPort(),
                HostAuth.FLAG_NONE);
        recv.setLogin(ADDRESS, "secret");
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.setConnection(HostAuth.SCHEME_SMTP, "127.0.0.1", greenMail.getSmtp().getPort(),
                HostAuth.FLAG_NONE);
        send.setLogin(ADDRESS, "secret");
        account.save(app);
    }

    @After
    public void tearDown() {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
        greenMail.stop();
    }

    /** A periodic sync names no mailbox: the account gets its inbox, which fetches the server's mail. */
    @Test
    public void syncOfAPop3AccountBringsTheServersMailIntoItsInbox() throws Exception {
        SyncResult result = runSyncAdapter(new Bundle());
        assertEquals(0, result.stats.numIoExceptions);
        long inbox = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        assertNotEquals(Mailbox.NO_MAILBOX, inbox);
        List<String> subjects = subjects(inbox);
        assertEquals(2, subjects.size());
        assertTrue(subjects.contains("Meeting on Friday"));
        assertTrue(subjects.contains("Welcome to the local server"));

        // A message deleted on the server goes from the inbox with the sync that the folder's
        // refresh asks the system for; the other stays, not fetched again.
        MailFolder serverInbox = greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getUserManager().getUser(ADDRESS));
        long[] uids = serverInbox.getMessageUids();
        String deleted = serverInbox.getMessage(uids[0]).getMimeMessage().getSubject();
        serverInbox.setFlags(new Flags(Flags.Flag.DELETED), true, uids[0], null, false);
        serverInbox.expunge();
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", inbox), null, null, null,
                null).close();
        ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(
                new android.accounts.Account(ADDRESS, "com.android.email"), EmailContent.AUTHORITY);
        runSyncAdapter(requested.syncExtras);
        subjects = subjects(inbox);
        assertEquals(1, subjects.size());
        assertFalse(subjects.contains(deleted));
    }

    /**
     * A message deleted in the list goes to the account's Trash, on the device only: the sync
     * neither fetches it again nor takes it from the server. Deleted there, it stays deleted: the
     * server keeps it while the account's delete policy says never, and loses it with the sync
     * after the policy says on delete.
     */
    @Test
    public void pop3MessageDeletedHereLeavesTheServerOnlyUnderTheDeletePolicy() throws Exception {
        runSyncAdapter(new Bundle());
        long inbox = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        long id = messageId("Meeting on Friday");
        app.getContentResolver().delete(EmailProvider.uiUri("uimessage", id), null, null);
        long trash = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_TRASH);
        // The other is read and starred here, which a POP3 sync leaves as it is.
        markReadAndStarred(messageId("Welcome to the local server"), true);
        MailFolder serverInbox = greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getUserManager().getUser(ADDRESS));

        runSyncAdapter(new Bundle());
        assertEquals(List.of("Welcome to the local server"), subjects(inbox));
        assertEquals(List.of("Meeting on Friday"), subjects(trash));
        assertEquals(2, serverInbox.getMessageCount());
        assertEquals(1, EmailContent.count(app, EmailContent.Message.CONTENT_URI,
                "flagRead=1 AND flagFavorite=1", null));

        app.getContentResolver().delete(EmailProvider.uiUri("uimessage", id), null, null);
        runSyncAdapter(new Bundle());
        assertEquals(List.of("Welcome to the local server"), subjects(inbox));
        assertEquals(List.of(), subjects(trash));
        assertEquals(2, serverInbox.getMessageCount());

        account.setDeletePolicy(2);
        account.update(app, account.toContentValues());
        runSyncAdapter(new Bundle());
        assertEquals(List.of("Welcome to the local server"), subjects(inbox));
        assertEquals(1, serverInbox.getMessageCount());
    }

    /** A sent message deleted here, which the server never had, stays in Trash through the sync. */
    @Test
    public void pop3SyncKeepsADeletedSentMessageInTrash() throws Exception {
        runSyncAdapter(new Bundle());
        Mailbox sentBox = Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_SENT, "Sent");
        sentBox.save(app);
        EmailContent.Message sent = new EmailContent.Message();
        sent.mAccountKey = account.mId;
        sent.mMailboxKey = sentBox.mId;
        sent.mSubject = "Lunch on Monday";
        sent.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        sent.save(app);
        app.getContentResolver().delete(EmailProvider.uiUri("uimessage", sent.mId), null, null);
        long trash = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_TRASH);
        assertEquals(List.of("Lunch on Monday"), subjects(trash));

        runSyncAdapter(new Bundle());
        assertEquals(List.of("Lunch on Monday"), subjects(trash));
    }

    /**
     * Two messages read here and one starred are \Seen and \Flagged on the IMAP server after the
     * next sync, and stay so here.
     */
    @Test
    public void imapReadAndStarChangesReachTheServerAndStay() throws Exception {
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", greenMail.getImap().getPort(),
                HostAuth.FLAG_NONE);
        recv.update(app, recv.toContentValues());
        runSyncAdapter(new Bundle());
        // The one is opened from the inbox, which reads it, and starred with the reading bar.
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapRow(activity, "Meeting on Friday");
        View star = readingPage(activity).requireView().findViewById(R.id.navigation_layout_star);
        assertTrue(star.isShown() && star.isEnabled());
        star.performClick();
        await(() -> EmailContent.count(app, EmailContent.Message.CONTENT_URI,
                "flagRead=1 AND flagFavorite=1", null) == 1, "read and starred");
        markReadAndStarred(messageId("Welcome to the local server"), false);

        runSyncAdapter(new Bundle());
        MailFolder serverInbox = greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getUserManager().getUser(ADDRESS));
        for (long uid : serverInbox.getMessageUids()) {
            Flags flags = serverInbox.getMessage(uid).getFlags();
            assertTrue(flags.contains(Flags.Flag.SEEN));
            assertEquals("Meeting on Friday".equals(serverInbox.getMessage(uid).getMimeMessage()
                    .getSubject()), flags.contains(Flags.Flag.FLAGGED));
        }
        assertEquals(2, EmailContent.count(app, EmailContent.Message.CONTENT_URI,
                "flagRead=1", null));
        assertEquals(1, EmailContent.count(app, EmailContent.Message.CONTENT_URI,
                "flagFavorite=1", null));
    }

    /** As the list's selection bar marks a message read, and starred or not. */
    private void markReadAndStarred(long messageId, boolean starred) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("starred", starred ? 1 : 0);
        app.getContentResolver().update(EmailProvider.uiUri("uimessage", messageId), values, null,
                null);
    }

    private long messageId(String subject) {
        try (Cursor cursor = app.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, "subject=?", new String[] {subject}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** A password the server refuses counts as a refused login, not as a connection error. */
    @Test
    public void refusedPop3LoginIsCountedAsAnAuthFailure() throws Exception {
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setLogin(ADDRESS, "wrong");
        recv.update(app, recv.toContentValues());
        SyncResult result = runSyncAdapter(new Bundle());
        assertEquals(1, result.stats.numAuthExceptions);
        assertEquals(0, result.stats.numIoExceptions);
    }

    private List<String> subjects(long mailboxId) {
        List<String> subjects = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {EmailContent.MessageColumns.SUBJECT}, "mailboxKey=?",
                new String[] {Long.toString(mailboxId)}, null)) {
            while (cursor.moveToNext()) {
                subjects.add(cursor.getString(0));
            }
        }
        return subjects;
    }

    /** Binds the manifest's sync adapter for the program's accounts and syncs the account, as the system does. */
    private SyncResult runSyncAdapter(Bundle extras) throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ResolveInfo adapter = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA);
        assertNotNull("no sync adapter registered", adapter);
        Service service = Robolectric.buildService(
                Class.forName(adapter.serviceInfo.name).asSubclass(Service.class), bind).create().get();
        AtomicReference<SyncResult> result = new AtomicReference<>();
        // The adapter takes syncs from the system only.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result.set(syncResult);
            }
        }, EmailContent.AUTHORITY, new android.accounts.Account(ADDRESS, "com.android.email"), extras);
        for (long end = System.currentTimeMillis() + 20_000; result.get() == null; Thread.sleep(20)) {
            assertTrue("sync not finished", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        return result.get();
    }
}
