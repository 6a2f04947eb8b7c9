package com.android.email.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

/** The inbox's sync that the mail screen asks for as it starts, and its retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class ColdStartSyncTest {
    private static final String ADDRESS = "alice@example.com";
    private static final android.accounts.Account SYNC_ACCOUNT =
            new android.accounts.Account(ADDRESS, "com.android.email");

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;
    private Mailbox mInbox;

    @Before
    public void saveAccount() {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = ADDRESS;
        mAccount.mDisplayName = ADDRESS;
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 143, HostAuth.FLAG_NONE);
        recv.setLogin(ADDRESS, "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The records live as long as the process; another test's inbox may have had this id.
        ColdStartSync.Companion.getInstance().getSyncInfoMap().clear();
    }

    @After
    public void deleteAccount() {
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    /** Idles the main looper until the condition holds, for up to ten seconds of real time. */
    private static void await(BooleanSupplier condition, String message) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            assertTrue(message, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int syncRequests() {
        return ShadowContentResolver.getStatus(SYNC_ACCOUNT, EmailContent.AUTHORITY, true)
                .syncRequests;
    }

    /** Starts the mail screen and tells whether it asked for the inbox's sync. */
    private static boolean startAsksForSync() {
        int asked = syncRequests();
        Robolectric.buildActivity(MailActivity.class).setup();
        try {
            await(() -> syncRequests() > asked, "no sync asked for");
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The inbox's sync ends with this result, written as the sync adapter writes it. */
    private void syncEnds(int lastSyncResult, int recordStatus) {
        ContentValues values = new ContentValues();
        values.put(Mailbox.UI_LAST_SYNC_RESULT, lastSyncResult);
        values.put(Mailbox.UI_SYNC_STATUS, 0);
        mInbox.update(mContext, values);
        EmailProvider.notifyMailboxChanged(mContext, mInbox);
        await(() -> ColdStartSync.Companion.getInstance().getSyncInfoMap().get(mInbox.mId)
                .getSyncStatus() == recordStatus, "the sync's end is not recorded");
    }

    @Test
    public void failedColdStartSyncIsAskedForAgainOnTheNextStartAndAFinishedOneIsNot() {
        assertTrue(startAsksForSync());
        // A connection error (1) fails the sync: the next start asks again.
        syncEnds(1, 4);
        assertTrue(startAsksForSync());
        // This one succeeds (0): a third start asks no more.
        syncEnds(0, 2);
        assertFalse(startAsksForSync());
    }
}
