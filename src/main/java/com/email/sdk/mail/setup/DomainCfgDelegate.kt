/*
 * Receives domain setup results, either as SetupData with an error code or as an account list.
 */
package com.email.sdk.mail.setup

import com.email.sdk.mail.AccountInfo2

interface DomainCfgDelegate {
    fun onSetupDataReceived(setupData: SetupData, email: String?, id: Long, domain: String?, errCode: Int)
    fun onAccountsReceived(accounts: List<AccountInfo2>?, email: String?, id: Long, domain: String?)
}
