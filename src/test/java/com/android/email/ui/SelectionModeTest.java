package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.longPressRow;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.toolbar.COUIToolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The conversation list's selection mode: back while selecting, and the selection bar's actions
 * on the selected rows, each of which ends the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionModeTest {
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
        saveMessage(mInbox, "Lunch on Friday", 3000L, false);
        saveMessage(mInbox, "Quarterly report", 2000L, false);
        saveMessage(mInbox, "Holiday plans", 1000L, true);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    private long saveMessage(Mailbox box, String subject, long time, boolean read) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = box.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = time;
        message.mFlagRead = read;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Text of " + subject;
        message.save(mContext);
        return message.mId;
    }

    private EmailContent.Message message(String subject) {
        return EmailContent.restoreContentsWhere(mContext, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "subject=?", new String[] {subject}).get(0);
    }

    private MailActivity startMailScreen() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Long-presses the first row and taps the other rows, as a user picks several. */
    private static void select(MailActivity activity, String... subjects) {
        longPressRow(activity, subjects[0]);
        for (int i = 1; i < subjects.length; i++) {
            waitOutRapidClick();
            tapRow(activity, subjects[i]);
        }
        assertEquals(subjects.length, activity.getCheckedConversations().size());
    }

    /** Whether the message has left the mailbox (moved to the trash or deleted). */
    private boolean leftBox(long id, Mailbox box) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, id);
        return message == null || message.mMailboxKey != box.mId;
    }

    /** Taps the folder of that name in the chooser that the selection bar's move opened. */
    private static void chooseFolder(MailActivity activity, String name) {
        View layout = activity.getActivityController().getConversationListFragment()
                .requireView().findViewById(R.id.conversation_list_view);
        while (!(layout instanceof ConversationViewLayout)) {
            layout = (View) layout.getParent();
        }
        com.garberex.appcompat.poplist.COUIPopupListWindow chooser =
                ((ConversationViewLayout) layout).getSelectionPopDialog();
        assertTrue(chooser.isShowing());
        int position = -1;
        for (int i = 0; i < chooser.getItemList().size(); i++) {
            if (name.equals(chooser.getItemList().get(i).getTitle())) {
                position = i;
            }
        }
        assertTrue(name, position >= 0);
        chooser.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Taps the delete dialog's button (its neutral button deletes) and answers its label. */
    private static String tapDeleteDialog(int which) {
        android.widget.Button button = ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(which);
        String label = button.getText().toString();
        button.performClick();
        idle();
        return label;
    }

    /** Taps the selection bar's item. */
    private static void tapBar(MailActivity activity, int id) {
        View item = activity.findViewById(id);
        assertNotNull(item);
        item.performClick();
        idle();
    }

    /**
     * The selection has ended: nothing selected, the list's tool bar has its own items and the
     * selection bar has slid away.
     */
    private static void assertSelectionEnded(MailActivity activity) {
        assertTrue(activity.getCheckedConversations().isEmpty());
        ConversationListFragment list = activity.getActivityController()
                .getConversationListFragment();
        assertFalse(list.isCabMode());
        COUIToolbar toolbar = list.requireView().findViewById(R.id.mail_toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.cancel_select));
        settle();
        View bar = list.requireView().findViewById(R.id.navigation_delete);
        while (!(bar instanceof COUINavigationView)) {
            bar = (View) bar.getParent();
        }
        assertNotEquals(View.VISIBLE, bar.getVisibility());
    }

    /** The back key, as the device sends it. */
    private static void pressBack(MailActivity activity) {
        waitOutRapidClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backWhileSelectingEndsTheSelectionAndStaysOnTheList() {
        MailActivity activity = startMailScreen();
        select(activity, "Lunch on Friday", "Quarterly report");

        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertSelectionEnded(activity);
        assertTrue(listRows(activity).contains("Lunch on Friday"));

        // Entered by the tool bar's edit, with nothing selected, back ends it too.
        COUIToolbar toolbar = activity.findViewById(R.id.mail_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.edit, 0);
        idle();
        assertNotNull(toolbar.getMenu().findItem(R.id.cancel_select));
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertSelectionEnded(activity);

        // Out of the selection, back from the inbox leaves as before.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readItemMarksTheSelectedRowsReadThenWithAllReadUnread() {
        MailActivity activity = startMailScreen();
        select(activity, "Lunch on Friday", "Quarterly report");
        tapBar(activity, R.id.navigation_read);
        await(() -> message("Lunch on Friday").mFlagRead && message("Quarterly report").mFlagRead,
                "the selected rows are read");
        assertSelectionEnded(activity);

        // With every selected row read, the item offers and does mark unread.
        waitOutRapidClick();
        select(activity, "Quarterly report", "Holiday plans");
        assertEquals(activity.getString(R.string.mark_unread),
                ((TextView) activity.findViewById(R.id.navigation_read)).getText().toString());
        tapBar(activity, R.id.navigation_read);
        await(() -> !message("Quarterly report").mFlagRead && !message("Holiday plans").mFlagRead,
                "the selected rows are unread");
        assertTrue(message("Lunch on Friday").mFlagRead);
        assertSelectionEnded(activity);
    }

    @Test
    public void starItemStarsTheSelectedRowsThenWithAllStarredRemovesTheStar() {
        MailActivity activity = startMailScreen();
        select(activity, "Lunch on Friday", "Holiday plans");
        tapBar(activity, R.id.navigation_star);
        await(() -> message("Lunch on Friday").mFlagFavorite
                && message("Holiday plans").mFlagFavorite, "the selected rows are starred");
        assertFalse(message("Quarterly report").mFlagFavorite);
        assertSelectionEnded(activity);

        waitOutRapidClick();
        select(activity, "Lunch on Friday", "Holiday plans");
        assertEquals(activity.getString(R.string.remove_star),
                ((TextView) activity.findViewById(R.id.navigation_star)).getText().toString());
        tapBar(activity, R.id.navigation_star);
        await(() -> !message("Lunch on Friday").mFlagFavorite
                && !message("Holiday plans").mFlagFavorite, "the stars are removed");
        assertSelectionEnded(activity);
    }

    @Test
    public void deleteAsksThenTakesEverySelectedRowOutOfTheList() {
        MailActivity activity = startMailScreen();
        long[] ids = {message("Lunch on Friday").mId, message("Quarterly report").mId,
                message("Holiday plans").mId};
        select(activity, "Lunch on Friday");
        COUIToolbar toolbar = activity.findViewById(R.id.mail_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.select_all, 0);
        idle();

        // The dialog's cancel keeps the rows and the selection.
        tapBar(activity, R.id.navigation_delete);
        tapDeleteDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, activity.getCheckedConversations().size());
        assertTrue(listRows(activity).contains("Holiday plans"));

        waitOutRapidClick();
        tapBar(activity, R.id.navigation_delete);
        assertEquals(activity.getString(R.string.all_delete),
                tapDeleteDialog(DialogInterface.BUTTON_NEUTRAL));
        await(() -> leftBox(ids[0], mInbox) && leftBox(ids[1], mInbox) && leftBox(ids[2], mInbox),
                "the selected messages left the inbox");
        List<String> rows = listRows(activity);
        assertFalse(rows.toString(), rows.contains("Lunch on Friday"));
        assertFalse(rows.toString(), rows.contains("Holiday plans"));
        assertSelectionEnded(activity);
    }

    @Test
    public void moveTakesTheSelectedRowsToTheChosenFolder() {
        Mailbox projects = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_MAIL,
                "Projects");
        projects.save(mContext);
        MailActivity activity = startMailScreen();
        select(activity, "Lunch on Friday", "Quarterly report");
        tapBar(activity, R.id.navigation_move);
        chooseFolder(activity, "Projects");
        await(() -> message("Lunch on Friday").mMailboxKey == projects.mId
                && message("Quarterly report").mMailboxKey == projects.mId,
                "the selected messages are in the chosen folder");
        assertEquals(mInbox.mId, message("Holiday plans").mMailboxKey);
        List<String> rows = listRows(activity);
        assertFalse(rows.toString(), rows.contains("Quarterly report"));
        assertTrue(rows.toString(), rows.contains("Holiday plans"));
        assertSelectionEnded(activity);
    }

    /**
     * A POP3 account's delete in the inbox moves the rows to its Trash, which that delete makes on
     * the device; there the bar's move recovers to a folder, and its delete is for good.
     */
    @Test
    public void inTheTrashTheBarRecoversToAFolderAndDeletesForGood() {
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_POP3, "pop.example.com", 110, HostAuth.FLAG_NONE);
        recv.update(mContext, recv.toContentValues());
        long recovered = message("Holiday plans").mId;
        long deleted = message("Quarterly report").mId;
        MailActivity inbox = startMailScreen();
        select(inbox, "Holiday plans", "Quarterly report");
        tapBar(inbox, R.id.navigation_delete);
        tapDeleteDialog(DialogInterface.BUTTON_NEUTRAL);
        Mailbox trash = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_TRASH);
        assertNotNull(trash);
        await(() -> message("Holiday plans").mMailboxKey == trash.mId
                && message("Quarterly report").mMailboxKey == trash.mId, "the rows are in the trash");
        // Back on the mail screen, its drawer lists the Trash.
        destroyActivities();
        MailActivity activity = startMailScreen();
        openFolder(activity, trash.mDisplayName);

        // Move is offered as recover, and no star.
        select(activity, "Holiday plans");
        assertEquals(activity.getString(R.string.menu_recovry_to),
                ((TextView) activity.findViewById(R.id.navigation_move)).getText().toString());
        assertNull(activity.findViewById(R.id.navigation_star));
        tapBar(activity, R.id.navigation_move);
        chooseFolder(activity, "Inbox");
        await(() -> EmailContent.Message.restoreMessageWithId(mContext, recovered).mMailboxKey
                == mInbox.mId, "the message is back in the inbox");
        assertSelectionEnded(activity);

        waitOutRapidClick();
        select(activity, "Quarterly report");
        tapBar(activity, R.id.navigation_delete);
        tapDeleteDialog(DialogInterface.BUTTON_NEUTRAL);
        await(() -> EmailContent.Message.restoreMessageWithId(mContext, deleted) == null,
                "the message is deleted for good");
        assertFalse(listRows(activity).contains("Quarterly report"));
        assertSelectionEnded(activity);
    }
}
