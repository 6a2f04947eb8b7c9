package com.android.email.login.repository

import com.android.email.R
import com.android.email.login.model.bean.CommonEmailBean
import com.android.email.login.utils.AccountTypes
import com.android.email.utils.ResourcesUtils

/**
 * The common email services offered on the choose page, and the flags of the flow that opened it
 * (an outer Exchange request, the calendar as its source).
 */
class CommonEmailRepository private constructor() {

    companion object {
        private val sInstance by lazy { CommonEmailRepository() }

        @JvmStatic
        fun getInstance(): CommonEmailRepository = sInstance
    }

    var isOuterExchange = false
        private set
    var fromSchedule: String? = null
        private set
    private var loadedList: List<CommonEmailBean>? = null

    val isEmailListLoaded: Boolean
        get() = loadedList != null

    /** Built once from the account types, then kept. */
    val emailList: List<CommonEmailBean>
        get() = loadedList ?: buildList().also { loadedList = it }

    fun setCurrentObserverFlag(isOuterExchange: Boolean, fromSchedule: String?) {
        this.isOuterExchange = isOuterExchange
        this.fromSchedule = fromSchedule
    }

    private fun buildList(): List<CommonEmailBean> {
        return listOf(
            bean(R.string.email_qq, AccountTypes.ACCOUNT_QQ, null, null),
            bean(R.string.email_netease, AccountTypes.ACCOUNT_163, null, null),
            bean(R.string.email_netease, AccountTypes.ACCOUNT_126, null, null),
            bean(R.string.gmail_name, AccountTypes.ACCOUNT_GMAIL, null, null),
            bean(R.string.email_sina, AccountTypes.ACCOUNT_SINA, null, null),
            bean(R.string.exchange, AccountTypes.ACCOUNT_EXCHANGE, "Exchange", "office365"),
            bean(R.string.imap, AccountTypes.ACCOUNT_DEFAULT, "imap", null),
            bean(R.string.pop3, AccountTypes.ACCOUNT_DEFAULT, "pop3", null)
        )
    }

    private fun bean(nameId: Int, type: AccountTypes, protocol: String?, category: String?): CommonEmailBean {
        val name = ResourcesUtils.getString(nameId)
        return CommonEmailBean(
            name, type.domains.firstOrNull(), ResourcesUtils.getDrawable(type.getIconResOrDefault())!!,
            protocol, category, name
        )
    }
}
