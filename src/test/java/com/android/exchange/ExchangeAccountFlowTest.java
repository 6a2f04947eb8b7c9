package com.android.exchange;

import static com.android.email.ui.ScreenTestSupport.assertBelow;
import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.compose.ComposeActivity;
import com.android.email.databinding.LoginSettingsExchangeFragmentBinding;
import com.android.email.login.activity.EmailChooseActivity;
import com.android.email.login.activity.LoginActivity;
import com.android.email.login.activity.LoginAddAccountActivity;
import com.android.email.login.activity.WelcomeActivity;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.eas.EasPingTest;

import easserver.EasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An Exchange account on the stand-in ActiveSync server, through the program's start and its Exchange
 * login page: checked and saved, its folders and inbox synced by the Exchange sync adapter, a message sent from
 * compose reaches the server, and a message added on the server arrives through the push; a meeting
 * request is answered from the reading screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExchangeAccountFlowTest.ShadowSyncStatusContentResolver.class)
public class ExchangeAccountFlowTest {

    /** The test host has no sync manager to tell listeners of sync settings of changes. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncStatusContentResolver extends ShadowContentResolver {
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }
    }

    private static final String ADDRESS = "alice@example.com";
    private static final String PASSWORD = "secret";
    private static final android.accounts.Account SYNC_ACCOUNT =
            new android.accounts.Account(ADDRESS, "com.android.exchange");

    private static final Uri PRESETS = Uri.parse("content://com.android.email.configprovider/LocalConfig");

    private EasServer server;
    private Application app;
    private long accountId;

    @Before
    public void startServer() throws Exception {
        // The device's TLS provider, which the connection asks for even for http
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(new Provider("AndroidOpenSSL", "1.0", "the host's TLS") {
                {
                    put("SSLContext.TLSv1.3", EasPingTest.HostTls.class.getName());
                }
            });
        }
        server = new EasServer(0);
        server.addUser(ADDRESS, PASSWORD);
        server.addFolder(ADDRESS, "Work");
        server.preload(new File("src/test/resources/greenmail"));
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAuthenticator("com.android.exchange");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The server presets that the Exchange page's sign-in reads point the domain at the server on this machine.
        ContentValues preset = new ContentValues();
        preset.put("domain", "example.com");
        preset.put("recvProtocol", HostAuth.SCHEME_EAS);
        preset.put("recvAddress", InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
        preset.put("recvPort", server.getPort());
        preset.put("recvFlags", HostAuth.FLAG_NONE);
        preset.put("recvTemplate", "email");
        preset.put("sendProtocol", HostAuth.SCHEME_EAS);
        preset.put("sendAddress", InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
        preset.put("sendPort", server.getPort());
        preset.put("sendFlags", HostAuth.FLAG_NONE);
        preset.put("sendTemplate", "email");
        preset.put("hots", 100);
        app.getContentResolver().insert(PRESETS, preset);
    }

    @After
    public void stopServer() {
        destroyActivities();
        server.stop();
        app.getContentResolver().delete(PRESETS, "domain=? AND recvProtocol=?",
                new String[] {"example.com", HostAuth.SCHEME_EAS});
        if (accountId > 0) {
            app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", accountId), null, null);
        }
    }

    @Test
    public void addsAnExchangeAccountSyncsSendsAndReceivesByPush() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            click(findText(consent.getWindow().getDecorView(), app.getString(R.string.guide_agree_and_start)));
        }

        // The add-account page's list of mail services, where Exchange is chosen.
        LoginAddAccountActivity addPage = next(LoginAddAccountActivity.class);
        await(() -> addPage.findViewById(R.id.et_add_account) != null, "no address field");
        ((TextView) addPage.findViewById(R.id.et_add_account)).setText(ADDRESS);
        idle();
        click(addPage.findViewById(R.id.btn_choose_email));
        EmailChooseActivity choose = next(EmailChooseActivity.class);
        await(() -> findText(choose.getWindow().getDecorView(), app.getString(R.string.exchange)) != null,
                "no Exchange row");
        View exchange = findText(choose.getWindow().getDecorView(), app.getString(R.string.exchange));
        while (!(exchange.getParent() instanceof RecyclerView)) {
            exchange = (View) exchange.getParent();
        }
        click(exchange);

        // The Exchange page: the address and password, then sign in.
        LoginActivity login = next(LoginActivity.class);
        LoginSettingsExchangeFragmentBinding page = exchangePage(login);
        // The account field shows below the app bar; the server field only once the expand link is tapped, with no
        // second password field.
        settle();
        assertBelow(login.findViewById(R.id.app_bar_layout), page.layoutLogin.etLoginAccount);
        assertFalse(page.etRecvServerAddress.isShown());
        click(page.layoutLogin.expandText);
        assertTrue(page.etRecvServerAddress.isShown() && !page.etSettingServerPwd.isShown());
        click(page.layoutLogin.expandText);
        page.layoutLogin.etLoginAccount.setText(ADDRESS);
        page.layoutLogin.passwordEditText.setText(PASSWORD);
        idle();
        assertTrue(page.layoutLogin.loginButton.isEnabled());
        click(page.layoutLogin.loginButton);

        // Checked on the server and saved; its settings are the last step of the setup.
        SettingsAct setup = next(SettingsAct.class);
        Account account = Account.restoreAccountWithAddress(app, ADDRESS);
        assertNotNull(account);
        accountId = account.mId;
        assertEquals(HostAuth.SCHEME_EAS, account.getOrCreateHostAuthRecv(app).mProtocol);
        assertEquals("14.1", account.mProtocolVersion);
        await(() -> setup.findViewById(R.id.btn_done) != null, "no done button");
        click(setup.findViewById(R.id.btn_done));
        Intent mailScreen = started(MailActivity.class);

        // The account's sync: its folders and its inbox.
        long inbox = Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_INBOX);
        assertEquals(0, runSyncAdapter(Mailbox.createSyncBundle(inbox)).stats.numIoExceptions);
        MailActivity mail = Robolectric.buildActivity(MailActivity.class, mailScreen).setup().get();
        await(() -> mail.findViewById(R.id.conversation_list_view) != null, "no list");
        await(() -> listRows(mail).contains("Meeting on Friday"), () -> "inbox shows " + listRows(mail));
        assertTrue(listRows(mail).contains("Welcome to the local server"));
        assertTrue(Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_SENT) != Mailbox.NO_MAILBOX);
        assertEquals(1, EmailContent.count(app, Mailbox.CONTENT_URI, "accountKey=? AND displayName=?",
                new String[] {Long.toString(accountId), "Work"}));

        // A message sent from compose goes out through the outbox's sync and reaches the server.
        int syncs = requestedSyncs();
        // As the inbox's compose button does (ConversationListFragment.onMainActionSelected).
        ComposeActivity.compose(mail, account.toProviderAccount(), true, null);
        ComposeActivity compose = next(ComposeActivity.class);
        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText("Lunch on Monday");
        ((EditText) compose.findViewById(R.id.body)).setText("At noon?");
        compose.findViewById(R.id.send).performClick();
        idle();
        await(() -> requestedSyncs() > syncs, "no sync of the outbox asked for");
        int pings = server.pings(ADDRESS);
        runSyncAdapter(ShadowContentResolver.getStatus(SYNC_ACCOUNT, EmailContent.AUTHORITY).syncExtras);
        List<byte[]> sent = server.messages(ADDRESS, "Sent Items");
        assertEquals(1, sent.size());
        String mime = new String(sent.get(0), StandardCharsets.UTF_8);
        assertTrue(mime, mime.contains("Subject: Lunch on Monday") && mime.contains("bob@example.com"));
        assertEquals(0, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_OUTBOX))}));

        // The push: the sync started a ping, which ends when a message comes into the inbox and asks for its sync.
        // The message comes once that ping waits on the server: the one it replaced may still wait there, and a
        // change is reported once, so a message that came before would go to the client that gave that one up.
        await(() -> server.pings(ADDRESS) > pings, "no ping after the sync");
        int pushed = requestedSyncs();
        server.deliver(ADDRESS, null, ("From: Bob <bob@example.com>\r\nTo: " + ADDRESS
                + "\r\nSubject: Pushed news\r\nDate: Tue, 15 Dec 2026 10:00:00 +0000\r\n"
                + "Content-Type: text/plain\r\n\r\nJust arrived.\r\n").getBytes(StandardCharsets.US_ASCII));
        await(() -> requestedSyncs() > pushed, "the push asked for no sync");
        Bundle extras = ShadowContentResolver.getStatus(SYNC_ACCOUNT, EmailContent.AUTHORITY).syncExtras;
        assertEquals(inbox, Mailbox.getMailboxIdsFromBundle(extras)[0]);
        runSyncAdapter(extras);
        await(() -> listRows(mail).contains("Pushed news"), () -> "inbox shows " + listRows(mail));
    }

    /**
     * Changes made on the device reach the server with the next sync of the account: two messages
     * read and one starred (a Sync's Change), one deleted (moved to Deleted Items with MoveItems)
     * and one read and moved to another folder (MoveItems, then a Change with that folder's Sync).
     * Deleted again in Deleted Items, the message is gone from both (a Sync's Delete there); a
     * message that came meanwhile is stored once, in the inbox.
     */
    @Test
    public void readStarDeleteAndMoveMadeHereReachTheServer() throws Exception {
        for (String subject : new String[] {"Old news", "Trip plans"}) {
            server.deliver(ADDRESS, null, ("From: bob@example.com\r\nSubject: " + subject
                    + "\r\n\r\nText\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        saveAccount();
        runSyncAdapter(new Bundle());
        long work = Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_MAIL);

        // As the list's selection bar marks, stars, moves and deletes them.
        ContentResolver resolver = app.getContentResolver();
        ContentValues readAndStarred = new ContentValues();
        readAndStarred.put("read", 1);
        readAndStarred.put("starred", 1);
        resolver.update(EmailProvider.uiUri("uimessage", messageId("Meeting on Friday")), readAndStarred, null, null);
        readAndStarred.remove("starred");
        resolver.update(EmailProvider.uiUri("uimessage", messageId("Welcome to the local server")), readAndStarred,
                null, null);
        resolver.delete(EmailProvider.uiUri("uimessage", messageId("Old news")), null, null);
        server.deliver(ADDRESS, null, "From: bob@example.com\r\nSubject: Storm is over\r\n\r\nText\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        ContentValues moved = new ContentValues();
        moved.put("read", 1);
        moved.put("mailboxKey", work);
        resolver.update(EmailProvider.uiUri("uimessage", messageId("Trip plans")), moved, null, null);

        assertEquals(0, runSyncAdapter(new Bundle()).stats.numIoExceptions);
        assertEquals(3, server.messages(ADDRESS, "Inbox").size());
        assertEquals(2, server.readMessages(ADDRESS, "Inbox").size());
        assertTrue(new String(server.flaggedMessages(ADDRESS, "Inbox").get(0), StandardCharsets.UTF_8)
                .contains("Meeting on Friday"));
        assertTrue(new String(server.messages(ADDRESS, "Deleted Items").get(0), StandardCharsets.UTF_8)
                .contains("Old news"));
        assertTrue(new String(server.messages(ADDRESS, "Work").get(0), StandardCharsets.UTF_8)
                .contains("Trip plans"));

        // The next syncs keep the device as it is: read, starred, the deleted and the moved one once, in their
        // folders (Deleted Items syncs as its opening asks).
        long trash = Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_TRASH);
        runSyncAdapter(new Bundle());
        runSyncAdapter(Mailbox.createSyncBundle(work));
        runSyncAdapter(Mailbox.createSyncBundle(trash));
        assertEquals(1, server.readMessages(ADDRESS, "Work").size());
        assertEquals(1, count("Old news", trash));
        assertEquals(3, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "flagRead=1", null));
        assertEquals(1, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "flagFavorite=1", null));
        assertEquals(1, count("Trip plans", work));

        // Deleted in Deleted Items, it is deleted for good; the inbox's new message is there once.
        resolver.delete(EmailProvider.uiUri("uimessage", messageId("Old news")), null, null);
        assertEquals(0, runSyncAdapter(new Bundle()).stats.numIoExceptions);
        runSyncAdapter(Mailbox.createSyncBundle(trash));
        assertTrue(server.messages(ADDRESS, "Deleted Items").isEmpty());
        assertEquals(-1, messageId("Old news"));
        assertEquals(1, count("Storm is over", Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_INBOX)));
        assertEquals(1, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "subject=?",
                new String[] {"Storm is over"}));
    }

    /** The number of messages of the subject in the mailbox. */
    private int count(String subject, long mailboxId) {
        return EmailContent.count(app, EmailContent.Message.CONTENT_URI, "subject=? AND mailboxKey=?",
                new String[] {subject, Long.toString(mailboxId)});
    }

    /**
     * A meeting request synced from the server shows its invitation on the reading screen; a tap
     * on Accept answers it with a MeetingResponse, and the server keeps it accepted (out of the inbox).
     */
    @Test
    public void acceptingAMeetingRequestAnswersItOnTheServer() throws Exception {
        server.deliver(ADDRESS, null, ("From: Bob <bob@example.com>\r\nTo: " + ADDRESS
                + "\r\nSubject: Budget review\r\nContent-Type: multipart/alternative; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nPlease come.\r\n--b\r\n"
                + "Content-Type: text/calendar; method=REQUEST\r\n\r\nBEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\n"
                + "BEGIN:VEVENT\r\nUID:budget-1\r\nSUMMARY:Budget review\r\nLOCATION:Room 2\r\n"
                + "DTSTART:20261218T150000Z\r\nDTEND:20261218T160000Z\r\nORGANIZER:mailto:bob@example.com\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n--b--\r\n").getBytes(StandardCharsets.US_ASCII));
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        MailAppProvider.getInstance().updateAccount(saveAccount().toProviderAccount());
        runSyncAdapter(new Bundle());
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        await(() -> listRows(mail).contains("Budget review"), () -> "inbox shows " + listRows(mail));
        tapRow(mail, "Budget review");

        View invite = readingView(mail);
        assertEquals("Room 2", ((TextView) invite.findViewById(R.id.tv_meeting_location)).getText().toString());
        click(invite.findViewById(R.id.tv_meeting_accept));
        await(() -> server.answeredMessages(ADDRESS, "Deleted Items", 1).size() == 1, "no meeting response");
        assertTrue(server.messages(ADDRESS, "Inbox").stream()
                .noneMatch(mime -> new String(mime, StandardCharsets.UTF_8).contains("Budget review")));

        // Reopened, its card shows the answer kept in the message, not the buttons.
        mail.onBackPressed();
        idle();
        tapRow(mail, "Budget review");
        invite = readingView(mail);
        assertEquals(mail.getString(R.string.event_invite_accepted),
                ((TextView) invite.findViewById(R.id.tv_meeting_select_status)).getText().toString());
        assertFalse(invite.findViewById(R.id.tv_meeting_accept).isShown());
    }

    /** The account as the Exchange login saves it, not pushed. */
    private Account saveAccount() {
        Account account = new Account();
        account.mEmailAddress = ADDRESS;
        account.mDisplayName = ADDRESS;
        account.mProtocolVersion = "14.1";
        account.mSyncInterval = Account.CHECK_INTERVAL_NEVER;
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_EAS, InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getPort(), server.getPort(), HostAuth.FLAG_NONE);
        recv.setLogin(ADDRESS, PASSWORD);
        account.save(app);
        accountId = account.mId;
        return account;
    }

    private long messageId(String subject) {
        try (Cursor cursor = app.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, "subject=? AND accountKey=?",
                new String[] {subject, Long.toString(accountId)}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static int requestedSyncs() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(SYNC_ACCOUNT, EmailContent.AUTHORITY);
        return status == null ? 0 : status.syncRequests;
    }

    /**
     * Runs a sync that the program asked for, as the system's sync manager does: through the binder of the sync
     * adapter that the manifest registers for the Exchange accounts.
     */
    private SyncResult runSyncAdapter(Bundle extras) throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ResolveInfo adapter = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            if (info.serviceInfo.name.startsWith("com.android.exchange.")) {
                adapter = info;
            }
        }
        assertNotNull("no Exchange sync adapter registered", adapter);
        Service service = Robolectric.buildService(
                Class.forName(adapter.serviceInfo.name).asSubclass(Service.class), bind).create().get();
        AtomicReference<SyncResult> result = new AtomicReference<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result.set(syncResult);
            }
        }, EmailContent.AUTHORITY, SYNC_ACCOUNT, extras);
        await(() -> result.get() != null, "sync not finished");
        return result.get();
    }

    private LoginSettingsExchangeFragmentBinding exchangePage(FragmentActivity activity) {
        await(() -> binding(activity) != null, "no Exchange page");
        return binding(activity);
    }

    private static LoginSettingsExchangeFragmentBinding binding(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null
                    && DataBindingUtil.getBinding(fragment.getView()) instanceof LoginSettingsExchangeFragmentBinding) {
                return DataBindingUtil.getBinding(fragment.getView());
            }
        }
        return null;
    }

    private <T extends Activity> T next(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return activity;
    }

    private Intent started(Class<? extends Activity> type) {
        List<String> started = new ArrayList<>();
        await(() -> {
            Intent intent = shadowOf(app).peekNextStartedActivity();
            if (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                started.add(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
                return false;
            }
            return intent != null;
        }, () -> type.getSimpleName() + " not started; started: " + started);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tap on a shown and enabled view, after the user has looked at the page for a second. */
    private static void click(View view) {
        assertNotNull(view);
        assertTrue(view.isShown() && view.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitOutRapidClick();
        assertTrue(view.performClick());
        idle();
    }
}
