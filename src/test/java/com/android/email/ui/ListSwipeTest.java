package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.widget.slide.SlideItemView;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The inbox list's rows under a finger, on a phone's screen: a half swipe to the left opens the
 * row's delete, a swipe to the right stars the row; and the list follows "Group by subject" when
 * it is switched in the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class ListSwipeTest {
    private Context mContext;
    private Account mAccount;
    private Mailbox mInbox;
    private long mLunch;
    private long mReport;

    @Before
    public void saveAccount() {
        mContext = RuntimeEnvironment.getApplication();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        mAccount.mSenderName = "Alice";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 143, HostAuth.FLAG_NONE);
        recv.setLogin("alice@example.com", "secret");
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        mInbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox");
        mInbox.save(mContext);
        mLunch = saveMessage(mInbox, "Lunch on Friday", 3000L);
        mReport = saveMessage(mInbox, "Quarterly report", 2000L);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    private long saveMessage(Mailbox box, String subject, long time) {
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = mAccount.mId;
        message.mMailboxKey = box.mId;
        message.mSubject = subject;
        message.mFrom = "bob@example.com";
        message.mTo = "alice@example.com";
        message.mTimeStamp = time;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mText = "Text of " + subject;
        message.save(mContext);
        return message.mId;
    }

    private EmailContent.Message message(long id) {
        return EmailContent.Message.restoreMessageWithId(mContext, id);
    }

    private static MailActivity startInbox() {
        return Robolectric.buildActivity(MailActivity.class).setup().get();
    }

    /** The row of the subject, once the screen's frames show it. */
    private static SlideItemView shownRow(MailActivity activity, String subject) {
        View list = activity.findViewById(R.id.conversation_list_view);
        await(() -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            View text = findText(list, subject);
            return text != null && text.isShown();
        }, subject + " not shown");
        View row = findText(list, subject);
        while (!(row instanceof SlideItemView)) {
            row = (View) row.getParent();
        }
        return (SlideItemView) row;
    }

    /** The middle of the view on the screen. */
    private static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A finger on the screen at that time and place. */
    private static void touch(MailActivity activity, long time, int action, float x, float y) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
    }

    /** A finger on the screen slides across the middle of the row from one x to another. */
    private static void swipe(MailActivity activity, View row, float fromX, float toX) {
        float y = center(row)[1];
        touch(activity, 0, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 8; i++) {
            touch(activity, 16 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, y);
        }
        touch(activity, 144, MotionEvent.ACTION_UP, toX, y);
        settle();
    }

    /** A finger taps the screen where the view shows, once it is shown and enabled. */
    private static void tap(MailActivity activity, View view) {
        assertTrue(view.isShown() && view.isEnabled());
        float[] point = center(view);
        touch(activity, 0, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(activity, 50, MotionEvent.ACTION_UP, point[0], point[1]);
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void halfSwipeLeftKeepsTheDeleteOpenThroughAReloadAndItsTapDeletesTheRow() {
        MailActivity activity = startInbox();
        SlideItemView row = shownRow(activity, "Lunch on Friday");
        // Until the row is swiped, it covers its Delete.
        View menuDelete = findText(row, activity.getString(R.string.delete));
        int deleteColour = ((ColorDrawable) menuDelete.getBackground()).getColor();
        assertFalse(MailActivityTest.coloursOnScreen(activity, menuDelete).contains(deleteColour));
        float right = center(row)[0] * 2;
        swipe(activity, row, right - 100, right - 140);
        assertTrue(row.isMenuRevealed());
        assertTrue(MailActivityTest.coloursOnScreen(activity,
                findText(row, activity.getString(R.string.delete))).contains(deleteColour));

        // A message arrives and the list reloads: the row stays open on its delete.
        saveMessage(mInbox, "Minutes", 2500L);
        EmailProvider.notifyMailboxChanged(mContext, mInbox);
        shownRow(activity, "Minutes");
        settle();
        View delete = findText(shownRow(activity, "Lunch on Friday"),
                activity.getString(R.string.delete));
        assertTrue(shownRow(activity, "Lunch on Friday").isMenuRevealed());

        tap(activity, delete);
        await(() -> message(mLunch) == null, "the row's message is not deleted");
        await(() -> !listRows(activity).contains("Lunch on Friday"), "the row stays");
        assertTrue(listRows(activity).contains("Quarterly report"));
    }

    @Test
    public void swipeRightStarsTheRowAndInTheSentFolderShowsTheRowsOwnItem() {
        Mailbox sent = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_SENT, "Sent");
        sent.save(mContext);
        long reply = saveMessage(sent, "Re: Quarterly report", 2500L);
        MailActivity activity = startInbox();
        SlideItemView row = shownRow(activity, "Lunch on Friday");
        float middle = center(row)[0];
        swipe(activity, row, middle / 2, middle * 2 - 10);
        await(() -> message(mLunch).mFlagFavorite, "the row is not starred");
        assertFalse(message(mReport).mFlagFavorite);
        assertFalse(message(mLunch).mFlagRead);
        assertEquals(0f, row.getContentView().getTranslationX(), 0f);

        // A row of the sent folder has its own item on that side: the swipe shows it.
        openFolder(activity, "Sent");
        row = shownRow(activity, "Re: Quarterly report");
        swipe(activity, row, middle / 2, middle * 2 - 10);
        assertTrue(row.isMenuRevealed());
        assertFalse(message(reply).mFlagFavorite);
    }

    @Test
    public void groupBySubjectSwitchedOnInTheSettingsGroupsTheShownList() {
        MailPrefs.getInstance().setTopicMergeEnabled(false);
        saveMessage(mInbox, "Re: Lunch on Friday", 4000L);
        ActivityController<MailActivity> mail = Robolectric.buildActivity(MailActivity.class)
                .setup();
        MailActivity activity = mail.get();
        shownRow(activity, "Re: Lunch on Friday");
        assertTrue(listRows(activity).contains("Lunch on Friday"));

        // The settings screen comes over the list, and its "Group by subject" is switched on.
        mail.pause().stop();
        ActivityController<SettingsAct> settings = Robolectric.buildActivity(SettingsAct.class)
                .setup();
        idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.get()
                .getSupportFragmentManager().findFragmentById(SettingsAct.getFragmentContainerId());
        waitOutRapidClick();
        page.findPreference("setting_topic_merge").performClick();
        idle();
        assertTrue(MailPrefs.getInstance().isTopicMergeEnabled());
        settings.pause().stop().destroy();
        mail.restart().start().resume();

        // Back on the list, the two messages of the subject are one row.
        await(() -> !listRows(activity).contains("Lunch on Friday"), "the list is not grouped");
        List<String> rows = listRows(activity);
        assertTrue(rows.toString(), rows.contains("Re: Lunch on Friday"));
        assertTrue(rows.toString(), rows.contains("Quarterly report"));
    }
}
