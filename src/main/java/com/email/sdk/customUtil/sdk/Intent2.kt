package com.email.sdk.customUtil.sdk

/**
 * The SDK's intent: the action that names a mail service (the Exchange service's action, or another
 * service's), as a service proxy is made for it.
 */
class Intent2(private val action: String?) {
    fun getAction(): String? = action
}
