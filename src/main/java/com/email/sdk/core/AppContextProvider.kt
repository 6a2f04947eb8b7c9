package com.email.sdk.core

import android.content.Context
import com.android.email.EmailApplication

/**
 * The application context the SDK works in: the one the app hands in when it starts the SDK
 * (`MailDataSource.init`), else the program's application.
 */
object AppContextProvider {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context = context ?: EmailApplication.getContext()
}
