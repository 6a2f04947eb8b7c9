package com.android.email.compose;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.attachment.AttachmentHelper;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A draft with attachments reopened in the compose screen: its attachments show there, and
 * the draft saved or sent again keeps those still listed, with the ones added.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeDraftTest {
    private static final byte[] PLAN = "Meet at the pier.".getBytes(StandardCharsets.US_ASCII);
    private Context mContext;
    private Account mAccount;
    private Mailbox mDrafts;

    @Before
    public void saveAccountWithADraft() {
        mContext = RuntimeEnvironment.getApplication();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin("alice@example.com", "secret");
        mAccount.getOrCreateHostAuthSend(mContext).setConnection(HostAuth.SCHEME_SMTP,
                "smtp.example.com", 465, HostAuth.FLAG_SSL);
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox")
                .save(mContext);
        mDrafts = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_DRAFTS, "Drafts");
        mDrafts.save(mContext);

        // A draft saved with its attachment, as the provider keeps one: the content in the row,
        // beside the uri of the file that another app gave compose (gone since).
        EmailContent.Message draft = new EmailContent.Message();
        draft.mAccountKey = mAccount.mId;
        draft.mMailboxKey = mDrafts.mId;
        draft.mSubject = "Trip";
        draft.mTo = "bob@example.com";
        draft.mFrom = "Alice <alice@example.com>";
        draft.mTimeStamp = 1000L;
        draft.mFlagRead = true;
        draft.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        draft.mText = "The plan.";
        draft.mFlagAttachment = true;
        EmailContent.Attachment plan = new EmailContent.Attachment();
        plan.mFileName = "plan.txt";
        plan.mMimeType = "text/plain";
        plan.mSize = PLAN.length;
        plan.mContentBytes = PLAN;
        plan.mContentUri = "content://com.example.files/plan.txt";
        draft.mAttachments = new ArrayList<>(Arrays.asList(plan));
        draft.save(mContext);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    /** Lays the list out on a phone's screen; answers its view that shows the text. */
    private static View layOut(View list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return findText(list, text);
    }

    /** The names that the compose screen's attachment tiles show, in their order. */
    private static List<String> tiles(ComposeActivity compose) {
        ViewGroup attachments = compose.findViewById(R.id.attachments);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < attachments.getChildCount(); i++) {
            names.add(((TextView) attachments.getChildAt(i).findViewById(R.id.attachment_name))
                    .getText().toString());
        }
        return names;
    }

    private EmailContent.Message onlyMessageOf(int mailboxType) {
        Mailbox box = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, mailboxType);
        List<EmailContent.Message> messages = EmailContent.restoreContentsWhere(mContext,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(box.mId)});
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    /** The draft as the Drafts list hands it to compose (its ui message). */
    private Message draft() {
        try (Cursor cursor = mContext.getContentResolver().query(EmailProvider.uiUri(
                "uimessage", onlyMessageOf(Mailbox.TYPE_DRAFTS).mId),
                UIProvider.MESSAGE_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            return new Message(cursor);
        }
    }

    private ComposeActivity reopen() {
        Activity drafts = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.editDraft(drafts, mAccount.toProviderAccount(), draft());
        return Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(drafts).getNextStartedActivity()).setup().get();
    }

    private static void send(ComposeActivity compose) {
        compose.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void draftTappedInTheDraftsListShowsItsAttachmentInComposeAndIsSentWithIt()
            throws Exception {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        activity.getDrawerController().open();
        idle();
        ListView drawer = (ListView) activity.getActivityController().getFolderListFragment()
                .requireView();
        View folder = layOut(drawer, "Drafts");
        while (folder.getParent() != drawer) {
            folder = (View) folder.getParent();
        }
        int position = drawer.getPositionForView(folder);
        drawer.performItemClick(folder, position, drawer.getItemIdAtPosition(position));
        idle();
        RecyclerView list = activity.findViewById(R.id.conversation_list_view);
        View row = layOut(list, "Trip");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent)
                .setup().get();
        assertEquals(Arrays.asList("plan.txt"), tiles(compose));

        send(compose);
        EmailContent.Message sent = onlyMessageOf(Mailbox.TYPE_OUTBOX);
        assertTrue(sent.mFlagAttachment);
        EmailContent.Attachment[] attachments = EmailContent.Attachment
                .restoreAttachmentsWithMessageId(mContext, sent.mId);
        assertEquals(1, attachments.length);
        assertArrayEquals(PLAN, attachments[0].mContentBytes);
        String rfc822 = new String(Rfc822Output.toByteArray(mContext, sent.mId, false),
                StandardCharsets.US_ASCII);
        assertTrue(rfc822, rfc822.contains("filename=\"plan.txt\""));
    }

    @Test
    public void anAttachmentAddedToTheReopenedDraftIsSavedWithItsOwnAndBothAreSent()
            throws Exception {
        byte[] map = "A map of the coast.".getBytes(StandardCharsets.US_ASCII);
        File file = new File(mContext.getExternalCacheDir(), "map.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(map);
        }
        Uri uri = FileProvider.getUriForFile(mContext, "com.android.email.fileprovider", file);
        // Saved again as compose saves it, with the draft's attachment and a new one.
        Message draft = draft();
        draft.attachments = new ArrayList<>(draft.getAttachments());
        draft.attachments.add(AttachmentHelper.createAttachmentFromUri(mContext, uri));
        final long draftId = draft.id;
        ComposeAssistant.sendOrSave(mContext, 0, ComposeAssistant.getDefaultReplyFrom(
                mAccount.toProviderAccount()), null, draft, null, null,
                new ComposeAssistant.SendOrSaveCallback() {
                    @Override
                    public void initializeSendOrSave() {
                    }

                    @Override
                    public void notifyMessageSaved(ComposeAssistant.SendOrSaveMessage message,
                            Message result) {
                    }

                    @Override
                    public void sendOrSaveFinished(ComposeAssistant.SendOrSaveMessage message,
                            boolean isDraftChanged) {
                    }

                    @Override
                    public long getDraftId() {
                        return draftId;
                    }
                }, true, ComposeActivity.EDIT_DRAFT, new ContentValues(), null, null);
        assertTrue(file.delete());
        assertEquals(draftId, onlyMessageOf(Mailbox.TYPE_DRAFTS).mId);
        EmailContent.Attachment[] saved = EmailContent.Attachment
                .restoreAttachmentsWithMessageId(mContext, draftId);
        assertEquals(2, saved.length);
        assertArrayEquals(PLAN, saved[0].mContentBytes);
        assertArrayEquals(map, saved[1].mContentBytes);

        // Reopened once more, both show; sent, the message goes out with both.
        ComposeActivity compose = reopen();
        assertEquals(Arrays.asList("plan.txt", "map.txt"), tiles(compose));
        send(compose);
        EmailContent.Message sent = onlyMessageOf(Mailbox.TYPE_OUTBOX);
        assertEquals(draftId, sent.mId);
        String rfc822 = new String(Rfc822Output.toByteArray(mContext, sent.mId, false),
                StandardCharsets.US_ASCII);
        assertTrue(rfc822, rfc822.contains("filename=\"plan.txt\""));
        assertTrue(rfc822, rfc822.contains("filename=\"map.txt\""));
        assertEquals(2, EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext,
                sent.mId).length);
    }

    @Test
    public void anAttachmentDeletedInTheReopenedDraftIsGoneOnceItIsSaved() {
        ComposeActivity compose = reopen();
        ViewGroup attachments = compose.findViewById(R.id.attachments);
        attachments.getChildAt(0).findViewById(R.id.attachment_delete).performClick();
        assertEquals(0, attachments.getChildCount());

        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        EmailContent.Message saved = onlyMessageOf(Mailbox.TYPE_DRAFTS);
        assertFalse(saved.mFlagAttachment);
        assertEquals(0, EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext,
                saved.mId).length);
        assertEquals(0, reopen().<ViewGroup>findViewById(R.id.attachments).getChildCount());
    }
}
