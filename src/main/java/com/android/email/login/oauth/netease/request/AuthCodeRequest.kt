/*
 * Fetches a mail login authorization code, or turns on the POP3, IMAP and SMTP services, depending
 * on createMode, and passes the parsed result to its callback; BaseRequest handles the request,
 * error codes and threading.
 */
package com.android.email.login.oauth.netease.request

import com.android.email.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取登录授权码的请求。
 *
 * @param createMode 为 true 时请求创建授权码，否则请求开启 POP3/IMAP/SMTP 服务。
 */
class AuthCodeRequest(
  cookie: String,
  uid   : String,
  sid   : String,
  private val baseUrl: String,
  private val createMode: Boolean,
  private val callback2: CallBack
) : BaseRequest<AuthCodeRequest.CallBack>(cookie, uid, sid, callback2) {

  /**
   * Both URLs are appended to baseUrl directly, so baseUrl must end with a slash.
   */
  override fun getUrl(): String {
    return if (createMode) {
      "${baseUrl}settings/n/authcode/create.do"
    } else {
      "${baseUrl}settings/n/pop3/set.do?pop3config=on&imapconfig=on&smtpconfig=on"
    }
  }

  @Throws(JSONException::class)
  override fun onResponse(respContent: String) {
    // A missing data object gives an empty string, and onSuccess is still called with it.
    val authCode = JSONObject(respContent).optJSONObject("data")?.optString("authCode") ?: ""
    LogUtils.debug(logTag, "Request auth code. authCode is empty? : ${authCode.isBlank()}.")
    callback2.onSuccess(authCode)
  }

// 以下是内部接口和常量 ===============================================================================

  interface CallBack : ICallBack {
    fun onSuccess(authCode: String)
  }

  companion object {

  }
}
