package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.browse.ConversationListFooterView;
import com.android.email.oplusui.views.refresh.BounceLayout;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Session;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The inbox list's jobs that reach the sync and the provider: a pull down asks for the folder's
 * sync, the footer's "load more" for more of the server's messages, and the undo bar of a delete
 * puts the row back; a delete reaches the server, a folder that never synced asks for its sync,
 * and a synced message is read and answered. The server is GreenMail's IMAP; the syncs the program asks the system for run
 * through the program's sync adapter, as the system runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRefreshTest {
    private static final String ADDRESS = "alice@example.com";
    private static final android.accounts.Account SYNC_ACCOUNT =
            new android.accounts.Account(ADDRESS, "com.android.email");

    private final Context mContext = RuntimeEnvironment.getApplication();
    private GreenMail mGreenMail;
    private Account mAccount;

    @Before
    public void saveAccount() {
        mGreenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mGreenMail.start();
        mGreenMail.setUser(ADDRESS, ADDRESS, "secret");
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = ADDRESS;
        mAccount.mDisplayName = ADDRESS;
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", mGreenMail.getImap().getPort(),
                HostAuth.FLAG_NONE);
        recv.setLogin(ADDRESS, "secret");
        HostAuth send = mAccount.getOrCreateHostAuthSend(mContext);
        send.setConnection(HostAuth.SCHEME_SMTP, "127.0.0.1", mGreenMail.getSmtp().getPort(),
                HostAuth.FLAG_NONE);
        send.setLogin(ADDRESS, "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
    }

    @After
    public void deleteAccount() {
        // The bodies that the syncs queued load before the test ends: a body sync thread left
        // running stops its network listener on a torn-down application, and dies holding its lock.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("MessageBody")),
                "the body sync still runs");
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
        mGreenMail.stop();
    }

    /** Puts a message into the server's inbox, sent the given minutes after a fixed time. */
    private void deliver(String subject, int minute) throws Exception {
        deliver(subject, minute, "Content-Type: text/plain\r\n\r\nText of " + subject + "\r\n");
    }

    /** As above, with the content headers and the body given. */
    private void deliver(String subject, int minute, String content) throws Exception {
        String raw = "From: bob@example.com\r\nTo: " + ADDRESS + "\r\nSubject: " + subject
                + "\r\nDate: " + new MailDateFormat().format(
                        new Date(1_700_000_000_000L + minute * 60_000L))
                + "\r\nMIME-Version: 1.0\r\n" + content;
        mGreenMail.getUserManager().getUser(ADDRESS).deliver(new MimeMessage(
                Session.getInstance(new Properties()),
                new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
    }

    /**
     * Runs a sync of the account as the system's sync manager does: it binds the sync adapter
     * service that the manifest registers and starts the sync through its binder.
     */
    private void runSyncAdapter(Bundle extras) {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(mContext.getPackageName());
        ResolveInfo adapter = mContext.getPackageManager().resolveService(bind,
                PackageManager.GET_META_DATA);
        try {
            Service service = Robolectric.buildService(Class.forName(adapter.serviceInfo.name)
                    .asSubclass(Service.class), bind).create().get();
            AtomicReference<SyncResult> result = new AtomicReference<>();
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult syncResult) {
                    result.set(syncResult);
                }
            }, EmailContent.AUTHORITY, SYNC_ACCOUNT, extras);
            await(() -> result.get() != null, "sync not finished");
            assertEquals(0, result.get().stats.numIoExceptions);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The syncs the program has asked the system for. */
    private static ShadowContentResolver.Status requestedSyncs() {
        return ShadowContentResolver.getStatus(SYNC_ACCOUNT, EmailContent.AUTHORITY, true);
    }

    private MailActivity startMailScreen(String shownSubject) {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        // The list comes once the account's inbox has loaded in the background.
        await(() -> activity.findViewById(R.id.conversation_list_view) != null
                && listRows(activity).contains(shownSubject), "the inbox shows no " + shownSubject);
        return activity;
    }

    /** One frame of the pull's animations: the clock moves on and the layout scrolls. */
    private static void frame(BounceLayout bounce) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bounce.computeScroll();
    }

    @Test
    public void pullDownAsksForTheInboxSyncAndItsHeaderGoesWhenTheSyncReportsBack()
            throws Exception {
        deliver("Lunch on Friday", 1);
        runSyncAdapter(new Bundle());
        deliver("Minutes of the meeting", 2);
        MailActivity activity = startMailScreen("Lunch on Friday");
        assertFalse(listRows(activity).contains("Minutes of the meeting"));
        int asked = requestedSyncs().syncRequests;

        // A finger pulls the list down from its top, past the header's threshold, and lets go.
        BounceLayout bounce = activity.findViewById(R.id.bl_container);
        bounce.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        bounce.layout(0, 0, 1080, 2000);
        assertNotNull(bounce.getLoadingView());
        long time = android.os.SystemClock.uptimeMillis();
        bounce.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 340; y <= 1900; y += 40) {
            bounce.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        bounce.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 500, 1900, 0));
        for (int i = 0; i < 6; i++) {
            frame(bounce);
        }

        // The header turns at the top of the list while the inbox's sync is asked for.
        View header = bounce.getLoadingView();
        await(() -> requestedSyncs().syncRequests > asked, "no sync asked for");
        Bundle extras = requestedSyncs().syncExtras;
        assertEquals(Mailbox.findMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_INBOX),
                Mailbox.getMailboxIdsFromBundle(extras)[0]);
        idle();
        assertTrue(bounce.isRefreshing());
        assertEquals(View.VISIBLE, header.getVisibility());

        // The sync brings the new message; once it reports back, the header goes.
        runSyncAdapter(extras);
        await(() -> listRows(activity).contains("Minutes of the meeting"), "no new message");
        await(() -> !bounce.isRefreshing(), "the header stays after the sync");
        for (int i = 0; i < 6; i++) {
            frame(bounce);
        }
        assertEquals(0, bounce.getScrollY());
        assertEquals(View.GONE, header.getVisibility());
    }

    /** The list's footer, among the rows laid out. */
    private static ConversationListFooterView footer(MailActivity activity) {
        listRows(activity);
        RecyclerView list = activity.findViewById(R.id.conversation_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ConversationListFooterView) {
                return (ConversationListFooterView) list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void footersLoadMoreFetchesTheServersOlderMessages() throws Exception {
        // The first sync brings the newest 25 of the server's 27 messages.
        for (int i = 1; i <= 27; i++) {
            deliver("Message " + i, i);
        }
        runSyncAdapter(new Bundle());
        MailActivity activity = startMailScreen("Message 27");
        assertFalse(listRows(activity).contains("Message 2"));
        int asked = requestedSyncs().syncRequests;

        ConversationListFooterView footer = footer(activity);
        assertNotNull(footer);
        assertTrue(footer.findViewById(R.id.tv_load_more).isShown());
        footer.performClick();

        // The provider asks the inbox's sync for more, and the footer shows it loading.
        await(() -> requestedSyncs().syncRequests > asked, "no sync asked for");
        Bundle extras = requestedSyncs().syncExtras;
        assertTrue(extras.getInt("__deltaMessageCount__") > 0);
        await(() -> footer(activity).findViewById(R.id.tv_loading).isShown(), "footer not loading");
        assertFalse(footer(activity).findViewById(R.id.tv_load_more).isShown());

        // The sync brings the older two; all the server holds is here, and the footer goes.
        runSyncAdapter(extras);
        await(() -> listRows(activity).contains("Message 1"), "no older message");
        assertTrue(listRows(activity).contains("Message 2"));
        await(() -> !footer(activity).isShown(), "footer still shown");
    }

    private com.android.email.providers.Folder folder(Mailbox mailbox) {
        try (android.database.Cursor cursor = mContext.getContentResolver().query(
                EmailProvider.uiUri("uifolder", mailbox.mId),
                com.android.email.providers.UIProvider.FOLDERS_PROJECTION, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return new com.android.email.providers.Folder(cursor);
        }
    }

    /** Only a service that offers it (IMAP's, in services.xml) loads more, and not into the outbox. */
    @Test
    public void loadMoreIsOfferedForTheFoldersOfAServiceThatOffersIt() {
        Mailbox inbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(mContext);
        Mailbox outbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX,
                "Outbox");
        outbox.save(mContext);
        assertTrue(folder(inbox).supportsLoadMore());
        assertFalse(folder(outbox).supportsLoadMore());

        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_POP3, "127.0.0.1", 110, HostAuth.FLAG_NONE);
        recv.update(mContext, recv.toContentValues());
        assertFalse(folder(inbox).supportsLoadMore());
    }

    @Test
    public void undoOfTheSnackBarAfterASwipeDeletePutsTheRowBack() {
        Mailbox inbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(mContext);
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = inbox.mId;
        message.mSubject = "Lunch on Friday";
        message.mFrom = "bob@example.com";
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Shall we meet at noon?";
        message.save(mContext);
        MailActivity activity = startMailScreen("Lunch on Friday");

        // A swipe across the row deletes it, and the snack bar offers its undo.
        swipeAway(activity, "Lunch on Friday");
        assertNull(EmailContent.Message.restoreMessageWithId(mContext, message.mId));
        COUISnackBar bar = findSnackBar(activity.getWindow().getDecorView());
        assertNotNull(bar);
        View undo = findText(bar, activity.getString(R.string.swipe_guide_undo));
        assertTrue(undo.isShown());

        undo.performClick();
        await(() -> listRows(activity).contains("Lunch on Friday"), "row not back");
        assertEquals(inbox.mId,
                EmailContent.Message.restoreMessageWithId(mContext, message.mId).mMailboxKey);
    }

    /** A finger swipes the row of the subject across the list, which deletes it. */
    private static void swipeAway(MailActivity activity, String subject) {
        listRows(activity);
        View row = findText(activity.findViewById(R.id.conversation_list_view), subject);
        while (!(row instanceof com.android.email.widget.slide.SlideItemView)) {
            row = (View) row.getParent();
        }
        long time = android.os.SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 960},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] move : moves) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], move[1], 40, 0));
        }
        await(() -> !listRows(activity).contains(subject), () -> "row not deleted, messages left: "
                + EmailContent.count(activity, EmailContent.Message.CONTENT_URI, "subject=?",
                        new String[] {subject}));
    }

    /** The number of messages in the server's folder. */
    private int serverCount(String folder) throws Exception {
        return mGreenMail.getManagers().getImapHostManager().getFolder(
                mGreenMail.getUserManager().getUser(ADDRESS), folder).getMessageCount();
    }

    /** Waits until the body sync that follows the sync has loaded the message of the subject. */
    private EmailContent.Message awaitLoaded(String subject) {
        await(() -> EmailContent.count(mContext, EmailContent.Message.CONTENT_URI,
                "subject=? AND flagLoaded=?", new String[] {subject,
                        Integer.toString(EmailContent.Message.FLAG_LOADED_COMPLETE)}) == 1,
                subject + " not loaded");
        return EmailContent.restoreContentsWhere(mContext, EmailContent.Message.class,
                EmailContent.Message.CONTENT_URI, EmailContent.Message.CONTENT_PROJECTION,
                "subject=?", new String[] {subject}).get(0);
    }

    /** The device is online, as the cold-start sync and the body sync ask. */
    private void goOnline() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
    }

    /** With no Trash (GreenMail's IMAP has none), a delete is for good, here and on the server. */
    @Test
    public void messageDeletedFromTheListIsDeletedOnTheServerByTheNextSync() throws Exception {
        deliver("Lunch on Friday", 1);
        deliver("Minutes of the meeting", 2);
        runSyncAdapter(new Bundle());
        MailActivity activity = startMailScreen("Lunch on Friday");

        swipeAway(activity, "Lunch on Friday");
        // The row leaves the list before the delete reaches the provider on its own thread.
        await(() -> EmailContent.count(mContext, EmailContent.Message.CONTENT_URI, "subject=?",
                new String[] {"Lunch on Friday"}) == 0, "message not deleted");
        runSyncAdapter(new Bundle());
        assertEquals(1, serverCount("INBOX"));
        assertNull(mGreenMail.getManagers().getImapHostManager().getFolder(
                mGreenMail.getUserManager().getUser(ADDRESS), "Trash"));
        idle();
        assertFalse(listRows(activity).contains("Lunch on Friday"));
        assertTrue(listRows(activity).contains("Minutes of the meeting"));
    }

    /** Taps the item of the shown list's tool bar, which shows it enabled. */
    private static void tapListMenuItem(MailActivity activity, int id) {
        COUIToolbar toolbar = activity.getActivityController().getConversationListFragment()
                .requireView().findViewById(R.id.mail_toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        assertTrue(item.isVisible() && item.isEnabled());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void resendAllOfTheOutboxSendsItsStuckMessagesAgain() throws Exception {
        Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox").save(mContext);
        Mailbox outbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX,
                "Outbox");
        outbox.save(mContext);
        // As a send that failed leaves them: two messages in the outbox.
        for (String subject : new String[] {"Lunch on Friday", "Minutes of the meeting"}) {
            EmailContent.Message message = new EmailContent.Message();
            message.mAccountKey = mAccount.mId;
            message.mMailboxKey = outbox.mId;
            message.mSubject = subject;
            message.mFrom = ADDRESS;
            message.mTo = "bob@example.com";
            message.mTimeStamp = 2000L;
            message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
            message.mText = "Text of " + subject;
            message.save(mContext);
        }
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(activity, "Outbox");
        await(() -> listRows(activity).contains("Minutes of the meeting"), "outbox not shown");
        int asked = requestedSyncs().syncRequests;

        tapListMenuItem(activity, R.id.resend_all);
        await(() -> requestedSyncs().syncRequests > asked, "no sync asked for");
        Bundle extras = requestedSyncs().syncExtras;
        assertEquals(outbox.mId, Mailbox.getMailboxIdsFromBundle(extras)[0]);
        runSyncAdapter(extras);
        assertTrue(mGreenMail.waitForIncomingEmail(5000, 2));
        assertEquals(0, EmailContent.count(mContext, EmailContent.Message.CONTENT_URI,
                "mailboxKey=?", new String[] {Long.toString(outbox.mId)}));
    }

    /**
     * With Trash and Junk on the server, a delete in the inbox is a move to the Trash, here and on
     * the server; emptying Spam deletes its messages for good, none going to the Trash, and
     * emptying the Trash deletes its own, each on the server by the next sync.
     */
    @Test
    public void deleteMovesToTheTrashAndEmptyingSpamAndTrashDeletesForGood() throws Exception {
        deliver("Lunch on Friday", 1);
        Mailbox trash = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_TRASH, "Trash");
        trash.save(mContext);
        Mailbox junk = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_JUNK, "Junk");
        junk.save(mContext);
        com.icegreen.greenmail.user.GreenMailUser user = mGreenMail.getUserManager().getUser(ADDRESS);
        mGreenMail.getManagers().getImapHostManager().createMailbox(user, "Trash");
        mGreenMail.getManagers().getImapHostManager().createMailbox(user, "Junk");
        for (String subject : new String[] {"Cheap watches", "You won a prize"}) {
            mGreenMail.getManagers().getImapHostManager().getFolder(user, "Junk").appendMessage(
                    new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
                            ("From: bob@example.com\r\nSubject: " + subject + "\r\n\r\nSoon.\r\n")
                                    .getBytes(StandardCharsets.US_ASCII))),
                    new jakarta.mail.Flags(), new Date());
        }
        runSyncAdapter(new Bundle());
        runSyncAdapter(Mailbox.createSyncBundle(junk.mId));
        MailActivity activity = startMailScreen("Lunch on Friday");

        swipeAway(activity, "Lunch on Friday");
        assertEquals(trash.mId, awaitLoaded("Lunch on Friday").mMailboxKey);
        runSyncAdapter(new Bundle());
        assertEquals(0, serverCount("INBOX"));
        assertEquals(1, serverCount("Trash"));

        openFolder(activity, "Junk");
        await(() -> listRows(activity).contains("You won a prize"), "junk not shown");
        emptyFolder(activity, R.id.empty_spam, junk);
        openFolder(activity, "Trash");
        await(() -> listRows(activity).contains("Lunch on Friday"), "trash not shown");
        emptyFolder(activity, R.id.empty_trash, trash);
        assertEquals(1, serverCount("Trash"));
        runSyncAdapter(new Bundle());
        assertEquals(0, serverCount("Junk"));
        assertEquals(0, serverCount("Trash"));
    }

    /** Taps the list's tool bar item that empties the folder and confirms it. */
    private void emptyFolder(MailActivity activity, int item, Mailbox folder) {
        tapListMenuItem(activity, item);
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, EmailContent.count(mContext, EmailContent.Message.CONTENT_URI,
                "mailboxKey=?", new String[] {Long.toString(folder.mId)}));
        await(() -> listRows(activity).isEmpty(), "the rows stay");
    }

    @Test
    public void newAccountsInboxAndANeverSyncedFolderOpenedFromTheDrawerAskForTheirSync()
            throws Exception {
        goOnline();
        // As the account's setup leaves it: its folders listed, none synced yet.
        Mailbox inbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "INBOX");
        inbox.save(mContext);
        Mailbox work = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_MAIL, "Work");
        work.save(mContext);
        mGreenMail.getManagers().getImapHostManager().createMailbox(
                mGreenMail.getUserManager().getUser(ADDRESS), "Work");
        mGreenMail.getManagers().getImapHostManager().getFolder(
                mGreenMail.getUserManager().getUser(ADDRESS), "Work").appendMessage(
                new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
                        ("From: bob@example.com\r\nSubject: Plans\r\n\r\nSoon.\r\n")
                                .getBytes(StandardCharsets.US_ASCII))), new jakarta.mail.Flags(),
                new Date());
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        await(() -> requestedSyncs().syncRequests > 0
                && Mailbox.getMailboxIdsFromBundle(requestedSyncs().syncExtras)[0] == inbox.mId,
                "no sync of the inbox asked for");
        int asked = requestedSyncs().syncRequests;

        openFolder(activity, "Work");
        await(() -> requestedSyncs().syncRequests > asked, "no sync of the folder asked for");
        Bundle extras = requestedSyncs().syncExtras;
        assertEquals(work.mId, Mailbox.getMailboxIdsFromBundle(extras)[0]);
        runSyncAdapter(extras);
        await(() -> listRows(activity).contains("Plans"), "the folder shows no message");
    }

    @Test
    public void syncedMessageWithAnAttachmentIsAnsweredFromTheReadingScreensReplyPopup()
            throws Exception {
        goOnline();
        deliver("Slides", 1, "Content-Type: multipart/mixed; boundary=part\r\n\r\n"
                + "--part\r\nContent-Type: text/plain\r\n\r\nThe slides are attached.\r\n"
                + "--part\r\nContent-Type: text/plain; name=slides.txt\r\n"
                + "Content-Disposition: attachment; filename=slides.txt\r\n\r\nSlide one\r\n"
                + "--part--\r\n");
        runSyncAdapter(new Bundle());
        EmailContent.Message message = awaitLoaded("Slides");
        // The text is the message's body; its one attachment is the file.
        EmailContent.Attachment[] attachments =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, message.mId);
        assertEquals(1, attachments.length);
        assertEquals("slides.txt", attachments[0].mFileName);
        MailActivity activity = startMailScreen("Slides");
        tapRow(activity, "Slides");

        readingView(activity).findViewById(R.id.navigation_forward).performClick();
        COUIPopupListWindow popup = (COUIPopupListWindow) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Forward, then the reply that opens the quick reply.
        popup.getListView().performItemClick(null, 1, 1);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_replyContent)).setText("Thanks.");
        dialog.findViewById(R.id.iv_send).performClick();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Mailbox outbox = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX);
        await(() -> EmailContent.count(mContext, EmailContent.Message.CONTENT_URI,
                "mailboxKey=? AND subject=?", new String[] {Long.toString(outbox.mId),
                        "Re: Slides"}) == 1, "no reply in the outbox");
    }

    @Test
    public void plainTextMessageKeepsItsLinesInTheReadingScreen() throws Exception {
        goOnline();
        deliver("Agenda", 1, "Content-Type: text/plain\r\n\r\nFirst the budget.\r\n"
                + "Then the plans.\r\n");
        runSyncAdapter(new Bundle());
        EmailContent.Message message = awaitLoaded("Agenda");
        // The reading screen's HTML is made from the text with the date and time spans.
        await(() -> {
            String html = EmailContent.Body.restoreBodyWithMessageId(mContext, message.mId)
                    .mHtmlContent;
            return html != null && html.contains("First the budget.");
        }, "no HTML made from the text");
        MailActivity activity = startMailScreen("Agenda");
        tapRow(activity, "Agenda");

        ViewGroup messages = readingView(activity).findViewById(R.id.conversation_messages);
        WebView body = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i) instanceof WebView) {
                body = (WebView) messages.getChildAt(i);
            }
        }
        String shown = shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("First the budget.<br>Then the plans."));
    }

    private static COUISnackBar findSnackBar(View view) {
        if (view instanceof COUISnackBar) {
            return (COUISnackBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                COUISnackBar found = findSnackBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
