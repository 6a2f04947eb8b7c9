package com.android.email.compose;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.ConversionUtilities;
import org.robolectric.shadows.ShadowDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.email.R;
import com.android.email.compose.event.ComposeEventActivity;
import com.android.email.compose.event.EventExtensionKt;
import com.android.email.event.UiEvent;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.email.widget.RecipientLayout;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * The compose and settings screens, opened as the inbox opens them, for an account in the
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {
    private Application app;
    private Account account;

    @Before
    public void saveAccount() {
        app = RuntimeEnvironment.getApplication();
        // The platform makes the manifest's providers at the start; Robolectric on first use.
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        shadowOf(Looper.getMainLooper()).idle();
        account = new Account();
        account.mDisplayName = "alice@example.com";
        account.mEmailAddress = "alice@example.com";
        account.mSenderName = "Alice";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin("alice@example.com", "secret");
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.setConnection(HostAuth.SCHEME_SMTP, "smtp.example.com", 465, HostAuth.FLAG_SSL);
        account.save(app);
        Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox").save(app);
        EmailProvider.notifyAccountsChanged(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The database outlives the test: the account goes, with its mailboxes and messages. */
    @After
    public void deleteAccount() {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    /** The intent that the activity started last. */
    private Intent nextStarted(Activity inbox) {
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void composeFromInboxSendsThroughTheOutbox() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        // As the inbox's compose button does (ConversationListFragment.onMainActionSelected).
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();

        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText("Lunch");
        ((EditText) compose.findViewById(R.id.body)).setText("At noon <12:00>?\nBring a friend.");
        compose.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());
        // The empty service runs while the message is being sent.
        assertEquals(EmptyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EmptyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, ComposeActivity.sendingCount.get());

        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        assertNotNull(outbox);
        EmailContent.Message sent = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)}).get(0);
        assertEquals("Lunch", sent.mSubject);
        assertEquals("bob@example.com", sent.mTo);
        assertEquals("Alice <alice@example.com>", sent.mFrom);
        EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(app, sent.mId);
        assertEquals("At noon <12:00>?\nBring a friend.\n", body.mTextContent);
        // The html body escapes the text and breaks its lines.
        assertEquals("<p>At noon &lt;12:00&gt;?&#10;<br>Bring a friend.</p>", body.mHtmlContent);
    }

    /** The compose screen that the reading screen's reply, reply-all or forward opens. */
    private ComposeActivity answer(int action, String subject) {
        EmailContent.Message original = new EmailContent.Message();
        original.mAccountKey = account.mId;
        original.mMailboxKey = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        original.mSubject = subject;
        original.mFrom = "Bob <bob@example.com>";
        original.mTo = "Alice <alice@example.com>, dave@example.com";
        original.mCc = "carol@example.com, alice@example.com";
        original.mText = "See you at noon.";
        original.save(app);
        Message message;
        try (Cursor cursor = app.getContentResolver().query(
                EmailProvider.uiUri("uimessage", original.mId), UIProvider.MESSAGE_PROJECTION,
                null, null, null)) {
            cursor.moveToFirst();
            message = new Message(cursor);
        }
        Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
        com.android.email.providers.Account from = account.toProviderAccount();
        if (action == ComposeActivity.REPLY) {
            ComposeActivity.startReply(reading, from, message, null, false, false);
        } else if (action == ComposeActivity.REPLY_ALL) {
            ComposeActivity.startReplyAll(reading, from, message, null, false, false);
        } else {
            ComposeActivity.startForward(reading, from, message);
        }
        return Robolectric.buildActivity(ComposeActivity.class, nextStarted(reading)).setup()
                .get();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void replyAndForwardTakeTheOriginalsSubjectAndRecipients() {
        ComposeActivity reply = answer(ComposeActivity.REPLY, "Lunch");
        assertEquals("Re: Lunch", text(reply, R.id.subject));
        assertEquals("Bob <bob@example.com>", text(reply, R.id.to));
        assertEquals("", ((RecipientLayout) reply.findViewById(R.id.recipient_layout_cc))
                .getRecipientEditTextView().getText().toString());

        // Reply-all answers the sender and the other recipients, not the account itself.
        ComposeActivity replyAll = answer(ComposeActivity.REPLY_ALL, "RE: Lunch");
        assertEquals("RE: Lunch", text(replyAll, R.id.subject));
        assertEquals("Bob <bob@example.com>, dave@example.com", text(replyAll, R.id.to));
        assertEquals("carol@example.com", ((RecipientLayout) replyAll.findViewById(
                R.id.recipient_layout_cc)).getRecipientEditTextView().getText().toString());

        ComposeActivity forward = answer(ComposeActivity.FORWARD, null);
        assertEquals("Fwd:", text(forward, R.id.subject));
        assertEquals("", text(forward, R.id.to));
    }

    @Test
    public void replySendsTheOriginalQuotedBelowItsText() {
        ComposeActivity reply = answer(ComposeActivity.REPLY, "Lunch");
        ((EditText) reply.findViewById(R.id.body)).setText("Yes.");
        reply.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        EmailContent.Message sent = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)}).get(0);
        assertEquals("Re: Lunch", sent.mSubject);
        String html = EmailContent.Body.restoreBodyWithMessageId(app, sent.mId).mHtmlContent;
        // The new text, then the quote: its header names the sender, then the original's body.
        int quote = html.indexOf(app.getString(R.string.quote_begin));
        assertTrue(html, html.startsWith("<p>Yes.</p>") && quote > 0);
        assertTrue(html, html.indexOf("bob@example.com", quote) > 0);
        assertTrue(html, html.indexOf("See you at noon.", quote) > 0);
    }

    @Test
    public void addEventOpensTheEventScreenWhoseSavedEventComesBackForTheNextEdit() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();
        compose.findViewById(R.id.add_event).performClick();
        ShadowActivity.IntentForResult started = shadowOf(compose)
                .getNextStartedActivityForResult();
        assertEquals(ComposeEventActivity.class.getName(),
                started.intent.getComponent().getClassName());

        // A new event: the event screen starts from its default, is given a title and saved.
        ComposeEventActivity event = Robolectric.buildActivity(ComposeEventActivity.class,
                started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) event.findViewById(R.id.et_event_title)).setText("Standup");
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = event.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_edit_save, 0));
        shadowOf(compose).receiveResult(started.intent, shadowOf(event).getResultCode(),
                shadowOf(event).getResultIntent());

        // The next tap edits the event that came back.
        compose.findViewById(R.id.add_event).performClick();
        Intent again = shadowOf(compose).getNextStartedActivityForResult().intent;
        UiEvent kept = again.getParcelableExtra(EventExtensionKt.COMPOSE_EVENT);
        assertEquals("Standup", kept.getTitle());
        ComposeEventActivity edit = Robolectric.buildActivity(ComposeEventActivity.class, again)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Standup", text(edit, R.id.et_event_title));
    }

    @Test
    public void anEventComposedWithTheMessageShowsInComposeAndGoesOutAsItsInvitation()
            throws Exception {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText("Standup");
        compose.findViewById(R.id.add_event).performClick();
        ShadowActivity.IntentForResult started = shadowOf(compose)
                .getNextStartedActivityForResult();
        ComposeEventActivity event = Robolectric.buildActivity(ComposeEventActivity.class,
                started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) event.findViewById(R.id.et_event_title)).setText("Standup");
        ((EditText) event.findViewById(R.id.et_event_location)).setText("Room 1");
        // The start's date opens the start's picker, which is confirmed as it shows.
        View startDate = event.findViewById(R.id.btn_date);
        assertTrue(startDate.isShown() && startDate.isEnabled());
        startDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertNotNull(findText(picker.getWindow().getDecorView(),
                app.getString(R.string.select_start_time)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = event.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_edit_save, 0));
        shadowOf(compose).receiveResult(started.intent, shadowOf(event).getResultCode(),
                shadowOf(event).getResultIntent());

        // Compose shows the event below the subject, and sends it with the message.
        TextView summary = compose.findViewById(R.id.event_summary);
        assertTrue(summary.isShown());
        assertTrue(summary.getText().toString(), summary.getText().toString().startsWith("Standup\n")
                && summary.getText().toString().endsWith("\nRoom 1"));
        compose.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        EmailContent.Message sent = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)}).get(0);
        String mime = new String(Rfc822Output.toByteArray(app, sent.mId, false), "UTF-8");
        Matcher part = Pattern.compile("(?s)Content-Type: text/calendar;.*?\\r?\\n\\r?\\n(.*?)--")
                .matcher(mime);
        assertTrue(mime, part.find());
        String calendar = new String(Base64.getMimeDecoder().decode(part.group(1)), "UTF-8");
        assertTrue(calendar, calendar.contains("METHOD:REQUEST") && calendar.contains("SUMMARY:Standup")
                && calendar.contains("LOCATION:Room 1")
                && calendar.contains("ORGANIZER:mailto:alice@example.com"));
        // The receiving side reads the part back into the meeting that its invitation view shows.
        PackedString meeting = new PackedString(
                ConversionUtilities.parseMeetingData(calendar).getMeetingInfo());
        assertEquals("Standup", meeting.get("TITLE"));
        assertEquals("Room 1", meeting.get("LOC"));
        assertEquals(new PackedString(sent.mMeetingInfo).get("DTSTART"), meeting.get("DTSTART"));
    }

    @Test
    public void ctrlEnterSendsFromTheFocusedBody() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        EditText body = compose.findViewById(R.id.body);
        body.setText("Hello");
        assertTrue(body.requestFocus());
        long now = SystemClock.uptimeMillis();
        compose.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_ENTER, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());
        assertEquals("Hello", body.getText().toString());
        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        assertEquals(1, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)}));
    }

    @Test
    public void settingsFromInboxListTheAccount() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        // As the drawer's settings item does (drawer.SettingsItem.onItemClick).
        inbox.startActivity(new Intent(inbox, SettingsAct.class));
        // The account list's loader reads the accounts at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class, nextStarted(inbox))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings
                .getSupportFragmentManager().findFragmentById(SettingsAct.getFragmentContainerId());
        Preference row = page.findPreference("alice@example.com");
        assertNotNull(row);
        assertEquals("alice@example.com", row.getSummary());
    }

    /** Leaves the screen with the back key. */
    private static void leave(ComposeActivity compose) {
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(compose.isFinishing());
    }

    @Test
    public void leavingWithTextSavesADraftThatOpensWithItSavesAgainAndSendsInItsRow() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText("Plans");
        ((EditText) compose.findViewById(R.id.body)).setText("Not decided yet.");
        leave(compose);

        Mailbox drafts = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_DRAFTS);
        assertNotNull(drafts);
        EmailContent.Message saved = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(drafts.mId)}).get(0);
        assertEquals("Plans", saved.mSubject);

        Message draft;
        try (Cursor cursor = app.getContentResolver().query(
                EmailProvider.uiUri("uimessage", saved.mId), UIProvider.MESSAGE_PROJECTION,
                null, null, null)) {
            cursor.moveToFirst();
            draft = new Message(cursor);
        }
        ComposeActivity.editDraft(inbox, account.toProviderAccount(), draft);
        ComposeActivity reopened = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();
        assertEquals("bob@example.com", text(reopened, R.id.to));
        assertEquals("Plans", text(reopened, R.id.subject));
        assertEquals("Not decided yet.", text(reopened, R.id.body).trim());

        // Saved again, the draft keeps its own row, with the new subject.
        ((EditText) reopened.findViewById(R.id.subject)).setText("Plans for Friday");
        leave(reopened);
        List<EmailContent.Message> rows = EmailContent.restoreContentsWhere(app,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(drafts.mId)});
        assertEquals(1, rows.size());
        assertEquals(saved.mId, rows.get(0).mId);
        assertEquals("Plans for Friday", rows.get(0).mSubject);
        assertEquals("Not decided yet.", EmailContent.Body.restoreBodyWithMessageId(app,
                saved.mId).mTextContent.trim());

        // Sent, the reopened draft leaves Drafts: its row becomes the outbox message.
        try (Cursor cursor = app.getContentResolver().query(
                EmailProvider.uiUri("uimessage", saved.mId), UIProvider.MESSAGE_PROJECTION,
                null, null, null)) {
            cursor.moveToFirst();
            ComposeActivity.editDraft(inbox, account.toProviderAccount(), new Message(cursor));
        }
        ComposeActivity again = Robolectric.buildActivity(ComposeActivity.class,
                nextStarted(inbox)).setup().get();
        ((EditText) again.findViewById(R.id.body)).setText("Friday at eight.");
        again.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(drafts.mId)}));
        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        rows = EmailContent.restoreContentsWhere(app, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "mailboxKey=?", new String[] {Long.toString(outbox.mId)});
        assertEquals(1, rows.size());
        assertEquals(saved.mId, rows.get(0).mId);
        assertEquals("Plans for Friday", rows.get(0).mSubject);
        assertEquals("Friday at eight.", EmailContent.Body.restoreBodyWithMessageId(app,
                saved.mId).mTextContent.trim());
    }
}
