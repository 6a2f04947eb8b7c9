package com.android.email.login.callback

import com.android.email.login.model.bean.AccountAssociateBean

/**
 * Account popup events: associated account lists, input text changes, and the lists filtered by
 * domain.
 */
interface IAccountPopupCallback {
    /**
     * 关联账号回调
     * @param accounts 关联账号list
     */
    fun onAssociateAccounts(accounts: List<AccountAssociateBean>)

    /**
     * 输入框文本变化
     * @param text 输入框文本
     */
    fun onAccountInputChanged(text: String)

    /***
     * 输入文本过滤匹配域名后的结果
     * @param accounts 关联账号列表
     */
    fun onAssociateAccountsFiltered(accounts: List<AccountAssociateBean>)
}
