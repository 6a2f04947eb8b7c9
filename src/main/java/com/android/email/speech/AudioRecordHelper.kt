/*
 * Streams microphone audio to a speech websocket. startRecord checks that the recorder is
 * initialized, then launches on the main dispatcher, starts the recorder and opens the socket.
 * runRecording then moves to the IO dispatcher to send a start marker, the PCM chunks and an end
 * marker. stopRecord stops the recorder, which ends the read loop so the end marker goes out.
 * destroy releases the recorder and cancels the shared job.
 */
package com.android.email.speech

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.annotation.VisibleForTesting
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioRecordHelper(private val speechWebSocket: SpeechWebSocket) : CoroutineScope {

    companion object {
        private const val TAG = "AudioRecordHelper"

        const val SAMPLE_RATE_IN_HZ = 16000 // 定义采样率

        const val CHANNEL_CONFIGURATION: Int = AudioFormat.CHANNEL_IN_MONO // 定义声音通道为单声道

        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT // 定义采样精度

        @JvmStatic
        fun construct(speechWebSocket: SpeechWebSocket) = AudioRecordHelper(speechWebSocket)
    }

    /**
     * This is the minimum buffer for 16 kHz mono 16-bit PCM. That format produces 32000 bytes per
     * second, and each read fills at most this many bytes.
     */
    private val bufferSizeInBytes: Int = AudioRecord.getMinBufferSize(
        SAMPLE_RATE_IN_HZ,
        CHANNEL_CONFIGURATION,
        AUDIO_FORMAT
    )

    @SuppressLint("MissingPermission")
    private val audioRecord: AudioRecord = ObjectConstructInjector.newAudioRecord(
        MediaRecorder.AudioSource.MIC,
        SAMPLE_RATE_IN_HZ,
        CHANNEL_CONFIGURATION,
        AUDIO_FORMAT,
        bufferSizeInBytes,
    )

    /**
     * Parent of every coroutine started through this scope, so cancelling it in destroy also
     * cancels any running read loop.
     */
    private val job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    fun destroy() {
        audioRecord.release()
        job.cancel()
    }

    fun isRecording() = audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING

    @VisibleForTesting
    internal suspend fun executeRecord(from: String) {
        /*
         * 1. 创建Socket并监听，默认启动Socket
         * 2. 启动录音
         * 3. 发送事件标记 开始传输
         * 4. 循环发送数据
         * 5. 发送事件标记 结束传输
         */
        audioRecord.startRecording()
        speechWebSocket.initSocket("YOUR_APP_KEY", "YOUR_APP_SECRET")
        runRecording(from)
    }

    @VisibleForTesting
    internal fun launchRecord(from: String) {
        launch(Dispatchers.Main) {
            executeRecord(from)
        }
    }

    @VisibleForTesting
    internal suspend fun runRecording(from: String) {
        // Inside this class this resolves to the scope's own context, so the blocking reads below
        // run on IO under the shared job.
        withContext(coroutineContext) {
            speechWebSocket.sendStartData(from)
            val data = ByteArray(bufferSizeInBytes) // 定义最小缓冲区

            while (isRecording()) { // 读取数据
                val read = audioRecord.read(data, 0, bufferSizeInBytes)
                if (read > 0) {
                    // A short read is trimmed with copyOf so that stale bytes left over from a
                    // previous, longer read are not sent.
                    speechWebSocket.sendRecordingData(if (read == bufferSizeInBytes) data else data.copyOf(read))
                }
            }

            speechWebSocket.sendEndData()
        }
    }

    fun startRecord(from: String) {
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            LogUtils.error(TAG, "startRecord: uninitialized")
            return
        }
        LogUtils.debug(TAG, "startRecord: run recording, from=$from")
        launchRecord(from)
    }

    fun stopRecord() {
        LogUtils.debug(TAG, "stopRecord")
        audioRecord.stop()
    }
}
