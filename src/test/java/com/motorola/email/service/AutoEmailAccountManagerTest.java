package com.motorola.email.service;

import static com.android.email.ui.ScreenTestSupport.await;

import android.app.Application;
import android.content.Intent;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provisioning service's account requests. */
@RunWith(RobolectricTestRunner.class)
public class AutoEmailAccountManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A delete request naming an account's address removes that account. */
    @Test
    public void deleteRequestRemovesTheAccount() {
        Account account = new Account();
        account.mEmailAddress = "dan@example.com";
        account.mDisplayName = "dan@example.com";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection("imap", "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin("dan@example.com", "secret");
        account.save(app);

        AutoEmailAccountManager service = Robolectric.buildService(AutoEmailAccountManager.class).create().get();
        service.onHandleIntent(new Intent("com.motorola.email.DELETE_ACCOUNT")
                .putExtra("email_array", new String[] {"Dan@example.com"}));
        await(() -> Account.restoreAccountWithId(app, account.mId) == null, "account not deleted");
    }

    /** A create request for an IMAP account saves the account. */
    @Test
    public void createRequestSavesTheAccount() {
        AutoEmailAccountManager service = Robolectric.buildService(AutoEmailAccountManager.class).create().get();
        service.onHandleIntent(new Intent("com.motorola.email.AUTO_CREATE_ACCOUNT")
                .putExtra("email", "eve@example.com").putExtra("user_name", "Eve").putExtra("server_type", "imap")
                .putExtra("pass_encrypted", 0)
                .putExtra("in_login", "eve").putExtra("in_password", "secret")
                .putExtra("in_server_address", "imap.example.com").putExtra("in_server_port", 993)
                .putExtra("in_security", 1)
                .putExtra("out_login", "eve").putExtra("out_password", "secret")
                .putExtra("out_server_address", "smtp.example.com").putExtra("out_server_port", 465)
                .putExtra("out_security", 1));
        await(() -> Account.getAccountIdFromEmailAddress(app, "eve@example.com") > 0, "account not saved");
    }
}
