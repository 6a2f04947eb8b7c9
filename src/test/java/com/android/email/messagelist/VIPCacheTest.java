package com.android.email.messagelist;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.android.emailcommon.provider.EmailContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache of the VIP senders' addresses that the top stories cards read. */
@RunWith(RobolectricTestRunner.class)
public class VIPCacheTest {

    /** Once started, the cache holds the address of a sender on the VIP list. */
    @Test
    public void startedCacheHoldsTheVipList() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues vip = new ContentValues();
        vip.put(EmailContent.VIPListColumns.DISPLAY_NAME, "Carol");
        vip.put(EmailContent.VIPListColumns.EMAIL_ADDRESS, "carol@example.com");
        app.getContentResolver().insert(EmailContent.VIPListColumns.CONTENT_URI, vip);

        VIPCache.init(app);
        for (int i = 0; i < 500 && VIPCache.getVIPs().isEmpty(); i++) {
            Thread.sleep(10);
        }

        assertTrue(VIPCache.getVIPs().contains("carol@example.com"));
    }
}
