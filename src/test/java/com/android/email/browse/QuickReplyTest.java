package com.android.email.browse;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.android.email.R;
import com.android.email.compose.ComposeActivity;
import com.android.email.compose.EmptyService;
import com.android.email.provider.EmailProvider;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The reading screen's quick reply, sent from its dialog for an account in the database. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {
    private Application app;
    private Account account;

    @Before
    public void saveAccount() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        shadowOf(Looper.getMainLooper()).idle();
        account = new Account();
        account.mDisplayName = "alice@example.com";
        account.mEmailAddress = "alice@example.com";
        account.mSenderName = "Alice";
        account.getOrCreateHostAuthRecv(app).setConnection(HostAuth.SCHEME_IMAP,
                "imap.example.com", 993, HostAuth.FLAG_SSL);
        account.getOrCreateHostAuthSend(app).setConnection(HostAuth.SCHEME_SMTP,
                "smtp.example.com", 465, HostAuth.FLAG_SSL);
        account.save(app);
        Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox").save(app);
        EmailProvider.notifyAccountsChanged(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    /** A message from Bob to Alice alone, with no Reply-To, as the reading screen reads it. */
    private ConversationMessage receive() {
        EmailContent.Message original = new EmailContent.Message();
        original.mAccountKey = account.mId;
        original.mMailboxKey = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        original.mSubject = "Lunch";
        original.mFrom = "Bob <bob@example.com>";
        original.mTo = "Alice <alice@example.com>";
        original.mText = "See you at noon.";
        original.save(app);
        try (Cursor cursor = app.getContentResolver().query(
                EmailProvider.uiUri("uimessage", original.mId), UIProvider.MESSAGE_PROJECTION,
                null, null, null)) {
            cursor.moveToFirst();
            return ConversationMessage.CREATOR.createFromCursor(cursor);
        }
    }

    @Test
    public void quickReplyAnswersTheSenderWithTheQuotedOriginal() {
        Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
        ConversationMessage message = receive();
        com.android.email.providers.Account from = account.toProviderAccount();
        ReadEmailBottomColorNavigationView bar = new ReadEmailBottomColorNavigationView(reading,
                null);
        bar.setNavigationData(new ReadEmailBottomColorNavigationView.NavigationData()
                .setAccount(from).setMessage2(message));
        bar.updateNavigationData(from, message);
        bar.showReplyDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_replyContent)).setText("Yes.");
        dialog.findViewById(R.id.iv_send).performClick();
        // The empty service runs from the send's start until it is done (its stop is checked below:
        // the send runs on its own thread and may end at once).
        assertEquals(EmptyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The reply is sent on the quick reply's own thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        assertNotNull(outbox);
        List<EmailContent.Message> sent = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)});
        assertEquals(1, sent.size());
        assertEquals(EmptyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, ComposeActivity.sendingCount.get());
        assertEquals("Re: Lunch", sent.get(0).mSubject);
        // No Reply-To: the reply goes to the sender.
        assertEquals("Bob <bob@example.com>", sent.get(0).mTo);
        String html = EmailContent.Body.restoreBodyWithMessageId(app, sent.get(0).mId)
                .mHtmlContent;
        int quote = html.indexOf(app.getString(R.string.quote_begin));
        assertTrue(html, html.indexOf("Yes.") >= 0 && html.indexOf("Yes.") < quote);
        assertTrue(html, html.indexOf("See you at noon.") > quote);
    }
}
