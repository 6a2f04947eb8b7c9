package com.android.email;

import static com.android.email.ui.ScreenTestSupport.assertBelow;
import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.tap;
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
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.databinding.LayoutAccountPasswordLoginBinding;
import com.android.email.databinding.LoginSettingsImapPop3FragmentBinding;
import com.android.email.login.activity.LoginActivity;
import com.android.email.login.activity.LoginAddAccountActivity;
import com.android.email.login.activity.EmailChooseActivity;
import com.android.email.login.activity.WelcomeActivity;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.provider.EmailProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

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

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The launcher, the consent, the add-account page and the manual IMAP setup, driven through the screens
 * against GreenMail on loopback; the account is checked and saved by the program and the inbox lists the server's
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddAccountFlowTest.ShadowSyncStatusContentResolver.class)
public class AddAccountFlowTest {

    /**
     * The test host has no content service, whose sync manager tells the listeners of sync settings of changes: a
     * listener is taken and never called (the test runs the syncs the program asks for itself).
     */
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
    private static final Uri PRESETS = Uri.parse("content://com.android.email.configprovider/LocalConfig");

    private GreenMail greenMail;
    private Application app;
    private long accountId;

    @Before
    public void startServer() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        GreenMailUser user = greenMail.setUser(ADDRESS, ADDRESS, PASSWORD);
        greenMail.getManagers().getImapHostManager().createMailbox(user, "Work");
        greenMail.loadEmails(Paths.get("src/test/resources/greenmail"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAuthenticator("com.android.email");
        // The device is online.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    @Test
    public void addsAnImapAccountByHandAndShowsItsInbox() throws Exception {
        LoginSettingsImapPop3FragmentBinding settings = openManualImapPage(PASSWORD);
        click(settings.actionButton);

        // The account is checked on the server and saved; its settings are shown as the last step of the setup.
        SettingsAct setup = next(SettingsAct.class);
        Cursor accounts = app.getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION,
                null, null, null);
        assertEquals(1, accounts.getCount());
        accounts.moveToFirst();
        Account account = new Account();
        account.restore(accounts);
        accounts.close();
        accountId = account.mId;
        assertEquals(ADDRESS, account.mEmailAddress);
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        assertEquals(greenMail.getImap().getPort(), recv.mPort);
        assertEquals(greenMail.getSmtp().getPort(), account.getOrCreateHostAuthSend(app).mPort);

        // Done ends the setup on the mail screen; the inbox syncs through the program's sync adapter.
        await(() -> setup.findViewById(R.id.btn_done) != null, "no done button");
        settle();
        RecyclerView rows = setup.findViewById(androidx.preference.R.id.recycler_view);
        assertBelow(rows.getChildAt(rows.getChildCount() - 1), setup.findViewById(R.id.btn_done));
        click(setup.findViewById(R.id.btn_done));
        Intent mailScreen = started(MailActivity.class);
        long inbox = Mailbox.findMailboxOfType(app, accountId, Mailbox.TYPE_INBOX);
        android.accounts.Account syncAccount = new android.accounts.Account(ADDRESS, "com.android.email");
        Bundle extras = Mailbox.createSyncBundle(inbox);
        assertEquals(0, runSyncAdapter(syncAccount, extras).stats.numIoExceptions);

        // The mail screen's inbox lists the server's messages, and its drawer the account's folders.
        MailActivity mail = Robolectric.buildActivity(MailActivity.class, mailScreen).setup().get();
        await(() -> mail.findViewById(R.id.conversation_list_view) != null, "no list");
        RecyclerView list = mail.findViewById(R.id.conversation_list_view);
        await(() -> texts(list).contains("Meeting on Friday"), () -> "inbox shows " + texts(list));
        assertTrue(texts(list).contains("Welcome to the local server"));
        mail.getDrawerController().open();
        idle();
        View drawer = mail.getActivityController().getFolderListFragment().requireView();
        await(() -> texts(drawer).contains("Work"), () -> "drawer shows " + texts(drawer));

        // A later start with the account goes on to the mail screen.
        Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        started(MailActivity.class);
    }

    /** A wrong password: the server refuses the login, the page shows the login's error and no account is saved. */
    @Test
    public void aRefusedLoginShowsTheErrorAndSavesNoAccount() throws Exception {
        LoginSettingsImapPop3FragmentBinding settings = openManualImapPage("wrong");
        click(settings.actionButton);
        String refused = app.getString(R.string.account_setup_autodiscover_dlg_authfail_message);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findOrNull(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null,
                "no login error shown");
        assertEquals(0, EmailContent.count(app, Account.CONTENT_URI, null, null));
    }

    /**
     * A 163.com address signs in with the authorization code that the provider's page asks for: the domain's presets
     * row (GreenMail on this machine) gives both servers, both sign in with the code, and the account is saved; Done
     * opens the mail screen, which shows the address as the account's name.
     */
    @Test
    public void aNeteaseAddressSignsInWithItsAuthorizationCode() throws Exception {
        greenMail.setUser("carol@163.com", "carol@163.com", "auth-code");
        ContentValues preset = new ContentValues();
        preset.put("domain", "163.com");
        preset.put("recvProtocol", HostAuth.SCHEME_IMAP);
        preset.put("recvAddress", "127.0.0.1");
        preset.put("recvPort", greenMail.getImap().getPort());
        preset.put("recvTemplate", "email");
        preset.put("sendProtocol", HostAuth.SCHEME_SMTP);
        preset.put("sendAddress", "127.0.0.1");
        preset.put("sendPort", greenMail.getSmtp().getPort());
        preset.put("sendTemplate", "email");
        preset.put("hots", 1000);
        Uri row = app.getContentResolver().insert(PRESETS, preset);
        try {
            LoginActivity login = submitAddress("carol@163.com", LoginActivity.class);
            await(() -> login.findViewById(R.id.et_login_pwd) != null, "no code field");
            settle();
            type(login.findViewById(R.id.et_login_pwd), "auth-code");
            idle();
            click(login.findViewById(R.id.btn_login_confirm));

            SettingsAct setup = next(SettingsAct.class);
            Account account = Account.restoreAccountWithAddress(app, "carol@163.com");
            assertNotNull("no account saved", account);
            accountId = account.mId;
            HostAuth send = account.getOrCreateHostAuthSend(app);
            assertEquals(greenMail.getSmtp().getPort(), send.mPort);
            assertEquals("auth-code", send.mPassword);

            await(() -> setup.findViewById(R.id.btn_done) != null, "no done button");
            click(setup.findViewById(R.id.btn_done));
            MailActivity mail = Robolectric.buildActivity(MailActivity.class, started(MailActivity.class)).setup().get();
            await(() -> mail.findViewById(R.id.tv_display_name) != null, "no account name");
            TextView name = mail.findViewById(R.id.tv_display_name);
            await(() -> name.isShown() && "carol@163.com".contentEquals(name.getText()),
                    () -> "account name shown: " + name.getText());
        } finally {
            app.getContentResolver().delete(row, null, null);
        }
    }

    /**
     * From the launcher, as a new user: the consent, and the add-account page's Next for the address; the page that
     * the program opens next.
     */
    private <T extends Activity> T submitAddress(String address, Class<T> nextPage) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        idle();
        // The consent, unless an earlier start in this process agreed to it already.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            click(find(consent.getWindow().getDecorView(), app.getString(R.string.guide_agree_and_start)));
        }

