package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.readingScreenShows;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.view.EmailDrawerView;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Back on the mail screen: from a folder the drawer opened, from the reading screen, from the
 * selection, the search and the open drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderNavigationTest {
    private Context mContext;
    private Account mAccount;
    private Mailbox mInbox;

    @Before
    public void saveAccount() {
        mContext = RuntimeEnvironment.getApplication();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 143, HostAuth.FLAG_NONE);
        recv.setLogin("alice@example.com", "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
        saveMessage(mInbox, "Lunch on Friday", 2000L);
        Mailbox sent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        sent.save(mContext);
        saveMessage(sent, "Re: Lunch", 3000L);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    private void saveMessage(Mailbox box, String subject, long time) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = box.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = time;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Text of " + subject;
        message.save(mContext);
    }

    /**
     * Back, as the system hands it to the screen. A second of the wall clock passes first: the
     * search's back drops presses within the rapid-click window of ClickEventUtils.
     */
    private static void pressBack(MailActivity activity) {
        waitOutRapidClick();
        activity.onBackPressed();
        idle();
    }

    @Test
    public void backFromAMessageOfTheSentListShowsThatListThenTheInboxThenLeaves() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(activity, "Sent");
        tapRow(activity, "Re: Lunch");
        assertTrue(readingScreenShows(activity));

        // The reading screen goes back to the list it was opened from.
        pressBack(activity);
        assertFalse(readingScreenShows(activity));
        assertEquals(ViewMode.CONVERSATION_LIST, activity.getViewMode().getMode());
        List<String> rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Re: Lunch"));

        // Back from another folder's list shows the inbox's.
        pressBack(activity);
        rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Lunch on Friday"));
        assertFalse(rows.toString(), rows.contains("Re: Lunch"));
        assertTrue(activity.getFolder().isInbox());
        assertFalse(activity.isFinishing());

        // Back from the inbox leaves the program.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileSearchingEndsTheSearchAndShowsTheList() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        EmailSearchViewAnimate search = activity.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        assertEquals(ViewMode.SEARCH_SUGGESTIONS, activity.getViewMode().getMode());
        pressBack(activity);
        assertEquals(ViewMode.CONVERSATION_LIST, activity.getViewMode().getMode());
        assertEquals(COUISearchViewAnimate.STATE_INACTIVE, search.getSearchState());
        assertFalse(activity.isFinishing());

        // From the results of a word, back ends the search too, not only its results.
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        search.getSearchView().setQuery("lunch", true);
        idle();
        assertEquals(ViewMode.SEARCH_RESULTS_LIST, activity.getViewMode().getMode());
        pressBack(activity);
        assertEquals(ViewMode.CONVERSATION_LIST, activity.getViewMode().getMode());
        assertEquals(COUISearchViewAnimate.STATE_INACTIVE, search.getSearchState());
        List<String> rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Lunch on Friday"));
        assertFalse(activity.isFinishing());
    }

    /** Runs the drawer's slide to its end, as the frames of its animation do. */
    private static void settleDrawer(MailActivity activity) {
        EmailDrawerView drawer = activity.findViewById(R.id.drawer_container);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void openingAMessageLeavesTheDrawerClosed() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        assertTrue(findText(activity.findViewById(R.id.conversation_list_view), "Lunch on Friday").isShown());
        tapRow(activity, "Lunch on Friday");
        settleDrawer(activity);
        assertTrue(readingScreenShows(activity));
        // The drawer's panel is off screen: neither open nor sliding open.
        assertFalse(activity.findViewById(R.id.drawer_fragment).isShown());
    }

    @Test
    public void backWithTheDrawerOpenClosesItAndStaysOnTheList() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        activity.getDrawerController().open();
        settleDrawer(activity);
        assertTrue(activity.getActivityController().isDrawerOpen());

        pressBack(activity);
        settleDrawer(activity);
        assertFalse(activity.getActivityController().isDrawerOpen());
        assertFalse(activity.isFinishing());
        assertTrue(listRows(activity).contains("Lunch on Friday"));
        // With the drawer closed, back from the inbox leaves.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
