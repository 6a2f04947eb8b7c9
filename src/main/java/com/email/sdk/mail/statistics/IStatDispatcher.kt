/*
 * Receives statistics either as raw status fields with an optional account, or as a prebuilt
 * IEvent that may be null.
 */
package com.email.sdk.mail.statistics

import com.email.sdk.mail.AccountInfo2
import com.email.sdk.mail.statistics.event.IEvent

interface IStatDispatcher {
    fun dispatchStatus(
        status: String, protocol: Int, domain: String?, errorCode: String?,
        protocolVersion: String?, currentTab: String?, account: AccountInfo2?,
    )

    /**
     * 上报统计事件
     */
    fun dispatchEvent(event: IEvent?)
}
