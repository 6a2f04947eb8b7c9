package com.android.email.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.databinding.AttachmentManagerRecycleItemBinding;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.email.ui.PhotoViewerActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The attachment manager, opened from the mail screen's drawer, on an account in the database. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerActivityTest {
    private Context mContext;
    private Account mAccount;

    @Before
    public void saveAccount() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.getOrCreateHostAuthRecv(mContext).setConnection(HostAuth.SCHEME_IMAP,
                "imap.example.com", 143, HostAuth.FLAG_NONE);
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        Mailbox inbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(mContext);
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = inbox.mId;
        message.mDisplayName = "Bob";
        message.mSubject = "Holiday";
        message.save(mContext);
        // A downloaded image attachment, as the attachment download saves it.
        EmailContent.Attachment photo = new EmailContent.Attachment();
        photo.mFileName = "beach.png";
        photo.mMimeType = "image/png";
        photo.mMessageKey = message.mId;
        photo.mAccountKey = mAccount.mId;
        photo.save(mContext);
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

    @After
    public void deleteAccount() {
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the drawer's attachment entry and starts the screen it asks for. */
    private AttachmentManagerActivity openFromTheDrawer() {
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        mail.getDrawerController().open();
        idle();
        ListView drawer = (ListView) mail.getActivityController().getFolderListFragment().requireView();
        drawer.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 800, 2000);
        View row = findText(drawer, mContext.getString(R.string.attachment_mgr_name));
        while (row.getParent() != drawer) {
            row = (View) row.getParent();
        }
        int position = drawer.getPositionForView(row);
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
        Intent intent = shadowOf(mail).getNextStartedActivity();
        assertEquals(AttachmentManagerActivity.class.getName(), intent.getComponent().getClassName());
        AttachmentManagerActivity manager = Robolectric.buildActivity(AttachmentManagerActivity.class,
                intent).setup().get();
        idle();
        return manager;
    }

    /** The list's row that shows the attachment of that name. */
    private static View attachmentRow(AttachmentManagerActivity manager, String name) {
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.root_attachment_manager);
            AttachmentManagerRecycleItemBinding binding = row == null ? null : DataBindingUtil.getBinding(row);
            if (binding != null && name.contentEquals(binding.titleTextView.getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void drawerOpensTheManagerWhichListsTheAccountsAttachments() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        assertNotNull(attachmentRow(manager, "beach.png"));
    }

    @Test
    public void aTappedImageOpensInThePhotoViewer() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        attachmentRow(manager, "beach.png").performClick();
        idle();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), intent);
        assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        idle();
        View page = ((ViewPager) viewer.findViewById(R.id.photoViewerPager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.photoView).getVisibility());
    }
}
