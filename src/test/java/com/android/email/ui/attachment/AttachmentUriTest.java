package com.android.email.ui.attachment;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.widget.EditText;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.browse.AttachmentActionHandler;
import com.android.email.compose.ComposeAssistant;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.provider.Utilities;
import com.android.email.providers.Attachment;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.eas.EasPingTest;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The attachment files under their content://com.android.email.attachmentprovider uris: written
 * and read through the provider that serves that authority.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentUriTest {
    private static final byte[] SLIDES = "Slide one".getBytes(StandardCharsets.US_ASCII);
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private Account account;
    private EmailContent.Attachment slides;

    /** An Exchange account on a server on loopback, with a message whose file isn't loaded. */
    private void saveExchangeAccount() throws Exception {
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(new Provider("AndroidOpenSSL", "1.0", "the host's TLS") {
                {
                    put("SSLContext.TLSv1.3", EasPingTest.HostTls.class.getName());
                }
            });
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // ItemOperations: the fetched file reference's data
        server.createContext("/Microsoft-Server-ActiveSync", exchange -> {
            exchange.getRequestBody().readAllBytes();
            Serializer s = new Serializer();
            s.start(1285).data(1293, "1").start(1294).start(1286).data(1293, "1").start(1291)
                    .data(1292, new String(SLIDES, StandardCharsets.US_ASCII))
                    .end().end().end().end().done();
            byte[] body = s.toByteArray();
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.ms-sync.wbxml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        account = new Account();
        account.mEmailAddress = "alice@example.com";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_EAS, InetAddress.getLoopbackAddress().getHostName()
                + ":" + server.getAddress().getPort(), server.getAddress().getPort(),
                HostAuth.FLAG_NONE);
        recv.setLogin("alice", "secret");
        account.save(app);
        Mailbox inbox = Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(app);
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = account.mId;
        message.mMailboxKey = inbox.mId;
        message.mServerId = "1:1";
        message.mSubject = "Slides";
        message.save(app);
        slides = new EmailContent.Attachment();
        slides.mFileName = "slides.txt";
        slides.mMimeType = "text/plain";
        slides.mSize = SLIDES.length;
        slides.mLocation = "1:1:slides";
        slides.mMessageKey = message.mId;
        slides.mAccountKey = account.mId;
        slides.save(app);
        // The device is online.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    @After
    public void deleteAccount() {
        if (server != null) {
            server.stop(0);
        }
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    /** The attachment as the reading screen lists it. */
    private Attachment uiAttachment() {
        try (Cursor cursor = app.getContentResolver().query(EmailProvider.uiUri("uiattachment",
                slides.mId), UIProvider.ATTACHMENT_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            return new Attachment(cursor);
        }
    }

    @Test
    public void exchangeAttachmentDownloadedFromTheReadingScreenIsWrittenUnderItsUriAndReadByCompose()
            throws Exception {
        saveExchangeAccount();
        ActivityController<Activity> reading = Robolectric.buildActivity(Activity.class).setup();
        new AttachmentActionHandler(reading.get(), null, null).queueDownload(uiAttachment(), 0);
        await(() -> uiAttachment().state == Attachment.STATE_SAVED, "not saved");

        assertEquals(AttachmentUtilities.getAttachmentUri(account.mId, slides.mId),
                uiAttachment().contentUri);
        assertArrayEquals(SLIDES, Files.readAllBytes(AttachmentUtilities.getAttachmentFilename(
                app, account.mId, slides.mId).toPath()));
        // Compose opens it by its type, as it opens the attachments it sends.
        Bundle fds = ComposeAssistant.initializeAttachmentFds(app, List.of(uiAttachment()));
        AssetFileDescriptor fd = fds.getParcelable(uiAttachment().contentUri + "0");
        try (InputStream in = fd.createInputStream()) {
            assertArrayEquals(SLIDES, in.readAllBytes());
        }
        reading.pause().stop().destroy();
    }

    /**
     * The reading screen's quick reply to a message that came with its attachment (the IMAP body
     * sync saves the loaded parts): the reply goes out with the attachment, read through its uri.
     */
    @Test
    public void quickReplyToAMessageThatCameWithItsAttachmentSendsTheAttachmentAlong()
            throws Exception {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        account = new Account();
        account.mEmailAddress = "alice@example.com";
        account.mDisplayName = "alice@example.com";
        account.mSenderName = "Alice";
        account.getOrCreateHostAuthRecv(app).setConnection(HostAuth.SCHEME_IMAP,
                "imap.example.com", 993, HostAuth.FLAG_SSL);
        account.getOrCreateHostAuthSend(app).setConnection(HostAuth.SCHEME_SMTP,
                "smtp.example.com", 465, HostAuth.FLAG_SSL);
        AccountSettingsUtils.saveAccount(app, account);
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
        Mailbox inbox = Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(app);
        MimeMessage remote = new MimeMessage(new ByteArrayInputStream((
                "From: bob@example.com\r\nTo: alice@example.com\r\nSubject: Slides\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=part\r\n\r\n"
                + "--part\r\nContent-Type: text/plain\r\n\r\nThe slides are attached.\r\n"
                + "--part\r\nContent-Type: text/plain; name=slides.txt\r\n"
                + "Content-Disposition: attachment; filename=slides.txt\r\n\r\nSlide one\r\n"
                + "--part--\r\n").getBytes(StandardCharsets.US_ASCII)));
        remote.setUid("7");
        Utilities.copyMessage(app, remote, account, inbox,
                EmailContent.Message.FLAG_LOADED_COMPLETE, false);

        ActivityController<MailActivity> mail = Robolectric.buildActivity(MailActivity.class).setup();
        MailActivity activity = mail.get();
        idle();
        tapRow(activity, "Slides");
        readingView(activity).findViewById(R.id.navigation_forward).performClick();
        COUIPopupListWindow popup = (COUIPopupListWindow) shadowOf(app).getLatestPopupWindow();
        popup.getListView().performItemClick(null, 1, 1);
        idle();
        Dialog quickReply = ShadowDialog.getLatestDialog();
        ((EditText) quickReply.findViewById(R.id.et_replyContent)).setText("Thanks.");
        quickReply.findViewById(R.id.iv_send).performClick();
        // The send runs in the background: the outbox is made before the reply goes into it.
        await(() -> {
            Mailbox box = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
            return box != null && EmailContent.count(app, EmailContent.Message.CONTENT_URI,
                    "mailboxKey=?", new String[] {Long.toString(box.mId)}) > 0;
        }, "nothing in the outbox");
        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        List<EmailContent.Message> sent = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)});
        assertEquals(1, sent.size());
        long reply = sent.get(0).mId;
        String rfc822 = new String(Rfc822Output.toByteArray(app, reply, false),
                StandardCharsets.US_ASCII);
        assertTrue(rfc822, rfc822.contains("filename=\"slides.txt\""));
        assertTrue(rfc822, rfc822.contains(Base64.getEncoder().encodeToString(SLIDES)));
        mail.pause().stop().destroy();
    }
}
