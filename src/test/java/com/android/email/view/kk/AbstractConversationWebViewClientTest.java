package com.android.email.view.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.android.emailcommon.provider.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The links of a shown conversation. */
@RunWith(RobolectricTestRunner.class)
public class AbstractConversationWebViewClientTest {

    /** A mail link opens with the account of the shown conversation, so it is sent from it. */
    @Test
    public void mailLinkCarriesTheConversationsAccount() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.mEmailAddress = "alice@example.com";
        account.save(app);
        Activity activity = Robolectric.setupActivity(Activity.class);
        AbstractConversationWebViewClient client = new AbstractConversationWebViewClient(account.mId);
        client.setActivity(activity);

        client.shouldOverrideUrlLoading(null, "mailto:bob@example.com");

        Account sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra("account");
        assertNotNull("the mail link carries no account", sent);
        assertEquals(account.mId, sent.mId);
    }
}
