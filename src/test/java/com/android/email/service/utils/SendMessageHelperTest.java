package com.android.email.service.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.ContentObserver;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message sent through the helper goes into the outbox, and the outbox's list hears of it. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageHelperTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Account mAccount;

    @After
    public void deleteAccount() {
        mContext.getContentResolver().delete(EmailProvider.uiUri("uiaccount", mAccount.mId), null, null);
    }

    @Test
    public void theOutboxListIsToldAfterTheMessageIsInIt() {
        mAccount = new Account();
        mAccount.mEmailAddress = "alice@example.com";
        mAccount.mDisplayName = "alice@example.com";
        HostAuth recv = mAccount.getOrCreateHostAuthRecv(mContext);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin("alice@example.com", "secret");
        mAccount.getOrCreateHostAuthSend(mContext).setConnection(HostAuth.SCHEME_SMTP,
                "smtp.example.com", 465, HostAuth.FLAG_SSL);
        AccountSettingsUtils.saveAccount(mContext, mAccount);
        Mailbox outbox = Mailbox.newSystemMailbox(mContext, mAccount.mId, Mailbox.TYPE_OUTBOX, "Outbox");
        outbox.save(mContext);
        // What the outbox's message list would show each time it is told to refresh.
        List<Integer> seen = new ArrayList<>();
        mContext.getContentResolver().registerContentObserver(EmailProvider.uiUri("uimessages", outbox.mId), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        seen.add(EmailContent.count(mContext, EmailContent.Message.CONTENT_URI,
                                EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                                new String[] {String.valueOf(outbox.mId)}));
                    }
                });

        EmailContent.Message message = new EmailContent.Message();
        message.mSubject = "Lunch";
        message.mTo = "bob@example.com";
        SendMessageHelper.sendMessage(mContext, mAccount, message);

        assertEquals(1, seen.get(0).intValue());
    }
}
