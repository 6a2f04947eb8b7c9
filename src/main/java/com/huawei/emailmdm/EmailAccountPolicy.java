/*
 * Accepts an account pushed by MDM and queues it for login unless MdmAccountPolicyPreferences
 * reports the same account as already logged in. A queued record is saved as JSON in its
 * per-account preferences and cached in the presenter singleton's data source. The data source's
 * unlogged count is then passed to the notification.
 */
package com.huawei.emailmdm;

import android.content.Context;

import com.android.baseutils.LogUtils;

public class EmailAccountPolicy {
    private static String TAG = "HwEmailMDM->EmailAccountPolicy->";

    private Context mContext;

    public EmailAccountPolicy(Context context) {
        mContext = context;
    }

    /**
     * config an email account to device it means make device have an account
     *
     * @param emailAccount the emailAccount save relative info already
     * @return always -1
     */
    public long configEmailAccount(EmailAccount emailAccount) {
        LogUtils.i(TAG, "configEmailAccount start.");
        if (emailAccount == null) {
            LogUtils.w(TAG, "configEmailAccount->emailAccount is null, return!");
            return -1;
        }
        // The record is built with status 1 before the duplicate check.
        LoginRecord loginRecord = new LoginRecord(emailAccount, 1);
        // A match skips saving, caching and the notification, and the method still returns -1.
        if (!MdmAccountPolicyPreferences.isSameAccountLogin(mContext,loginRecord)) {
            MdmAccountPolicyPreferences accountPreferences =
                    MdmAccountPolicyPreferences.get(mContext,loginRecord.getAccountName(),loginRecord.getType());
            accountPreferences.saveRecordJson(mContext,loginRecord);
            AccountSettingPresenter accountSettingPresenter =
                    AccountSettingPresenter.getInstance(mContext);
            accountSettingPresenter
                    .getAccountDataSource().cacheAccount(loginRecord);
            int needAdd = accountSettingPresenter.getAccountDataSource()
                    .getUnLoginCount();
            MDMUtils.sendNotification(mContext, needAdd);
        } else {
            LogUtils.i(TAG, "configEmailAccount->same Account had login");
        }

        return -1;
    }
}
