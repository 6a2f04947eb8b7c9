package com.email.sdk.customUtil.sdk

/**
 * The SDK's string checks, platform-free (the SDK's side of TextUtils).
 */
object StringUtils {

    @JvmStatic
    val instance: StringUtils
        get() = this

    /** Null or of length 0. */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isEmptyText(text: CharSequence?): Boolean = isEmpty(text)

    /** Null, empty or only white space. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    /** Both null, or the same characters. */
    @JvmStatic
    fun equals(a: CharSequence?, b: CharSequence?): Boolean =
        a === b || (a != null && b != null && a.toString() == b.toString())

    @JvmStatic
    fun areEqual(a: CharSequence?, b: CharSequence?): Boolean = equals(a, b)

    @JvmStatic
    fun isEqual(a: CharSequence?, b: CharSequence?): Boolean = equals(a, b)

    /** Only decimal digits (true for the empty string, as TextUtils.isDigitsOnly). */
    @JvmStatic
    fun isDigitsOnly(text: CharSequence?): Boolean = text != null && text.all { Character.isDigit(it) }

    @JvmStatic
    fun nullToEmpty(text: String?): String = text ?: ""
}
