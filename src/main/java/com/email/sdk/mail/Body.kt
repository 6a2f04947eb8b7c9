package com.email.sdk.mail

import com.email.sdk.customUtil.io.InputStream

/**
 * The content of a message part, read as a stream of its bytes.
 */
interface Body {
    fun getInputStream(): InputStream?
}
