package com.android.email.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.login.LoginNavigator;
import com.android.email.login.fragment.AddCalendarAccountFragment;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.garberex.appcompat.preference.COUISwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The login pages' help page and the page that imports an Exchange account's calendar. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @After
    public void deleteAccount() {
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
}
