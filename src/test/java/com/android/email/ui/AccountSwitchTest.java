package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.android.email.AddAccountFlowTest;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.login.activity.WelcomeActivity;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.threadpool.ThreadPool;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.customer.feedback.sdk.FeedbackHelper;
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Two IMAP accounts on GreenMail, from the launcher: the drawer lists both, the combined inbox
 * shows the mail of both, the other account's inbox its own mail, compose sends from it and the
 * screen comes back on that inbox, help and feedback opens, and deleting the shown account leaves
 * the screen on the other's mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddAccountFlowTest.ShadowSyncStatusContentResolver.class)
public class AccountSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GreenMail greenMail;
    private Account ada;
    private Account bo;

    @Before
    public void saveAccountsAndSyncThem() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ada = saveAccount("ada@example.com", "ada@example.com", "Ada's plans", "Ada's report");
        bo = saveAccount("bo@example.com", "Bo Smith", "Bo's trip", "Bo's invoice");
        EmailProvider.notifyAccountsChanged(app);
        // The settings' account list reads the accounts at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** An account on GreenMail, its two messages on the server and synced. */
    private Account saveAccount(String address, String name, String... subjects) throws Exception {
        GreenMailUser user = greenMail.setUser(address, address, "secret");
        for (String subject : subjects) {
            String raw = "From: carol@example.com\r\nTo: " + address + "\r\nSubject: " + subject
                    + "\r\nContent-Type: text/plain\r\n\r\nText\r\n";
            user.deliver(new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
        }
        Account account = new Account();
        account.mEmailAddress = address;
        account.mDisplayName = name;
        account.mSenderName = address.substring(0, address.indexOf('@'));
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", greenMail.getImap().getPort(), HostAuth.FLAG_NONE);
        recv.setLogin(address, "secret");
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.setConnection(HostAuth.SCHEME_SMTP, "127.0.0.1", greenMail.getSmtp().getPort(), HostAuth.FLAG_NONE);
        send.setLogin(address, "secret");
        AccountSettingsUtils.saveAccount(app, account);
        runSyncAdapter(new android.accounts.Account(address, "com.android.email"));
        return account;
    }

    /** A sync of the account, run as the system's sync manager runs the program's sync adapter. */
    private void runSyncAdapter(android.accounts.Account account) throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        Service service = Robolectric.buildService(Class.forName(app.getPackageManager().resolveService(bind,
                PackageManager.GET_META_DATA).serviceInfo.name).asSubclass(Service.class), bind).create().get();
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
        }, EmailContent.AUTHORITY, account, new Bundle());
        await(() -> result.get() != null, "sync not finished");
    }

    @After
    public void deleteAccounts() {
        destroyActivities();
        for (Account account : new Account[] {ada, bo}) {
            if (account != null) {
                app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
            }
        }
        greenMail.stop();
    }

    private static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        waitOutRapidClick();
        view.performClick();
        idle();
    }

    @Test
    public void drawerSwitchesBetweenTheAccountsAndTheCombinedInbox() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        ActivityController<MailActivity> screen = Robolectric.buildActivity(MailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MailActivity mail = screen.get();
        // With two accounts the screen opens on the combined inbox: the mail of both.
        String[] all = {"Ada's plans", "Ada's report", "Bo's trip", "Bo's invoice"};
        await(() -> listRows(mail).containsAll(List.of(all)), () -> "shows " + listRows(mail));

        // The drawer lists both inboxes and groups (by account) and the combined inbox, once.
        String allInboxes = app.getString(R.string.all_account_inbox);
        List<String> entries = openFolder(mail, "Bo Smith");
        for (String entry : new String[] {"ada", "ada@example.com", allInboxes,
                app.getString(R.string.oppo_login_title_add_email_text)}) {
            assertTrue(entries.toString(), entries.contains(entry));
        }
        assertEquals(entries.toString(), 2, Collections.frequency(entries, "Bo Smith"));
        assertEquals(entries.toString(), 1, Collections.frequency(entries, allInboxes));
        await(() -> listRows(mail).contains("Bo's trip"), () -> "shows " + listRows(mail));
        assertFalse(listRows(mail).contains("Ada's plans"));
        assertEquals("bo@example.com", mail.getAccountController().getAccount().emailAddress);

        // Compose, from the list's button, sends from that account.
        tap(((COUIFloatingButton) mail.findViewById(R.id.floatButton)).getMainFloatingButton());
        screen.pause().stop();
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(mail).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("carol@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText("Hello from Bo");
        tap(compose.findViewById(R.id.send));
        Mailbox outbox = Mailbox.restoreMailboxOfType(app, bo.mId, Mailbox.TYPE_OUTBOX);
        EmailContent.Message sent = EmailContent.restoreContentsWhere(app, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)}).get(0);
        assertEquals("Hello from Bo", sent.mSubject);
        assertTrue(sent.mFrom, sent.mFrom.contains("bo@example.com"));
        // Back from compose, the screen still shows Bo's inbox.
        screen.restart().start().resume();
        settle();
        assertTrue(listRows(mail).toString(), listRows(mail).contains("Bo's trip")
                && !listRows(mail).contains("Ada's plans"));
        assertEquals("bo@example.com", mail.getAccountController().getAccount().emailAddress);

        // Bo's group is open, with the outbox; the combined inbox tapped shows the four messages again.
        entries = openFolder(mail, allInboxes);
        assertTrue(entries.toString(), entries.contains("Outbox"));
        await(() -> listRows(mail).containsAll(List.of(all)), () -> "shows " + listRows(mail));

        // Help and feedback opens the feedback page.
        AtomicBoolean feedback = new AtomicBoolean();
        FeedbackHelper.setRequestMadeListener(list -> feedback.set(true));
        openFolder(mail, app.getString(R.string.help_and_feedback));
        await(feedback::get, "no feedback opened");
        FeedbackHelper.setRequestMadeListener(null);

        // Bo's inbox again, then Bo deleted in the settings the drawer opens: Ada's mail shows.
        openFolder(mail, "Bo Smith");
        openFolder(mail, app.getString(R.string.menu_settings));
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class,
                shadowOf(mail).getNextStartedActivity()).setup().get();
        idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(SettingsAct.getFragmentContainerId());
        // Below the accounts, the add-account row shows its text and leaves room for the general rows.
        View rows = page.getListView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
        List<String> texts = new ArrayList<>();
        collectTexts(rows, texts);
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.add_account))
                && texts.contains(app.getString(R.string.confirm_send_title)));
        waitOutRapidClick();
        page.findPreference("bo@example.com").performClick();
        ThreadPool.getInstance().submit(jc -> null, "test", true).get();
        idle();
        tap(settings.findViewById(R.id.btn_delete));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        await(() -> Account.restoreAccountWithId(app, bo.mId) == null, "Bo not deleted");
        bo = null;
        await(() -> listRows(mail).contains("Ada's plans") && !listRows(mail).contains("Bo's trip"),
                () -> "shows " + listRows(mail));
        assertEquals("ada@example.com", mail.getAccountController().getAccount().emailAddress);
        // One account left: no combined inbox, the account's own starred folder instead.
        entries = openFolder(mail, app.getString(R.string.mailbox_name_display_starred));
        assertFalse(entries.toString(), entries.contains(allInboxes));
        await(() -> listRows(mail).isEmpty(), () -> "shows " + listRows(mail));
    }
}
