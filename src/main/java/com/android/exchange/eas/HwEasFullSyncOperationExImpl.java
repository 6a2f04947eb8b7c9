package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.Eas;
import com.huawei.emailcommon.utility.HwUtility;
import com.huawei.exchange.ExchangePreferences;

public class HwEasFullSyncOperationExImpl extends HwEasFullSyncOperationEx {
    @Override
    public String updateProtocolVersion(Context context, EasFullSyncOperation easFullSyncOperation,
            String protocolVersion) {
        // obtain if HwUtility.isEnableSyncDraft() is open
        if (HwUtility.isEnableSyncDraft() && !TextUtils.isEmpty(protocolVersion)) {

            // Stays null unless version 16.0 is found, which leaves the protocol version
            // unchanged.
            String eas16OptionsString = null;
            // obtain protocol versions stored in shared preferences
            String supportedProtocolVersion = ExchangePreferences.getPreferences(
                    context).getProtocolVersions(easFullSyncOperation.getAccountId());
            // if have no supported protocol versions
            if (TextUtils.isEmpty(supportedProtocolVersion)) {
                // obtain protocol version from server and judge weather support eas16
                EasOptions easOptions = new EasOptions(easFullSyncOperation);
                // The server is queried only when no versions are stored for the account.
                if (easOptions.getProtocolVersionFromServer() == 1) {
                    // if support eas16 then use eas16 to sync
                    eas16OptionsString = easOptions.getProtocolVersionString();
                }
            } else if (supportedProtocolVersion.contains("16.0")) {
                // support eas16 then use eas16 to sync
                eas16OptionsString = "16.0";
            }
            // the new version support eas16 and new version is greater than origianl version then
            if (!TextUtils.isEmpty(eas16OptionsString) && !TextUtils.isEmpty(protocolVersion)
                    && eas16OptionsString.compareTo(protocolVersion) > 0) {
                // The operation is updated as well, so it uses the same version that is returned.
                // The comparison is by string, for example "16.0" against "14.1" is greater, so
                // that version is raised.
                easFullSyncOperation.setProtocolVersion(eas16OptionsString);
                return eas16OptionsString;
            }
        }
        return protocolVersion;
    }

    @Override
    public void upSyncDraft(Context context, Account account, Mailbox mailbox,
            String protocolVersion) {
        // mailbox must be non-null here, and only a drafts mailbox on EAS 16 or later is upsynced.
        if (HwUtility.isEnableSyncDraft()) {
            // obtain sync type judge now is draft and protocol version is eas 16
            if (mailbox.mType == Mailbox.TYPE_DRAFTS
                    && Eas.isProtocolEas16OrLater(protocolVersion)) {
                LogUtils.i("HwEasFullSyncOperationEx",
                        "IEmailService.syncMailbox sync draft start");
                EasUpSyncDraft upSyncDraft = new EasUpSyncDraft(context, account, mailbox);
                upSyncDraft.upsync(); // upsync Draft
            }
        }
    }

}
