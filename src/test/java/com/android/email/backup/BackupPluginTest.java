package com.android.email.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.email.EmailApplication;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.BRPluginService;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The backup host binds the program's plug-in service, backs the accounts and settings up through its backup plug-in,
 * and on a device without them restores them through its restore plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupPluginTest {
    private static final String ADDRESS = "alice@example.com";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final EmailApplication app = (EmailApplication) RuntimeEnvironment.getApplication();

    /** An IMAP account at example.com, signing in through the given OAuth provider when one is named. */
    private void saveAccount(String address, String oauthProvider) {
        Account account = new Account();
        account.mDisplayName = address;
        account.mEmailAddress = address;
        account.mSenderName = "Alice";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin(address, "secret");
        if (oauthProvider != null) {
            recv.getOrCreateCredential(app).mProviderId = oauthProvider;
        }
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.setConnection(HostAuth.SCHEME_SMTP, "smtp.example.com", 465, HostAuth.FLAG_SSL);
        send.setLogin(address, "secret");
        AccountSettingsUtils.saveAccount(app, account);
        // The test host makes the account list's provider on its first query (a device, before the start).
        app.getContentResolver().query(MailAppProvider.getAccountsUri(), UIProvider.ACCOUNTS_PROJECTION,
                null, null, null).close();
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
    }

    private int countAccounts(String address) {
        try (Cursor cursor = app.getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION,
                "emailAddress=?", new String[] {address}, null)) {
            return cursor.getCount();
        }
    }

    private void deleteAccounts() {
        try (Cursor cursor = app.getContentResolver().query(Account.CONTENT_URI, new String[] {"_id"}, null, null,
                null)) {
            while (cursor.moveToNext()) {
                app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", cursor.getLong(0)), null, null);
            }
        }
    }

    private void restore(BRPluginService.PluginBinder host, BRPluginHandler handler, String root) throws Exception {
        RestorePlugin restore = (RestorePlugin) host.createPlugin(BRPluginService.RESTORE_PLUGIN, handler,
                new BREngineConfig(root, root));
        assertEquals(1, restore.onPrepare(null).getInt(ProgressHelper.MAX_COUNT));
        restore.onRestore(null);
        assertEquals(1, restore.onDestroy(null).getInt(ProgressHelper.BR_RESULT));
        assertTrue(BackUpUtils.isBackupRestoreFinish());
    }

    /**
     * One flow (the program's singletons keep the first test's database): the backup, its restore, then the restore
     * of a backup that an older version reads, whose files (backUp.json, accounts.json) leave Office 365 accounts out.
     */
    @Test
    public void hostBacksUpThenRestoresTheAccountsAndTheirSettings() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        saveAccount(ADDRESS, null);
        String office = "carol@contoso.com";
        saveAccount(office, "office365-imap");
        AccountPreferences.get(app, ADDRESS).setSendToSelf(true);
        MailPrefs.get().setSendConfirmEnabled(true);

        // The backup host, a device program of another uid, binds the plug-in service by its component.
        assertTrue(app.getPackageManager().getServiceInfo(new ComponentName(app, EmailBRPluginService.class), 0)
                .exported);
        BRPluginService.PluginBinder host = (BRPluginService.PluginBinder) Robolectric
                .buildService(EmailBRPluginService.class).create().get().onBind(new Intent());
        String root = folder.getRoot().getPath();
        BRPluginHandler handler = new BRPluginHandler();
        BackupPlugin backup = (BackupPlugin) host.createPlugin(BRPluginService.BACKUP_PLUGIN, handler,
                new BREngineConfig(root, root));
        assertEquals(1, backup.onPrepare(null).getInt(ProgressHelper.MAX_COUNT));
        assertTrue(backup.onPreview(null).getLong(ProgressHelper.PREVIEW_DATA_SIZE) > 0);
        backup.onBackup(null);
        assertEquals(1, handler.getLastProgress().getInt(ProgressHelper.COMPLETED_COUNT));
        assertEquals(1, backup.onDestroy(null).getInt(ProgressHelper.BR_RESULT));
        assertTrue(new File(root, "Email/backUp_13.json").length() > 0);
        assertTrue(Files.readString(new File(root, "Email/accounts_13.json").toPath()).contains(office));

        try {
            // A device without the accounts and with other settings.
            deleteAccounts();
            AccountPreferences.get(app, ADDRESS).setSendToSelf(false);
            MailPrefs.get().setSendConfirmEnabled(false);
            restore(host, handler, root);
            Account restored = new Account();
            try (Cursor cursor = app.getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION,
                    "emailAddress=?", new String[] {ADDRESS}, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                restored.restore(cursor);
            }
            HostAuth server = HostAuth.restoreHostAuthWithId(app, restored.mHostAuthKeyRecv);
            assertEquals("imap.example.com", server.mAddress);
            assertEquals(993, server.mPort);
            assertEquals(ADDRESS, server.mLogin);
            assertEquals("secret", server.mPassword);
            assertEquals("smtp.example.com", HostAuth.restoreHostAuthWithId(app, restored.mHostAuthKeySend).mAddress);
            assertTrue(AccountPreferences.get(app, ADDRESS).isSendToSelf());
            assertTrue(MailPrefs.get().isSendConfirmEnabled());
            assertEquals(1, countAccounts(office));

            // The same backup as an older version leaves it: only the files without the version.
            deleteAccounts();
            assertTrue(new File(root, "Email/accounts_13.json").delete());
            assertTrue(new File(root, "Email/backUp_13.json").delete());
            restore(host, handler, root);
            assertEquals(1, countAccounts(ADDRESS));
            assertEquals(0, countAccounts(office));
        } finally {
            deleteAccounts();
        }
    }
}
