package com.android.exchange.eas;

import static com.android.email.ui.ScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.provider.EmailProvider;
import com.android.email.service.utils.BroadcastProcessHelper;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.service.EasService;

import easserver.EasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;

/** The rules the Exchange account's check, mailbox sync and push rest on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EasSyncRulesTest {

    private Application app;
    private EasServer server;
    private Account account;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(new Provider("AndroidOpenSSL", "1.0", "the host's TLS") {
                {
                    put("SSLContext.TLSv1.3", EasPingTest.HostTls.class.getName());
                }
            });
        }
        server = new EasServer(0);
        server.addUser("alice@example.com", "secret");
        server.preload(new File("src/test/resources/greenmail"));
        server.start();
        account = new Account();
        account.mEmailAddress = "alice@example.com";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_EAS, InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getPort(), server.getPort(), HostAuth.FLAG_NONE);
    }

    @After
    public void stopServer() {
        server.stop();
        if (account.isSaved()) {
            app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
        }
    }

    /** The login's check: a refused password, then the right one (the unsaved account gets no mailbox). */
    @Test
    public void checkReportsARefusedLoginAndTheVersionSpoken() {
        account.getOrCreateHostAuthRecv(app).setLogin("alice@example.com", "wrong");
        Bundle refused = new EasFolderSync(app, account).validate();
        assertEquals(MessagingException.AUTHENTICATION_FAILED, refused.getInt("validate_result_code"));

        account.getOrCreateHostAuthRecv(app).setLogin("alice@example.com", "secret");
        Bundle checked = new EasFolderSync(app, account).validate();
        assertEquals(MessagingException.NO_ERROR, checked.getInt("validate_result_code"));
        assertEquals("14.1", checked.getString("validate_protocol_version"));
        assertFalse(account.isSaved());
    }

    /** After a boot the program starts its remote services again: the Exchange service pings for a pushed account. */
    @Test
    public void bootStartsThePushOfAPushedAccount() throws Exception {
        account.getOrCreateHostAuthRecv(app).setLogin("alice@example.com", "secret");
        account.mProtocolVersion = "14.1";
        account.mSyncInterval = Account.CHECK_INTERVAL_PUSH;
        account.save(app);
        assertEquals(EasFolderSync.RESULT_OK, new EasFolderSync(app, account).performOperation());
        Mailbox inbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        EasSyncBase.syncMailbox(app, account, inbox);

        BroadcastProcessHelper.instance(app).processBroadcastIntent(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EasService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        Robolectric.buildService(EasService.class, started).create().startCommand(0, 1);

        android.accounts.Account pushed = new android.accounts.Account("alice@example.com", "com.android.exchange");
        server.deliver("alice@example.com", null, ("From: bob@example.com\r\nSubject: After the boot\r\n"
                + "Content-Type: text/plain\r\n\r\nHello.\r\n").getBytes(StandardCharsets.US_ASCII));
        await(() -> ShadowContentResolver.getStatus(pushed, EmailContent.AUTHORITY) != null, "no push after the boot");
        assertEquals(inbox.mId, Mailbox.getMailboxIdsFromBundle(
                ShadowContentResolver.getStatus(pushed, EmailContent.AUTHORITY).syncExtras)[0]);
    }

    /** A sync key the server no longer knows: the folder is read again from the start, no message twice. */
    @Test
    public void lostSyncKeyReadsTheFolderAgain() throws Exception {
        account.getOrCreateHostAuthRecv(app).setLogin("alice@example.com", "secret");
        account.mProtocolVersion = "14.1";
        account.save(app);
        assertEquals(EasFolderSync.RESULT_OK, new EasFolderSync(app, account).performOperation());
        Mailbox inbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        assertEquals(2, EasSyncBase.syncMailbox(app, account, inbox));

        ContentValues lost = new ContentValues();
        lost.put(Mailbox.SYNC_KEY, "99");
        inbox.update(app, lost);
        inbox.mSyncKey = "99";
        assertEquals(2, EasSyncBase.syncMailbox(app, account, inbox));
        assertEquals(2, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(inbox.mId)}));
        assertNotEquals("99", Mailbox.restoreMailboxWithId(app, inbox.mId).mSyncKey);
    }
}
