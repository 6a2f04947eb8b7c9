package com.email.sdk.customUtil.nio

import java.nio.charset.Charset

/**
 * The SDK's charsets by name: on this platform the JDK's.
 */
object CharsetLoader {

    @JvmStatic
    fun load(name: String): Charset = Charset.forName(name)
}
