package com.email.sdk.exchange

import com.android.email.service.EmailServiceUtils
import com.email.sdk.core.AppContextProvider
import com.email.sdk.provider.HostAuth

/**
 * The Exchange (EAS) service among the SDK's mail services: the action its service is named by, as
 * the program's services list gives it.
 */
object ExchangeProtocol {
    @JvmStatic
    fun getIntentAction(): String? =
        EmailServiceUtils.getServiceInfo(AppContextProvider.getContext(), HostAuth.SCHEME_EAS)?.intentAction
}
