package com.android.email.worker;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.SuggestionsProvider;
import com.android.email.sync.ColdStartSync;
import com.android.email.ui.MailActivity;
import com.android.email.view.EmailSearchViewAnimate;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background jobs of the screens, which run as CoroutineTasks: the inbox's sync as the mail
 * screen starts, and the search's history of queries; and the rule the tasks run by.
 */
@RunWith(RobolectricTestRunner.class)
public class CoroutineTaskJobsTest {
    private static final String ADDRESS = "alice@example.com";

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
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = "Lunch on Friday";
        message.mFrom = "bob@example.com";
        message.mTo = ADDRESS;
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Shall we meet at noon?";
        message.save(mContext);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    @Test
    public void mailScreenStartAsksForTheSyncOfAnInboxNotSyncedLately() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The records live as long as the process; another test's inbox may have had this id.
        ColdStartSync.Companion.getInstance().getSyncInfoMap().clear();
        android.accounts.Account syncAccount =
                new android.accounts.Account(ADDRESS, "com.android.email");
        int asked = ShadowContentResolver.getStatus(syncAccount, EmailContent.AUTHORITY, true)
                .syncRequests;

        Robolectric.buildActivity(MailActivity.class).setup();
        await(() -> ShadowContentResolver.getStatus(syncAccount, EmailContent.AUTHORITY, true)
                .syncRequests > asked, "no sync asked for");
        Bundle extras = ShadowContentResolver.getStatus(syncAccount, EmailContent.AUTHORITY, true)
                .syncExtras;
        assertEquals(mInbox.mId, Mailbox.getMailboxIdsFromBundle(extras)[0]);
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }

    private static MailActivity startSearch() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        EmailSearchViewAnimate search = activity.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        // The search container fades in (250 ms), then its suggestions show (50 ms later).
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        idle();
        return activity;
    }

    private static List<String> chips(MailActivity activity) {
        ViewGroup group = activity.findViewById(R.id.suggestion_chip_group);
        List<String> texts = new ArrayList<>();
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> savedQueries() {
        List<String> queries = new ArrayList<>();
        try (Cursor cursor = new SuggestionsProvider().querySuggestions("")) {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(1));
            }
        }
        return queries;
    }

    @Test
    public void searchSuggestsTheQueriesSearchedBeforeAndItsClearForgetsThem() {
        // A search sent on one mail screen is saved in the history.
        MailActivity first = startSearch();
        EmailSearchViewAnimate search = first.findViewById(R.id.searchView);
        search.getSearchView().setQuery("lunch ", true);
        await(() -> savedQueries().contains("lunch"), "the query is not saved");

        // Another mail screen's search offers it as a suggestion before anything is typed.
        MailActivity second = startSearch();
        await(() -> chips(second).contains("lunch"), "no suggestion shows");
        assertTrue(second.findViewById(R.id.ll_search_suggestions_header).isShown());

        // The history's clear empties the suggestions and the saved history.
        second.findViewById(R.id.tv_search_history_clear).performClick();
        assertTrue(chips(second).isEmpty());
        await(() -> savedQueries().isEmpty(), "the history is not cleared");
    }

    /** A task whose background work waits for the test to let it finish. */
    private static class CountingTask extends CoroutineTask<Void, Void, Integer> {
        final AtomicInteger runs = new AtomicInteger();
        final AtomicInteger posted = new AtomicInteger();
        final AtomicInteger cancelled = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected Integer doInBackground(Void... params) {
            int run = runs.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return run;
        }

        @Override
        protected void onPostExecute(Integer result) {
            posted.incrementAndGet();
        }

        @Override
        protected void onCancelled() {
            cancelled.incrementAndGet();
        }
    }

    @Test
    public void secondExecuteDuringARunDoesNotRunTheTaskAgain() {
        CountingTask task = new CountingTask();
        task.execute();
        await(() -> task.runs.get() == 1, "the task does not run");
        task.execute();
        task.release.countDown();
        await(() -> task.posted.get() == 1, "the result is not posted");
        idle();
        assertEquals(1, task.runs.get());
        assertEquals(1, task.posted.get());
    }

    @Test
    public void cancelledTaskDoesNotRunOrPostItsResult() {
        CountingTask running = new CountingTask();
        running.execute();
        await(() -> running.runs.get() == 1, "the task does not run");
        running.cancel();
        running.release.countDown();
        await(() -> running.cancelled.get() == 1, "no cancel reported");
        idle();
        assertEquals(0, running.posted.get());

        CountingTask cancelled = new CountingTask();
        cancelled.release.countDown();
        cancelled.cancel();
        cancelled.execute();
        idle();
        assertEquals(0, cancelled.runs.get());
    }
}
