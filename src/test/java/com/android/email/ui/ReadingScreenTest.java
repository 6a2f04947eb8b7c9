package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.readingView;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.tap;
import static com.android.email.ui.ScreenTestSupport.tapPopupItem;
import static com.android.email.ui.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.browse.MessageHeaderView;
import com.android.email.browse.MessageInviteView;
import com.android.email.compose.ComposeActivity;
import com.android.email.contact.ContactEditActivity;
import com.android.email.nlp.NLP;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.widget.RecipientLayout;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BaseEmailContent;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.ConversionUtilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading screen's bottom bar on a message opened from the inbox: its forward and reply, and
 * its move to another folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreenTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;
    private Mailbox mInbox;

    /** An account of the scheme with its inbox, as the login pages and the first sync save it. */
    private void saveAccount(String scheme) {
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(scheme, "mail.example.com", 143, HostAuth.FLAG_NONE);
        recv.setLogin("alice@example.com", "secret");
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

    private long saveMessage(String subject, String to) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = to;
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Shall we meet at noon?";
        message.save(mContext);
        return message.mId;
    }

    /** An attachment of the message, downloaded as the attachment download saves it. */
    private EmailContent.Attachment saveDownloadedAttachment(long messageId, String name,
            String type, String contentId) throws Exception {
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = name;
        attachment.mMimeType = type;
        attachment.mContentId = contentId;
        attachment.mMessageKey = messageId;
        attachment.mAccountKey = mAccount.mId;
        attachment.save(mContext);
        File file = AttachmentUtilities.getAttachmentFilename(mContext, mAccount.mId, attachment.mId);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        attachment.mContentUri = AttachmentUtilities.getAttachmentUri(mAccount.mId, attachment.mId)
                .toString();
        attachment.mUiState = com.android.email.providers.Attachment.STATE_SAVED;
        attachment.mSize = file.length();
        attachment.update(mContext, attachment.toContentValues());
        return attachment;
    }

    /** The views of the class under the view, in the order they show. */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Taps the view, which the screen shows and enables. */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the mail screen, taps the inbox's row of the subject and returns the reading bar. */
    private static ViewGroup openReadingBar(MailActivity activity, String subject) {
        tapRow(activity, subject);
        return readingPane(activity).requireView().findViewById(R.id.navigation_tool);
    }

    private static androidx.fragment.app.Fragment readingPane(MailActivity activity) {
        return ScreenTestSupport.readingScreenShows(activity)
                ? ScreenTestSupport.readingPage(activity) : null;
    }

    private static ComposeActivity startedCompose(MailActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
    }

    private static String text(ComposeActivity compose, int id) {
        return ((EditText) compose.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void replyItemsPopupForwardsInComposeOrRepliesThroughTheQuickReply() {
        saveAccount(HostAuth.SCHEME_IMAP);
        saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Lunch on Friday");

        // Forward opens compose on the original, its subject marked as forwarded.
        tap(bar.findViewById(R.id.navigation_forward));
        List<String> titles = tapPopupItem(activity.getString(R.string.forward));
        assertEquals(List.of(activity.getString(R.string.forward),
                activity.getString(R.string.reply)), titles);
        ComposeActivity compose = startedCompose(activity);
        assertEquals("Fwd: Lunch on Friday", text(compose, R.id.subject));
        assertEquals("", text(compose, R.id.to));

        // Reply opens the quick reply; its full-screen label carries the text to compose, as a
        // reply to the sender.
        tap(bar.findViewById(R.id.navigation_forward));
        tapPopupItem(activity.getString(R.string.reply));
        Dialog quickReply = ShadowDialog.getLatestDialog();
        assertTrue(quickReply.isShowing());
        ((EditText) quickReply.findViewById(R.id.et_replyContent)).setText("Noon is fine.");
        tap(quickReply.findViewById(R.id.tv_quickReply));
        compose = startedCompose(activity);
        assertEquals("Re: Lunch on Friday", text(compose, R.id.subject));
        assertEquals("bob@example.com", text(compose, R.id.to));
        assertEquals("Noon is fine.", text(compose, R.id.body));
    }

    @Test
    public void messageToOthersTooIsAnsweredToAll() {
        saveAccount(HostAuth.SCHEME_IMAP);
        saveMessage("Team lunch", "alice@example.com, carol@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Team lunch");

        tap(bar.findViewById(R.id.navigation_forward));
        tapPopupItem(activity.getString(R.string.reply_all));
        Dialog quickReply = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reply_all),
                ((TextView) quickReply.findViewById(R.id.tv_reply)).getText().toString());
        tap(quickReply.findViewById(R.id.tv_quickReply));
        ComposeActivity compose = startedCompose(activity);
        String to = text(compose, R.id.to) + ", " + ((RecipientLayout) compose.findViewById(
                R.id.recipient_layout_cc)).getRecipientEditTextView().getText();
        assertTrue(to, to.contains("bob@example.com") && to.contains("carol@example.com"));
        assertFalse(to, to.contains("alice@example.com"));
    }

    @Test
    public void moveItemMovesTheMessageToTheFolderChosenInItsList() {
        saveAccount(HostAuth.SCHEME_IMAP);
        Mailbox projects = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_MAIL,
                "Projects");
        projects.save(mContext);
        long id = saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Lunch on Friday");
        // The bar shows the items the screen handles, and none that nothing handles.
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            items.add(bar.getChildAt(i).getId());
        }
        assertEquals(List.of(R.id.navigation_forward, R.id.navigation_layout_star,
                R.id.navigation_deleting, R.id.navigation_share, R.id.navigation_moving,
                R.id.navigation_unread, R.id.navigation_reminder_later), items);

        tap(bar.findViewById(R.id.navigation_moving));
        idle();
        tapPopupItem("Projects");
        assertEquals(projects.mId, EmailContent.Message.restoreMessageWithId(mContext, id)
                .mMailboxKey);
        assertNull(readingPane(activity));
    }

    @Test
    public void shareItemOffersTheMessageInThePlatformsChooser() {
        saveAccount(HostAuth.SCHEME_IMAP);
        saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tap(openReadingBar(activity, "Lunch on Friday").findViewById(R.id.navigation_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Lunch on Friday", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Shall we meet at noon?", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void remindLaterPanelHandsTheChosenTimeToTheCalendar() {
        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.coloros.calendar";
        shadowOf(mContext.getPackageManager()).installPackage(calendar);
        saveAccount(HostAuth.SCHEME_IMAP);
        saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tap(openReadingBar(activity, "Lunch on Friday")
                .findViewById(R.id.navigation_reminder_later));
        idle();

        // The panel's times; Tomorrow, then its Done.
        Dialog panel = ShadowDialog.getLatestDialog();
        View sheet = panel.getWindow().getDecorView();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 1080, 2000);
        View tomorrow = findText(sheet, "Tomorrow");
        while (!tomorrow.hasOnClickListeners()) {
            tomorrow = (View) tomorrow.getParent();
        }
        tap(tomorrow);
        long now = System.currentTimeMillis();
        tap(sheet.findViewById(R.id.menu_edit_save));
        idle();

        assertFalse(panel.isShowing());
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Lunch on Friday", event.getStringExtra(CalendarContract.Events.TITLE));
        long begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        assertTrue(Math.abs(begin - now - DateUtils.DAY_IN_MILLIS) < 60_000);
    }

    @Test
    public void messageShowsItsHeaderBodyAndAttachmentsAndASwipeShowsTheNextOne() throws Exception {
        saveAccount(HostAuth.SCHEME_IMAP);
        EmailContent.Message agenda = new EmailContent.Message();
        agenda.mAccountKey = mAccount.mId;
        agenda.mMailboxKey = mInbox.mId;
        agenda.mSubject = "Agenda";
        agenda.mFrom = "Bob <bob@example.com>";
        agenda.mTo = "alice@example.com, carol@example.com";
        agenda.mCc = "dave@example.com";
        agenda.mTimeStamp = 3000L;
        agenda.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        agenda.mFlagAttachment = true;
        agenda.mHtml = "<p>The <a href=\"https://example.com/agenda\">agenda</a></p>"
                + "<img src=\"cid:logo@example.com\">";
        agenda.save(mContext);
        saveDownloadedAttachment(agenda.mId, "plan.pdf", "application/pdf", null);
        saveDownloadedAttachment(agenda.mId, "photo.png", "image/png", null);
        EmailContent.Attachment logo = saveDownloadedAttachment(agenda.mId, "logo.png",
                "image/png", "logo@example.com");
        // The older message's text, its date marked as the program does on each body it saves.
        EmailContent.Message budget = new EmailContent.Message();
        budget.mAccountKey = mAccount.mId;
        budget.mMailboxKey = mInbox.mId;
        budget.mSubject = "Budget";
        budget.mFrom = "bob@example.com";
        budget.mTo = "alice@example.com";
        budget.mTimeStamp = 2000L;
        budget.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        budget.mText = "Let's meet on May 6, 2024 at 3pm.";
        budget.save(mContext);
        NLP.replaceBodyAndSave(mContext, budget.mId);
        await(() -> String.valueOf(EmailContent.Body.restoreBodyWithMessageId(mContext,
                budget.mId).mHtmlContent).contains("nlp-elements-email"), "the date is not marked");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapRow(activity, "Agenda");

        // The header: the sender, and a tap on it opens the contact's page.
        View reading = readingView(activity);
        MessageHeaderView header = views(reading, MessageHeaderView.class, new ArrayList<>()).get(0);
        assertEquals("Bob", text(header, R.id.tv_emailName));
        tap(header.findViewById(R.id.tv_emailName));
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactEditActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("bob@example.com", contact.getStringExtra("contact_mail"));
        // Its details: the recipients and the date.
        assertEquals(View.GONE, header.findViewById(R.id.layout_details_header).getVisibility());
        tap(header.findViewById(R.id.tv_Details));
        settle();
        assertTrue(header.findViewById(R.id.layout_details_header).isShown());
        assertEquals(activity.getString(R.string.conversation_detail_hide),
                text(header, R.id.tv_Details));
        assertTrue(text(header, R.id.tv_Recipient).contains("alice@example.com"));
        assertTrue(text(header, R.id.tv_Recipient).contains("carol@example.com"));
        assertTrue(text(header, R.id.tv_Cc).contains("dave@example.com"));
        assertFalse(text(header, R.id.tv_date).isEmpty());

        // The body: the inline image is its stored part; a link opens the browser.
        WebView html = views(reading, WebView.class, new ArrayList<>()).get(0);
        String shown = shadowOf(html).getLastLoadDataWithBaseURL().data;
        // The body's script hands a tap on a date mark to the bridge.
        assertTrue(shown, shown.contains("closest('.nlp-elements-email')")
                && shown.contains("EmailBody.onEventClick(mark.title,mark.textContent)"));
        assertTrue(shown, shown.contains("src=\"" + logo.mContentUri + "\""));
        assertFalse(shown, shown.contains("cid:"));
        assertTrue(shadowOf(html).getWebViewClient()
                .shouldOverrideUrlLoading(html, "https://example.com/agenda"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/agenda", link.getDataString());

        // An attachment's Send opens compose with it.
        View pdf = findText(reading, "plan.pdf");
        while (pdf.findViewById(R.id.btn_attachment_state) == null) {
            pdf = (View) pdf.getParent();
        }
        View state = pdf.findViewById(R.id.btn_attachment_state);
        state.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        state.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        tapPopupItem(activity.getString(R.string.send));
        ComposeActivity compose = startedCompose(activity);
        ViewGroup tiles = compose.findViewById(R.id.attachments);
        assertEquals(1, tiles.getChildCount());
        assertEquals("plan.pdf", text(tiles.getChildAt(0), R.id.attachment_name));

        // A swipe (over the subject) shows the next message of the list; a tap on its date
        // offers the event.
        ScreenTestSupport.readingPage(activity);
        ViewPager pager = (ViewPager) activity.getSupportFragmentManager()
                .findFragmentByTag(AbstractActivityController.TAG_CONVERSATION_PAGER).requireView();
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1000, 40, 0));
        for (int x = 950; x >= 100; x -= 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + (1000 - x) / 5,
                    MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 40, 0));
        settle();
        assertEquals(1, pager.getCurrentItem());
        reading = readingView(activity);
        assertNotNull(findText(reading, "Budget"));
        html = views(reading, WebView.class, new ArrayList<>()).get(0);
        Element mark = Jsoup.parse(shadowOf(html).getLastLoadDataWithBaseURL().data)
                .selectFirst("span.nlp-elements-email");
        ((ConversationViewFragment.BodyBridge) shadowOf(html).getJavascriptInterface("EmailBody"))
                .onEventClick(mark.attr("title"), mark.text());
        idle();
        AlertDialog event = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.add_event),
                event.getListView().getItemAtPosition(0).toString());
        View sheetOfEvent = event.getWindow().getDecorView();
        sheetOfEvent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        sheetOfEvent.layout(0, 0, 1080, 2000);
        View copy = event.getListView().getChildAt(1);
        assertTrue(copy.isShown() && copy.isEnabled());
        event.getListView().performItemClick(copy, 1, 1);
        idle();
        assertTrue(mark.text(), mark.text().startsWith("May 6, 2024 at 3pm"));
        assertEquals(mark.text(), ((ClipboardManager) mContext.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void meetingInvitationShowsItsTitleTimeAndPlaceWithTheAnswers() {
        saveAccount(HostAuth.SCHEME_IMAP);
        PackedString.Builder meeting = new PackedString.Builder();
        meeting.put("TITLE", "Budget review");
        meeting.put("LOC", "Room 2");
        meeting.put("DTSTART", "2024-05-06T15:00:00.000Z");
        meeting.put("DTEND", "2024-05-06T16:00:00.000Z");
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = "Invitation: Budget review";
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mMeetingInfo = meeting.toString();
        message.mFlags = EmailContent.Message.FLAG_INCOMING_MEETING_INVITE;
        message.mText = "Please come.";
        message.save(mContext);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapRow(activity, "Invitation: Budget review");

        MessageInviteView invite = views(readingView(activity), MessageInviteView.class,
                new ArrayList<>()).get(0);
        assertTrue(invite.isShown());
        assertEquals("Budget review", text(invite, R.id.tv_meeting_title));
        assertEquals("Room 2", text(invite, R.id.tv_meeting_location));
        assertFalse(text(invite, R.id.tv_meeting_time).isEmpty());
        assertTrue(invite.getAcceptTextView().isShown() && invite.getTentativeTextView().isShown()
                && invite.getDeclineTextView().isShown());
    }

    @Test
    public void inlinePictureOfAMailWithNoOtherAttachmentShowsItsStoredPart() throws Exception {
        saveAccount(HostAuth.SCHEME_IMAP);
        EmailContent.Message poster = new EmailContent.Message();
        poster.mAccountKey = mAccount.mId;
        poster.mMailboxKey = mInbox.mId;
        poster.mSubject = "Poster";
        poster.mFrom = "bob@example.com";
        poster.mTimeStamp = 2000L;
        poster.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        poster.mHtml = "<p>The poster:</p><img src=\"cid:poster123@mail.test\">";
        poster.save(mContext);
        EmailContent.Attachment picture = saveDownloadedAttachment(poster.mId, "poster.png",
                "image/png", "poster123@mail.test");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapRow(activity, "Poster");

        WebView html = views(readingView(activity), WebView.class, new ArrayList<>()).get(0);
        String shown = shadowOf(html).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("src=\"" + picture.mContentUri + "\""));
        try (InputStream in = mContext.getContentResolver().openInputStream(
                Uri.parse(picture.mContentUri))) {
            assertEquals(picture.mSize, in.readAllBytes().length);
        }
    }

    @Test
    public void meetingAnswerIsKeptAndAnAllDayMeetingShowsItsOwnDay() {
        ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        saveAccount(HostAuth.SCHEME_IMAP);
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = mInbox.mId;
        message.mSubject = "Invitation: Offsite";
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = 2000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mMeetingInfo = ConversionUtilities.parseMeetingData("BEGIN:VEVENT\r\n"
                + "SUMMARY:Offsite\r\nDTSTART;VALUE=DATE:20270915\r\nDTEND;VALUE=DATE:20270916\r\n"
                + "ORGANIZER:mailto:bob@example.com\r\nEND:VEVENT\r\n").getMeetingInfo();
        message.mFlags = EmailContent.Message.FLAG_INCOMING_MEETING_INVITE;
        message.save(mContext);
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        tapRow(activity, "Invitation: Offsite");
        MessageInviteView invite = views(readingView(activity), MessageInviteView.class,
                new ArrayList<>()).get(0);
        String time = text(invite, R.id.tv_meeting_time);
        assertTrue(time, time.contains("Wednesday, September 15, 2027"));
        tap(invite.getAcceptTextView());
        await(() -> (EmailContent.Message.restoreMessageWithId(mContext, message.mId).mFlags
                & BaseEmailContent.BaseMessage.FLAG_OUTGOING_MEETING_ACCEPT) != 0,
                "the answer is not kept");

        // Back to the list, and the message again: its card shows the answer, not the buttons.
        activity.onBackPressed();
        idle();
        tapRow(activity, "Invitation: Offsite");
        invite = views(readingView(activity), MessageInviteView.class, new ArrayList<>()).get(0);
        assertEquals(activity.getString(R.string.event_invite_accepted),
                text(invite, R.id.tv_meeting_select_status));
        assertTrue(invite.findViewById(R.id.tv_meeting_select_status).isShown());
        assertFalse(invite.getAcceptTextView().isShown());
    }

    @Test
    public void pop3AccountsBarHasNoMove() {
        saveAccount(HostAuth.SCHEME_POP3);
        saveMessage("Lunch on Friday", "alice@example.com");
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        ViewGroup bar = openReadingBar(activity, "Lunch on Friday");
        assertNotNull(bar.findViewById(R.id.navigation_forward));
        assertNull(bar.findViewById(R.id.navigation_moving));
    }
}
