package com.android.email.utils

/**
 * Tool to perform BASE64 operations
 */
object Base64Utils {
    /**
     * Estimated length after BASE64 encoding of the given length.
     */
    @JvmStatic
    fun encodedLength(len: Long): Long {
        // Integer division with no rounding up to whole 4-character blocks: 300 gives 400, 4 gives
        // 5.
        return 4 * len / 3
    }
}
