package com.email.sdk.api.callback

import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.setup.SetupData

/**
 * The answer of the SDK's account check (`mail.setup.AccountSettingCheckTask`) to the login page that started it:
 * the setup data of the provider that was checked and the error, null when the login succeeded.
 */
interface LoginCallback {
    fun onLoginResult(setupData: SetupData?, result: MessagingException?)
}
