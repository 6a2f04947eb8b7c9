package com.android.email.login.utils

import com.android.email.EmailApplication
import java.security.MessageDigest

/**
 * MD5 signatures: of a text (error digests in the statistics) and of a request's timestamp.
 */
object SignUtils {

    @JvmStatic
    fun md5Hex(text: String): String {
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * The "sign" header of a request: the MD5 of the timestamp salted with the package name, so
     * the server can tell the request was made at that time by this app.
     */
    @JvmStatic
    fun md5WithSalt(ts: Int): String {
        return md5Hex(ts.toString() + EmailApplication.getApplication().packageName)
    }
}
