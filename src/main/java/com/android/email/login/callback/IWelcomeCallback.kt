package com.android.email.login.callback

/**
 * The welcome flow's step listener: the statement page reports each step it reaches.
 */
interface IWelcomeCallback {
    fun onPolicyStepChanged(newStep: Int)
}
