package com.android.email.compose;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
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
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The reading screen's forward: compose shows the original's attachments and sends them along. */
@RunWith(RobolectricTestRunner.class)
public class ComposeForwardTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    /** An IMAP account with a message in its inbox whose attachment is downloaded. */
    private void saveMessageWithDownloadedAttachment() throws Exception {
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
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = inbox.mId;
        message.mSubject = "Minutes";
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mFlagAttachment = true;
        message.mText = "The minutes are attached.";
        message.save(mContext);
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = "minutes.txt";
        attachment.mMimeType = "text/plain";
        attachment.mMessageKey = message.mId;
        attachment.mAccountKey = mAccount.mId;
        attachment.save(mContext);
        File file = AttachmentUtilities.getAttachmentFilename(mContext, mAccount.mId, attachment.mId);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Agreed: lunch at noon.".getBytes(StandardCharsets.US_ASCII));
        }
        attachment.mContentUri = AttachmentUtilities.getAttachmentUri(mAccount.mId, attachment.mId)
                .toString();
        attachment.mUiState = com.android.email.providers.Attachment.STATE_SAVED;
        attachment.mSize = file.length();
        attachment.update(mContext, attachment.toContentValues());
    }

    @Test
    public void forwardShowsTheOriginalsAttachmentAndSendsItsFile() throws Exception {
        saveMessageWithDownloadedAttachment();
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapRow(mail, "Minutes");
        readingView(mail).findViewById(R.id.navigation_forward).performClick();
        COUIPopupListWindow popup = (COUIPopupListWindow) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<PopupListItem> items = popup.getItemList();
        int forward = 0;
        while (!mContext.getString(R.string.forward).equals(items.get(forward).getTitle())) {
            forward++;
        }
        popup.getListView().performItemClick(null, forward, forward);
        idle();
        Intent intent = shadowOf(mail).getNextStartedActivity();
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
        ViewGroup tiles = compose.findViewById(R.id.attachments);
        assertEquals(1, tiles.getChildCount());
        assertEquals("minutes.txt", ((TextView) tiles.getChildAt(0)
                .findViewById(R.id.attachment_name)).getText().toString());

        ((TextView) compose.findViewById(R.id.to)).setText("carol@example.com");
        compose.findViewById(R.id.send).performClick();
        idle();
        Mailbox outbox = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX);
        List<EmailContent.Message> sent = EmailContent.restoreContentsWhere(mContext,
                EmailContent.Message.class, EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION, "mailboxKey=?",
                new String[] {Long.toString(outbox.mId)});
        assertEquals(1, sent.size());
        EmailContent.Attachment[] attachments = EmailContent.Attachment
                .restoreAttachmentsWithMessageId(mContext, sent.get(0).mId);
        assertEquals(1, attachments.length);
        assertEquals("minutes.txt", attachments[0].mFileName);
        String rfc822 = new String(Rfc822Output.toByteArray(mContext, sent.get(0).mId, false),
                StandardCharsets.US_ASCII);
        assertTrue(rfc822, rfc822.contains("filename=\"minutes.txt\""));
        assertTrue(rfc822, rfc822.contains("QWdyZWVkOiBsdW5jaCBhdCBub29uLg=="));
    }
}
