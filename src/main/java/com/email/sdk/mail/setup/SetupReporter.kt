package com.email.sdk.mail.setup

import com.android.emailcommon.mail.MessagingException

/**
 * The account setup checks report how each try went here; the app sets the [Delegate] that files
 * the reports (its statistics). With none set, nothing is reported.
 */
object SetupReporter {

    interface Delegate {
        /** A check that passed: [provider] names the provider or protocol checked, [type] what kind of check it was. */
        fun onSetupResult(setupData: SetupData?, email: String?, elapsedTime: Long, provider: String?, type: Int)

        /** The tries that failed before the one that passed. */
        fun onSetupFailures(failures: List<MessagingException>, email: String?, elapsedTime: Long, provider: String?)
    }

    @Volatile
    private var delegate: Delegate? = null

    @JvmStatic
    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    @JvmStatic
    fun report(setupData: SetupData?, email: String?, elapsedTime: Long, provider: String?, type: Int) {
        delegate?.onSetupResult(setupData, email, elapsedTime, provider, type)
    }

    @JvmStatic
    fun reportFailures(failures: List<MessagingException>, email: String?, elapsedTime: Long, provider: String?) {
        if (failures.isNotEmpty()) {
            delegate?.onSetupFailures(failures, email, elapsedTime, provider)
        }
    }
}
