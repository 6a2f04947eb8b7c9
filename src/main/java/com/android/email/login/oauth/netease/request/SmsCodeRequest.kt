/*
 * Reads the first SMS uplink entry from the global settings and passes its code and first phone
 * number to onSmsCode. When no usable uplink exists, it reports error -3 instead.
 */
package com.android.email.login.oauth.netease.request

import com.android.email.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 获取短信的验证码的请求。
 */
class SmsCodeRequest(
  cookie: String,
  uid   : String,
  sid   : String,
  private val baseUrl: String,
  private val callback4: CallBack
) : BaseRequest<SmsCodeRequest.CallBack>(cookie, uid, sid, callback4) {

  override fun getUrl(): String {
    return "${baseUrl}settings/info/global.do"
  }

  @Throws(JSONException::class)
  override fun onResponse(respContent: String) {
    // If data or uplinks is missing, uplinks is empty, or its first element is not a JSONObject,
    // the chain yields null and the elvis branch reports -3. Otherwise onSmsCode returns Unit,
    // which keeps the elvis branch from running.
    JSONObject(respContent).optJSONObject("data")?.optJSONArray("uplinks")?.opt(0)?.let { uplinks ->
      (uplinks as? JSONObject)?.let { uplinkJson ->
        val code = uplinkJson.optString("code")
        val numbersJsonArray = uplinkJson.optJSONArray("numbers")
        LogUtils.debug(logTag, "querySmsCode numbersJsonArray $numbersJsonArray")
        // number is null when numbers is missing or empty, and code is an empty string when its
        // key is missing.
        val number = if (numbersJsonArray != null) {
          if (numbersJsonArray.length() > 0) {
            numbersJsonArray.optString(0)
          } else {
            LogUtils.debug(logTag, "Query smsCode numbers is empty.")
            null
          }
        } else {
          LogUtils.debug(logTag, "Query smsCode numbers is null.")
          null
        }
        LogUtils.debug(logTag, "Query smsCode. code: $code , number: $number.")
        callback4.onSmsCode(code, number)
      }
    } ?: run {
      // 没有上行
      logNoUplink()
    }
  }

// 以下是内部方法 =====================================================================================

  private fun logNoUplink() {
    LogUtils.debug(logTag, "Query smsCode failed via uplink is null")
    callback4.onError(-3, null)
  }

// 以下是内部接口和常量 ===============================================================================

  interface CallBack : ICallBack {
    fun onSmsCode(code: String?, number: String?)
  }

  companion object {

  }
}
