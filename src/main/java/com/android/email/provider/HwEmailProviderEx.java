package com.android.email.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.extension.HwExtensionUtils;

/**
 * The Huawei provider's S/MIME and draft-sync hooks (written from HwEmailProviderExImpl, which the
 * extension factory makes where it is on the class path): this base does nothing, and answers -1
 * or false.
 */
public class HwEmailProviderEx {
    public static HwEmailProviderEx getInstance() {
        HwEmailProviderEx provider =
                (HwEmailProviderEx) HwExtensionUtils.createObj(HwEmailProviderEx.class);
        return provider != null ? provider : new HwEmailProviderEx();
    }

    public void deleteCacheMessage(Context context, EmailContent.Message message) {
    }

    public void deleteMessageAttachments(EmailProvider provider, Uri uri) {
    }

    public void deleteSmimeFile(EmailProvider provider, String selection) {
    }

    public void writeSecuredMessageToFile(EmailProvider provider, EmailContent.Message message) {
    }

    public long fetchEasMessageFailed(EmailProvider provider, Bundle bundle) {
        return -1;
    }

    public void requestSyncDraft(String callingPackage, Account acct, Mailbox mailbox,
            android.accounts.Account accounts) {
    }

    public boolean needSyncDraftBox(String callingPackage, Account acct) {
        return false;
    }

    public boolean allowInsert(EmailProvider provider, ContentValues values, boolean pass) {
        return false;
    }
}
