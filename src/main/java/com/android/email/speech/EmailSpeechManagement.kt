/*
 * Turns a microphone view, a prompt sound player, a SpeechWebSocket and an AudioRecordHelper into
 * tap-to-toggle speech input that reports to an ISpeechListener. The view reports taps through
 * accept, which either stops a running recording or plays the prompt sound and then calls start.
 * start and stop update the listener, the view animation and the recorder together. Results and
 * errors passed to the ISpeechCallback methods go straight to the listener.
 */
package com.android.email.speech

import android.content.Context
import com.android.email.speech.SpeechConstants.LANGUAGE_FROM_CN
import com.android.email.utils.ObjectConstructInjector
import com.coloros.speechassist.widget.MicrophoneAnimationView
import com.coloros.speechassist.widget.SoundPlayer
import com.coloros.speechassist.widget.SpeechAccepterManagement

class EmailSpeechManagement(
    context: Context,
    private val microphoneAnimationView: MicrophoneAnimationView,
    private val speechListener: ISpeechListener
) : ISpeechCallback<String>, SpeechAccepterManagement.SpeechAccepter {

    /**
     * 语言
     */
    var language: String = LANGUAGE_FROM_CN
        set(value) {
            // Touches the injector object so that it is initialised
            ObjectConstructInjector
            field = value
        }
        get() {
            // Touches the injector object so that it is initialised
            ObjectConstructInjector
            return field
        }

    /**
     * 开启语音识别
     */
    private val speechWebSocket: SpeechWebSocket = SpeechWebSocket.construct(this)
    /**
     * getVolume and start run on the instance from getInstance as soon as this object is built.
     */
    private val soundPlayer: SoundPlayer = SoundPlayer.getInstance(context).also {
        it.getVolume()
        it.start()
    }

    override fun accept(accepted: Boolean) {
        // Works as a toggle: a tap while recording stops it, and any other tap starts recognition
        // after the prompt sound; runCatching swallows failures from onStopSpeech.
        if (audioRecordHelper.isRecording()) {
            stop()
            runCatching {
                soundPlayer.onStopSpeech()
            }
        } else {
            playSoundAndStartRecognize()
        }
    }

    private fun playSoundAndStartRecognize() {
        soundPlayer.playSpeechSound({
            // Recording may have begun during the delay, so start is skipped then to avoid a
            // second start.
            if (!audioRecordHelper.isRecording()) {
                start()
            }
        }, RECOGNIZE_DELAY)
    }

    /**
     * 开启音频录制处理
     */
    private val audioRecordHelper = AudioRecordHelper.construct(speechWebSocket)

    /**
     * Runs after every property above is set, so taps reported by the view find audioRecordHelper
     * ready.
     */
    init {
        microphoneAnimationView.setAccepter(this)
    }

    fun start() {
        speechListener.onStartSpeech()
        microphoneAnimationView.onEvent(2, 0)
        // Reads language at this moment, so a later change takes effect on the next start.
        audioRecordHelper.startRecord(language)
    }

    fun stop() {
        speechListener.onStopSpeech()
        microphoneAnimationView.onEvent(1, 0)
        audioRecordHelper.stopRecord()
        soundPlayer.stop()
    }

    fun destroy() {
        speechWebSocket.destroy()
        speechListener.onCancel()
        audioRecordHelper.destroy()
        soundPlayer.release()
    }

    override fun hold() {

    }

    override fun release() {
        microphoneAnimationView.onHold(2)
    }

    override fun onError(error: String?) {
        speechListener.onError(error)
    }

    override fun onSuccess(result: String) {
        speechListener.onSuccess(result)
    }

    override fun onRelease() {
        microphoneAnimationView.onHold(1)
    }

    companion object {

        /**
         * Passed to soundPlayer.playSpeechSound together with the start action.
         */
        private const val RECOGNIZE_DELAY = 250L

        /**
         * JvmStatic lets Java call EmailSpeechManagement.construct without going through
         * Companion.
         */
        @JvmStatic
        fun construct(
            context: Context,
            microphoneAnimationView: MicrophoneAnimationView,
            speechListener: ISpeechListener
        ): EmailSpeechManagement =
            EmailSpeechManagement(context, microphoneAnimationView, speechListener)
    }
}
