/*
 * Builds the header map sent with each content request. It holds a timestamp, OS and Android
 * versions, model, brand, language, the app's version code and package name, and the caller's open
 * id. A fresh map is built on every call, so the timestamp is current.
 */
package com.oplus.questionnaire.data.remote

import android.content.Context
import android.os.Build
import com.android.email.utils.AppUtils
import com.oplus.questionnaire.utils.PropertyCompat
import java.util.Locale

object BuildHeader {
    private const val ANDROID_VERSION = "androidVersion"
    private const val APP_ID = "appId"
    private const val BRAND = "brand"
    private const val CLIENT_PACKAGE = "clientPackage"
    private const val CLIENT_VERSION_CODE = "clientVersionCode"

    const val CONNECT_CHAR = "&"
    private const val LANGUAGE = "uLang"
    private const val MODEL = "model"
    private const val OPENID = "openId"
    private const val OPLUS_OS_VERSION = "oplusOSVersion"
    const val SIGN = "sign"
    private const val TIME_MILLIS = 1000L
    const val TS = "ts"
    fun buildHttpHeader(appContext : Context,  openId: String?): HashMap<String, String> {
        val headMap = HashMap<String, String>()
        // Whole seconds, truncated: 12345678 ms divided by 1000 gives "12345".
        headMap[TS] = (System.currentTimeMillis() / TIME_MILLIS).toString()
        headMap[OPLUS_OS_VERSION] = PropertyCompat.sColorOSVersion
        headMap[ANDROID_VERSION] = PropertyCompat.sAndroidVersion
        headMap[MODEL] = PropertyCompat.sModel
        headMap[CLIENT_VERSION_CODE] = AppUtils.fetchVersionCode()
        val packageName = appContext.packageName
        headMap[CLIENT_PACKAGE] = packageName
        // The package name is sent twice, under both the client-package key and the app-id key.
        headMap[APP_ID] = appContext.packageName
        // A null or empty openId is sent as an empty string, so the key is always present.
        headMap[OPENID] = if(openId.isNullOrEmpty()) "" else openId
        // This method always sets the sign field to an empty string.
        headMap[SIGN] = ""
        headMap[BRAND] = Build.BRAND
        headMap[LANGUAGE] = Locale.getDefault().language
        return headMap
    }


}
