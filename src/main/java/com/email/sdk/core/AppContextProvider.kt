package com.email.sdk.core

import android.content.Context
import com.android.email.EmailApplication

/**
 * The application context the SDK works in: the program's application.
 */
object AppContextProvider {
    @JvmStatic
    fun getContext(): Context = EmailApplication.getContext()
}
