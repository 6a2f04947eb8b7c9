package com.email.sdk.customUtil.nio.charset

/**
 * Thrown when a caller supplies a charset name that isn't a legal
 * charset name.
 */
class IllegalCharsetNameException(val charsetName: String?) :
    IllegalArgumentException(charsetName) {

}
