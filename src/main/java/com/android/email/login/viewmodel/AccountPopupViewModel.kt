/*
 * Feeds account suggestions to a popup through the callback given to setCallback, and results that
 * arrive while it is null are dropped. A cloud lookup either filters a locally cached account set
 * or asks the repository and matches its reply against the input. Both the cached and the
 * successful branch do this work on the IO dispatcher and report on the main thread. History
 * requests and deletions use the same repository. A failed history request reports an empty list,
 * and a failed deletion is ignored.
 */
package com.android.email.login.viewmodel

import androidx.lifecycle.ViewModel
import com.android.email.login.callback.AbsCommonReqCallback
import com.android.email.login.callback.IAccountPopupCallback
import com.android.email.login.model.bean.AccountAssociateBean
import com.android.email.login.repository.LoginAccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class AccountPopupViewModel : ViewModel() {

    private var popupCallback: IAccountPopupCallback? = null

    /**
     * 根据输入邮箱，从服务器获取关联账号列表
     */
    fun reqCloudAssociateAccounts(input: String) {
        // When a cache exists the repository is never asked, and the return below keeps the
        // network request from also running.
        if (AccountAssociateBean.hasCachedAccounts()) {
            GlobalScope.launch(Dispatchers.Main) {
                val associateAccounts = async(Dispatchers.IO) {
                    AccountAssociateBean.getAssociateAccounts(input)
                }.await()
                popupCallback?.onAssociateAccountsFiltered(associateAccounts)
            }
            return
        }
        LoginAccountRepository.getInstance().reqCloudAssociateAccounts(
            input,
            object : AbsCommonReqCallback<List<String>>() {
                override fun onSuccess(result: List<String>?) {
                    GlobalScope.launch(Dispatchers.Main) {
                        val associateAccounts = async(Dispatchers.IO) {
                            // The repository result may be null and is passed to
                            // matchAssociateAccounts as it is, together with the original input.
                            AccountAssociateBean.matchAssociateAccounts(result, input)
                        }.await()
                        popupCallback?.onAssociateAccountsFiltered(associateAccounts)
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    // On failure the popup still gets a call, with an empty list.
                    popupCallback?.onAssociateAccountsFiltered(ArrayList())
                }
            })
    }

    /**
     * 删除联想搜索历史邮箱
     *
     * @param account 要删除的邮箱
     */
    fun reqAccountCheck(account: String) {
        LoginAccountRepository.getInstance().reqDeleteHistoryAccount(account,
            object : AbsCommonReqCallback<String>() {
                override fun onSuccess(result: String?) {
                    // Only a successful deletion notifies, passing back the deleted account; a
                    // failure produces no callback at all.
                    popupCallback?.onAccountInputChanged(account)
                }

                override fun onFailure(code: Int, message: String?) {
                }

            })
    }

    /**
     * 获取历史关联账号列表
     */
    fun reqAssociateAccountList() {
        LoginAccountRepository.getInstance().reqHistoryAccounts(
            "",
            object : AbsCommonReqCallback<List<AccountAssociateBean>>() {
                override fun onSuccess(result: List<AccountAssociateBean>?) {
                    val associateAccounts = AccountAssociateBean.nullToEmpty(result)
                    // Failure below reports the same callback with an empty list, so the popup is
                    // answered on both paths.
                    popupCallback?.onAssociateAccounts(associateAccounts)
                }

                override fun onFailure(code: Int, message: String?) {
                    popupCallback?.onAssociateAccounts(ArrayList())
                }

            })
    }

    /**
     * Replaces any earlier callback; set it before issuing requests, or their results go nowhere.
     */
    fun setCallback(popupCallback: IAccountPopupCallback) {
        this.popupCallback = popupCallback
    }

    companion object
}
