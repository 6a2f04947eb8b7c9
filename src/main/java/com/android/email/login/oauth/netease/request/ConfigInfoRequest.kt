/*
 * Asks whether IMAP is enabled for the account and passes the answer to onImapEnable, with
 * BaseRequest handling the request and its errors.
 */
package com.android.email.login.oauth.netease.request

import com.android.email.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取配置信息的请求。
 */
class ConfigInfoRequest(
  cookie: String,
  uid   : String,
  sid   : String,
  private val baseUrl: String,
  private val callback3: CallBack
) : BaseRequest<ConfigInfoRequest.CallBack>(cookie, uid, sid, callback3) {

  override fun getUrl(): String {
    return "${baseUrl}settings/pop3authcode/index.do"
  }

  @Throws(JSONException::class)
  override fun onResponse(respContent: String) {
    // The run branch only covers a missing data object; a missing imapEnable key inside data
    // already reads as false through optBoolean.
    val imapEnable = JSONObject(respContent).optJSONObject("data")?.optBoolean("imapEnable") ?: run {
      LogUtils.debug(logTag, "Request config info. imapEnable is null.")
      false
    }
    LogUtils.debug(logTag, "Request config info. imapEnable: $imapEnable.")
    callback3.onImapEnable(imapEnable)
  }

// 以下是内部接口和常量 ===============================================================================

  interface CallBack : ICallBack {
    fun onImapEnable(enable: Boolean)
  }

  companion object {

  }
}
