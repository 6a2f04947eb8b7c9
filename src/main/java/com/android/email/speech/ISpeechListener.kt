/*
 * Notified when speech input starts, stops, is cancelled, succeeds or fails.
 */
package com.android.email.speech

interface ISpeechListener {

    fun onStartSpeech()

    fun onStopSpeech()

    fun onCancel()

    fun onSuccess(result: String)

    fun onError(error: String?)
}
