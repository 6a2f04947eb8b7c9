package com.android.exchange.eas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.service.JobPingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** The push of an Exchange account against an ActiveSync server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EasPingTest {

    private static final int PING = 837;
    private static final int STATUS = 839;
    private static final int HEARTBEAT_INTERVAL = 840;
    private static final int FOLDERS = 841;
    private static final int FOLDER = 842;

    private Application app;
    private HttpServer server;
    private Account account;
    private Mailbox inbox;
    /** The answers of the server, one per request (an HTTP status when a number), in order. */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private static byte[] ping(int status, int heartbeat, String changedFolder) throws Exception {
        Serializer s = new Serializer();
        s.start(PING).data(STATUS, Integer.toString(status));
        if (heartbeat > 0) {
            s.data(HEARTBEAT_INTERVAL, Integer.toString(heartbeat));
        }
        if (changedFolder != null) {
            s.start(FOLDERS).data(FOLDER, changedFolder).end();
        }
        s.end().done();
        return s.toByteArray();
    }

    /**
     * The device's TLS provider, which the test host lacks (the connection asks for it even for
     * http): the JDK's TLS under its name.
     */
    public static final class HostTls extends SSLContextSpi {
        private final SSLContext tls;

        public HostTls() throws NoSuchAlgorithmException {
            tls = SSLContext.getInstance("TLSv1.3");
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random)
                throws KeyManagementException {
            tls.init(km, tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return tls.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return tls.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return tls.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return tls.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return tls.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return tls.getClientSessionContext();
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(new Provider("AndroidOpenSSL", "1.0", "the host's TLS") {
                {
                    put("SSLContext.TLSv1.3", HostTls.class.getName());
                }
            });
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Microsoft-Server-ActiveSync", exchange -> {
            requests.add(exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer = answers.isEmpty() ? 503 : answers.remove(0);
            if (answer instanceof Integer) {
                exchange.sendResponseHeaders((Integer) answer, -1);
            } else {
                byte[] body = (byte[]) answer;
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.ms-sync.wbxml");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();

        account = new Account();
        account.mEmailAddress = "alice@example.com";
        account.mSyncInterval = Account.CHECK_INTERVAL_PUSH;
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_EAS, InetAddress.getLoopbackAddress().getHostName()
                + ":" + server.getAddress().getPort(), server.getAddress().getPort(),
                HostAuth.FLAG_NONE);
        recv.setLogin("alice", "secret");
        account.save(app);
        inbox = Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.mServerId = "inbox-7";
        inbox.mSyncKey = "12";
        inbox.save(app);
        // Never synced yet: no sync key, so no push
        Mailbox sent = Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_SENT, "sent-9");
        sent.mSyncKey = "0";
        sent.save(app);
    }

    @After
    public void stopServer() {
        server.stop(0);
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    private android.accounts.Account amAccount() {
        return new android.accounts.Account(account.mEmailAddress, "com.android.exchange");
    }

    /** Waits until the server has had the given number of requests and the ping has ended. */
    private JobInfo awaitEnd(int requestCount) throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The ping's thread reads the provider, which may post to the main thread
        for (int i = 0; i < 200 && requests.size() < requestCount; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(requestCount, requests.size());
        return scheduler.getPendingJob(300);
    }

    @Test
    public void changedFolderIsSyncedAndAFailedPingIsRetriedLater() throws Exception {
        answers.add(ping(1, 0, null)); // heartbeat expired: ping again
        answers.add(ping(5, 900, null)); // the server's heartbeat is taken
        answers.add(ping(2, 0, "inbox-7")); // the inbox changed
        answers.add(503);

        EasPing.requestPing(amAccount());
        JobInfo retry = awaitEnd(4);

        String first = requests.get(0);
        assertTrue(first, first.startsWith("Cmd=Ping&User=alice&"));
        assertTrue(first.contains("inbox-7") && first.contains("Email") && first.contains("480"));
        assertFalse(first.contains("sent-9"));
        assertTrue(requests.get(2).contains("900"));
        assertEquals(900, Account.restoreAccountWithId(app, account.mId).mPingDuration);

        ShadowContentResolver.Status sync =
                ShadowContentResolver.getStatus(amAccount(), EmailContent.AUTHORITY);
        assertNotNull(sync);
        assertArrayEquals(new long[] {inbox.mId}, Mailbox.getMailboxIdsFromBundle(sync.syncExtras));

        assertNotNull(retry);
        assertEquals(JobPingService.class.getName(), retry.getService().getClassName());
        assertEquals(amAccount(), retry.getTransientExtras().getParcelable("Account"));
    }

    @Test
    public void refusedLoginEndsThePushWithoutRetry() throws Exception {
        answers.add(401);
        EasPing.reping(amAccount());
        assertNull(awaitEnd(1));
        assertNull(ShadowContentResolver.getStatus(amAccount(), EmailContent.AUTHORITY));
    }
}