        LoginAddAccountActivity addPage = next(LoginAddAccountActivity.class);
        await(() -> addPage.findViewById(R.id.et_add_account) != null, "no address field");
        View add = addPage.findViewById(R.id.btn_add_account);
        assertFalse("Next enabled with no address", add.isEnabled());
        // The page puts the focus on its field, with the text it was given, once it is shown.
        settle();
        assertBelow(addPage.findViewById(R.id.app_bar_layout), addPage.findViewById(R.id.et_add_account));
        type(addPage.findViewById(R.id.et_add_account), address);
        idle();
        click(add);
        return next(nextPage);
    }

    /**
     * The add-account page's Next for an address the presets don't know, the service list's IMAP, and the manual
     * page filled in for GreenMail with the password given. A malformed address shows the account field's error line
     * on the way.
     */
    private LoginSettingsImapPop3FragmentBinding openManualImapPage(String password) {
        // The domain is unknown to the presets: the choice of services, where IMAP is set up by hand.
        EmailChooseActivity choose = submitAddress(ADDRESS, EmailChooseActivity.class);
        await(() -> findOrNull(choose.getWindow().getDecorView(), app.getString(R.string.imap)) != null,
                "no IMAP row");
        View imap = find(choose.getWindow().getDecorView(), app.getString(R.string.imap));
        while (!(imap.getParent() instanceof RecyclerView)) {
            imap = (View) imap.getParent();
        }
        click(imap);

        LoginActivity manual = next(LoginActivity.class);
        LoginSettingsImapPop3FragmentBinding settings = settingsBinding(manual);
        LayoutAccountPasswordLoginBinding login = settings.layoutLogin;
        // The page puts the focus on the account field; a malformed address there, then the password field.
        settle();
        assertBelow(manual.findViewById(R.id.app_bar_layout), login.etLoginAccount);
        type(login.etLoginAccount, "alice@");
        login.passwordEditText.requestFocus();
        settle();
        assertTrue("no error line", login.tvAccountErrMsg.isShown());
        assertEquals(app.getString(R.string.login_account_input_error_tip), login.tvAccountErrMsg.getText().toString());
        type(login.etLoginAccount, ADDRESS);
        type(login.passwordEditText, password);
        // The password shows masked until the see-password box is ticked.
        assertTrue(login.passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(login.seePasswordCheckBox);
        assertFalse(login.passwordEditText.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The servers are typed in the advanced settings, shown once its link is tapped.
        assertFalse(settings.etRecvServerAddress.isShown());
        click(login.expandText);
        type(settings.etRecvServerAddress, "127.0.0.1");
        type(settings.etRecvServerPort, String.valueOf(greenMail.getImap().getPort()));
        type(settings.etSendServerAddress, "127.0.0.1");
        type(settings.etSendServerPort, String.valueOf(greenMail.getSmtp().getPort()));
        idle();
        return settings;
    }

    /** The database outlives the test: the account goes, with its mailboxes and messages. */
    @After
    public void deleteAccount() {
        destroyActivities();
        if (accountId > 0) {
            app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", accountId), null, null);
        }
    }

    /**
     * Runs the sync that the program asked for, as the system's sync manager does: it binds the sync adapter service
     * that the manifest registers for the program's accounts and starts the sync through its binder.
     */
    private SyncResult runSyncAdapter(android.accounts.Account syncAccount, Bundle extras) throws Exception {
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
        }, EmailContent.AUTHORITY, syncAccount, extras);
        await(() -> result.get() != null, "sync not finished");
        return result.get();
    }

    private LoginSettingsImapPop3FragmentBinding settingsBinding(FragmentActivity activity) {
        await(() -> binding(activity) != null, "no settings page");
        return binding(activity);
    }

    private static LoginSettingsImapPop3FragmentBinding binding(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null
                    && DataBindingUtil.getBinding(fragment.getView()) instanceof LoginSettingsImapPop3FragmentBinding) {
                return DataBindingUtil.getBinding(fragment.getView());
            }
        }
        return null;
    }

    /** The activity the program starts next, brought up as the system would. */
    private <T extends Activity> T next(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return activity;
    }

    /** The intent of the next activity the program starts. */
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

    /**
     * A click on a view that is shown and enabled, as a user can make it, after the user has looked at the page for a
     * second (the program ignores rapid clicks): a second of the looper's clock and of the wall clock that
     * ClickEventUtils reads.
     */
    private static void click(View view) {
        assertNotNull(view);
        assertTrue("not shown or not enabled: " + view, view.isShown() && view.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitOutRapidClick();
        assertTrue(view.performClick());
        idle();
    }

    /** Types into a field that is shown, as a user can. */
    private static void type(TextView field, String text) {
        assertTrue("not shown: " + field, field.isShown());
        field.setText(text);
    }

    /** The texts a view shows once laid out on a phone's screen. */
    private static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static View find(View root, String text) {
        View view = findOrNull(root, text);
        assertNotNull("no view shows " + text, view);
        return view;
    }

    private static View findOrNull(View root, String text) {
        if (root instanceof TextView && root.isShown()
                && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findOrNull(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
