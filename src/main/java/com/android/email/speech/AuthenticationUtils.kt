/*
 * Builds a sign string from request parameters. The parameters are sorted by key, their values are
 * URL-encoded, and the pairs are joined as key=value with '&'. The result is passed to
 * SignUtils.md5Hex.
 */
package com.android.email.speech

import com.android.email.login.utils.SignUtils
import com.android.email.utils.LogUtils
import java.net.URLEncoder

object AuthenticationUtils {
    private const val TAG = "AuthenticationUtils"

    private const val ENCODING = "utf-8"
    /**
     * 用户参数排序，由Map有序->string
     */
    @JvmStatic
    private fun formatUrlParam(paramMap: Map<String, String>): String = kotlin.runCatching {
        val buffer = StringBuffer()
        // For example, {b to "x y", a to "1"} becomes "a=1&b=x+y" once the trailing ampersand is
        // removed.
        val sortedParams = paramMap.entries.sortedWith { entry1, entry2 -> entry1.key.compareTo(entry2.key) }
        sortedParams.forEach {
            val key: String = it.key
            val value: String = URLEncoder.encode(it.value, ENCODING)
            buffer.append("$key=$value")
            buffer.append("&")
        }
        buffer.toString()
    }.getOrElse { exception ->
        LogUtils.error(TAG, "formatUrlParam: run exception: ${exception.message}")
        // Returns from formatUrlParam itself and skips the trimming step, so any failure yields an
        // empty string.
        return ""
    }.let { paramString ->
        runCatching {
            paramString.takeIf { it.isNotEmpty() }
                ?.substring(0, paramString.length - 1) ?: paramString
        }.getOrElse { exception ->
            LogUtils.error(TAG, "formatUrlParam: run exception: ${exception.message}")
            paramString
        }
    }

    @JvmStatic
    fun getSignTemp(paramMap: Map<String, String>): String = SignUtils.md5Hex(formatUrlParam(paramMap))
}
