package com.android.email.ui.attachment;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.slideUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.databinding.AttachmentManagerRecycleItemBinding;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.BaseActivityController;
import com.android.email.ui.MailActivity;
import com.android.email.ui.PhotoViewerActivity;
import com.android.email.view.EmailSearchViewAnimate;
import com.android.email.widget.slide.SlideItemView;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The attachment manager, opened from the mail screen's drawer, on an account in the database. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerActivityTest {
    private Context mContext;
    private Account mAccount;
    private EmailContent.Attachment mPhoto;
    private EmailContent.Message mOlder;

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
        // An older message from Anna with a text attachment not yet downloaded.
        saveAttachment(mOlder = saveMessage(inbox, "Anna", 1000L), "notes.txt", "text/plain");
        // A newer message from Bob with a downloaded image, as the attachment download saves it.
        EmailContent.Attachment photo = mPhoto = saveAttachment(saveMessage(inbox, "Bob", 2000L), "beach.png", "image/png");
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

    /** Taps the drawer's attachment entry and starts the screen it asks for. */
    private AttachmentManagerActivity openFromTheDrawer() {
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(mail, mContext.getString(R.string.attachment_mgr_name));
        Intent intent = shadowOf(mail).getNextStartedActivity();
        assertEquals(AttachmentManagerActivity.class.getName(), intent.getComponent().getClassName());
        AttachmentManagerActivity manager = Robolectric.buildActivity(AttachmentManagerActivity.class,
                intent).setup().get();
        idle();
        return manager;
    }

    /** The rows of the list (or of the search results), laid out on a phone's screen. */
    private static Map<String, View> rows(AttachmentManagerActivity manager, int listId) {
        RecyclerView list = manager.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.root_attachment_manager);
            AttachmentManagerRecycleItemBinding binding = row == null ? null : DataBindingUtil.getBinding(row);
            if (binding != null) {
                rows.put(binding.titleTextView.getText().toString(), row);
            }
        }
        return rows;
    }

    /** The list's row that shows the attachment of that name. */
    private static View attachmentRow(AttachmentManagerActivity manager, String name) {
        return rows(manager, R.id.recycler_view).get(name);
    }

    /** Taps the bar's sort item and the order at that place of its list; answers the rows. */
    private static List<String> sortBy(AttachmentManagerActivity manager, int position) {
        COUIToolbar toolbar = manager.findViewById(R.id.toolbar);
        // The fragment shows the popup and answers its base class's false.
        toolbar.getMenu().performIdentifierAction(R.id.attachment_manager_menu_sort_details, 0);
        idle();
        ListView orders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        orders.performItemClick(null, position, position);
        idle();
        return new ArrayList<>(rows(manager, R.id.recycler_view).keySet());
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
        assertNotNull(intent);
        assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        idle();
        View page = ((ViewPager) viewer.findViewById(R.id.photoViewerPager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.photoView).getVisibility());
    }

    @Test
    public void aSlideScrollsTheListAndASwipedRowsCheckOpensTheAttachmentsOwnMessage() {
        // More attachments than the screen holds.
        EmailContent.Message more = saveMessage(Mailbox.restoreMailboxWithId(mContext, mOlder.mMailboxKey), "Carl", 1500L);
        for (int i = 0; i < 10; i++) {
            saveAttachment(more, "page" + i + ".txt", "text/plain");
        }
        AttachmentManagerActivity manager = openFromTheDrawer();
        // A finger slides up the list, from its foot: the list scrolls under the search view.
        slideUp(manager, manager.findViewById(R.id.recycler_view));

        View row = attachmentRow(manager, "notes.txt");
        while (!(row instanceof SlideItemView)) {
            row = (View) row.getParent();
        }
        // A swipe to the right reveals the row's check item.
        long time = android.os.SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140},
                {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] move : moves) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], move[1], 40, 0));
        }
        assertTrue(((SlideItemView) row).isMenuRevealed());
        findText(row, mContext.getString(R.string.check)).performClick();
        idle();
        BaseActivityController controller = (BaseActivityController) manager.getActivityController();
        assertEquals(mOlder.mId, controller.getCurrentConversation().id);
    }

    @Test
    public void sortMenuOrdersTheListBySenderAndByDate() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        assertEquals(Arrays.asList("notes.txt", "beach.png"), sortBy(manager, 2));
        assertEquals(Arrays.asList("beach.png", "notes.txt"), sortBy(manager, 3));
    }

    @Test
    public void searchListsTheAttachmentsWhoseNameHoldsTheWord() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        EmailSearchViewAnimate search = manager.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        search.getSearchView().setQuery("notes", false);
        idle();
        assertEquals(Arrays.asList("notes.txt"),
                new ArrayList<>(rows(manager, R.id.recyclerview_search_result_panel).keySet()));
    }

    /** A long press on the row, the finger lifted before the drag starts. */
    private static void longPress(AttachmentManagerActivity manager, String name) {
        // From the selection on, the screen's insets listener sets the window's decor fitting, which asks the
        // next frame for the insets again: under Robolectric's free-running frames idle() would never end, so
        // frames run by the clock (settle) from here.
        ShadowChoreographer.setPaused(true);
        View row = attachmentRow(manager, name);
        row.performLongClick();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    private static void tapBar(AttachmentManagerActivity manager, int id) {
        manager.findViewById(id).performClick();
        settle();
    }

    /** The screens started since the drawer opened the manager, the mail screen's permission request aside. */
    private static List<Intent> startedActivities(AttachmentManagerActivity manager) {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(manager).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                started.add(intent);
            }
        }
        return started;
    }

    private static Menu toolbarMenu(AttachmentManagerActivity manager) {
        return ((COUIToolbar) manager.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void longPressSelectsTheRowAndSelectAllAndCancelLeaveIt() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        longPress(manager, "beach.png");
        View bar = manager.findViewById(R.id.navigation_view_attachment_manager);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(manager.findViewById(R.id.navigation_share).isEnabled());
        Menu menu = toolbarMenu(manager);
        assertNull(menu.findItem(R.id.attachment_manager_menu_sort_details));
        menu.performIdentifierAction(R.id.attachment_manager_select_all, 0);
        settle();
        assertEquals(mContext.getString(R.string.str_select_none),
                menu.findItem(R.id.attachment_manager_select_all).getTitle().toString());
        // Select all again clears the selection, and the bar's actions go off.
        menu.performIdentifierAction(R.id.attachment_manager_select_all, 0);
        settle();
        assertEquals(mContext.getString(R.string.str_select_all),
                menu.findItem(R.id.attachment_manager_select_all).getTitle().toString());
        assertFalse(manager.findViewById(R.id.navigation_share).isEnabled());
        menu.performIdentifierAction(R.id.attachment_manager_cancel, 0);
        settle();
        assertNotNull(toolbarMenu(manager).findItem(R.id.attachment_manager_menu_sort_details));
        assertNotEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void deleteConfirmedInItsDialogRemovesTheSavedFile() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        File file = AttachmentUtilities.getAttachmentFilename(mContext, mAccount.mId, mPhoto.mId);
        longPress(manager, "beach.png");
        tapBar(manager, R.id.navigation_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(file.exists());
        // The dialog's delete is its neutral button.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertFalse(file.exists());
        EmailContent.Attachment photo = EmailContent.Attachment.restoreAttachmentWithId(mContext, mPhoto.mId);
        assertEquals(0, photo.mUiState);
        // The list loads again and the selection ends.
        assertNull(toolbarMenu(manager).findItem(R.id.attachment_manager_select_all));
    }

    @Test
    public void sendOpensComposeWithTheSelectedFileAttached() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        longPress(manager, "beach.png");
        tapBar(manager, R.id.navigation_send);
        Intent intent = startedActivities(manager).get(0);
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<com.android.email.providers.Attachment> attachments =
                intent.getParcelableArrayListExtra("attachments");
        assertEquals("beach.png", attachments.get(0).getName());
        assertEquals(1, attachments.size());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        longPress(manager, "beach.png");
        tapBar(manager, R.id.navigation_share);
        Intent chooser = startedActivities(manager).get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.android.email.fileprovider", uri.getAuthority());
        // The provider serves the saved file by that uri, under the attachment's name.
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("beach.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(mPhoto.mSize, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void shareWithAFileNotDownloadedOffersItsDownloadInstead() {
        AttachmentManagerActivity manager = openFromTheDrawer();
        longPress(manager, "beach.png");
        toolbarMenu(manager).performIdentifierAction(R.id.attachment_manager_select_all, 0);
        settle();
        tapBar(manager, R.id.navigation_share);
        assertEquals(0, startedActivities(manager).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(toolbarMenu(manager).findItem(R.id.attachment_manager_select_all));
    }
}
