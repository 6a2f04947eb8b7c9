package com.android.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo viewer shows a message's saved image attachment, opened as the reading screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void showsTheImageAttachmentOfTheMessage() throws Exception {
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
            message.mSubject = "Holiday";
            message.save(app);
            // Two photos of the same size: each page shows its own.
            EmailContent.Attachment photo = savePhoto(app, account, message, "beach.png");
            EmailContent.Attachment sea = savePhoto(app, account, message, "sea.png");
            assertEquals(photo.mSize, sea.mSize);

            // As the reading screen's attachment row does (browse.AttachmentAdapter.openAttachment).
            Activity reading = Robolectric.buildActivity(Activity.class).setup().get();
            ArrayList<String> images = new ArrayList<>();
            images.add(photo.mContentUri);
            images.add(sea.mContentUri);
            PhotoViewerActivity.launchForUri(reading, account.toProviderAccount(), message.mId, photo.mContentUri,
                    EmailProvider.uiUri("uiattachments", message.mId), images);
            PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
                    shadowOf(reading).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
            ViewPager pager = viewer.findViewById(R.id.photoViewerPager);
            PhotoViewPagerAdapter pages = (PhotoViewPagerAdapter) pager.getAdapter();
            assertEquals(photo.mContentUri, pages.getUri(0));
            assertEquals(sea.mContentUri, pages.getUri(1));
            View page = pager.getChildAt(0);
            assertEquals(View.VISIBLE, page.findViewById(R.id.photoView).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.loadingLayout).getVisibility());
            // Save, send and share act on the shown image.
            assertTrue(((COUINavigationView) viewer.findViewById(R.id.navigation_view_photo_viewer)).getMenu().getItem(0)
                    .isEnabled());
        } finally {
            app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
        }
    }

    /** An image attachment of the message, saved on the device as a download saves it. */
    private static EmailContent.Attachment savePhoto(Application app, Account account,
            EmailContent.Message message, String name) throws Exception {
        EmailContent.Attachment photo = new EmailContent.Attachment();
        photo.mFileName = name;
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
        return photo;
    }
}
