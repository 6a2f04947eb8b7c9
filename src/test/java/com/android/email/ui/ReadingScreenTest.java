package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.widget.RecipientLayout;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen's bottom bar on a message opened from the inbox: its forward and reply, and
 * its move to another folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;
    private Mailbox mInbox;

    /** An account of the scheme with its inbox, as the login pages and the first sync save it. */
    private void saveAccount(String scheme) {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(scheme, "mail.example.com", 143, HostAuth.FLAG_NONE);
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

    private long saveMessage(String subject, String to) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = to;
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Shall we meet at noon?";
        message.save(mContext);
        return message.mId;
    }

    /** Starts the mail screen, taps the inbox's row of the subject and returns the reading bar. */
    private static ViewGroup openReadingBar(MailActivity activity, String subject) {
        tapRow(activity, subject);
        return readingPane(activity).requireView().findViewById(R.id.navigation_tool);
    }

    private static androidx.fragment.app.Fragment readingPane(MailActivity activity) {
        androidx.fragment.app.Fragment pager = activity.getSupportFragmentManager()
                .findFragmentByTag(AbstractActivityController.TAG_CONVERSATION_PAGER);
        return pager == null ? null
                : pager.getChildFragmentManager().findFragmentById(R.id.conversation_pane);
    }

    /** The titles of the popup list shown last, and a tap on the one of the title. */
    private static List<String> tapPopupItem(String title) {
        COUIPopupListWindow popup = (COUIPopupListWindow) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<String> titles = new ArrayList<>();
        for (PopupListItem item : popup.getItemList()) {
            titles.add(item.getTitle());
        }
        int position = titles.indexOf(title);
        assertTrue(titles.toString(), position >= 0);
        popup.getListView().performItemClick(null, position, position);
        idle();
        return titles;
    }

    private static ComposeActivity startedCompose(MailActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
    }

    private static String text(ComposeActivity compose, int id) {
        return ((EditText) compose.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void replyItemsPopupForwardsInComposeOrRepliesThroughTheQuickReply() {
        saveAccount(HostAuth.SCHEME_IMAP);
        saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Lunch on Friday");

        // Forward opens compose on the original, its subject marked as forwarded.
        bar.findViewById(R.id.navigation_forward).performClick();
        List<String> titles = tapPopupItem(activity.getString(R.string.forward));
        assertEquals(List.of(activity.getString(R.string.forward),
                activity.getString(R.string.reply)), titles);
        ComposeActivity compose = startedCompose(activity);
        assertEquals("Fwd: Lunch on Friday", text(compose, R.id.subject));
        assertEquals("", text(compose, R.id.to));

        // Reply opens the quick reply; its full-screen label carries the text to compose, as a
        // reply to the sender.
        bar.findViewById(R.id.navigation_forward).performClick();
        tapPopupItem(activity.getString(R.string.reply));
        Dialog quickReply = ShadowDialog.getLatestDialog();
        assertTrue(quickReply.isShowing());
        ((EditText) quickReply.findViewById(R.id.et_replyContent)).setText("Noon is fine.");
        quickReply.findViewById(R.id.tv_quickReply).performClick();
        compose = startedCompose(activity);
        assertEquals("Re: Lunch on Friday", text(compose, R.id.subject));
        assertEquals("bob@example.com", text(compose, R.id.to));
        assertEquals("Noon is fine.", text(compose, R.id.body));
    }

    @Test
    public void messageToOthersTooIsAnsweredToAll() {
        saveAccount(HostAuth.SCHEME_IMAP);
        saveMessage("Team lunch", "alice@example.com, carol@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Team lunch");

        bar.findViewById(R.id.navigation_forward).performClick();
        tapPopupItem(activity.getString(R.string.reply_all));
        Dialog quickReply = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reply_all),
                ((TextView) quickReply.findViewById(R.id.tv_reply)).getText().toString());
        quickReply.findViewById(R.id.tv_quickReply).performClick();
        ComposeActivity compose = startedCompose(activity);
        String to = text(compose, R.id.to) + ", " + ((RecipientLayout) compose.findViewById(
                R.id.recipient_layout_cc)).getRecipientEditTextView().getText();
        assertTrue(to, to.contains("bob@example.com") && to.contains("carol@example.com"));
        assertFalse(to, to.contains("alice@example.com"));
    }

    @Test
    public void moveItemMovesTheMessageToTheFolderChosenInItsList() {
        saveAccount(HostAuth.SCHEME_IMAP);
        Mailbox projects = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_MAIL,
                "Projects");
        projects.save(mContext);
        long id = saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Lunch on Friday");
        // The bar shows the items the screen handles, and none that nothing handles.
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            items.add(bar.getChildAt(i).getId());
        }
        assertEquals(List.of(R.id.navigation_forward, R.id.navigation_layout_star,
                R.id.navigation_deleting, R.id.navigation_moving, R.id.navigation_unread), items);

        bar.findViewById(R.id.navigation_moving).performClick();
        idle();
        tapPopupItem("Projects");
        assertEquals(projects.mId, EmailContent.Message.restoreMessageWithId(mContext, id)
                .mMailboxKey);
        assertNull(readingPane(activity));
    }

    @Test
    public void pop3AccountsBarHasNoMove() {
        saveAccount(HostAuth.SCHEME_POP3);
        saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Lunch on Friday");
        assertNotNull(bar.findViewById(R.id.navigation_forward));
        assertNull(bar.findViewById(R.id.navigation_moving));
    }
}
