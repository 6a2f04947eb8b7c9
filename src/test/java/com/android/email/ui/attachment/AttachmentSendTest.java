package com.android.email.ui.attachment;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.databinding.AttachmentManagerRecycleItemBinding;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Files chosen in the attachment manager and sent: compose opens with them, and they go out with the message. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSendTest {
    private Context mContext;
    private Account mAccount;

    @Before
    public void saveAccountWithAttachments() throws Exception {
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
        Mailbox inbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(mContext);
        // A text attachment not yet downloaded, and an image downloaded as the attachment download saves it.
        saveAttachment(saveMessage(inbox, "Anna", 1000L), "notes.txt", "text/plain");
        EmailContent.Attachment photo = saveAttachment(saveMessage(inbox, "Bob", 2000L), "beach.png", "image/png");
        File file = AttachmentUtilities.getAttachmentFilename(mContext, mAccount.mId, photo.mId);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo.mContentUri = AttachmentUtilities.getAttachmentUri(mAccount.mId, photo.mId).toString();
        photo.mUiState = com.android.email.providers.Attachment.STATE_SAVED;
        photo.mSize = file.length();
        photo.update(mContext, photo.toContentValues());
    }

    private EmailContent.Message saveMessage(Mailbox box, String sender, long time) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = box.mId;
        message.mDisplayName = sender;
        message.mSubject = "Holiday";
        message.mTimeStamp = time;
        message.save(mContext);
        return message;
    }

    private EmailContent.Attachment saveAttachment(EmailContent.Message message, String name, String type) {
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = name;
        attachment.mMimeType = type;
        attachment.mMessageKey = message.mId;
        attachment.mAccountKey = mAccount.mId;
        attachment.save(mContext);
        return attachment;
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
    }

    /** The drawer's attachment entry tapped, the manager it starts; the image's row long pressed. */
    private AttachmentManagerActivity selectThePhoto() {
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(mail, mContext.getString(R.string.attachment_mgr_name));
        AttachmentManagerActivity manager = Robolectric.buildActivity(AttachmentManagerActivity.class,
                shadowOf(mail).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View photo = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.root_attachment_manager);
            AttachmentManagerRecycleItemBinding binding = row == null ? null : DataBindingUtil.getBinding(row);
            if (binding != null && "beach.png".contentEquals(binding.titleTextView.getText())) {
                photo = row;
            }
        }
        // From the selection on, frames run by the clock (see AttachmentManagerActivityTest.longPress).
        ShadowChoreographer.setPaused(true);
        photo.performLongClick();
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        return manager;
    }

    /** The compose screen that the manager started, if it started one. */
    private static Intent startedCompose(AttachmentManagerActivity manager) {
        for (Intent intent; (intent = shadowOf(manager).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null
                    && ComposeActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theSelectedFileSentFromTheManagerShowsInComposeAndGoesOutWithTheMessage() throws Exception {
        AttachmentManagerActivity manager = selectThePhoto();
        manager.findViewById(R.id.navigation_send).performClick();
        settle();
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, startedCompose(manager))
                .setup().get();
        ViewGroup tiles = compose.findViewById(R.id.attachments);
        assertEquals(1, tiles.getChildCount());
        assertEquals("beach.png", ((TextView) tiles.getChildAt(0).findViewById(R.id.attachment_name))
                .getText().toString());

        ((TextView) compose.findViewById(R.id.to)).setText("bob@example.com");
        compose.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper();
        Mailbox outbox = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX);
        List<EmailContent.Message> sent = EmailContent.restoreContentsWhere(mContext,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)});
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).mFlagAttachment);
        EmailContent.Attachment[] attachments = EmailContent.Attachment
                .restoreAttachmentsWithMessageId(mContext, sent.get(0).mId);
        assertEquals(1, attachments.length);
        assertEquals("beach.png", attachments[0].mFileName);
        String rfc822 = new String(Rfc822Output.toByteArray(mContext, sent.get(0).mId, false),
                StandardCharsets.US_ASCII);
        assertTrue(rfc822, rfc822.contains("filename=\"beach.png\""));
    }

    @Test
    public void aSelectionWithAFileNotDownloadedOpensNoComposeButOffersTheDownload() {
        AttachmentManagerActivity manager = selectThePhoto();
        ((COUIToolbar) manager.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.attachment_manager_select_all, 0);
        settle();
        manager.findViewById(R.id.navigation_send).performClick();
        settle();
        assertEquals(null, startedCompose(manager));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
