package com.android.email.activity.setup;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.android.email.R;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** An account on security hold: its inbox offers the security screen, which opens the device's. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @After
    public void deleteAccount() {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    @Test
    public void heldAccountsInboxOpensTheDevicesSecuritySettings() {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        account = new Account();
        account.mEmailAddress = "ann@example.com";
        account.mDisplayName = "ann@example.com";
        account.mFlags |= Account.FLAGS_SECURITY_HOLD;
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_EAS, "mail.example.com", 443, HostAuth.FLAG_SSL);
        recv.setLogin("ann@example.com", "secret");
        AccountSettingsUtils.saveAccount(app, account);
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
        Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox").save(app);

        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        View button = null;
        for (long end = System.currentTimeMillis() + 20_000; button == null || !button.isShown(); ) {
            assertTrue("no security hold view", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            button = mail.findViewById(R.id.security_hold_button);
        }
        button.performClick();
        Intent security = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountSecurity.class.getName(), security.getComponent().getClassName());

        AccountSecurity screen = Robolectric.buildActivity(AccountSecurity.class, security).setup().get();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
