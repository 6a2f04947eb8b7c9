package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.contact.MainContactListActivity;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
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

/** The mail screen's ways to other parts: the drawer's contacts entry and the keyboard's ctrl+F. */
@RunWith(RobolectricTestRunner.class)
public class MailScreenEntriesTest {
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
        mAccount.getOrCreateHostAuthRecv(mContext).setConnection(HostAuth.SCHEME_IMAP,
                "imap.example.com", 143, HostAuth.FLAG_NONE);
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        MailAppProvider.getInstance().updateAccount(mAccount.toProviderAccount());
        Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_INBOX, "Inbox").save(mContext);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
    }

    @Test
    public void drawersContactsEntryOpensTheAccountsContactList() {
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        openFolder(mail, mContext.getString(R.string.contact_list));
        Intent intent = shadowOf(mail).getNextStartedActivity();
        assertEquals(MainContactListActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("isSelect", true));
        MainContactListActivity contacts = Robolectric.buildActivity(MainContactListActivity.class,
                intent).setup().get();
        idle();
        assertFalse(contacts.isFinishing());
    }

    @Test
    public void ctrlFOpensTheListsSearch() {
        MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
        idle();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            mail.dispatchKeyEvent(new KeyEvent(now, now, action, KeyEvent.KEYCODE_F, 0,
                    KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON));
        }
        idle();
        COUISearchViewAnimate search = mail.getActivityController().getConversationListFragment()
                .requireView().findViewById(R.id.searchView);
        assertEquals(COUISearchViewAnimate.STATE_ACTIVE, search.getSearchState());
        assertEquals(ViewMode.SEARCH_SUGGESTIONS, mail.getViewMode().getMode());
    }
}
