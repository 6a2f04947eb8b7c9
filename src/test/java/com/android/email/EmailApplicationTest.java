package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.ConfigProvider;
import com.android.emailcommon.provider.HostAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: EmailApplication runs attachBaseContext and onCreate to their end, opens
 * the database, loads the preferences, and the account list answers through MailAppProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailApplicationTest {

    @Test
    public void programStartsAndListsASavedAccount() throws InterruptedException {
        EmailApplication app = (EmailApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app, EmailApplication.getApplication());
        // onCreate's last step ran the preference migration and recorded its version.
        assertEquals(1, MailPrefs.getInstance().getSharedPreferences().getInt("prefs-version", 0));
        assertTrue(app.isAggregationMode());
        // attachBaseContext's background job copies the bundled server presets that the login
        // pages read.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!Preferences.getPreferences(app).isConfigProviderUpdated()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        try (Cursor presets = app.getContentResolver().query(
                ConfigProvider.Companion.getLOCAL_CONFIG_URI(), null, null, null, null)) {
            assertTrue(presets.getCount() > 0);
        }

        // An account saved as the login pages save it, with its two servers.
        Account account = new Account();
        account.mDisplayName = "alice@example.com";
        account.mEmailAddress = "alice@example.com";
        account.mSenderName = "Alice";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.mProtocol = HostAuth.SCHEME_IMAP;
        recv.mAddress = "imap.example.com";
        recv.mPort = 993;
        recv.mLogin = "alice@example.com";
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.mProtocol = HostAuth.SCHEME_SMTP;
        send.mAddress = "smtp.example.com";
        send.mPort = 465;
        AccountSettingsUtils.saveAccount(app, account);

        try (Cursor cursor = app.getContentResolver().query(Account.CONTENT_URI,
                Account.CONTENT_PROJECTION, "emailAddress=?",
                new String[] {"alice@example.com"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals("imap.example.com",
                HostAuth.restoreHostAuthWithId(app, account.mHostAuthKeyRecv).mAddress);

        // A device makes the providers before onCreate, whose step fills the account list from
        // EmailProvider; the test host makes them on first use, so that step runs again here.
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        EmailProvider.initCache(app);
        com.android.email.providers.Account listed = null;
        try (Cursor cursor = app.getContentResolver().query(MailAppProvider.getAccountsUri(),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                com.android.email.providers.Account row =
                        new com.android.email.providers.Account(cursor);
                if ("alice@example.com".equals(row.getEmailAddress())) {
                    listed = row;
                }
            }
        }
        assertNotNull(listed);
        assertEquals(HostAuth.SCHEME_IMAP, listed.protocol);
        assertEquals(account.mId, listed.id);
        // The database outlives the test's application: the account goes, as a deleted one does.
        app.getContentResolver().delete(listed.uri, null, null);
    }
}
