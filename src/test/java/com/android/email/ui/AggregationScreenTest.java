package com.android.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.longPressRow;
import static com.android.email.ui.ScreenTestSupport.tap;
import static com.android.email.ui.ScreenTestSupport.tapPopupItem;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.browse.SelectedConversationsNavigationView;
import com.android.email.compose.ComposeActivity;
import com.android.email.contact.ContactEditActivity;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.email.utils.ConversationUtils;
import com.android.email.utils.FragmentStatePagerAdapter2;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The group-by-subject (aggregation) mode: the inbox's messages of one subject are one row, which
 * opens the aggregation screen with the group's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregationScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;
    private Mailbox mInbox;
    private MailActivity mActivity;
    private View mBar;

    @Before
    public void saveAccount() {
        MailPrefs.getInstance().setPolicyAgreed(true);
        // Grouping is on, as it starts, whatever a test before switched.
        MailPrefs.getInstance().setTopicMergeEnabled(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "mail.example.com", 143, HostAuth.FLAG_NONE);
        recv.setLogin("alice@example.com", "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    private long saveMessage(Mailbox box, String subject, String text, long time, boolean read) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = box.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = time;
        message.mFlagRead = read;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = text;
        message.mSnippet = text;
        message.save(mContext);
        return message.mId;
    }

    private List<Conversation> conversations(Uri uri) {
        List<Conversation> rows = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(uri,
                UIProvider.CONVERSATION_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new Conversation(cursor));
            }
        }
        return rows;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    /** Whether a text view under the view shows the text on the screen. */
    private static boolean shows(View view, String text) {
        View found = findText(view, text);
        return found != null && found.isShown();
    }

    /** Taps the clickable view that holds the text, once the screen's layout shows it. */
    private static void tapText(View screen, String text) {
        await(() -> {
            layout(screen);
            return shows(screen, text);
        }, text);
        View row = findText(screen, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Taps the view, which the screen shows and enables. */
    /** Starts the mail screen on the inbox and waits for its rows. */
    private MailActivity startInbox(String row) {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        await(() -> listRows(activity).contains(row), "inbox rows");
        return activity;
    }

    /** Taps the group's row and waits for its screen to list that many messages. */
    private static AggregationController openGroup(MailActivity activity, String row, int count) {
        waitOutRapidClick();
        tapText(activity.findViewById(R.id.conversation_list_view), row);
        AggregationController controller = activity.getAggregationController();
        await(() -> controller.getListFragment() != null
                && controller.getListFragment().getMessageCount() == count, "group's messages");
        return controller;
    }

    @Test
    public void subjectGroupOpensTheAggregationScreenAndItsMessageDetail() throws Exception {
        saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, true);
        saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, false);
        saveMessage(mInbox, "Budget", "The figures.", 2000L, true);
        MailActivity activity = startInbox("Budget");
        View list = activity.findViewById(R.id.conversation_list_view);

        // One row for the group, under its newest subject and with its count.
        assertNull(findText(list, "Lunch"));
        View groupRow = findText(list, "Re: Lunch");
        while (groupRow.findViewById(R.id.messages_number) == null) {
            groupRow = (View) groupRow.getParent();
        }
        assertEquals("2", ((TextView) groupRow.findViewById(R.id.messages_number)).getText()
                .toString());

        // The row opens the aggregation screen with the group's messages.
        AggregationController controller = openGroup(activity, "Re: Lunch", 2);
        assertTrue(activity.getActivityController().isAggregating());
        View screen = activity.findViewById(R.id.aggregation_conversation_view);
        assertEquals(View.VISIBLE, screen.getVisibility());

        // A message tapped there opens its detail.
        tapText(screen, "Shall we meet at noon?");
        View pager = activity.findViewById(R.id.conversation_pager);
        await(() -> {
            layout(pager);
            return pager.isShown() && findText(pager, "Lunch") != null;
        }, "detail");
        assertTrue(controller.isConversationDetailMode());
        assertEquals(View.GONE, screen.getVisibility());

        // Back leaves the detail for the group's list, then the list for the inbox.
        activity.onBackPressed();
        assertFalse(controller.isConversationDetailMode());
        assertEquals(View.VISIBLE, screen.getVisibility());
        activity.onBackPressed();
        await(() -> !activity.getActivityController().isAggregating(), "inbox");
        assertNull(controller.getListFragment());
        await(() -> {
            layout(list);
            return shows(list, "Re: Lunch");
        }, "inbox row");
    }

    /**
     * Two messages of a group beside another, the inbox started and the group's older message
     * opened from its screen: the message's id; its bar is mBar.
     */
    private long openGroupsOlderMessage() {
        long first = saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, true);
        saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, true);
        saveMessage(mInbox, "Budget", "The figures.", 2000L, true);
        mActivity = startInbox("Budget");
        openGroup(mActivity, "Re: Lunch", 2);
        tapText(mActivity.findViewById(R.id.aggregation_conversation_view),
                "Shall we meet at noon?");
        ViewPager pager = mActivity.findViewById(R.id.conversation_pager);
        await(() -> {
            layout(pager);
            Fragment page = pager.getAdapter() == null ? null : ((FragmentStatePagerAdapter2)
                    pager.getAdapter()).getFragment(pager.getCurrentItem());
            mBar = page == null || page.getView() == null ? null
                    : page.requireView().findViewById(R.id.navigation_tool);
            return mBar != null && findText(page.requireView(), "Lunch") != null;
        }, "detail");
        return first;
    }

    @Test
    public void groupMessageBarStarsAndForwardsTheMessage() {
        long first = openGroupsOlderMessage();

        tap(mBar.findViewById(R.id.navigation_layout_star));
        await(() -> message(first).mFlagFavorite, "starred");
        tap(mBar.findViewById(R.id.navigation_forward));
        tapPopupItem(mActivity.getString(R.string.forward));
        Intent compose = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(ComposeActivity.FORWARD, compose.getIntExtra("action", -1));
        assertEquals(first, ((com.android.email.providers.Message) compose.getParcelableExtra(
                "in-reference-to-message")).id);
    }

    @Test
    public void groupMessageBarsUnreadMarksItAndShowsTheGroupAgain() {
        long first = openGroupsOlderMessage();

        tap(mBar.findViewById(R.id.navigation_unread));
        await(() -> !message(first).mFlagRead, "unread");
        assertFalse(mActivity.getAggregationController().isConversationDetailMode());
        assertEquals(View.VISIBLE,
                mActivity.findViewById(R.id.aggregation_conversation_view).getVisibility());
        idle();
        assertFalse(message(first).mFlagRead);
    }

    @Test
    public void openGroupScreenFollowsTheGroupsNewAndDeletedMessages() {
        saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, true);
        long reply = saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, true);
        saveMessage(mInbox, "Budget", "The figures.", 2000L, true);
        AggregationController controller = openGroup(startInbox("Budget"), "Re: Lunch", 2);

        // A message of the group arrives: the sync tells the inbox's readers. The first change
        // after the screen opened shows at once.
        saveMessage(mInbox, "RE: Lunch", "See you there.", 4000L, false);
        EmailProvider.notifyMailboxChanged(mContext, mInbox);
        await(() -> controller.getListFragment().getMessageCount() == 3, "arrived message");

        // A message of the group is deleted: the screen holds one less (a later change shows
        // after a second of the screen's clock).
        mContext.getContentResolver().delete(EmailProvider.uiUri("uimessage", reply), null, null);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return controller.getListFragment().getMessageCount() == 2;
        }, "deleted message");
    }

    @Test
    public void messageDeletedOnTheGroupScreenLeavesItFollowingTheGroup() {
        saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, true);
        long reply = saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, true);
        saveMessage(mInbox, "Budget", "The figures.", 2000L, true);
        MailActivity activity = startInbox("Budget");
        AggregationController controller = openGroup(activity, "Re: Lunch", 2);

        // A long press selects the message; the selection bar's delete asks, then deletes it.
        View screen = activity.findViewById(R.id.aggregation_conversation_view);
        await(() -> {
            layout(screen);
            return shows(screen, "Noon is fine.");
        }, "group's message");
        View row = findText(screen, "Noon is fine.");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        idle();
        waitOutRapidClick();
        SelectedConversationsNavigationView bar =
                screen.findViewById(R.id.selection_navigation_tool);
        tap(bar.findViewById(R.id.navigation_delete));
        tap(((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL));
        await(() -> message(reply) == null || message(reply).mMailboxKey != mInbox.mId,
                "deleted");
        await(() -> controller.getListFragment().getMessageCount() == 1, "one left");

        // The screen goes on following the group: a message that arrives shows.
        saveMessage(mInbox, "RE: Lunch", "See you there.", 4000L, false);
        EmailProvider.notifyMailboxChanged(mContext, mInbox);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return controller.getListFragment().getMessageCount() == 2;
        }, "arrived message");
    }

    private EmailContent.Message message(long id) {
        return EmailContent.Message.restoreMessageWithId(mContext, id);
    }

    private boolean outOfInbox(long id) {
        return message(id) == null || message(id).mMailboxKey != mInbox.mId;
    }

    /** Long-presses the list's row and taps the selection bar's action. */
    private static void selectAndTap(MailActivity activity, String row, int action) {
        longPressRow(activity, row);
        tap(activity.findViewById(action));
        idle();
    }

    @Test
    public void selectionBarActionsOnAGroupRowReachEachOfItsMessages() {
        long first = saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, false);
        long last = saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, false);
        long other = saveMessage(mInbox, "Budget", "The figures.", 2000L, false);
        MailActivity activity = startInbox("Budget");

        selectAndTap(activity, "Re: Lunch", R.id.navigation_read);
        await(() -> message(first).mFlagRead && message(last).mFlagRead, "group read");
        selectAndTap(activity, "Re: Lunch", R.id.navigation_star);
        await(() -> message(first).mFlagFavorite && message(last).mFlagFavorite, "group starred");
        assertFalse(message(other).mFlagRead || message(other).mFlagFavorite);

        // Delete asks first; its confirm button takes the group's messages out of the inbox.
        selectAndTap(activity, "Re: Lunch", R.id.navigation_delete);
        tap(((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL));
        await(() -> outOfInbox(first) && outOfInbox(last), "group deleted");
        assertFalse(outOfInbox(other));
        await(() -> !listRows(activity).contains("Re: Lunch"), "group row gone");
    }

    private List<Long> messageIds(Uri uri) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(uri,
                UIProvider.MESSAGE_PROJECTION, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    @Test
    public void groupRowCarriesTheGroupsStateAndItsMessagesListNewestFirst() {
        long first = saveMessage(mInbox, "Lunch", "Noon?", 1000L, true);
        long last = saveMessage(mInbox, "RE: Fwd: Lunch", "Fine.", 3000L, true);
        long middle = saveMessage(mInbox, "Re: Lunch", "Where?", 2000L, false);
        long other = saveMessage(mInbox, "Budget", "Figures.", 1500L, true);
        Mailbox sent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        sent.save(mContext);
        long reply = saveMessage(sent, "Re: Lunch", "Here.", 2500L, true);

        List<Conversation> rows = conversations(EmailProvider.uiUri("uimessages", mInbox.mId));
        assertEquals(2, rows.size());
        Conversation group = rows.get(0);
        assertTrue(group.isSubjectAggregation());
        assertEquals(3, group.getMessageCount());
        assertEquals("RE: Fwd: Lunch", group.subject);
        assertFalse(group.read);
        assertTrue(group.id < 0);
        assertEquals(other, rows.get(1).id);
        assertEquals(1, rows.get(1).getMessageCount());

        // The group's messages in the folder, newest first: on the aggregation screen (the
        // conversation's message list) and in its pages (the conversations of one message).
        Uri list = EmailContent.MESSAGE_LIST_URI.buildUpon().appendPath(Long.toString(group.id))
                .appendQueryParameter("folderId", Long.toString(mInbox.mId))
                .appendQueryParameter("subjectId", Long.toString(group.threadId)).build();
        assertEquals(List.of(last, middle, first), messageIds(list));
        List<Conversation> pages = conversations(EmailContent.CONVERSATION_URI.buildUpon()
                .appendPath(Long.toString(first))
                .appendQueryParameter("folderId", Long.toString(mInbox.mId)).build());
        assertEquals(3, pages.size());
        assertEquals(middle, pages.get(1).id);
        assertEquals(1, pages.get(1).getMessageCount());
        // An inbox's pages (includeSent) hold the group's sent messages too.
        List<Long> withSent = new ArrayList<>();
        try (Cursor cursor = ConversationUtils.queryConversations(Long.toString(first),
                Folder.TYPE_INBOX, Long.toString(mInbox.mId), Long.toString(mAccount.mId), 0)) {
            while (cursor.moveToNext()) {
                withSent.add(cursor.getLong(0));
            }
        }
        assertEquals(List.of(last, reply, middle, first), withSent);
        // One message's list is that message.
        assertEquals(List.of(other), messageIds(EmailContent.MESSAGE_LIST_URI.buildUpon()
                .appendPath(Long.toString(other))
                .appendQueryParameter("folderId", Long.toString(mInbox.mId))
                .appendQueryParameter("subjectId", Long.toString(rows.get(1).threadId)).build()));

        // The sent folder does not group (ConversationHelper.isSupported).
        saveMessage(sent, "Re: Lunch", "Again.", 2600L, true);
        assertEquals(2, conversations(EmailProvider.uiUri("uimessages", sent.mId)).size());
        assertEquals(reply, conversations(EmailProvider.uiUri("uimessages", sent.mId)).get(1).id);
    }

    @Test
    public void withGroupingOffEachMessageIsItsOwnRow() {
        MailPrefs.getInstance().setTopicMergeEnabled(false);
        saveMessage(mInbox, "Lunch", "Noon?", 1000L, true);
        saveMessage(mInbox, "Re: Lunch", "Fine.", 3000L, false);

        List<Conversation> rows = conversations(EmailProvider.uiUri("uimessages", mInbox.mId));
        assertEquals(2, rows.size());
        for (Conversation row : rows) {
            assertEquals(1, row.getMessageCount());
            assertEquals(row.id, row.threadId);
        }
    }

    @Test
    public void sendersAvatarOnTheGroupScreenOpensTheSendersContact() {
        MailPrefs.getInstance().setShowAvatarEnabled(true);
        try {
            saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, true);
            long reply = saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, true);
            ContentValues from = new ContentValues();
            from.put("fromList", "Bob <bob@example.com>");
            mContext.getContentResolver().update(ContentUris.withAppendedId(
                    EmailContent.Message.CONTENT_URI, reply), from, null, null);
            saveMessage(mInbox, "Budget", "The figures.", 2000L, true);
            mActivity = startInbox("Budget");
            openGroup(mActivity, "Re: Lunch", 2);
            View screen = mActivity.findViewById(R.id.aggregation_conversation_view);
            await(() -> {
                layout(screen);
                return shows(screen, "Noon is fine.");
            }, "group's messages");
            View row = findText(screen, "Noon is fine.");
            while (row.findViewById(R.id.sender_avatar) == null) {
                row = (View) row.getParent();
            }

            tap(row.findViewById(R.id.sender_avatar));
            // The screen's own permission request may be started beside it.
            Intent contact;
            do {
                contact = shadowOf(mActivity).getNextStartedActivity();
            } while (contact != null && contact.getComponent() == null);
            assertNotNull("contact screen", contact);
            assertEquals(ContactEditActivity.class.getName(), contact.getComponent().getClassName());
            assertEquals("bob@example.com", contact.getStringExtra("contact_mail"));
            assertEquals("Bob", contact.getStringExtra("contact_name"));
        } finally {
            MailPrefs.getInstance().setShowAvatarEnabled(false);
        }
    }
}
