package com.android.email.login.utils

import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.HostAuth

/**
 * Stand-in for the push of a working server configuration to the vendor's configuration cloud,
 * which can't be had here: it logs what would be pushed.
 */
class PushAccountConfig private constructor() {

    companion object {
        val instance: PushAccountConfig by lazy { PushAccountConfig() }
    }

    fun push(accountMail: String, recv: HostAuth, send: HostAuth, consumptionTime: Long) {
        LogUtils.debug(
            "PushAccountConfig", "push config of $accountMail: ${recv.mProtocol}://${recv.mAddress}:${recv.mPort}, " +
                    "${send.mProtocol}://${send.mAddress}:${send.mPort}, took $consumptionTime ms"
        )
    }
}
