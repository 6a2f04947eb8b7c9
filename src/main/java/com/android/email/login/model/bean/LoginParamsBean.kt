/*
 * Immutable set of login inputs: credentials, provider suffix, protocol, category, optional
 * receive and send HostAuth settings, and flags. String fields default to empty text, except
 * fromSchedule, which defaults to null.
 */
package com.android.email.login.model.bean

import com.android.emailcommon.provider.HostAuth

data class LoginParamsBean(
    val account: String? = "",
    val password: String? = "",
    val suffix: String? = "",
    val protocol: String? = "",
    val category: String? = "",
    val useProtocol: Boolean = false,
    val recvAuth: HostAuth? = null,
    val sendAuth: HostAuth? = null,
    val protocolType: Int = 0,
    val forceManualConfig: Boolean = false,
    val isOuterExchange: Boolean = false,
    val fromSchedule: String? = null
)
