package com.android.email.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.databinding.AttachmentManagerRecycleItemBinding;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.PhotoViewerActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The attachment manager lists the account's attachments from the database; a tap on an image opens it. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerActivityTest {

    @Test
    public void listsTheAccountsAttachmentsAndATapOpensTheImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        Account account = new Account();
        account.mDisplayName = "alice@example.com";
        account.mEmailAddress = "alice@example.com";
        account.getOrCreateHostAuthRecv(app).setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993,
                HostAuth.FLAG_SSL);
        account.getOrCreateHostAuthSend(app).setConnection(HostAuth.SCHEME_SMTP, "smtp.example.com", 465,
                HostAuth.FLAG_SSL);
        account.save(app);
        Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox").save(app);
        try {
            EmailContent.Message message = new EmailContent.Message();
            message.mAccountKey = account.mId;
            message.mMailboxKey = Mailbox.findMailboxOfType(app, account.mId, Mailbox.TYPE_INBOX);
            message.mDisplayName = "Bob";
            message.mSubject = "Holiday";
            message.save(app);
            EmailContent.Attachment photo = new EmailContent.Attachment();
            photo.mFileName = "beach.png";
            photo.mMimeType = "image/png";
            photo.mMessageKey = message.mId;
            photo.mAccountKey = account.mId;
            photo.save(app);
            File file = AttachmentUtilities.getAttachmentFilename(app, account.mId, photo.mId);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photo.mContentUri = AttachmentUtilities.getAttachmentUri(account.mId, photo.mId).toString();
            photo.mUiState = com.android.email.providers.Attachment.STATE_SAVED;
            photo.mSize = file.length();
            photo.update(app, photo.toContentValues());

            Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
            // As the drawer's attachment item does (drawer.AttachmentItem.onItemClick).
            AttachmentManagerActivity.launch(inbox, account.toProviderAccount(), null);
            AttachmentManagerActivity manager = Robolectric.buildActivity(AttachmentManagerActivity.class,
                    shadowOf(inbox).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = manager.findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = null;
            for (int i = 0; i < list.getChildCount() && row == null; i++) {
                row = list.getChildAt(i).findViewById(R.id.root_attachment_manager);
            }
            assertNotNull(row);
            AttachmentManagerRecycleItemBinding binding = DataBindingUtil.getBinding(row);
            assertEquals("beach.png", binding.titleTextView.getText().toString());

            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent viewer = shadowOf(manager).getNextStartedActivity();
            assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        } finally {
            app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
        }
    }
}
