package com.email.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.email.sdk.customUtil.sdk.Bundle2;
import com.email.sdk.provider.Account2;
import com.email.sdk.provider.HostAuth;
import com.email.sdk.provider.Mailbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The SDK's Exchange service: what a mailbox sync asks of the platform. */
@RunWith(RobolectricTestRunner.class)
public class EasEmailServiceStubTest {

    /** With only the contacts permissions granted, an inbox sync asks for the contacts sync, not the calendar's. */
    @Test
    public void inboxSyncWithContactsPermissionSyncsContacts() {
        Application app = RuntimeEnvironment.getApplication();
        startup.StartupInitializer.init(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        HostAuth recv = new HostAuth();
        recv.setProtocol("eas");
        recv.save();
        Account2 account = new Account2();
        account.setEmailAddress("user@example.com");
        account.setHostAuthKeyRecv(recv.getId());
        account.save();
        Mailbox inbox = new Mailbox();
        inbox.setAccountKey(account.getId());
        inbox.setType(Mailbox.TYPE_INBOX);
        inbox.save();
        android.accounts.Account system = new android.accounts.Account("user@example.com", "com.android.exchange");
        ContentResolver.setIsSyncable(system, "com.android.contacts", 1);
        ContentResolver.setIsSyncable(system, "com.android.calendar", 1);

        new EasEmailServiceStub().startSync(account.getId(), inbox.getId(), new Bundle2(0));

        assertEquals(1, ShadowContentResolver.getStatus(system, "com.android.contacts", true).syncRequests);
        assertEquals(0, ShadowContentResolver.getStatus(system, "com.android.calendar", true).syncRequests);
    }
}
