/*
 * Finds the server settings for a mail domain in a bundled JSON asset. On every call it reads and
 * parses the whole list with Gson and returns the matching entry after prepare(). It returns null
 * when nothing matches or anything fails.
 */
package com.android.email.utils

import com.android.email.EmailApplication
import com.android.emailcommon.provider.ServerConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LocalConfigUtils {

    @JvmStatic
    fun findServerConfig(domain: String): ServerConfig? {
        try {
            val configJson = EmailApplication.get().assets.open("special_email_config.json")
                .bufferedReader()
                .use { it.readText() }
            val configs = Gson().fromJson<List<ServerConfig>>(configJson,
                    object : TypeToken<List<ServerConfig>>() {}.type
            )
            // The last entry for the domain wins
            return configs.findLast { config ->
                config.domain == domain
            }?.apply {
                // prepare() runs only when a match was found, because of the safe call.
                prepare()
            }.apply {
                LogUtils.debug("LocalConfigUtils", "parseConfig list size ->${configs.size} ${this}")
            }
        }catch (e: Throwable) {
            LogUtils.debug("LocalConfigUtils", "parseConfig error->${e.message}")
        }
        return null
    }
}
