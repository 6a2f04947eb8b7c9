package com.android.email.speech

/**
 *
 * @param to         String  默认值：`cn`
 * @param useFinalTran  布尔值，默认为`false`。
 * @param useTran  布尔值，默认为`true`。
 */
data class ToParameter(
    val to: String = "cn",
    val useFinalTran: Boolean = false,
    val useTran: Boolean = true
)
