package com.email.sdk.api.callback

import com.email.sdk.customUtil.sdk.Bundle2

/**
 * The app's handler of the actions the SDK asks of it (an account's sign-in failed, a setup check
 * passed, ...): [actionCode] names the action, [isSolveProblem] whether the app is to solve a
 * problem the action reports, [bundle] its details.
 */
interface MailActionListener {
    fun onAction(accountId: Long, actionCode: Int, isSolveProblem: Boolean, bundle: Bundle2?)
}
