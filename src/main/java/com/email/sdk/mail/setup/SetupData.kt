package com.email.sdk.mail.setup

import com.email.sdk.provider.Account2
import com.email.sdk.provider.Policy
import com.email.sdk.mail.AccountInfo2

/**
 * What an account's setup carries from page to page: the flow it runs in (a new account, a change of the
 * server settings, a new password, ...), the account being set up, the address and password typed, and the
 * provider preset the address matched. The login pages and the setup's check tasks read and fill it.
 */
open class SetupData {
    var flowMode: Int = 0
    var account: Account2? = null
    var username: String? = null
    var password: String? = null
    var email: String? = null
    /** Whether the typed credentials are kept when the setup goes back to an earlier page. */
    var persistent: Boolean = false
    /** The provider preset that the address's domain matched, if any. */
    var provider: AccountInfo2? = null
    var isAllowAutodiscover: Boolean = true
    /** The account manager's response to answer when the setup was started by the system's add-account page. */
    var accountAuthenticatorResponse: Any? = null
    /** The security policy the server asked for while its settings were checked. */
    private var policy: Policy? = null

    constructor()

    constructor(flowMode: Int) {
        this.flowMode = flowMode
    }

    constructor(flowMode: Int, account: Account2?) {
        this.flowMode = flowMode
        this.account = account
    }

    /** Takes every field of [other] (the account itself is shared, not copied). */
    fun copyFields(other: SetupData) {
        flowMode = other.flowMode
        account = other.account
        username = other.username
        password = other.password
        email = other.email
        persistent = other.persistent
        provider = other.provider
        isAllowAutodiscover = other.isAllowAutodiscover
        accountAuthenticatorResponse = other.accountAuthenticatorResponse
        policy = other.policy
    }

    fun getPolicy(): Policy? = policy

    fun setPolicy(policy: Policy?) {
        this.policy = policy
    }

    override fun toString(): String =
        "SetupData(flowMode=$flowMode, account=$account, email=$email, persistent=$persistent)"

}
