package com.android.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Conversation;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The group-by-subject (aggregation) mode: the inbox's messages of one subject are one row, which
 * opens the aggregation screen with the group's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregationScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;
    private Mailbox mInbox;

    @Before
    public void saveAccount() {
        MailPrefs.getInstance().setPolicyAgreed(true);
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

    /** Idles the main looper until the condition holds, or fails after a few seconds. */
    private static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    private static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the clickable view that holds the text, once the screen's layout shows it. */
    private static void tapText(View screen, String text) {
        waitFor(text, () -> {
            layout(screen);
            return findText(screen, text) != null;
        });
        View row = findText(screen, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void subjectGroupOpensTheAggregationScreenAndItsMessageDetail() throws Exception {
        saveMessage(mInbox, "Lunch", "Shall we meet at noon?", 1000L, true);
        saveMessage(mInbox, "Re: Lunch", "Noon is fine.", 3000L, false);
        saveMessage(mInbox, "Budget", "The figures.", 2000L, true);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        View list = activity.findViewById(R.id.conversation_list_view);
        waitFor("inbox rows", () -> {
            layout(list);
            return findText(list, "Budget") != null;
        });

        // One row for the group, under its newest subject and with its count.
        assertNull(findText(list, "Lunch"));
        View groupRow = findText(list, "Re: Lunch");
        while (groupRow.findViewById(R.id.messages_number) == null) {
            groupRow = (View) groupRow.getParent();
        }
        assertEquals("2", ((TextView) groupRow.findViewById(R.id.messages_number)).getText()
                .toString());

        // The row opens the aggregation screen with the group's messages.
        tapText(list, "Re: Lunch");
        AggregationController controller = activity.getAggregationController();
        waitFor("aggregation list", () -> controller.getListFragment() != null
                && controller.getListFragment().getMessageCount() == 2);
        assertTrue(activity.getActivityController().isAggregating());
        View screen = activity.findViewById(R.id.aggregation_conversation_view);
        assertEquals(View.VISIBLE, screen.getVisibility());

        // A message tapped there opens its detail.
        tapText(screen, "Shall we meet at noon?");
        View pager = activity.findViewById(R.id.conversation_pager);
        waitFor("detail", () -> {
            layout(pager);
            return pager.isShown() && findText(pager, "Lunch") != null;
        });
        assertTrue(controller.isConversationDetailMode());
        assertEquals(View.GONE, screen.getVisibility());

        // Back leaves the detail for the group's list, then the list for the inbox.
        activity.onBackPressed();
        assertFalse(controller.isConversationDetailMode());
        assertEquals(View.VISIBLE, screen.getVisibility());
        activity.onBackPressed();
        waitFor("inbox", () -> !activity.getActivityController().isAggregating());
        assertNull(controller.getListFragment());
        waitFor("inbox row", () -> {
            layout(list);
            return list.isShown() && findText(list, "Re: Lunch") != null;
        });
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
}
