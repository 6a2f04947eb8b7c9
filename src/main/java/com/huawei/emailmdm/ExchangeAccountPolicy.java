/*
 * Queues an MDM-pushed Exchange account for login. It wraps the account in a not-yet-logged-in
 * LoginRecord, skips it when MdmAccountPolicyPreferences reports the same account already logged
 * in, and otherwise saves the record under its name and type, caches it in the
 * AccountSettingPresenter data source, and posts a notification with the pending-login count.
 */
package com.huawei.emailmdm;

import android.content.Context;

import com.android.baseutils.LogUtils;

public class ExchangeAccountPolicy {

    private Context mContext;

    public ExchangeAccountPolicy(Context ctx) {
        mContext = ctx;
    }

    public long configExchangeAccount(ExchangeAccount mExchangeAccount) {

        LogUtils.i("HwEmailMDM->ExchangeAccountPolicy->", "configExchangeAccount start.");
        if (mExchangeAccount == null) {
            LogUtils.w("HwEmailMDM->ExchangeAccountPolicy->", "configExchangeAccount->easAccount is null, return!");
            return -1L;
        }

        // Status 1 is LoginRecord.NOT_YET_LOGIN.
        LoginRecord newRecord = new LoginRecord(mExchangeAccount, 1);
        if (!MdmAccountPolicyPreferences.isSameAccountLogin(mContext, newRecord)) {

            MdmAccountPolicyPreferences accountPref = MdmAccountPolicyPreferences
                    .get(mContext, newRecord.getAccountName(), newRecord.getType());
            accountPref.saveRecordJson(mContext, newRecord);

            AccountSettingPresenter mPresenter = AccountSettingPresenter.getInstance(mContext);
            mPresenter.getAccountDataSource().cacheAccount(newRecord);
            int unLoginCount = mPresenter.getAccountDataSource().getUnLoginCount();
            // The notification uses the pending count read from the data source after caching, so
            // it includes this record.
            MDMUtils.sendNotification(mContext, unLoginCount);
        } else {
            LogUtils.i("HwEmailMDM->ExchangeAccountPolicy->", "configExchangeAccount->same Account had login");
        }

        // Every path returns -1, so the value does not report success.
        return -1L;
    }
}
