/*
 * Base for the mail settings requests: a subclass supplies only a URL and a parser. doRequest
 * sends a GET carrying the cookie, uid and sid, then checks the HTTP status, the body and the JSON
 * code field. It either calls onResponse or reports a single error through callback.onError.
 * Network work and body reading run on IO, while the checks, parsing and every callback run on the
 * Main dispatcher.
 */
package com.android.email.login.oauth.netease.request

import com.android.email.login.okhttp.OkClient
import com.android.email.utils.LogUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * 发起请求的基类。
 *
 * @param cookie    公共的请求参数
 * @param uid       公共的请求参数
 * @param sid       公共的请求参数
 * @param callback  公共的回调
 */
abstract class BaseRequest<T : BaseRequest.ICallBack>(
  private val cookie: String,
  private val uid   : String,
  private val sid   : String,
  private val callback: T
) : IRequest {

  /**
   * Lazy so that it resolves the runtime subclass, giving tags such as AuthCodeRequest in the
   * logs.
   */
  protected val logTag by lazy { this::class.java.simpleName }

  /**
   * 各个请求的 url。
   */
  protected abstract fun getUrl(): String

  /**
   * 请求成功且 code 为 200 时的回调。
   *
   * @param respContent   接口返回的内容。
   */
  @Throws(JSONException::class)
  protected abstract fun onResponse(respContent: String)

  /**
   * Returns at once and delivers the result later on Main. The error codes are the HTTP status for
   * a failed response, -2 for a missing body, -1 for an exception, and otherwise the JSON code
   * field.
   */
  fun doRequest() {
    try {
      GlobalScope.launch(Dispatchers.Main) {
        val deferredReq = async(Dispatchers.IO) {
          runCatching {
            // A failed response is closed here on IO, since closing may read the rest of its body.
            sendRequest()?.apply { if (!isSuccessful) close() }
          }
        }
        // A null response ends here without any callback.
        deferredReq.await().onSuccess { resp ->
          if (resp == null) return@onSuccess
          // 如果网络访问异常。报错。不再向下执行
          if (reportIfUnsuccessful(resp)) return@launch
          // 如果后台异常，拿到空的响应。报错。不再向下执行
          if (reportIfBodyMissing(resp)) return@launch

          val deferredResponseStr = async(Dispatchers.IO) {
            resp.body?.string().orEmpty()
          }
          val respStr = deferredResponseStr.await()
          try {
            val jsonResp = JSONObject(respStr)
            val code = jsonResp.optInt("code")
            // For example, {"code":200} goes to onResponse, and {"code":500,"error":"busy"} calls
            // onError(500, "busy"). A missing code reads as 0 and is reported as an error.
            if (code == 200) {
              onResponse(respStr)
            } else {
              reportErrorCode(code, jsonResp)
            }
          } catch (e: JSONException) {
            // Covers malformed JSON and any JSONException thrown by a subclass's onResponse.
            reportException(e.message)
          }
        }.onFailure { throwable ->
          reportException(throwable.message)
        }
      }
    } catch (e: IOException) {
      reportException(e.message)
    } catch (e: JSONException) {
      reportException(e.message)
    }
  }

  /**
   * Called only from the IO block in doRequest.
   */
  private fun sendRequest(): Response? {
    return OkClient.newGetBuilder()
      .addParam("Cookie", cookie)
      .setUrl(getUrl())
      .addParam2("uid", uid)
      .addParam2("sid", sid)
      .build()
      .execute()
  }

  private fun reportIfUnsuccessful(response: Response): Boolean {
    if (response.isSuccessful) return false
    LogUtils.debug(logTag, "Request failed. code: ${response.code}, msg: ${response.message}")
    callback.onError(response.code, response.message)
    return true
  }

  private fun reportIfBodyMissing(response: Response): Boolean {
    if (response.body != null) return false
    LogUtils.debug(logTag, "Request failed. body is null.")
    callback.onError(-2, response.message)
    return true
  }

  private fun reportException(errMsg: String?) {
    LogUtils.warn(logTag, "Exception while doRequest: $errMsg")
    callback.onError(-1, errMsg)
  }

  private fun reportErrorCode(code: Int, jsonResp: JSONObject) {
    val error = jsonResp.optString("error")
    LogUtils.debug(logTag, "Receive error code: $code. error: $error.")
    callback.onError(code, error)
  }

// 以下是 类型定义 ====================================================================================

  interface ICallBack {
    fun onError(code: Int, errMsg: String?)
  }

  companion object {

  }
}
