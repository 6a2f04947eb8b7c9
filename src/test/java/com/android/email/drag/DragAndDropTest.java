package com.android.email.drag;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drag and drop of attachments: a long press on a downloaded attachment of the reading screen
 * starts a drag that carries the file, and the screens' drop listener answers drops.
 */
@RunWith(RobolectricTestRunner.class)
public class DragAndDropTest {
    private Context mContext;
    private Account mAccount;
    private Mailbox mInbox;

    @Before
    public void saveAccount() {
        mContext = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders it resolved for the process; each test has other ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        mAccount.getOrCreateHostAuthRecv(mContext).setConnection(HostAuth.SCHEME_IMAP,
                "127.0.0.1", 1, HostAuth.FLAG_NONE);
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

    /** A message with the attachments, the first of them downloaded as the download saves it. */
    private void saveMessage(String subject, String... names) throws Exception {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = 1000L;
        message.mFlagRead = true;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Files attached.";
        message.mFlagAttachment = true;
        message.mAttachments = new ArrayList<>();
        for (String name : names) {
            EmailContent.Attachment attachment = new EmailContent.Attachment();
            attachment.mFileName = name;
            attachment.mMimeType = "application/pdf";
            attachment.mSize = 1024;
            attachment.mAccountKey = mAccount.mId;
            message.mAttachments.add(attachment);
        }
        message.save(mContext);
        EmailContent.Attachment saved =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, message.mId)[0];
        File file = AttachmentUtilities.getAttachmentFilename(mContext, mAccount.mId, saved.mId);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("%PDF " + saved.mFileName).getBytes(StandardCharsets.UTF_8));
        }
        saved.mContentUri = AttachmentUtilities.getAttachmentUri(mAccount.mId, saved.mId)
                .toString();
        saved.mUiState = com.android.email.providers.Attachment.STATE_SAVED;
        saved.mSize = file.length();
        saved.update(mContext, saved.toContentValues());
    }

    /** Opens the message of the subject from the inbox and answers the reading screen's view. */
    private static View openReadingScreen(MailActivity activity, String subject) {
        tapRow(activity, subject);
        return readingView(activity);
    }

    /** Long-presses the row of the attachment's name, as a finger held on it does. */
    private static void longPress(View reading, String name) {
        View row = findText(reading, name);
        assertNotNull(name, row);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        assertTrue(row.performLongClick());
        idle();
    }

    /** The id of the message of the subject. */
    private long messageId(String subject) {
        return EmailContent.restoreContentsWhere(mContext, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "subject=?", new String[] {subject}).get(0).mId;
    }

    @Test
    public void longPressOnADownloadedAttachmentStartsADragCarryingItsFile() throws Exception {
        saveMessage("Slides", "slides.pdf", "notes.pdf");
        ShadowWindowManagerGlobal.clearLastDragClipData();
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        View reading = openReadingScreen(activity, "Slides");

        longPress(reading, "slides.pdf");
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertNotNull(clip);
        assertEquals("Email", clip.getDescription().getLabel().toString());
        assertEquals(1, clip.getItemCount());
        // The app's FileProvider serves the copy of the file in the external cache.
        Uri uri = clip.getItemAt(0).getUri();
        assertEquals("com.android.email.fileprovider", uri.getAuthority());
        assertEquals("/external_cache/tempAtts/slides.pdf", uri.getPath());
        File copy = new File(mContext.getExternalCacheDir(), "tempAtts/slides.pdf");
        assertEquals("%PDF slides.pdf", new String(Files.readAllBytes(copy.toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void longPressOnAnAttachmentNotDownloadedDownloadsItAndStartsNoDrag() throws Exception {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        saveMessage("Slides", "slides.pdf", "notes.pdf");
        ShadowWindowManagerGlobal.clearLastDragClipData();
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        View reading = openReadingScreen(activity, "Slides");
        long id = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext,
                messageId("Slides"))[1].mId;
        AtomicInteger state = new AtomicInteger(-1);
        mContext.getContentResolver().registerContentObserver(
                EmailProvider.uiUri("uiattachment", id), false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        state.compareAndSet(-1, EmailContent.Attachment
                                .restoreAttachmentWithId(mContext, id).mUiState);
                    }
                });

        longPress(reading, "notes.pdf");
        assertNull(ShadowWindowManagerGlobal.getLastDragClipData());
        assertEquals(com.android.email.providers.Attachment.STATE_DOWNLOADING, state.get());
    }

    /** A file that another app's drag carries. */
    private static final ClipData OUTSIDE_FILE = ClipData.newRawUri("photo.jpg",
            Uri.parse("content://com.example.files/photo.jpg"));

    private static DragEvent dragEvent(int action, Object localState, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(localState)
                .setClipDescription(OUTSIDE_FILE.getDescription())
                .setClipData(action == DragEvent.ACTION_DROP ? OUTSIDE_FILE : null)
                .setResult(result).build();
    }

    /**
     * Hands a drag event to the screen's window, as the system does, and runs it; the window adds
     * the local state of a drag that it started.
     */
    private static void dispatch(Activity activity, int action, boolean result) {
        activity.getWindow().getDecorView().getViewRootImpl()
                .dispatchDragEvent(dragEvent(action, null, result));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drags over the screen's top corner and drops there; answers whether the screen took the drop.
     * The drop goes to the window's views with the local state that the window adds, as the window
     * hands it on.
     */
    private static boolean drop(Activity activity) {
        dispatch(activity, DragEvent.ACTION_DRAG_STARTED, false);
        dispatch(activity, DragEvent.ACTION_DRAG_LOCATION, false);
        View window = activity.getWindow().getDecorView();
        Object localState = ReflectionHelpers.getField(window.getViewRootImpl(), "mLocalDragState");
        return window.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, localState, false));
    }

    @Test
    public void composeTakesAFileDroppedFromAnotherApp() throws Exception {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ComposeActivity.compose(activity, mAccount.toProviderAccount(), true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ShadowToast.reset();

        assertTrue(drop(compose));
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anotherAppsFileDroppedOnAScreenOtherThanComposeIsAnsweredThatItCannotBeAdded() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ShadowToast.reset();

        assertTrue(drop(activity));
        assertEquals(activity.getString(R.string.drag_no_support_add_file),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentsDragIsRefusedByItsOwnWindowAndTellsWhenNoAppTakesIt() throws Exception {
        saveMessage("Slides", "slides.pdf");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        View reading = openReadingScreen(activity, "Slides");
        ShadowToast.reset();

        // Let go over the reading screen it started from: refused, without a word.
        longPress(reading, "slides.pdf");
        assertFalse(drop(activity));
        dispatch(activity, DragEvent.ACTION_DRAG_ENDED, false);
        assertNull(ShadowToast.getLatestToast());

        // Carried out of the window and let go where no app takes it: the user is told so.
        longPress(reading, "slides.pdf");
        dispatch(activity, DragEvent.ACTION_DRAG_STARTED, false);
        dispatch(activity, DragEvent.ACTION_DRAG_LOCATION, false);
        dispatch(activity, DragEvent.ACTION_DRAG_EXITED, false);
        dispatch(activity, DragEvent.ACTION_DRAG_ENDED, false);
        assertEquals(activity.getString(R.string.drag_unable_share_to_app),
                ShadowToast.getTextOfLatestToast());
    }
}
