package com.android.email.utils

import android.text.TextUtils
import java.net.URLDecoder
import kotlin.jvm.JvmStatic

object CodecUtils {

    /**
     * Decode the url string
     * @param s target string
     * @param enc the encoding of it.
     */
    @JvmStatic
    fun decodeUrl(s: String?, enc: String): String? {
        // A null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s
        }
        return try {
            // On a malformed escape such as "%zz" or an unknown encoding, the input is returned
            // undecoded. '+' is decoded to a space.
            URLDecoder.decode(s, enc)
        } catch (throwable: Throwable) {
            LogUtils.info("CodecUtils",
                "decode failed: " + throwable.message)
            s
        }
    }
}
