/*
 * Forwards speech recognition events to the caller's result callback and swaps two views: while
 * recording, the recognized-text view is shown and the language selector hidden, and they swap
 * back on stop or cancel. initSpeechManagement stores the views, then creates and starts the
 * speech management. A language picked earlier is kept and applied to that new management. destroy
 * drops the views and the management.
 */
package com.android.email.speech

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.android.email.utils.LogUtils
import com.coloros.speechassist.widget.MicrophoneAnimationView

/**
 * SpeechInputPresenter
 *
 * Used to process user behavior on speech input
 *
 */
class SpeechInputPresenter(
        private val speechResultCallback: ISpeechResultCallback
) : ISpeechListener {

    @VisibleForTesting
    internal var speechManagement: EmailSpeechManagement? = null
    @VisibleForTesting
    internal var languageSpinner: View? = null
    @VisibleForTesting
    internal var tvRecognized: TextView? = null
    private var speechLanguage: String? = null

    /**
     * The change is posted to the view's own queue, so it runs later on the UI thread; a null view
     * makes this a no-op.
     */
    private fun refreshViewVisible(view: View?, visible: Boolean) = view?.post {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onStartSpeech() {
        LogUtils.debug(TAG, "onStartSpeech")
        refreshViewVisible(tvRecognized, true)
        refreshViewVisible(languageSpinner, false)
        speechResultCallback.onStarted()
    }

    override fun onStopSpeech() {
        LogUtils.debug(TAG, "onStopSpeech")
        refreshViewVisible(tvRecognized, false)
        refreshViewVisible(languageSpinner, true)
        speechResultCallback.onStopped()
    }

    override fun onCancel() {
        LogUtils.debug(TAG, "onCancel")
        refreshViewVisible(tvRecognized, false)
        refreshViewVisible(languageSpinner, true)
        speechResultCallback.onCancel()
    }

    override fun onError(message: String?) {
        LogUtils.error(TAG, "onError: $message")
        // A null message is logged but never reaches the callback.
        message ?: return
        speechResultCallback.onError()
    }

    override fun onSuccess(message: String) {
        LogUtils.debug(TAG, "onSuccess: $message")
        speechResultCallback.onRecognizeResult(message)
    }

    fun stopSpeech() {
        speechManagement?.stop()
    }

    /**
     * Position 0 selects "cn" and any other position selects "en", so position 1 gives "en". The
     * choice is stored as well, so a later initSpeechManagement can apply it.
     */
    fun setSpeechLanguage(position: Int) {
        LogUtils.debug(TAG, "setSpeechLanguage: $position")
        val selected =
                if (position == 0) "cn"
                else "en"
        speechLanguage = selected
        speechManagement?.language = selected
    }

    fun destroy() {
        languageSpinner = null
        tvRecognized = null
        // After this, stopSpeech does nothing and setSpeechLanguage only updates the stored
        // language.
        speechManagement?.destroy()
        speechManagement = null
    }

    fun initSpeechManagement(context: Context, view: MicrophoneAnimationView?,
                             languageSpinner: View?, tvRecognized: TextView?) {
        this.languageSpinner = languageSpinner
        this.tvRecognized = tvRecognized
        // The views are kept even without an animation view, but then no management is created and
        // recognition never starts.
        view ?: return
        speechManagement = EmailSpeechManagement.construct(context, view, this)
        // Without an earlier pick, the management keeps its own default language.
        speechLanguage?.let { speechManagement?.language = it }
        speechManagement?.start()
    }

    companion object {
        private const val TAG = "SpeechInputPresenter"
    }
}
