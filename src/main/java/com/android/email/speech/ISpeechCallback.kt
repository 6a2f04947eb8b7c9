/*
 * Receives a result or a nullable error of type T, plus a release signal.
 */
package com.android.email.speech

interface ISpeechCallback<in T> {

    fun onError(error: T?)

    fun onRelease()

    fun onSuccess(result: T)
}
