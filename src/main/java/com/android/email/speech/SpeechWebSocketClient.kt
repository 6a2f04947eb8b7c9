/*
 * Receives speech-recognition results over a WebSocket, turns each JSON message into text and
 * hands results, errors and release to an ISpeechCallback on the main dispatcher. onMessage reads
 * the "action" field. "result" messages go through parseResult, and "final" makes the client close
 * itself. Callbacks run as children of job, so cancelling it in destroy or onClose drops callbacks
 * that have not started yet. lastAsr carries text from one result to the next so repeated text can
 * be stripped.
 */
package com.android.email.speech

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import java.net.URI
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * 语音识别 Client 侧
 */
class SpeechWebSocketClient(
    uri: URI,
    httpHeader: Map<String, String>,
    private val speechCallback: ISpeechCallback<String>
) :
    WebSocketClient(uri, httpHeader), CoroutineScope {
    /**
     * Parent of every coroutine this scope launches; once it is cancelled, launch here starts
     * nothing more.
     */
    private val job: CompletableJob = Job()
    // 用于保存上一次的语音识别结果，下一次回调时会去掉该前缀
    @VisibleForTesting
    internal var lastAsr: String = ""

    companion object {
        private const val TAG = "SpeechWebSocketClient"
        @VisibleForTesting
        internal const val TYPE_RESULT_ACTION_RESULT = "result"
        @VisibleForTesting
        internal const val TYPE_RESULT_ACTION_FINAL = "final"
        private const val CLIENT_CODE = 1000
        private const val SERVER_RESPONSE_CODE_OK = 200
        @JvmStatic
        fun construct(
            uri: URI,
            httpHeader: Map<String, String>,
            speechCallback: ISpeechCallback<String>
        ): SpeechWebSocketClient {
            return SpeechWebSocketClient(uri, httpHeader, speechCallback)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    fun destroy() {
        // Cancel first so that pending result callbacks are dropped before the socket shuts down.
        job.cancel()
        close()
    }

    override fun onOpen(handshakedata: ServerHandshake?) {
        LogUtils.debug(TAG, "onOpen: success")
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LogUtils.debug(TAG, "onClose: reason = $reason")
        job.cancel()
        // Uses a fresh scope because job was cancelled just above, so callOnMainCoroutine could no
        // longer deliver onRelease.
        CoroutineScope(Dispatchers.Main).launch { speechCallback.onRelease() }
    }

    override fun onError(ex: Exception) {
        LogUtils.debugThrowable(TAG, ex, "onError ")
        callOnMainCoroutine { speechCallback.onError(ex.message) }
    }

    override fun onMessage(message: String?) {
        LogUtils.info(TAG, "return message = $message")
        if (message == null || TextUtils.isEmpty(message)) {
            return
        }
        val jsonMessage = ObjectConstructInjector.parseJsonObject(message)
        when (getResultType(jsonMessage)) {
            TYPE_RESULT_ACTION_RESULT -> {
                parseResult(jsonMessage)
            }
            TYPE_RESULT_ACTION_FINAL -> {
                // A normal close with code 1000 leads to onClose, which cancels the job and posts
                // onRelease.
                close(CLIENT_CODE, "close by client")
            }
            else -> {
                LogUtils.debug(TAG, "onMessage: TYPE_RESULT_ACTION $jsonMessage")
            }
        }
    }

    private fun getResultType(message: JSONObject): String {
        // JSONObject.getString throws when "action" is missing, so such a message raises out of
        // onMessage.
        return message.getString("action")
    }

    @VisibleForTesting
    internal fun parseResult(message: JSONObject) {
        val result = message.getInt("code")
        // 返回值不为200时忽略该结果
        if (result != SERVER_RESPONSE_CODE_OK) {
            return
        }
        val data = message.getJSONObject("data").getJSONObject("asr")
        val base = data.getJSONObject("base")
        // 1:表示说完了所有的话
        if (base.getInt("eof") != 1) {
            return
        }
        val tc = data.getJSONObject("ext")
            .getJSONObject("tc")
        val confirmed = tc.getJSONObject("confirmed")
        val uncertain = tc.getJSONObject("uncertain")
        val confirmedResult = confirmed.getString("asr")
        val uncertainResult = uncertain.getString("asr")
        // The callback and the lastAsr update run together on the main dispatcher, after this
        // method returns.
        callOnMainCoroutine {
            // confirmedResult 为空，去掉 uncertainResult 中上次的返回值
            if (uncertainResult.isNotEmpty() && confirmedResult.isEmpty()) {
                speechCallback.onSuccess(uncertainResult.removePrefix(lastAsr))
            } else {
                // 否则用去掉上次返回值的 confirmedResult 加上 uncertainResult
                speechCallback.onSuccess(confirmedResult.removePrefix(lastAsr) + uncertainResult)
            }
            // Example: lastAsr "ab" with uncertain "abc" and confirmed "" sends "c" and stores
            // "abc". A later result with confirmed "abc d" and uncertain "" sends " d" and resets
            // lastAsr to "".
            lastAsr = uncertainResult
        }
    }

    @VisibleForTesting
    internal fun callOnMainCoroutine(block: suspend () -> Unit) {
        launch(Dispatchers.Main) {
            block.invoke()
        }
    }
}
