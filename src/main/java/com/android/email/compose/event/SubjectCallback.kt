/*
 * Passes each subject unchanged to callback, which must be assigned before the first invoke.
 */
package com.android.email.compose.event

class SubjectCallback : (String) -> Unit {

    override fun invoke(subject: String) {
        handleSubject(subject)
    }

    internal lateinit var callback: (String) -> Unit

    fun handleSubject(subject: String) {
        callback(subject)

    }
}
