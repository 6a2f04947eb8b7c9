package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.longPressRow;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.garberex.appcompat.toolbar.COUIToolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool bar menus of the mail screen: the conversation list's menu and its selection mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarMenusTest {
    private Context mContext;
    private Account mAccount;
    private Mailbox mInbox;
    private final List<EmailContent.Message> mMessages = new ArrayList<>();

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
        saveMessage("Lunch on Friday", 2000L);
        saveMessage("Quarterly report", 1000L);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    private void saveMessage(String subject, long time) {
        saveMessage(mInbox, subject, time);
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
        mMessages.add(message);
    }

    /** Taps the tool bar's menu item, as its button or its overflow entry does. */
    private static void tapMenuItem(COUIToolbar toolbar, int id) {
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void listSelectionModeSelectsAllThenNoneAndCancels() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        COUIToolbar toolbar = activity.findViewById(R.id.mail_toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.select_all));

        // A long press selects the row: the bar offers cancel and select all.
        longPressRow(activity, "Lunch on Friday");
        assertEquals(1, activity.getCheckedConversations().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.cancel_select));
        tapMenuItem(toolbar, R.id.select_all);
        assertEquals(2, activity.getCheckedConversations().size());
        assertEquals(activity.getString(R.string.str_select_none),
                toolbar.getMenu().findItem(R.id.select_all).getTitle().toString());

        // With every row selected, the item selects none, and the list's menu is back.
        tapMenuItem(toolbar, R.id.select_all);
        assertTrue(activity.getCheckedConversations().isEmpty());
        Menu menu = toolbar.getMenu();
        assertNull(menu.findItem(R.id.select_all));
        assertNotNull(menu.findItem(R.id.read_all));

        // Cancel leaves the selection mode with what was selected.
        longPressRow(activity, "Quarterly report");
        assertEquals(1, activity.getCheckedConversations().size());
        tapMenuItem(toolbar, R.id.cancel_select);
        assertTrue(activity.getCheckedConversations().isEmpty());
        assertNull(toolbar.getMenu().findItem(R.id.cancel_select));
    }

    @Test
    public void listEditStartsTheSelectionModeWithNothingSelected() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        COUIToolbar toolbar = activity.findViewById(R.id.mail_toolbar);
        // A selection that ended leaves the list's own items answering again.
        longPressRow(activity, "Lunch on Friday");
        tapMenuItem(toolbar, R.id.cancel_select);

        tapMenuItem(toolbar, R.id.edit);
        assertTrue(activity.getCheckedConversations().isEmpty());
        assertEquals(activity.getString(R.string.select_item), toolbar.getTitle().toString());
        tapMenuItem(toolbar, R.id.select_all);
        assertEquals(2, activity.getCheckedConversations().size());
        tapMenuItem(toolbar, R.id.cancel_select);
        assertTrue(activity.getCheckedConversations().isEmpty());
        assertNotNull(toolbar.getMenu().findItem(R.id.edit));

        // Entered by edit, the empty selection mode also ends on cancel.
        tapMenuItem(toolbar, R.id.edit);
        tapMenuItem(toolbar, R.id.cancel_select);
        assertNull(toolbar.getMenu().findItem(R.id.select_all));
        assertNotNull(toolbar.getMenu().findItem(R.id.edit));
    }

    @Test
    public void listReadAllMarksEveryConversationRead() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapMenuItem(activity.findViewById(R.id.mail_toolbar), R.id.read_all);
        for (EmailContent.Message message : mMessages) {
            assertTrue(message.mSubject, EmailContent.Message.restoreMessageWithId(mContext,
                    message.mId).mFlagRead);
        }
    }

    @Test
    public void sentFoldersSearchItemOpensTheSearch() {
        Mailbox sent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        sent.save(mContext);
        saveMessage(sent, "Re: Lunch", 3000L);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        COUIToolbar toolbar = activity.findViewById(R.id.mail_toolbar);
        // The inbox searches from the bar above its list; the sent folder from its tool bar.
        assertTrue(!toolbar.getMenu().findItem(R.id.search_conversation).isVisible());
        openFolder(activity, "Sent");
        toolbar = activity.getActivityController().getConversationListFragment().requireView()
                .findViewById(R.id.mail_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.search_conversation).isVisible());

        tapMenuItem(toolbar, R.id.search_conversation);
        COUISearchViewAnimate search = activity.getActivityController()
                .getConversationListFragment().requireView().findViewById(R.id.searchView);
        assertEquals(COUISearchViewAnimate.STATE_ACTIVE, search.getSearchState());
        assertEquals(ViewMode.SEARCH_SUGGESTIONS, activity.getViewMode().getMode());
    }
}
