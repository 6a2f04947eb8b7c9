/*
 * Small string helpers: hex encoding of byte arrays, plus CharSequence checks that tolerate null
 * or empty input.
 */
package com.android.email.utils

/**
 * Common utility methods used for manipulating strings.
 */
object StringUtils {
    @JvmStatic
    fun bytesToHex(md5Array: ByteArray) = buildString {
        md5Array.forEach {
            // Masking with 0xFF maps signed bytes to 0..255, and single digits are zero-padded, so
            // each byte yields two lowercase digits. For example, -1 gives ff and 10 gives 0a.
            Integer.toHexString(0xFF and it.toInt()).let { s ->
                if (s.length == 1) {
                    append("0").append(s)
                } else {
                    append(s)
                }
            }
        }
    }

    @JvmStatic
    inline fun CharSequence?.orEmpty(): String = this?.toString() ?: ""

    @JvmStatic
    inline fun CharSequence?.safeLength(): Int {
        return this?.length ?: 0
    }

    @JvmStatic
    inline fun CharSequence.firstChar(): Char {
        // An empty sequence yields the NUL character instead of throwing.
        return this.firstOrNull() ?: '\u0000'
    }

    @JvmStatic
    inline fun CharSequence.isBlank(): Boolean {
        return this.trim().isEmpty()
    }
}
