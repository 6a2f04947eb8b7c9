/*
 * Callback for start, stop, dismiss, cancel, error and recognised-text events.
 */
package com.android.email.speech

interface ISpeechResultCallback {

    fun onStarted()

    fun onStopped()

    fun onDismiss()

    fun onRecognizeResult(text: String)

    fun onError()

    fun onCancel()
}
