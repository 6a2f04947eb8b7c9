package com.test;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.android.emailcommon.provider.Mailbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The query DAO over the mail provider's mailboxes. */
@RunWith(RobolectricTestRunner.class)
public class GeneratedDaoImplTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The row limit passed with a mailbox's query bounds the rows returned. */
    @Test
    public void mailboxQueryKeepsTheLimit() {
        Mailbox inbox = Mailbox.newSystemMailbox(app, 1, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(app);

        try (Cursor c = new Generated_Dao_Impl(app).getMailboxBeans5((int) inbox.mId, "0")) {
            assertEquals(0, c.getCount());
        }
    }
}
