package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.readingScreenShows;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.slideUp;
import static com.android.email.ui.ScreenTestSupport.tap;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.email.EmailNotificationController;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.compose.ComposeActivity;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailDatabase;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.utils.FragmentStatePagerAdapter2;
import com.android.email.utils.LottieToastUtils;
import com.android.email.view.EmailSearchViewAnimate;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The mail screen on an account in the database: its inbox list, and a message opened from it in
 * the reading screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {
    private Context mContext;
    private Account mAccount;
    private Mailbox mInbox;

    @Before
    public void saveAccount() {
        mContext = RuntimeEnvironment.getApplication();
        MailPrefs.getInstance().setPolicyAgreed(true);
        // The system creates the manifest's providers as the process starts; Robolectric does so on
        // first use, after the application has started.
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 143, HostAuth.FLAG_NONE);
        recv.setLogin("alice@example.com", "secret");
        // As the login pages save it (AccountCreationFragment), and the account list learns of it.
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        // The first sync makes the inbox (EmailServiceStub) and fills it.
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
        saveMessage(mInbox, "Lunch on Friday", "Shall we meet at noon?", 2000L, false);
        saveMessage(mInbox, "Quarterly report", "The report is attached.", 1000L, true);
    }

    /** The database outlives the test: the account goes, with its mailboxes and messages. */
    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    private EmailContent.Message saveMessage(Mailbox box, String subject, String text, long time,
            boolean read) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = box.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = time;
        message.mFlagRead = read;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = text;
        message.save(mContext);
        return message;
    }

    @Test
    public void inboxListsTheAccountsMessagesAndOneOpensInTheReadingScreen() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();

        RecyclerView list = activity.findViewById(R.id.conversation_list_view);
        assertNotNull(list);
        List<String> rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Lunch on Friday"));
        assertTrue(rows.toString(), rows.contains("Quarterly report"));
        // Each row spans the list: its texts are laid out across the list's width.
        View second = findText(list, "Quarterly report");
        while (second.getParent() != list) {
            second = (View) second.getParent();
        }
        assertEquals(1080, second.getWidth());

        // The row's clickable view around the subject.
        View first = findText(list, "Lunch on Friday");
        while (first != null && !first.hasOnClickListeners()) {
            first = first.getParent() instanceof View ? (View) first.getParent() : null;
        }
        assertNotNull(rows.toString(), first);
        first.performClick();
        idle();

        assertTrue(readingScreenShows(activity));
        View content = readingView(activity);
        assertNotNull(findText(content, "Lunch on Friday"));
        ViewGroup messages = content.findViewById(R.id.conversation_messages);
        WebView body = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i) instanceof WebView) {
                body = (WebView) messages.getChildAt(i);
            }
        }
        assertNotNull(body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data
                .contains("Shall we meet at noon?"));
    }

    @Test
    public void composeButtonOpensTheComposeScreenUnderItsMask() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        View compose = ((com.garberex.appcompat.floatingactionbutton.COUIFloatingButton)
                activity.findViewById(R.id.floatButton)).getMainFloatingButton();
        assertTrue(compose.isShown() && compose.isEnabled());
        waitOutRapidClick();
        compose.performClick();
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.findViewById(R.id.mail_floating_button_activity_mask).isShown());
    }

    @Test
    public void drawerListsTheAccountsFoldersAndOneOpensItsList() {
        Mailbox sent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        sent.save(mContext);
        saveMessage(sent, "Re: Lunch", "Noon is fine.", 3000L, true);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();

        List<String> entries = openFolder(activity, "Sent");
        assertTrue(entries.toString(), entries.contains("Inbox"));
        assertTrue(entries.toString(), entries.contains("Sent"));
        List<String> rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Re: Lunch"));
        assertFalse(rows.toString(), rows.contains("Lunch on Friday"));
        // The Sent list takes the inbox list's place: no second list shows under it.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_pane)).getChildCount());
    }

    @Test
    public void draftTappedInTheDraftsListOpensInTheComposeScreen() {
        Mailbox drafts = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_DRAFTS,
                "Drafts");
        drafts.save(mContext);
        saveMessage(drafts, "Plans", "Not decided yet.", 3000L, true);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(activity, "Drafts");
        tapRow(activity, "Plans");

        assertFalse(readingScreenShows(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, intent)
                .setup().get();
        assertEquals("alice@example.com",
                ((EditText) compose.findViewById(R.id.to)).getText().toString());
        assertEquals("Plans", ((EditText) compose.findViewById(R.id.subject)).getText().toString());
        assertEquals("Not decided yet.",
                ((EditText) compose.findViewById(R.id.body)).getText().toString().trim());
    }

    @Test
    public void filterRowShowsOnlyTheUnreadMessages() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        List<String> rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Quarterly report"));

        // The filter row at the top of the list: a tap chooses unread, a second one all again.
        View filter = findText(activity.findViewById(R.id.conversation_list_view),
                activity.getString(R.string.filter_item_all));
        assertNotNull(rows.toString(), filter);
        filter.performClick();
        idle();
        rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.filter_title_unread)));
        assertTrue(rows.toString(), rows.contains("Lunch on Friday"));
        assertFalse(rows.toString(), rows.contains("Quarterly report"));

        findText(activity.findViewById(R.id.conversation_list_view),
                activity.getString(R.string.filter_title_unread)).performClick();
        idle();
        rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Quarterly report"));
    }

    @Test
    public void sentMailToastRefreshesTheList() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        // A row written beside the provider, which tells no observer of it.
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = "Minutes of the meeting";
        message.mFrom = "bob@example.com";
        message.mTimeStamp = 3000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        EmailDatabase.getInstance().getOpenHelper().getWritableDatabase().insert(
                EmailContent.Message.TABLE_NAME, SQLiteDatabase.CONFLICT_NONE,
                message.toContentValues());
        idle();
        assertFalse(listRows(activity).contains("Minutes of the meeting"));

        LottieToastUtils.INSTANCE.showToast(activity, 1, false);
        idle();
        assertTrue(listRows(activity).toString(),
                listRows(activity).contains("Minutes of the meeting"));
    }

    @Test
    public void authErrorTipOpensTheAccountsLoginScreen() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // As the sync leaves the inbox after the server refused the login.
        ContentValues values = new ContentValues();
        values.put(Mailbox.UI_LAST_SYNC_RESULT, 2);
        mInbox.update(mContext, values);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        // The list posts its error tip 50 ms after the folder loads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ActionableTipBar tip = activity.findViewById(R.id.tip_bar_common);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.info_sync_error), tip.getText().toString());
        tip.performClick();
        idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(SettingsAct.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("is_setup", false));
        assertEquals(mAccount.mId, ((com.android.email.providers.Account)
                login.getParcelableExtra("uiaccount")).accountKey());
    }

    @Test
    public void contactsSyncTipOpensTheAccountsSyncPageWhichTurnsItOn() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // An Exchange account set up to sync its contacts, whose contacts sync the device has off.
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection("eas", "127.0.0.1", 1, HostAuth.FLAG_NONE);
        recv.update(mContext, recv.toContentValues());
        com.android.email.providers.Account uiAccount;
        try (android.database.Cursor cursor = mContext.getContentResolver().query(
                EmailProvider.uiUri("uiaccount", mAccount.mId),
                com.android.email.providers.UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            uiAccount = new com.android.email.providers.Account(cursor);
        }
        MailAppProvider.getInstance().updateAccount(uiAccount);
        com.android.email.preferences.AccountPreferences.forAccount(mContext, uiAccount)
                .setSyncContacts(true);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ActionableTipBar tip = activity.findViewById(R.id.tip_bar_common);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.toastbar_local_contacts_sync_swtich_close),
                tip.getText().toString());
        tip.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.android.email.oplusui.activity.AccountSyncSettingAct.class.getName(),
                intent.getComponent().getClassName());
        android.app.Activity page = Robolectric.buildActivity(
                com.android.email.oplusui.activity.AccountSyncSettingAct.class, intent).setup().get();
        idle();
        android.widget.CompoundButton contacts = page.findViewById(R.id.cs_sync_contacts);
        assertFalse(contacts.isChecked());
        assertTrue(page.findViewById(R.id.cs_sync_calendar).isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        page.findViewById(R.id.rl_sync_contacts).performClick();
        assertTrue(contacts.isChecked());
        assertTrue(android.content.ContentResolver.getSyncAutomatically(
                uiAccount.getAccountManagerAccount(), android.provider.ContactsContract.AUTHORITY));
    }

    @Test
    public void offlineTheNetworkTipStaysOverTheAuthError() {
        ContentValues values = new ContentValues();
        values.put(Mailbox.UI_LAST_SYNC_RESULT, 2);
        mInbox.update(mContext, values);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ActionableTipBar tip = activity.findViewById(R.id.tip_bar_common);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.no_mail_network_unavailable),
                tip.getText().toString());
    }

    /** Opens the list's row of the subject in the reading screen and returns its bottom bar. */
    private static View openReadingBar(MailActivity activity, String subject) {
        tapRow(activity, subject);
        return readingView(activity).findViewById(R.id.navigation_tool);
    }

    @Test
    public void readingScreensBarStarsMarksUnreadAndDeletes() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        View bar = openReadingBar(activity, "Lunch on Friday");
        long id = EmailContent.restoreContentsWhere(mContext, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "subject=?", new String[] {"Lunch on Friday"}).get(0).mId;
        assertTrue(EmailContent.Message.restoreMessageWithId(mContext, id).mFlagRead);
        String removeStar = mContext.getString(R.string.remove_star);

        // The star shows on the bar at once, and again when the starred message is reopened.
        bar.findViewById(R.id.navigation_layout_star).performClick();
        idle();
        assertTrue(EmailContent.Message.restoreMessageWithId(mContext, id).mFlagFavorite);
        assertEquals(removeStar, ((TextView) bar.findViewById(R.id.navigation_layout_star))
                .getText().toString());
        // Mark unread goes back to the list.
        bar.findViewById(R.id.navigation_unread).performClick();
        idle();
        assertFalse(EmailContent.Message.restoreMessageWithId(mContext, id).mFlagRead);
        assertFalse(readingScreenShows(activity));

        bar = openReadingBar(activity, "Lunch on Friday");
        assertEquals(removeStar, ((TextView) bar.findViewById(R.id.navigation_layout_star))
                .getText().toString());
        // Delete asks first; its confirm button takes the message out of the inbox's list, and
        // the list shows again.
        bar.findViewById(R.id.navigation_deleting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        EmailContent.Message deleted = EmailContent.Message.restoreMessageWithId(mContext, id);
        assertTrue(deleted == null || deleted.mMailboxKey != mInbox.mId);
        assertFalse(readingScreenShows(activity));
        assertFalse(listRows(activity).contains("Lunch on Friday"));
        assertTrue(listRows(activity).contains("Quarterly report"));
    }

    @Test
    public void readingScreenListsTheMessagesAttachmentAndATapDownloadsIt() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The download that the tap starts goes to this machine, where no server answers.
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", 1, HostAuth.FLAG_NONE);
        recv.update(mContext, recv.toContentValues());
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = "Slides";
        message.mFrom = "bob@example.com";
        message.mTimeStamp = 3000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "The slides are attached.";
        message.mFlagAttachment = true;
        EmailContent.Attachment slides = new EmailContent.Attachment();
        slides.mFileName = "slides.pdf";
        slides.mMimeType = "application/pdf";
        slides.mSize = 2048;
        slides.mAccountKey = mAccount.mId;
        message.mAttachments = new ArrayList<>(List.of(slides));
        message.save(mContext);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openReadingBar(activity, "Slides");
        View name = findText(readingView(activity), "slides.pdf");
        assertNotNull(name);

        // The tap asks the provider for the download (state 2), which then queues it; the state
        // is read as the provider reports the change, before the download's own outcome.
        long id = EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext,
                message.mId)[0].mId;
        AtomicInteger state = new AtomicInteger(-1);
        mContext.getContentResolver().registerContentObserver(
                EmailProvider.uiUri("uiattachment", id), false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        state.compareAndSet(-1, EmailContent.Attachment
                                .restoreAttachmentWithId(mContext, id).mUiState);
                    }
                });
        while (!name.hasOnClickListeners()) {
            name = (View) name.getParent();
        }
        // Past the rapid-click window after the row's tap; ClickEventUtils reads the real clock.
        waitOutRapidClick();
        name.performClick();
        idle();
        assertEquals(2, state.get());
    }

    /** Taps the clickable view around the text, a second later than the tap before. */
    private static void tapText(MailActivity activity, String text) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Past the rapid-click window after the tap before; ClickEventUtils reads the real clock.
        waitOutRapidClick();
        View view = findText(readingView(activity), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    @Test
    public void readingScreensAttachmentFooterShowsTwoExpandsToAllAndDownloadsEachOrAll() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", 1, HostAuth.FLAG_NONE);
        recv.update(mContext, recv.toContentValues());
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = "Holiday";
        message.mFrom = "bob@example.com";
        message.mTimeStamp = 3000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Four files.";
        message.mFlagAttachment = true;
        message.mAttachments = new ArrayList<>();
        String[] names = {"plan.pdf", "map.pdf", "tickets.pdf", "hotel.pdf"};
        for (String fileName : names) {
            EmailContent.Attachment attachment = new EmailContent.Attachment();
            attachment.mFileName = fileName;
            attachment.mMimeType = "application/pdf";
            attachment.mSize = 1024;
            attachment.mAccountKey = mAccount.mId;
            message.mAttachments.add(attachment);
        }
        message.save(mContext);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openReadingBar(activity, "Holiday");

        // The state each attachment is first given, as the provider reports the change.
        java.util.Map<String, AtomicInteger> states = new java.util.HashMap<>();
        for (EmailContent.Attachment attachment :
                EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, message.mId)) {
            AtomicInteger state = new AtomicInteger(-1);
            states.put(attachment.mFileName, state);
            mContext.getContentResolver().registerContentObserver(
                    EmailProvider.uiUri("uiattachment", attachment.mId), false,
                    new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange) {
                            state.compareAndSet(-1, EmailContent.Attachment
                                    .restoreAttachmentWithId(mContext, attachment.mId).mUiState);
                        }
                    });
        }

        // Collapsed: the first two, each asking for its download on a tap, and the count of the
        // rest.
        String more = activity.getResources().getQuantityString(R.plurals.more_atts_remaining, 2, 2);
        List<String> texts = new ArrayList<>();
        collectTexts(readingView(activity), texts);
        assertTrue(texts.toString(), texts.contains("plan.pdf") && texts.contains("map.pdf"));
        assertFalse(texts.toString(), texts.contains("tickets.pdf"));
        assertTrue(texts.toString(), texts.contains(more));
        tapText(activity, "plan.pdf");
        assertEquals(2, states.get("plan.pdf").get());
        // The control expands the list to all four, whose rows stay tappable as it shows again.
        tapText(activity, more);
        texts.clear();
        collectTexts(readingView(activity), texts);
        assertTrue(texts.toString(), texts.contains("tickets.pdf") && texts.contains("hotel.pdf"));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.hide_all_expand_atts)));
        tapText(activity, "hotel.pdf");
        assertEquals(2, states.get("hotel.pdf").get());
        tapText(activity, "tickets.pdf");
        assertEquals(2, states.get("tickets.pdf").get());
        // The expanded footer offers to download all that are not yet downloaded.
        TextView all = readingView(activity).findViewById(R.id.tv_downloadSize);
        assertTrue(all.isShown() && all.length() > 0);
        all.performClick();
        idle();
        assertEquals(2, states.get("map.pdf").get());
        // The same control hides the rest again.
        tapText(activity, activity.getString(R.string.hide_all_expand_atts));
        texts.clear();
        collectTexts(readingView(activity), texts);
        assertFalse(texts.toString(), texts.contains("tickets.pdf"));
        assertTrue(texts.toString(), texts.contains(more));
    }

    @Test
    public void searchListsTheMessagesThatMatchTheWord() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        // A tap on the list's search bar activates it; the word is typed and sent.
        EmailSearchViewAnimate search = activity.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        search.getSearchView().setQuery("lunch", true);
        idle();

        ViewPager pages = activity.findViewById(R.id.view_pager_search_result);
        assertNotNull(pages);
        Fragment all = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(0);
        assertTrue(all instanceof SearchConversationListFragment);
        View list = all.requireView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> rows = new ArrayList<>();
        collectTexts(list, rows);
        assertTrue(rows.toString(), rows.contains("Lunch on Friday"));
        assertFalse(rows.toString(), rows.contains("Quarterly report"));
    }

    @Test
    public void searchResultTappedOpensItsMessageInTheReadingScreen() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        EmailSearchViewAnimate search = activity.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        search.getSearchView().setQuery("lunch", true);
        idle();
        settle();
        View row = findText(activity.findViewById(R.id.ll_search_container), "Lunch on Friday");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tap(row);
        idle();

        ViewPager pager = activity.findViewById(R.id.conversation_pager);
        assertTrue(pager.isShown());
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 4000);
        idle();
        View reading = ((FragmentStatePagerAdapter2) pager.getAdapter())
                .getFragment(pager.getCurrentItem()).requireView();
        assertTrue(reading.isShown());
        assertNotNull(findText(reading, "Lunch on Friday"));
    }

    @Test
    public void searchThatFindsNothingShowsTheNoResultPanel() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        EmailSearchViewAnimate search = activity.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        search.getSearchView().setQuery("nothing-matches-this", true);
        idle();
        View noResult = activity.findViewById(R.id.tv_search_no_result);
        assertNotNull(noResult);
        assertTrue(noResult.isShown());
    }

    /** The view shows and nothing over it in its tree makes it see-through. */
    private static boolean seen(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getAlpha() <= 0) {
                return false;
            }
        }
        return view.isShown();
    }

    /** The toolbar's own title is drawn in a colour that shows. */
    private static boolean toolbarTitleSeen(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && toolbar.getTitle().equals(((TextView) child).getText())) {
                return seen(child) && Color.alpha(((TextView) child).getCurrentTextColor()) > 0;
            }
        }
        return false;
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void titleFoldsIntoTheToolbarAsTheListSlidesAndUnfoldsAtItsTop() {
        for (int i = 0; i < 12; i++) {
            saveMessage(mInbox, "Note " + i, "Note.", 100L + i, true);
        }
        // Online: no tip bar under the header.
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        settle();
        RecyclerView list = activity.findViewById(R.id.conversation_list_view);
        View appBar = activity.findViewById(R.id.abl_toolbar_options);
        View title = activity.findViewById(R.id.tv_title);
        Toolbar toolbar = activity.findViewById(R.id.mail_toolbar);
        // One title, the big one; the list's first row right under the app bar.
        assertTrue(seen(title));
        assertFalse(toolbarTitleSeen(toolbar));
        View first = list.getChildAt(0);
        for (int i = 1; first != null && first.getVisibility() != View.VISIBLE; i++) {
            first = list.getChildAt(i);
        }
        assertNotNull("no row shows under the app bar", first);
        int gap = top(first) - ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).topMargin
                - top(appBar) - appBar.getHeight();
        assertTrue("gap " + gap, gap >= 0 && gap <= activity.getResources()
                .getDimensionPixelOffset(R.dimen.list_to_ex_top_padding));

        slideUp(activity, list);
        settle();
        assertFalse(seen(title));
        assertTrue(toolbarTitleSeen(toolbar));

        // A finger slides the list down, from under the app bar, until its top shows again.
        for (int n = 0; n < 20 && list.computeVerticalScrollOffset() > 0; n++) {
            float x = list.getWidth() / 2f;
            float y = top(appBar) + appBar.getHeight() + 10;
            long start = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i <= 9; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 16 * i, action, x, y + 30 * i, 0));
            }
            settle();
        }
        assertEquals(0, list.computeVerticalScrollOffset());
        assertTrue(seen(title));
        assertFalse(toolbarTitleSeen(toolbar));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchResultsCoverTheEmptyFoldersView() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(activity, activity.getString(R.string.mailbox_name_display_vip));
        activity.getDrawerController().close();
        settle();
        View emptyText = activity.findViewById(R.id.empty_text);
        assertTrue(emptyText.isShown());

        EmailSearchViewAnimate search = activity.findViewById(R.id.searchView);
        search.changeStateWithAnimation(COUISearchViewAnimate.STATE_ACTIVE);
        idle();
        search.getSearchView().setQuery("lunch", true);
        idle();
        settle();
        View result = findText(activity.findViewById(R.id.ll_search_container), "Lunch on Friday");
        assertTrue(result != null && result.isShown());
        // Where the empty view's text lies, the search page shows one plain colour.
        assertEquals(1, coloursOnScreen(activity, emptyText).size());
    }

    /**
     * The colours of the window, drawn as the screen shows it, where the view lies: what shows
     * there, the view's own drawing or what covers it. Needs native graphics.
     */
    static Set<Integer> coloursOnScreen(android.app.Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Set<Integer> colours = new HashSet<>();
        for (int x = at[0]; x < Math.min(at[0] + view.getWidth(), screen.getWidth()); x++) {
            for (int y = at[1]; y < Math.min(at[1] + view.getHeight(), screen.getHeight()); y++) {
                colours.add(screen.getPixel(x, y));
            }
        }
        return colours;
    }

    private EmailContent.Message inboxMessage(String subject) {
        return EmailContent.restoreContentsWhere(mContext, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "subject=?", new String[] {subject}).get(0);
    }

    /**
     * Slides the row of the subject in the list on top (the folder shown last) with a finger from
     * x to x and returns the row.
     */
    private static View slideRow(MailActivity activity, String subject, int fromX, int toX) {
        listRows(activity);
        View row = findText(activity.findViewById(R.id.conversation_list_view), subject);
        while (!(row instanceof com.android.email.widget.slide.SlideItemView)) {
            row = (View) row.getParent();
        }
        long time = android.os.SystemClock.uptimeMillis();
        int step = fromX < toX ? 40 : -40;
        int[][] moves = {{android.view.MotionEvent.ACTION_DOWN, fromX},
                {android.view.MotionEvent.ACTION_MOVE, fromX + step},
                {android.view.MotionEvent.ACTION_MOVE, toX}, {android.view.MotionEvent.ACTION_UP, toX}};
        for (int[] move : moves) {
            row.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, move[0], move[1], 40, 0));
        }
        return row;
    }

    @Test
    public void swipeAcrossAnInboxRowDeletesIt() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        long id = inboxMessage("Lunch on Friday").mId;
        // The inbox's rows have no star or unread item: a swipe past most of the width deletes.
        slideRow(activity, "Lunch on Friday", 1000, 100);
        idle();
        EmailContent.Message deleted = EmailContent.Message.restoreMessageWithId(mContext, id);
        assertTrue(deleted == null || deleted.mMailboxKey != mInbox.mId);
        assertFalse(listRows(activity).contains("Lunch on Friday"));
    }

    @Test
    public void slideMenuOfASentRowStarsMarksUnreadAndDeletes() {
        Mailbox sent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        sent.save(mContext);
        long id = saveMessage(sent, "Re: Lunch", "Noon is fine.", 3000L, true).mId;
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(activity, "Sent");

        // A slide to the left opens the menu: star, then delete.
        View row = slideRow(activity, "Re: Lunch", 1000, 100);
        findText(row, activity.getString(R.string.navigation_menu_add_star)).performClick();
        idle();
        assertTrue(EmailContent.Message.restoreMessageWithId(mContext, id).mFlagFavorite);
        // A slide to the right shows the unread item.
        row = slideRow(activity, "Re: Lunch", 100, 1000);
        findText(row, activity.getString(R.string.mark_unread)).performClick();
        idle();
        assertFalse(EmailContent.Message.restoreMessageWithId(mContext, id).mFlagRead);

        row = slideRow(activity, "Re: Lunch", 1000, 100);
        assertNotNull(findText(row, activity.getString(R.string.remove_star)));
        findText(row, activity.getString(R.string.delete)).performClick();
        idle();
        EmailContent.Message deleted = EmailContent.Message.restoreMessageWithId(mContext, id);
        assertTrue(deleted == null || deleted.mMailboxKey != sent.mId);
        assertFalse(listRows(activity).contains("Re: Lunch"));
    }

    @Test
    public void newMailNotificationsTapOpensItsAccountsOnlyUnseenMessage() throws Exception {
        // A later account, which the mail screen shows when started without extras.
        Account other = new Account();
        other.mEmailAddress = "carol@example.com";
        other.getOrCreateHostAuthRecv(mContext).setConnection(HostAuth.SCHEME_IMAP,
                "imap.example.com", 143, HostAuth.FLAG_NONE);
        AccountSettingsUtils.saveAccount(mContext, other);
        MailAppProvider.getInstance().updateAccount(other.toProviderAccount());
        try {
            // As the sync that brought the mail hands it on (MailIntentWorker's update_notification).
            EmailNotificationController.getInstance(mContext).updateNotification(mContext,
                    new Intent().putExtra("accountId", mAccount.mId)
                            .putExtra("mailboxId", mInbox.mId));
            Notification shown = shadowOf(mContext.getSystemService(NotificationManager.class))
                    .getAllNotifications().get(0);
            shown.contentIntent.send();
            Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            MailActivity activity = Robolectric.buildActivity(MailActivity.class, tap).setup().get();
            idle();

            assertEquals(mInbox.mId, activity.getFolder().id);
            assertTrue(readingScreenShows(activity));
            assertNotNull(findText(readingView(activity), "Lunch on Friday"));
        } finally {
            mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", other.mId),
                    null, null);
        }
    }
}
