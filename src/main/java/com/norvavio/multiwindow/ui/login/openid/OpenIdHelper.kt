package com.norvavio.multiwindow.ui.login.openid

import android.content.Context

/**
 * The OpenID sign-in helper of the WPS build's login, set up by the WPS EmailApplication when its
 * SDK starts: it keeps the application context that the sign-in's requests run on. The sign-in
 * services themselves are not part of the program (README), so nothing more is started here.
 */
object OpenIdHelper {

    @Volatile
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
