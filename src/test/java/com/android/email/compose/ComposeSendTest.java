package com.android.email.compose;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.chips.RecipientPopupListWindow;
import com.android.email.compose.editor.MailEditor;
import com.android.email.contact.Contact;
import com.android.email.preferences.AccountPreferences;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailDatabase;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.signature.Signature;
import com.android.email.ui.MailActivity;
import com.android.email.widget.RecipientLayout;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Compose's sends as they reach the account's SMTP server (GreenMail): a reopened draft, the
 * signature, Bcc to self, the tool bar's files, picture and bold, a message from the combined
 * inbox, a Cc contact chosen from the offered ones; and the checks before a send.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeSendTest {
    private static final String ADDRESS = "alice@example.com";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private GreenMail mGreenMail;
    private Account mAccount;

    @Before
    public void saveAccountOnTheServer() {
        mGreenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        mGreenMail.start();
        mGreenMail.setUser(ADDRESS, ADDRESS, "secret");
        // FileProvider keeps the folders it resolved for the process; each test has other ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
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
        Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "INBOX")
                .save(mContext);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        MailPrefs.getInstance().setSendConfirmEnabled(false);
        AccountPreferences.forAddress(mContext, ADDRESS).setSendToSelf(false);
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
        mGreenMail.stop();
    }

    /** A new message, opened as the inbox's compose button opens it, to Bob. */
    private ComposeActivity compose(String subject, String text) {
        return compose(mAccount.toProviderAccount(), subject, text);
    }

    /** As above, from the inbox of that account. */
    private ComposeActivity compose(com.android.email.providers.Account inboxAccount,
            String subject, String text) {
        Activity inbox = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeActivity.compose(inbox, inboxAccount, true, null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com");
        ((EditText) compose.findViewById(R.id.subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.body)).setText(text);
        return compose;
    }

    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private int count(int mailboxType) {
        long mailbox = Mailbox.findMailboxOfType(mContext, mAccount.mId, mailboxType);
        return EmailContent.count(mContext, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(mailbox)});
    }

    /**
     * Runs the outbox's sync that the send asked the system for, through the manifest's sync
     * adapter as the system runs it; answers the messages the server received.
     */
    private MimeMessage[] sendOutbox(int expected) throws Exception {
        android.accounts.Account syncAccount =
                new android.accounts.Account(ADDRESS, "com.android.email");
        ShadowContentResolver.Status requested =
                ShadowContentResolver.getStatus(syncAccount, EmailContent.AUTHORITY);
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(
                mContext.getPackageName());
        ResolveInfo adapter = mContext.getPackageManager().resolveService(bind,
                PackageManager.GET_META_DATA);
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
        }, EmailContent.AUTHORITY, syncAccount, requested.syncExtras);
        await(() -> result.get() != null, "sync not finished");
        assertTrue(mGreenMail.waitForIncomingEmail(5000, expected));
        return mGreenMail.getReceivedMessages();
    }

    /** The text of the message's text parts and the names of its files, in their order. */
    private static void collect(Part part, StringBuilder texts, List<String> files)
            throws Exception {
        if (part.getFileName() != null) {
            files.add(part.getFileName());
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = new MimeMultipart(part.getDataHandler().getDataSource());
            for (int i = 0; i < multipart.getCount(); i++) {
                collect(multipart.getBodyPart(i), texts, files);
            }
        } else if (part.isMimeType("text/*")) {
            texts.append(new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String texts(Part part) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(part, texts, new ArrayList<>());
        return texts.toString();
    }

    @Test
    public void aDraftReopenedFromDraftsIsEditedAndSentAndLeavesDrafts() throws Exception {
        ComposeActivity compose = compose("Plans", "Not decided yet.");
        compose.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count(Mailbox.TYPE_DRAFTS));

        ActivityController<MailActivity> screen = Robolectric.buildActivity(MailActivity.class).setup();
        MailActivity mail = screen.get();
        idle();
        openFolder(mail, mContext.getString(R.string.mailbox_name_server_drafts));
        await(() -> listRows(mail).contains("Plans"), "Drafts shows no draft");
        tapRow(mail, "Plans");
        screen.pause().stop();
        // The platform parcels the started intent's extras on their way to compose.
        Parcel parcel = Parcel.obtain();
        shadowOf(mail).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ComposeActivity reopened = Robolectric.buildActivity(ComposeActivity.class, delivered)
                .setup().get();
        assertEquals("bob@example.com",
                ((EditText) reopened.findViewById(R.id.to)).getText().toString());
        EditText body = reopened.findViewById(R.id.body);
        assertEquals("Not decided yet.", body.getText().toString().trim());

        body.setText("Friday at eight.");
        tap(reopened, R.id.send);
        assertEquals(0, count(Mailbox.TYPE_DRAFTS));
        // Back on the mail screen, the open Drafts list has let it go.
        screen.restart().start().resume();
        await(() -> !listRows(mail).contains("Plans"), () -> "Drafts shows " + listRows(mail));
        MimeMessage[] received = sendOutbox(1);
        assertEquals("Plans", received[0].getSubject());
        assertTrue(texts(received[0]), texts(received[0]).contains("Friday at eight."));
    }

    @Test
    public void theAccountsSignatureShowsBelowTheBodyAndIsSentWithTheMessage() throws Exception {
        MutableLiveData<String> name = new MutableLiveData<>("Alice Liddell");
        MutableLiveData<String> none = new MutableLiveData<>("");
        MediatorLiveData<Integer> style = new MediatorLiveData<>();
        style.setValue(1);
        Signature card = new Signature(null, mAccount.mId, name, none, none, none, none, none,
                none, style, new MutableLiveData<>(0), none, new MutableLiveData<>(false));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> EmailDatabase.getInstance().signatureDao().insert(card, done));

        ComposeActivity compose = compose("Hello", "Nice to meet you.");
        View signature = compose.findViewById(R.id.compose_signature_layout);
        await(signature::isShown, "no signature shown");
        String shown = shadowOf((WebView) compose.findViewById(R.id.compose_signature_content))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Alice Liddell"));

        tap(compose, R.id.send);
        String sent = texts(sendOutbox(1)[0]);
        assertTrue(sent, sent.indexOf("Alice Liddell") > sent.indexOf("Nice to meet you."));
    }

    @Test
    public void withBccToSelfOnTheAccountsOwnInboxGetsACopy() throws Exception {
        AccountPreferences.forAddress(mContext, ADDRESS).setSendToSelf(true);
        tap(compose("Minutes", "The minutes."), R.id.send);
        sendOutbox(2);
        assertEquals(1, mGreenMail.getManagers().getImapHostManager()
                .getInbox(mGreenMail.getUserManager().getUser(ADDRESS)).getMessageCount());
    }

    @Test
    public void withConfirmSendOnTheSendWaitsForTheDialogsSend() {
        MailPrefs.getInstance().setSendConfirmEnabled(true);
        ComposeActivity compose = compose("Lunch", "At noon?");
        tap(compose, R.id.send);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(compose.isFinishing());
        assertEquals(0, count(Mailbox.TYPE_OUTBOX));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(compose.isFinishing());
        assertEquals(1, count(Mailbox.TYPE_OUTBOX));
    }

    @Test
    public void aSendWithNoRecipientOrAnInvalidOneIsRefusedWithItsAddressNamed() {
        ComposeActivity compose = compose("Lunch", "At noon?");
        ((EditText) compose.findViewById(R.id.to)).setText("");
        tap(compose, R.id.send);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(mContext.getString(R.string.recipient_needed), message.getText().toString());

        ((EditText) compose.findViewById(R.id.to)).setText("bob@example.com, hugo.mail.test");
        tap(compose, R.id.send);
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(mContext.getString(R.string.invalid_recipient, "hugo.mail.test"),
                message.getText().toString());
        assertFalse(compose.isFinishing());
        assertEquals(Mailbox.NO_MAILBOX,
                Mailbox.findMailboxOfType(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX));
    }

    /** A file of another app's provider, as the system's picker answers it. */
    private Uri file(String name, String content) throws Exception {
        File file = new File(mContext.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return FileProvider.getUriForFile(mContext, "com.android.email.fileprovider", file);
    }

    @Test
    public void twoFilesAttachedThroughTheToolBarAreSentLessTheOneRemoved() throws Exception {
        ComposeActivity compose = compose("Trip", "The plan and the map.");
        tap(compose, R.id.navigation_attach_files);
        Intent picker = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData files = ClipData.newRawUri("files", file("plan.txt", "Meet at the pier."));
        files.addItem(new ClipData.Item(file("map.txt", "A map of the coast.")));
        Intent picked = new Intent();
        picked.setClipData(files);
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, picked);
        ViewGroup tiles = compose.findViewById(R.id.attachments);
        assertEquals(2, tiles.getChildCount());

        tiles.getChildAt(0).findViewById(R.id.attachment_delete).performClick();
        tap(compose, R.id.send);
        List<String> names = new ArrayList<>();
        collect(sendOutbox(1)[0], new StringBuilder(), names);
        assertEquals(List.of("map.txt"), names);
    }

    @Test
    public void aPictureInsertedWithTheToolBarArrivesAsTheInlinePartItsHtmlNames()
            throws Exception {
        ComposeActivity compose = compose("Sunset", "Last night:");
        MailEditor body = compose.findViewById(R.id.body);
        body.setSelection(body.length());
        tap(compose, R.id.navigation_insert_picture);
        Intent album = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File png = new File(mContext.getExternalCacheDir(), "sunset.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(compose).receiveResult(album, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(mContext, "com.android.email.fileprovider", png)));
        await(() -> body.getInsertedPictureCount() == 1, "no picture in the body");

        tap(compose, R.id.send);
        MimeMessage sent = sendOutbox(1)[0];
        Multipart parts = new MimeMultipart(sent.getDataHandler().getDataSource());
        String cid = ((MimeBodyPart) parts.getBodyPart(parts.getCount() - 1)).getContentID();
        assertTrue(texts(sent), cid != null && texts(sent).contains(
                "<img src=\"cid:" + cid.replaceAll("[<>]", "") + "\""));
    }

    @Test
    public void composeFromTheCombinedInboxSendsFromARealAccount() throws Exception {
        tap(compose(MailAppProvider.getAccountFromAccountUri(EmailProvider.uiUri("uiaccount",
                com.android.email.providers.Account.COMBINED_ACCOUNT_ID)), "Hi", "From all."),
                R.id.send);
        assertEquals(ADDRESS, ((InternetAddress) sendOutbox(1)[0].getFrom()[0]).getAddress());
    }

    /** The list of contacts that shows under a recipient field, laid out on a phone's screen. */
    private static ListView offeredContacts() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                instanceof RecipientPopupListWindow && shadowOf(RuntimeEnvironment
                .getApplication()).getLatestPopupWindow().isShowing(), "no contact offered");
        ListView list = ((RecipientPopupListWindow) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void aContactTypedInCcIsOfferedAndATapPutsHimIn() throws Exception {
        Executors.newSingleThreadExecutor().submit(() -> EmailDatabase.getInstance()
                .getContactDao().insertContacts(List.of(new Contact("Ernest Vane",
                "ernest@mail.test", 0, Long.toString(mAccount.mId))))).get();
        ComposeActivity compose = compose("Notes", "See you.");
        EditText cc = ((RecipientLayout) compose.findViewById(R.id.recipient_layout_cc))
                .getRecipientEditTextView();
        assertTrue(cc.isShown() && cc.isEnabled() && cc.requestFocus());
        InputConnection keyboard = cc.onCreateInputConnection(new EditorInfo());
        keyboard.commitText("ern", 1);
        List<String> rows = new ArrayList<>();
        collectTexts(offeredContacts(), rows);
        assertEquals(List.of("Ernest Vane", "ernest@mail.test"), rows);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        keyboard.setSelection(0, 3);
        keyboard.commitText("zzq", 1);
        await(() -> !popup.isShowing(), "contacts offered for zzq");

        keyboard.setSelection(0, 3);
        keyboard.commitText("ern", 1);
        ListView list = offeredContacts();
        View row = findText(list, "Ernest Vane");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertTrue(row.isShown() && row.isEnabled());
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("Ernest Vane <ernest@mail.test>, ", cc.getText().toString());
        assertFalse(popup.isShowing());

        // Typing on after him offers him again.
        keyboard.commitText("ern", 1);
        offeredContacts();
        keyboard.deleteSurroundingText(3, 0);
        tap(compose, R.id.send);
        sendOutbox(2);
        assertEquals(1, mGreenMail.getManagers().getImapHostManager().getInbox(
                mGreenMail.getUserManager().getUser("ernest@mail.test")).getMessageCount());
    }

    @Test
    public void textMadeBoldWithTheToolBarArrivesAsBoldHtml() throws Exception {
        ComposeActivity compose = compose("Party", "Bring snacks tonight.");
        ((EditText) compose.findViewById(R.id.body)).setSelection(6, 12);
        tap(compose, R.id.navigation_bold);
        tap(compose, R.id.send);
        String sent = texts(sendOutbox(1)[0]);
        assertTrue(sent, sent.contains("Bring <b>snacks</b> tonight."));
    }
}
