package com.android.email.view;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The mail screen's open drawer closes on a back key that reaches it and on a tap on the dim. */
@RunWith(RobolectricTestRunner.class)
public class DrawerKeysTest {
    private Context mContext;
    private Account mAccount;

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
        Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox")
                .save(mContext);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId),
                null, null);
    }

    /** Starts the mail screen and opens its drawer, running the slide to its end. */
    private static MailActivity startWithDrawerOpen() {
        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        activity.getDrawerController().open();
        settle(activity);
        assertTrue(activity.getActivityController().isDrawerOpen());
        return activity;
    }

    private static void settle(MailActivity activity) {
        EmailDrawerView drawer = activity.findViewById(R.id.drawer_container);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** A tap on the dimmed content, at the right edge of the screen. */
    private static void tapDim(MailActivity activity) {
        EmailDrawerView drawer = activity.findViewById(R.id.drawer_container);
        float x = drawer.getWidth() - 2f;
        float y = drawer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        drawer.dispatchTouchEvent(down);
        drawer.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle(activity);
    }

    /**
     * Back from a hardware keyboard while the drawer holds the key focus: the drawer's own key
     * handling closes an unlocked drawer and keeps the key from the screen either way.
     */
    @Test
    public void backKeyOnTheDrawerClosesItUnlessItIsLockedOpen() {
        MailActivity activity = startWithDrawerOpen();
        EmailDrawerView drawer = activity.findViewById(R.id.drawer_container);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        settle(activity);
        assertTrue(pressBackOn(drawer));
        settle(activity);
        assertTrue(activity.getActivityController().isDrawerOpen());

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        assertTrue(pressBackOn(drawer));
        settle(activity);
        assertFalse(activity.getActivityController().isDrawerOpen());
        assertFalse(activity.isFinishing());
    }

    private static boolean pressBackOn(EmailDrawerView drawer) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        return drawer.onKeyDown(KeyEvent.KEYCODE_BACK, down)
                && drawer.onKeyUp(KeyEvent.KEYCODE_BACK, up);
    }

    @Test
    public void tapOnTheDimClosesTheDrawerUnlessItIsLockedOpen() {
        MailActivity activity = startWithDrawerOpen();
        EmailDrawerView drawer = activity.findViewById(R.id.drawer_container);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        settle(activity);
        tapDim(activity);
        assertTrue(activity.getActivityController().isDrawerOpen());

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        tapDim(activity);
        assertFalse(activity.getActivityController().isDrawerOpen());
        assertFalse(activity.isFinishing());
    }
}
