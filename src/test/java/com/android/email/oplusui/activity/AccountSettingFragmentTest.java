package com.android.email.oplusui.activity;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.android.email.AddAccountFlowTest;
import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.databinding.LoginSettingsImapPop3FragmentBinding;
import com.android.email.preferences.AccountPreferences;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.email.threadpool.ThreadPool;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUIMenuPreference;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;

/**
 * One account's settings page, opened by tapping the account on the settings screen: a changed
 * setting is kept, and the account can be removed. The settings screen's own switches reach the
 * program's lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddAccountFlowTest.ShadowSyncStatusContentResolver.class)
public class AccountSettingFragmentTest {
    private Application app;
    private Account account;

    @Before
    public void saveAccount() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        shadowOf(Looper.getMainLooper()).idle();
        account = new Account();
        account.mDisplayName = "alice@example.com";
        account.mEmailAddress = "alice@example.com";
        account.mSenderName = "Alice";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin("alice@example.com", "secret");
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.setConnection(HostAuth.SCHEME_SMTP, "smtp.example.com", 465, HostAuth.FLAG_SSL);
        account.save(app);
        Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox").save(app);
        EmailProvider.notifyAccountsChanged(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The account list's loader reads the accounts at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    private static Fragment shown(SettingsAct settings) {
        return settings.getSupportFragmentManager()
                .findFragmentById(SettingsAct.getFragmentContainerId());
    }

    /** A tap, past the program's guard against double taps (600 ms of the real clock). */
    private static void tap(Preference preference) throws InterruptedException {
        waitOutRapidClick();
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings screen, with the account's row tapped and its page loaded. */
    private AccountSettingFragment openAccountPage() throws InterruptedException {
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Preference row = ((PreferenceFragmentCompat) shown(settings))
                .findPreference("alice@example.com");
        tap(row);
        // The page loads the account on the pool's single thread: wait behind it.
        ThreadPool.getInstance().submit(jc -> null, "test", true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return (AccountSettingFragment) shown(settings);
    }

    @Test
    public void changedSettingsAreKeptWhenThePageReopens() throws InterruptedException {
        AccountSettingFragment page = openAccountPage();
        tap(page.findPreference("key_account_display_name"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_1)).setText(" Work mail ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TwoStatePreference sendSelf = page.findPreference("key_account_send_self");
        assertFalse(sendSelf.isChecked());
        tap(sendSelf);

        // The name goes to the account's row, the switch to the account's preferences.
        assertEquals("Work mail", Account.restoreAccountWithId(app, account.mId).mDisplayName);
        assertTrue(AccountPreferences.forAddress(app, "alice@example.com").isSendToSelf());
        page = openAccountPage();
        assertEquals("Work mail", ((COUIJumpPreference) page.findPreference(
                "key_account_display_name")).getAssignment());
        assertTrue(((TwoStatePreference) page.findPreference("key_account_send_self")).isChecked());
    }

    /** The account page's sync-frequency menu, opened: its list of choices. */
    private static ListView openFrequencyMenu(AccountSettingFragment page)
            throws InterruptedException {
        tap(page.findPreference("key_account_sync_interval"));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void choose(ListView menu, int position) {
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closeWarning(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a button that is shown and enabled, past the guard against double taps. */
    private static void press(View button) throws InterruptedException {
        assertTrue("not shown or not enabled: " + button, button.isShown() && button.isEnabled());
        waitOutRapidClick();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Configure manually opens the account's IMAP server settings, each change checked on the server: a port where
     * no server answers is refused with the page's message and the saved port stays; the server's port is saved and
     * the account's page shows again.
     */
    @Test
    public void manualConfigurationSavesOnlyAServerThatAnswers() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        try {
            greenMail.setUser("alice@example.com", "alice@example.com", "secret");
            int port = greenMail.getImap().getPort();
            HostAuth recv = account.getOrCreateHostAuthRecv(app);
            recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", port, HostAuth.FLAG_NONE);
            recv.update(app, recv.toContentValues());
            HostAuth send = account.getOrCreateHostAuthSend(app);
            send.setConnection(HostAuth.SCHEME_SMTP, "127.0.0.1", greenMail.getSmtp().getPort(), HostAuth.FLAG_NONE);
            send.update(app, send.toContentValues());
            int closed;
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }

            AccountSettingFragment page = openAccountPage();
            SettingsAct settings = (SettingsAct) page.requireActivity();
            tap(page.findPreference("key_account_manual_config"));
            LoginSettingsImapPop3FragmentBinding server = DataBindingUtil.getBinding(shown(settings).requireView());
            // The saved password shows masked; the ports are in the advanced settings, shown once its link is tapped.
            assertTrue(server.etSettingServerPwd.getTransformationMethod() instanceof PasswordTransformationMethod);
            press(server.tvAdvancedConfig);
            assertTrue(server.etRecvServerPort.isShown());
            assertEquals(String.valueOf(port), server.etRecvServerPort.getText().toString());
            server.etRecvServerPort.setText(String.valueOf(closed));
            press(server.actionButton);
            // The check's dialog, then the page's refusal.
            String refused = app.getString(R.string.account_setup_failed_dlg_title);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused) != null,
                    "no refusal shown");
            assertEquals(port, HostAuth.restoreHostAuthWithId(app, recv.mId).mPort);

            press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            server.etRecvServerPort.setText(String.valueOf(port));
            press(server.actionButton);
            await(() -> shown(settings) instanceof AccountSettingFragment, "the server settings stay open");
            assertEquals(port, HostAuth.restoreHostAuthWithId(app, recv.mId).mPort);
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void aChosenSyncFrequencyIsStoredAndShown() throws InterruptedException {
        AccountSettingFragment page = openAccountPage();
        ListView menu = openFrequencyMenu(page);
        assertEquals("Every 30 minutes", menu.getAdapter().getItem(2).toString());
        choose(menu, 2);

        assertEquals(30, Account.restoreAccountWithId(app, account.mId).getSyncInterval());
        page = openAccountPage();
        COUIMenuPreference frequency = page.findPreference("key_account_sync_interval");
        assertEquals("Every 30 minutes", frequency.getAssignment().toString());

        // "Never" waits for the warning: cancelled, the interval in effect stays.
        choose(openFrequencyMenu(page), 0);
        closeWarning(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(30, Account.restoreAccountWithId(app, account.mId).getSyncInterval());
        assertEquals("Every 30 minutes", frequency.getAssignment().toString());
        choose(openFrequencyMenu(page), 0);
        closeWarning(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, Account.restoreAccountWithId(app, account.mId).getSyncInterval());
        assertEquals("Never", frequency.getAssignment().toString());
    }

    @Test
    public void groupBySubjectSwitchTurnsTheListsGroupingOff() throws InterruptedException {
        EmailApplication email = EmailApplication.getInstance();
        assertTrue(email.isAggregationMode());
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TwoStatePreference topicMerge = ((PreferenceFragmentCompat) shown(settings))
                .findPreference("setting_topic_merge");
        assertTrue(topicMerge.isChecked());
        tap(topicMerge);

        assertFalse(topicMerge.isChecked());
        assertFalse(email.isAggregationMode());
    }

    @Test
    public void deleteFromTheAccountPageRemovesTheAccount() throws InterruptedException {
        AccountSettingFragment page = openAccountPage();
        SettingsAct settings = (SettingsAct) page.requireActivity();
        page.requireView().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The delete runs off the main thread; the page closes when it is done.
        await(() -> shown(settings) instanceof SettingsFragment, "the account page stays open");

        assertNull(Account.restoreAccountWithId(app, account.mId));
        assertEquals(-1, Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX));
        try (Cursor accounts = app.getContentResolver().query(MailAppProvider.getAccountsUri(),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            assertFalse(accounts.moveToFirst());
        }
    }
}
