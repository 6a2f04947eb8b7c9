package com.android.email.sync;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The inbox's sync that the mail screen asks for as it starts, and its retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class ColdStartSyncTest {
    private static final String ADDRESS = "alice@example.com";
    private static final android.accounts.Account SYNC_ACCOUNT =
            new android.accounts.Account(ADDRESS, "com.android.email");

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MailActivity>> mStarted = new ArrayList<>();
    private GreenMail mGreenMail;
    private Account mAccount;
    private HostAuth mRecv;

    @Before
    public void saveAccount() throws Exception {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = ADDRESS;
        mAccount.mDisplayName = ADDRESS;
        mAccount.mSenderName = "Alice";
        // A port that nothing listens on: the server can't be reached yet.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        mRecv = mAccount.getOrCreateHostAuthRecv(mContext);
        mRecv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", closedPort, HostAuth.FLAG_NONE);
        mRecv.setLogin(ADDRESS, "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox").save(mContext);
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The records live as long as the process; another test's inbox may have had this id.
        ColdStartSync.Companion.getInstance().getSyncInfoMap().clear();
    }

    @After
    public void deleteAccount() {
        for (ActivityController<MailActivity> started : mStarted) {
            started.pause().stop().destroy();
        }
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
        if (mGreenMail != null) {
            mGreenMail.stop();
        }
    }

    private static ShadowContentResolver.Status requestedSyncs() {
        return ShadowContentResolver.getStatus(SYNC_ACCOUNT, EmailContent.AUTHORITY, true);
    }

    /** Starts the mail screen; once its inbox shows, it has asked for the inbox's sync or not. */
    private void startMailScreen(boolean asksForSync) {
        int asked = requestedSyncs().syncRequests;
        ActivityController<MailActivity> started = Robolectric.buildActivity(MailActivity.class);
        mStarted.add(started);
        MailActivity activity = started.setup().get();
        await(() -> activity.findViewById(R.id.conversation_list_view) != null, "no inbox shown");
        if (asksForSync) {
            await(() -> requestedSyncs().syncRequests > asked, "no sync asked for");
        } else {
            idle();
            assertEquals("a sync asked for", asked, requestedSyncs().syncRequests);
        }
    }

    /** The sync adapter runs the inbox's sync that was asked for, to its end. */
    private void runRequestedSync() {
        Bundle extras = requestedSyncs().syncExtras;
        EmailServiceUtils.syncMailbox(mContext, Mailbox.getMailboxIdsFromBundle(extras)[0], extras,
                new SyncResult(), true, 0);
    }

    @Test
    public void failedColdStartSyncIsAskedForAgainOnTheNextStartAndAFinishedOneIsNot() {
        startMailScreen(true);
        // The server can't be reached: the sync fails with a connection error.
        runRequestedSync();
        startMailScreen(true);

        // The server answers this time: the sync succeeds, and a third start asks no more.
        mGreenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mGreenMail.start();
        mGreenMail.setUser(ADDRESS, ADDRESS, "secret");
        mRecv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", mGreenMail.getImap().getPort(),
                HostAuth.FLAG_NONE);
        mRecv.update(mContext, mRecv.toContentValues());
        runRequestedSync();
        startMailScreen(false);
    }
}
