/*
 * Drives the email-provider choice screen. Attaching a callback delivers the provider list at
 * once: straight from the repository when it is already loaded, otherwise after a load on the IO
 * dispatcher inside viewModelScope. A loading flag keeps overlapping asynchronous loads from
 * starting. Choosing a provider first records an analytics event picked by suffix or protocol,
 * then asks the callback to open login. clearCallback detaches the listener so later results are
 * dropped.
 */
package com.android.email.login.viewmodel

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.email.login.model.bean.CommonEmailBean
import com.android.email.login.repository.CommonEmailRepository
import com.android.email.utils.LogUtils
import com.android.email.utils.dcs.DcsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmailChooseViewModel : ViewModel() {
    interface EmailChooseCallback {
        /**
         * 邮箱选择
         *
         * @param commonEmailBean the email bean
         */
        fun goLoginActivity(commonEmailBean: CommonEmailBean)

        /**
         * 邮箱列表加载完成
         *
         * @param emailList the email list
         */
        fun onEmailsLoaded(emailList: List<CommonEmailBean>)
    }

    /**
     * Every delivery uses a safe call, so results produced while no callback is attached are
     * discarded.
     */
    var callback: EmailChooseCallback? = null
    /**
     * True from launch until the list is delivered; while true, further asynchronous loads return
     * without launching.
     */
    var loading = false

    /**
     * 当选择某一邮箱后的回调
     *
     * @param commonEmailBean 选中的邮箱
     */
    fun onEmailChosen(commonEmailBean: CommonEmailBean) {
        // Tracking runs before navigation, so the event is recorded even when no callback is
        // attached.
        dcsChooseEmail(commonEmailBean)
        callback?.goLoginActivity(commonEmailBean)
    }


    /**
     * Get the email list
     *
     * @return email list
     */
    @VisibleForTesting
    suspend fun gainEmailList(): List<CommonEmailBean> {
        return withContext(Dispatchers.IO) {
            // The property is read on the IO dispatcher, and the value is returned to the caller's
            // dispatcher.
            CommonEmailRepository.getInstance().emailList
        }
    }

    /**
     * Attach the callback
     *
     * @param callback the callback
     */
    fun attachCallback(callback: EmailChooseCallback) {
        this.callback = callback
        loadEmailList()
    }

    /**
     * Load the email list
     */
    @VisibleForTesting
    fun loadEmailList() {
        // A loaded list is delivered synchronously on the calling thread, so attachCallback can
        // deliver before it returns.
        if (CommonEmailRepository.getInstance().isEmailListLoaded) {
            LogUtils.debug(
                TAG, "Email list is load.Return it."
            )
            callback?.onEmailsLoaded(CommonEmailRepository.getInstance().emailList)
        } else {
            LogUtils.debug(TAG, "Email list is not load.Load it.")
            loadEmailListAsynchronous()
        }
    }

    /**
     * Load email data asynchronously
     */
    @VisibleForTesting
    fun loadEmailListAsynchronous() {
        if (loading) {
            LogUtils.debug(TAG, "loadEmailListAsynchronous is loading, return")
            return
        }
        loading = true
        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared, so delivery and the flag reset happen on the main thread.
        viewModelScope.launch {
            // The callback is read only after the load finishes. If two attach calls come close
            // together, the second is skipped, yet its callback still gets the list from the first
            // load.
            callback?.onEmailsLoaded(gainEmailList())
            loading = false
        }
    }

    /**
     * Sets callback to null
     */
    fun clearCallback() {
        callback = null
    }

    @VisibleForTesting
    fun dcsChooseEmail(commonEmailBean: CommonEmailBean) {
        // The suffix is checked first, and only an unmatched suffix falls through to the protocol.
        // For example, "@sina.com" is only logged, while an unlisted suffix with protocol
        // "Exchange" tracks login_click_exchange.
        when (commonEmailBean.suffix) {
            "@qq.com" -> DcsUtils.trackEvent(
                "Login", "login_click_qq", null
            )
            "@163.com" -> DcsUtils.trackEvent(
                "Login", "login_click_163", null
            )
            "@126.com" -> DcsUtils.trackEvent(
                "Login", "login_click_126", null
            )
            "@sina.com", "@139.com" -> LogUtils.debug(
                TAG, "dcsChooseEmail suffix: ${commonEmailBean.suffix}"
            )
            "@gmail.com" -> DcsUtils.trackEvent(
                "Login", "login_click_gmail", null
            )
            "@outlook.com" -> DcsUtils.trackEvent(
                "Login", "login_click_outlook", null
            )
            else ->
                when (commonEmailBean.protocol) {
                    "Exchange" -> DcsUtils.trackEvent(
                        "Login", "login_click_exchange", null
                    )
                    "imap", "pop3" -> LogUtils.debug(
                        TAG, "dcsChooseEmail protocol: ${commonEmailBean.protocol}"
                    )
                }
        }
    }

    companion object {
        private const val TAG = "EmailChooseViewModel"
    }
}
