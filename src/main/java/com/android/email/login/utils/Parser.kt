/*
 * Turns a JSON response text into a ResponseResult with code, message and data, with the data
 * parsed by Gson into the requested class. Parse failures are logged and leave default values
 * rather than throwing.
 */
package com.android.email.login.utils

import com.android.email.login.model.bean.ResponseResult
import com.android.email.utils.LogUtils
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

object Parser {
    private var gson = Gson()

    /**
     * Falls back to an empty object when the text is not valid JSON, so callers see missing fields
     * rather than an exception.
     */
    private fun toJsonObject(json: String): JSONObject? {
        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject(json)
        } catch (e: JSONException) {
            try {
                jsonObject = JSONObject("{}")
            } catch (ex: JSONException) {
                // 回退也失败时返回null
            }
        }
        return jsonObject
    }


    /**
     * Null or empty text returns a ResponseResult with its default fields. optInt and optString
     * give 0 and empty text for absent keys, so -1 appears only when no object was built.
     */
    fun <T> parseResponse(json: String?, clz: Class<T>): ResponseResult<T>? {
        val response = ResponseResult<T>()
        if (json == null || json.length == 0) {
            return response
        }
        try {
            val jsonObject = toJsonObject(json)
            response.code = jsonObject?.optInt("code") ?: -1
            response.message = jsonObject?.optString("message")
            val data = jsonObject?.optString("data")
            if (data != null) {
                try {
                    // If Gson fails, data stays unset unless clz accepts a String (String or a
                    // supertype such as CharSequence); in that case the raw text is used.
                    response.data = gson.fromJson(data, clz)
                } catch (e: Exception) {
                    LogUtils.error("Parser", "parse data error : json is ${e.message}")
                    //如果泛型是String类型,那么直接返回,不用gson解析了
                    if (clz.isInstance("")) response.data = data as T
                }
            }
        } catch (e: Exception) {
            LogUtils.error("Parser", "parse json error : json is ${e.message}")
        }
        return response
    }

}
