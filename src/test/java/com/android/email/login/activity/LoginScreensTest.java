package com.android.email.login.activity;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.security.IKeyChainAliasCallback;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.OAuthAuthenticationActivity;
import com.android.email.databinding.LoginSettingsImapPop3FragmentBinding;
import com.android.email.login.LoginNavigator;
import com.android.email.login.fragment.AddCalendarAccountFragment;
import com.android.email.login.fragment.BaseLoginFragment;
import com.android.email.login.fragment.SettingsServerExchangeFragment;
import com.android.email.login.utils.LoginUtils;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.exchange.EasCertificateRequestor;
import com.garberex.appcompat.preference.COUISwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The login pages' help page, the page that imports an Exchange account's calendar, the manual setup page of
 * LoginSettingsActivity, the OAuth sign-in pages and the client-certificate request.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @After
    public void deleteAccount() {
        destroyActivities();
        if (account != null) {
            app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
        }
    }

    /** The help page shows the address its caller hands it; back leaves it with its result. */
    @Test
    public void helpPageLoadsItsAddressAndBackClosesIt() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        LoginNavigator.INSTANCE.openLoginHelpPage(login, "https://help.example.com/imap.html");
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2002, started.requestCode);
        LoginHelpActivity help = Robolectric.buildActivity(LoginHelpActivity.class, started.intent).setup().get();

        WebView page = help.findViewById(R.id.webview);
        assertEquals("https://help.example.com/imap.html", shadowOf(page).getLastLoadedUrl());
        help.onBackPressed();
        assertTrue(help.isFinishing());
        assertEquals(2001, shadowOf(help).getResultCode());
    }

    /** With no Exchange account saved, the schedule page opens on its empty view. */
    @Test
    public void scheduleWithNoExchangeAccountShowsItsEmptyView() {
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        Intent intent = LoginNavigator.createScheduleIntent(app, "CALENDAR", false);
        EmailScheduleActivity schedule = Robolectric.buildActivity(EmailScheduleActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 20_000; schedule.findViewById(R.id.empty_text) == null; ) {
            assertTrue("no empty view", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        TextView text = schedule.findViewById(R.id.empty_text);
        assertEquals(app.getString(R.string.import_schedule_empty_account), text.getText().toString());
        assertEquals(View.VISIBLE, ((View) text.getParent().getParent()).getVisibility());
    }

    /**
     * The schedule page lists the Exchange accounts; switching one on asks for the calendar, and
     * once granted the account's calendar syncs.
     */
    @Test
    public void scheduleImportTurnsOnAnExchangeAccountsCalendarSync() {
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        account = new Account();
        account.mEmailAddress = "ann@example.com";
        account.mDisplayName = "Ann";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_EAS, "mail.example.com", 443, HostAuth.FLAG_SSL);
        recv.setLogin("ann@example.com", "secret");
        AccountSettingsUtils.saveAccount(app, account);
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());

        Intent intent = LoginNavigator.createScheduleIntent(app, "CALENDAR", false);
        EmailScheduleActivity schedule = Robolectric.buildActivity(EmailScheduleActivity.class, intent).setup().get();
        COUISwitchPreference row = null;
        for (long end = System.currentTimeMillis() + 20_000; row == null; ) {
            assertTrue("no row for the account", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            AddCalendarAccountFragment page = (AddCalendarAccountFragment) schedule.getSupportFragmentManager()
                    .findFragmentByTag("AddCalendarAccountFragment");
            row = page == null ? null : page.findPreference("ann@example.com");
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(schedule).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        schedule.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(row.isChecked());
        assertTrue(ContentResolver.getSyncAutomatically(
                new android.accounts.Account("ann@example.com", "com.android.exchange"), CalendarContract.AUTHORITY));
    }

    /**
     * An Exchange account added while the schedule page shows its empty view (as after its add-email button) is
     * listed on the page, which stays shown when the account list changes again.
     */
    @Test
    public void scheduleListsAnExchangeAccountAddedWhileItWasEmpty() {
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        Intent intent = LoginNavigator.createScheduleIntent(app, "CALENDAR", false);
        EmailScheduleActivity schedule = Robolectric.buildActivity(EmailScheduleActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 20_000; schedule.findViewById(R.id.empty_text) == null; ) {
            assertTrue("no empty view", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        account = new Account();
        account.mEmailAddress = "ann@example.com";
        account.mDisplayName = "Ann";
        account.getOrCreateHostAuthRecv(app).setConnection(HostAuth.SCHEME_EAS, "mail.example.com", 443, HostAuth.FLAG_SSL);
        AccountSettingsUtils.saveAccount(app, account);
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
        AddCalendarAccountFragment page = null;
        for (long end = System.currentTimeMillis() + 20_000; page == null || page.findPreference("ann@example.com") == null; ) {
            assertTrue("no row for the added account", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            page = (AddCalendarAccountFragment) schedule.getSupportFragmentManager()
                    .findFragmentByTag("AddCalendarAccountFragment");
        }

        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
        for (long end = System.currentTimeMillis() + 3_000; !page.isHidden() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertFalse(page.isHidden());
    }

    /** LoginSettingsActivity with the extras the protocol list sends; waits for its page to show the address. */
    private BaseLoginFragment settingsPage(int protocol) {
        Intent intent = new Intent(app, LoginSettingsActivity.class).putExtra("LoginEmailAccount", "alice@example.com")
                .putExtra("LoginEmailPassword", "secret").putExtra("LoginUseProtocol", true)
                .putExtra("LoginEmailProtocol", protocol);
        LoginSettingsActivity page = Robolectric.buildActivity(LoginSettingsActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 20_000; ; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            BaseLoginFragment shown = page.getLoginFragment();
            ViewDataBinding binding = shown == null || shown.getView() == null ? null : DataBindingUtil.getBinding(shown.getView());
            TextView field = binding instanceof LoginSettingsImapPop3FragmentBinding
                    ? ((LoginSettingsImapPop3FragmentBinding) binding).etSettingServerAccount
                    : binding == null ? null : binding.getRoot().findViewById(R.id.et_login_account);
            if (field != null && "alice@example.com".equals(field.getText().toString())) {
                return shown;
            }
            assertTrue("no page for protocol " + protocol, System.currentTimeMillis() < end);
        }
    }

    /**
     * An OAuth account's login opens the Office 365 sign-in page, loaded from the provider that oauth.xml points at
     * this machine with the account's address; back closes it, and the login page that waited for it; its switch row
     * leaves it for the list of mail services.
     */
    @Test
    public void oauthLoginShowsTheProvidersSignInPageAndBackClosesIt() {
        account = new Account();
        account.mEmailAddress = "ann@example.com";
        account.mDisplayName = "Ann";
        account.getOrCreateHostAuthRecv(app).setConnection(HostAuth.SCHEME_IMAP, "mail.example.com", 993,
                HostAuth.FLAG_SSL | HostAuth.FLAG_OAUTH);
        AccountSettingsUtils.saveAccount(app, account);

        OAuthLoginActivity login = Robolectric.buildActivity(OAuthLoginActivity.class,
                LoginUtils.createLoginIntent(account)).setup().get();
        ShadowActivity.IntentForResult asked = null;
        for (long end = System.currentTimeMillis() + 20_000; asked == null; ) {
            assertTrue("no sign-in page", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            asked = shadowOf(login).getNextStartedActivityForResult();
        }
        assertEquals("office365-imap", asked.intent.getStringExtra("provider"));
        OAuthAuthenticationActivity signIn = Robolectric.buildActivity(OAuthAuthenticationActivity.class, asked.intent)
                .setup().get();
        WebView web = (WebView) ((ViewGroup) signIn.findViewById(R.id.microsoft_login_webview_container)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("localhost", page.getHost());
        assertEquals("ann@example.com", page.getQueryParameter("login_hint"));
        assertEquals("http://localhost/oauth2/redirect", page.getQueryParameter("redirect_uri"));

        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
        shadowOf(login).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(login.isFinishing());

        // The page's switch row stops the sign-in and opens the list of mail services for the address.
        OAuthAuthenticationActivity again = Robolectric.buildActivity(OAuthAuthenticationActivity.class, asked.intent)
                .setup().get();
        again.findViewById(R.id.email_switch_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
        Intent choose = shadowOf(again).getNextStartedActivity();
        assertEquals(EmailChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("ann@example.com", choose.getStringExtra("LoginEmailAccount"));
    }

    /**
     * The Exchange page's certificate row starts the requestor for the server's domain; the alias that the system's
     * chooser answers goes back to the page and shows on the row.
     */
    @Test
    public void certificateRowGetsTheAliasChosenThroughTheRequestor() throws Exception {
        BaseLoginFragment exchange = settingsPage(2);
        exchange.requireView().findViewById(R.id.client_certificate_selector).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(exchange.requireActivity()).getNextStartedActivityForResult();
        assertEquals(1001, asked.requestCode);
        assertEquals("example.com", asked.intent.getStringExtra("CertificateRequestor.host"));

        EasCertificateRequestor requestor = Robolectric.buildActivity(EasCertificateRequestor.class, asked.intent)
                .setup().get();
        // KeyChain's chooser is a device service: answer as it does, through the callback it is handed.
        Intent chooser = shadowOf(requestor).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
        ((IKeyChainAliasCallback) chooser.getExtras().getBinder("response")).alias("client-cert");
        assertTrue(requestor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(requestor).getResultCode());

        shadowOf(exchange.requireActivity()).receiveResult(asked.intent, Activity.RESULT_OK,
                shadowOf(requestor).getResultIntent());
        TextView alias = exchange.requireView().findViewById(R.id.certificate_alias);
        assertEquals("client-cert", alias.getText().toString());
    }
}
