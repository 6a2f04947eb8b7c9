package com.android.email.compose;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.email.R;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.ReadEmailBottomColorNavigationView;
import com.android.email.contact.DisplayContact;
import com.android.email.contact.MainContactListActivity;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.email.widget.RecipientLayout;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The compose screen's own tools: the picture picker that the quick reply's add-attachments
 * button opens, the quick reply's schedule button, and the cc/bcc rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeToolsTest {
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

    /**
     * Taps a button of the reading screen's quick reply, with text typed, on a message from Bob;
     * answers the compose screen that it opens.
     */
    private ComposeActivity openFromQuickReply(int button) throws Exception {
        EmailContent.Message original = new EmailContent.Message();
        original.mAccountKey = account.mId;
        original.mMailboxKey = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
        original.mSubject = "Beach";
        original.mFrom = "Bob <bob@example.com>";
        original.mTo = "Alice <alice@example.com>";
        original.mText = "Any photos?";
        original.save(app);
        ConversationMessage message;
        try (Cursor cursor = app.getContentResolver().query(
                EmailProvider.uiUri("uimessage", original.mId), UIProvider.MESSAGE_PROJECTION,
                null, null, null)) {
            cursor.moveToFirst();
            message = ConversationMessage.CREATOR.createFromCursor(cursor);
        }
        Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
        com.android.email.providers.Account from = account.toProviderAccount();
        ReadEmailBottomColorNavigationView bar = new ReadEmailBottomColorNavigationView(reading,
                null);
        bar.setNavigationData(new ReadEmailBottomColorNavigationView.NavigationData()
                .setAccount(from).setMessage2(message));
        bar.updateNavigationData(from, message);
        // As the bar's forward popup's reply item does.
        Method showReplyDialog = bar.getClass().getDeclaredMethod("showReplyDialog");
        showReplyDialog.setAccessible(true);
        showReplyDialog.invoke(bar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_replyContent)).setText("Here is one.");
        dialog.findViewById(button).performClick();
        Intent started = shadowOf(reading).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ComposeActivity.class, started).setup().get();
    }

    /** Sends the message on the screen; answers the row it has in the account's outbox. */
    private EmailContent.Message send(ComposeActivity compose) {
        compose.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_OUTBOX);
        return EmailContent.restoreContentsWhere(app, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "mailboxKey=?", new String[] {Long.toString(outbox.mId)}).get(0);
    }

    @Test
    public void addAttachmentsOfTheQuickReplyPicksAPictureThatIsSentWithTheReply()
            throws Exception {
        ComposeActivity compose = openFromQuickReply(R.id.iv_add_attachments);
        assertEquals("Here is one.", ((EditText) compose.findViewById(R.id.body)).getText()
                .toString());
        ShadowActivity.IntentForResult picker = shadowOf(compose)
                .getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // The gallery answers with a picture that another app's provider serves.
        byte[] picture = "A picture of the beach.".getBytes(StandardCharsets.US_ASCII);
        File file = new File(app.getExternalCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        Uri uri = FileProvider.getUriForFile(app, "com.android.email.fileprovider", file);
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        // The picture's own file is gone by the time the outbox is sent: its content goes along.
        EmailContent.Message sent = send(compose);
        assertTrue(file.delete());

        assertEquals("Re: Beach", sent.mSubject);
        assertTrue(sent.mFlagAttachment);
        EmailContent.Attachment[] attachments = EmailContent.Attachment
                .restoreAttachmentsWithMessageId(app, sent.mId);
        assertEquals(1, attachments.length);
        assertEquals("beach.jpg", attachments[0].mFileName);
        assertEquals(picture.length, attachments[0].mSize);
        assertArrayEquals(picture, attachments[0].mContentBytes);
        String rfc822 = new String(Rfc822Output.toByteArray(app, sent.mId, false),
                StandardCharsets.US_ASCII);
        assertTrue(rfc822, rfc822.contains("filename=\"beach.jpg\""));
        assertTrue(rfc822, rfc822.contains(Base64.getEncoder().encodeToString(picture)));
    }

    @Test
    public void aPickedItemThatIsNoFileIsNotAttached() throws Exception {
        ComposeActivity compose = openFromQuickReply(R.id.iv_add_attachments);
        ShadowActivity.IntentForResult picker = shadowOf(compose)
                .getNextStartedActivityForResult();
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery")));
        assertEquals(app.getString(R.string.generic_attachment_problem),
                ShadowToast.getTextOfLatestToast());
        EmailContent.Message sent = send(compose);
        assertFalse(sent.mFlagAttachment);
        assertEquals(0, EmailContent.Attachment.restoreAttachmentsWithMessageId(app, sent.mId)
                .length);
    }

    @Test
    public void scheduleOfTheQuickReplyOpensTheReplyInComposeWithoutThePicker()
            throws Exception {
        ComposeActivity compose = openFromQuickReply(R.id.iv_schedule);
        assertEquals("Re: Beach", ((EditText) compose.findViewById(R.id.subject)).getText()
                .toString());
        assertEquals("Bob <bob@example.com>", ((EditText) compose.findViewById(R.id.to))
                .getText().toString());
        assertEquals("Here is one.", ((EditText) compose.findViewById(R.id.body)).getText()
                .toString());
        // Compose starts nothing: no picker.
        assertNull(shadowOf(compose).getNextStartedActivity());
    }

    private static EditText row(Activity compose, int id) {
        return ((RecipientLayout) compose.findViewById(id)).getRecipientEditTextView();
    }

    private static String title(Activity compose, int id) {
        return ((TextView) compose.findViewById(id).findViewById(R.id.recipient_title)).getText()
                .toString();
    }

    @Test
    public void focusingCcShowsBccAndBothRowsAreSentAndKeptInTheDraft() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        View bcc = compose.findViewById(R.id.recipient_layout_bcc);
        assertEquals(View.GONE, bcc.getVisibility());
        assertEquals(app.getString(R.string.cc_bcc), title(compose, R.id.recipient_layout_cc));

        assertTrue(row(compose, R.id.recipient_layout_cc).requestFocus());
        assertEquals(View.VISIBLE, bcc.getVisibility());
        assertEquals(app.getString(R.string.cc), title(compose, R.id.recipient_layout_cc));
        assertEquals(app.getString(R.string.bcc), title(compose, R.id.recipient_layout_bcc));

        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText("Party");
        row(compose, R.id.recipient_layout_cc).setText("carol@example.com");
        row(compose, R.id.recipient_layout_bcc).setText("dave@example.com");
        // Left with the back key, the message is a draft; reopened, its bcc row shows.
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Mailbox drafts = Mailbox.restoreMailboxOfType(app, account.mId, Mailbox.TYPE_DRAFTS);
        assertNotNull(drafts);
        long draftId = EmailContent.restoreContentsWhere(app, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "mailboxKey=?", new String[] {Long.toString(drafts.mId)}).get(0).mId;
        try (Cursor cursor = app.getContentResolver().query(
                EmailProvider.uiUri("uimessage", draftId), UIProvider.MESSAGE_PROJECTION,
                null, null, null)) {
            cursor.moveToFirst();
            ComposeActivity.editDraft(inbox, account.toProviderAccount(), new Message(cursor));
        }
        ComposeActivity reopened = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.recipient_layout_bcc)
                .getVisibility());
        assertEquals("dave@example.com", row(reopened, R.id.recipient_layout_bcc).getText()
                .toString());

        EmailContent.Message sent = send(reopened);
        assertEquals("carol@example.com", sent.mCc);
        assertEquals("dave@example.com", sent.mBcc);
    }

    @Test
    public void addButtonOfARowOpensTheContactListWhoseChoiceIsAddedToTheRow() {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, account.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        EditText cc = row(compose, R.id.recipient_layout_cc);
        cc.setText("carol@example.com");
        assertTrue(cc.requestFocus());
        View add = compose.findViewById(R.id.recipient_layout_cc)
                .findViewById(R.id.recipient_add_contacts);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();

        // The contact list in its select mode, with the row's recipient chosen.
        Intent list = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(MainContactListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isSelect", false));
        ArrayList<DisplayContact> chosen = list.getParcelableArrayListExtra("contactList");
        assertEquals(1, chosen.size());
        assertEquals("carol@example.com", chosen.get(0).getEmail());

        // It answers the contacts chosen there: they are added to the row, each once.
        cc.setText("carol@example.com, erin.example");
        Intent answer = new Intent().putParcelableArrayListExtra("contactList",
                new ArrayList<>(Arrays.asList(chosen.get(0),
                        new DisplayContact("Dave", "dave@example.com", null, 0))));
        shadowOf(compose).receiveResult(list, Activity.RESULT_OK, answer);
        assertEquals("carol@example.com, erin.example, Dave <dave@example.com>",
                cc.getText().toString());
    }
}
