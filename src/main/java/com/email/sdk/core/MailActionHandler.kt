/*
 * Forwards action events to a single stored listener by launching its onAction on the main scope,
 * so callers on any thread reach it there. Setting a listener replaces the previous one, and when
 * none is set, actions are dropped.
 */
package com.email.sdk.core

import com.email.sdk.api.callback.MailActionListener
import com.email.sdk.coroutines.CoroutineScopes
import com.email.sdk.customUtil.sdk.Bundle2 as SdkBundle
import kotlinx.coroutines.launch

object MailActionHandler {
    @JvmField
    val instance: MailActionHandler = this

    private var listener: MailActionListener? = null

    fun setListener(listener: MailActionListener?) {
        this.listener = listener
    }

    fun handleAction(isSolveProblem: Boolean, actionCode: Int, accountId: Long, bundle: SdkBundle? = null) {
        // The listener is read when the action arrives; clearing it afterwards does not stop a
        // call already launched.
        listener?.let {
            CoroutineScopes.mainScope().launch {
                it.onAction(accountId, actionCode, isSolveProblem, bundle)
            }
        }
    }

    fun clearListener() {
        listener = null
    }

}
