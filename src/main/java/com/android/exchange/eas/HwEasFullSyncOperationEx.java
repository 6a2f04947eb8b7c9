package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.extension.HwExtensionUtils;

/**
 * HwExtension
 *
 */
public class HwEasFullSyncOperationEx {
    /**
     * obtain HwEasFullSyncOperationEx instance
     * @return HwEasFullSyncOperationExImpl
     */
    public static HwEasFullSyncOperationEx getInstance() {
        // first get HwEasFullSyncOperationExImpl
        HwEasFullSyncOperationEx fullSyncOperationEx = (HwEasFullSyncOperationEx) HwExtensionUtils.createObj(
                HwEasFullSyncOperationEx.class);
        // get from HwEasFullSyncOperationExImpl fail
        if (fullSyncOperationEx == null) {
            // Falls back to this base class, whose methods change nothing.
            fullSyncOperationEx = new HwEasFullSyncOperationEx();
        }
        return fullSyncOperationEx;
    }

    /**
     * update ProtocolVersion to 16
     * @param context the Content for get EasOptionsOperationEx
     * @param protocolVersion the orignial protocol version
     * @return if support eas16 return new protocol version,or return origianl protocol version
     */
    public String updateProtocolVersion(Context context, EasFullSyncOperation easFullSyncOperation,
            String protocolVersion) {
        // Base version keeps the given protocol version.
        return protocolVersion;
    }

    /**
     * Upload draft messages from client to server
     * @param context the draft sync's content
     * @param account the exchange account
     * @param mailbox the sync mailbox
     * @param protocolVersion sync protocol version
     */
    public void upSyncDraft(Context context, Account account, Mailbox mailbox,
            String protocolVersion) {
    }
}
