package com.android.email.mail.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.utility.HwUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IMAP folder typing of the customization, with its setting left off. */
@RunWith(RobolectricTestRunner.class)
public class HwCustImapStoreImplTest {

    @Test
    public void withTheSettingOffAFolderNamedDraftsIsTheDraftsFolder() {
        Context context = RuntimeEnvironment.getApplication();
        HwUtils.setAppContext(context);
        HwCustImapStoreImpl cust = new HwCustImapStoreImpl(null);
        assertEquals(Mailbox.TYPE_DRAFTS, cust.inferMailboxTypeFromNameEx(context, new Mailbox(),
                context.getString(R.string.mailbox_name_server_drafts)));
    }
}
