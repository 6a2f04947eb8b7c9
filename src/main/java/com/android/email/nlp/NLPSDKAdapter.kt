/*
 * Initializes the SDK with a context, defaulting to the application, and reports whether it is
 * initialized.
 */
package com.android.email.nlp

import android.content.Context
import com.android.email.EmailApplication
import com.sybetro.library.SlpSdk

object NLPSDKAdapter {
    @JvmStatic
    @JvmOverloads
    fun start(context: Context = EmailApplication.getApplication()) {
        SlpSdk.init(context)
    }

    @JvmStatic
    fun isAvailable(): Boolean {
        return try {
            SlpSdk.isInit()
        } catch (e: Throwable) {
            false
        }
    }
}
