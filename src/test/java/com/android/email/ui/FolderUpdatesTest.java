package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.oplusui.views.refresh.BounceLayout;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.service.EmailServiceUtils;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The inbox list follows its folder's row as it changes on the mail screen: its unread count after
 * a read, the error of a sync that failed, and the sync a pull down asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderUpdatesTest {
    private static final String ADDRESS = "alice@example.com";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;
    private Mailbox mInbox;
    private EmailContent.Message mLunch;
    private GreenMail mGreenMail;

    @Before
    public void saveAccount() {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        mAccount = new Account();
        mAccount.mEmailAddress = ADDRESS;
        mAccount.mDisplayName = "Alice";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        // No server listens there: a sync fails to connect.
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", 1, HostAuth.FLAG_NONE);
        recv.setLogin(ADDRESS, "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
        mLunch = saveMessage("Lunch on Friday", 2000L);
        saveMessage("Quarterly report", 1000L);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
        if (mGreenMail != null) {
            mGreenMail.stop();
        }
    }

    private EmailContent.Message saveMessage(String subject, long time) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTimeStamp = time;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Text of " + subject;
        message.save(mContext);
        return message;
    }

    private MailActivity startMailScreen() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.conversation_list_view) != null
                && listRows(activity).contains("Lunch on Friday"), "no inbox shown");
        return activity;
    }

    /** The list's subtitle: the account's name with the folder's unread count. */
    private static String subtitle(MailActivity activity) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag(
                AbstractActivityController.TAG_CONVERSATION_LIST).requireView()
                .findViewById(R.id.tv_display_name)).getText().toString();
    }

    @Test
    public void titlesUnreadCountFollowsAMessageRead() {
        MailActivity activity = startMailScreen();
        await(() -> subtitle(activity).endsWith("(2)"),
                () -> "not two unread: " + subtitle(activity));

        tapRow(activity, "Lunch on Friday");
        await(() -> EmailContent.Message.restoreMessageWithId(mContext, mLunch.mId).mFlagRead,
                "the message opened is not read");
        await(() -> subtitle(activity).endsWith("(1)"),
                () -> "not one unread: " + subtitle(activity));
    }

    @Test
    public void syncThatFailsWhileTheListShowsShowsItsError() {
        mGreenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mGreenMail.start();
        mGreenMail.setUser(ADDRESS, ADDRESS, "another");
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", mGreenMail.getImap().getPort(),
                HostAuth.FLAG_NONE);
        recv.update(mContext, recv.toContentValues());
        MailActivity activity = startMailScreen();
        ActionableTipBar tip = activity.findViewById(R.id.tip_bar_common);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotEquals(View.VISIBLE, tip.getVisibility());

        // The sync adapter syncs the inbox: the server refuses the login.
        EmailServiceUtils.syncMailbox(mContext, mInbox.mId, Mailbox.createSyncBundle(mInbox.mId),
                new SyncResult(), true, 0);
        await(() -> {
            // The list posts its error tip 50 ms after the folder comes.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return tip.getVisibility() == View.VISIBLE;
        }, "no error shown");
        assertEquals(activity.getString(R.string.info_sync_error), tip.getText().toString());
    }

    /** One frame of the pull's animations: the clock moves on and the layout scrolls. */
    private static void frame(BounceLayout bounce) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bounce.computeScroll();
    }

    @Test
    public void pullDownsHeaderStaysWhileTheFolderSyncsAndGoesWhenItEnds() {
        MailActivity activity = startMailScreen();
        android.accounts.Account syncAccount =
                new android.accounts.Account(ADDRESS, "com.android.email");
        int asked = ShadowContentResolver.getStatus(syncAccount, EmailContent.AUTHORITY, true)
                .syncRequests;

        // A finger pulls the list down from its top, past the header's threshold, and lets go.
        BounceLayout bounce = activity.findViewById(R.id.bl_container);
        bounce.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        bounce.layout(0, 0, 1080, 2000);
        long time = android.os.SystemClock.uptimeMillis();
        bounce.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 340; y <= 1900; y += 40) {
            bounce.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        bounce.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 500, 1900, 0));
        for (int i = 0; i < 6; i++) {
            frame(bounce);
        }
        ShadowContentResolver.Status status =
                ShadowContentResolver.getStatus(syncAccount, EmailContent.AUTHORITY, true);
        await(() -> status.syncRequests > asked, "no sync asked for");
        await(() -> activity.getActivityController().getFolder().isSyncInProgress(),
                "the inbox is not syncing");

        // The list changes while the folder syncs: a message is deleted. The header stays.
        mContext.getContentResolver().delete(EmailProvider.uiUri("uimessage", mLunch.mId), null,
                null);
        await(() -> !listRows(activity).contains("Lunch on Friday"), "row not deleted");
        idle();
        assertTrue(bounce.isRefreshing());

        // The sync adapter runs the sync asked for; it ends (the server can't be reached).
        Bundle extras = status.syncExtras;
        EmailServiceUtils.syncMailbox(mContext, Mailbox.getMailboxIdsFromBundle(extras)[0], extras,
                new SyncResult(), true, 0);
        await(() -> !bounce.isRefreshing(), "the header stays after the sync");
    }
}
