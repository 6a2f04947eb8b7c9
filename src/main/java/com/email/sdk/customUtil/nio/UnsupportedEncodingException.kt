package com.email.sdk.customUtil.nio

import com.email.sdk.customUtil.jdk.IOException

/**
 * A character encoding that is not supported.
 */
class UnsupportedEncodingException(message: String? = null) : IOException(message)
