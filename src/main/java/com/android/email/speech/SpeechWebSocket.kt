/*
 * Streams recorded audio to a speech gateway over a WebSocket. initSocket must run first: it signs
 * the key and time and builds the client. sendStartData then connects and sends a "start" command,
 * sendRecordingData pushes audio in timed chunks, and sendEndData sends "end". destroy closes the
 * client only if it was built. A send method that reaches the client before initSocket throws,
 * because the lateinit field is still unset.
 */
package com.android.email.speech

import androidx.annotation.VisibleForTesting
import com.android.email.utils.LogUtils
import java.net.URI
import java.nio.ByteBuffer
import kotlin.jvm.JvmStatic

class SpeechWebSocket(
    private val speechCallback: ISpeechCallback<String>
) {
    @VisibleForTesting
    internal lateinit var speechWebSocketClient: SpeechWebSocketClient

    /**
     * Each pass sleeps for period milliseconds before sending, which paces the stream. For
     * example, 3000 bytes at the default 40 ms go out as chunks of 1280, 1280 and 440 bytes. Empty
     * data sends nothing. A closed client or a failed chunk ends the loop, and the rest of the
     * audio is dropped.
     */
    fun sendRecordingData(data: ByteArray, period: Long = 40L) {
        var start = 0
        val length = data.size
        // data is sent in pieces of at most 1280 bytes
        var end = 1280

        while (start < length) {
            Thread.sleep(period)
            if (speechWebSocketClient.isOpen) {
                // Clamps the last chunk to the array end, because end is exclusive.
                if (end >= length) {
                    end = length
                }
                if (!trySendDataOnce(data, start, end)) {
                    break
                }
                start = end
                end += 1280
            } else {
                LogUtils.error(TAG, "sendData ERROR: client is not open")
                break
            }
        }
    }

    @VisibleForTesting
    internal fun trySendDataOnce(data: ByteArray, start: Int, end: Int): Boolean {
        val piece = end - start
        val buff = ByteArray(piece)
        System.arraycopy(data, start, buff, 0, piece)
        val sendBuff = ByteBuffer.wrap(buff)
        return speechWebSocketClient.runCatching {
            LogUtils.info(TAG, "sendData: size=$piece")
            send(sendBuff)
        }.exceptionOrNull()?.let {
            LogUtils.errorThrowable(TAG, it, "sendData ERROR ")
            false
        } ?: true
    }

    fun initSocket(
        key: String,
        secretKey: String,
        timestamps: Long = System.currentTimeMillis()
    ) {
        // The map is mutable so that sign can be added and secretKey removed after signing. The
        // secret feeds the signature but is not handed to the client.
        val parameters = mutableMapOf(
            "appKey" to key,
            "secretKey" to secretKey,
            "time" to timestamps.toString()
        )
        val sign = AuthenticationUtils.getSignTemp(parameters)
        parameters["sign"] = sign
        parameters.remove("secretKey")
        speechWebSocketClient = SpeechWebSocketClient.construct(
            URI(SOCKET_URI),
            parameters,
            speechCallback)
    }

    fun sendStartData(from: String) {
        // connectBlocking waits for the connection result. Only a true result sends the start
        // command with from as the recognition language. A false result or an exception is only
        // logged here.
        speechWebSocketClient.runCatching {
            connectBlocking()
        }.onSuccess { connected ->
            if (connected) {
                sendSpeechParams(
                    methodTag = "sendParameters",
                    command = "start",
                    parameter = Parameter(Asr(language = from), null)
                )
            } else {
                LogUtils.error(TAG, "sendStartData ERROR: webSocket connect failed")
            }
        }.exceptionOrNull()?.let {
            LogUtils.errorThrowable(TAG, it, "sendStartData ERROR: webSocket connect error ")
        }
    }

    @VisibleForTesting
    internal fun sendSpeechParams(methodTag: String, command: String, parameter: Parameter? = null) {
        val data = SpeechParams(command, parameter).toJson()
        speechWebSocketClient.runCatching {
            LogUtils.info(TAG, "$methodTag: $data")
            send(data)
        }.exceptionOrNull()?.let {
            LogUtils.errorThrowable(TAG, it, "$methodTag ERROR ")
        }
    }

    fun sendEndData() {
        // Checks the open state first, so "end" is never sent on a closed socket.
        if (!speechWebSocketClient.isOpen) {
            LogUtils.error(TAG, "sendEndData ERROR: client is not open")
            return
        }
        sendSpeechParams("sendEndData", "end")
    }

    fun destroy() {
        // This check lets destroy run before initSocket without throwing.
        if (this::speechWebSocketClient.isInitialized) {
            speechWebSocketClient.destroy()
        }
    }

    companion object {
        private const val TAG = "SpeechWebSocket"
        // 语音识别服务的 url
        private const val SOCKET_URI = "wss://speech-gateway.example/tongchuan/ws"

        @JvmStatic
        fun construct(speechCallback: ISpeechCallback<String>): SpeechWebSocket {
            return SpeechWebSocket(speechCallback)
        }
    }
}
