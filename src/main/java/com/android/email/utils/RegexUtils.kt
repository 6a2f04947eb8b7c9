package com.android.email.utils

import android.util.Patterns

/**
 * The pattern checks of the typed texts: e-mail addresses and CJK characters.
 */
object RegexUtils {
    private val STRICT_EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    /**
     * Whether [address] is one e-mail address (local part, @, domain), leading and trailing blanks
     * aside; null or blank is not.
     */
    @JvmStatic
    fun isEmail(address: String?): Boolean {
        val text = address?.trim()
        return !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }

    /**
     * As [isEmail], but only ASCII letters, digits and ._%+- in the local part and a domain that
     * ends in a top-level name of two letters or more.
     */
    @JvmStatic
    fun isEmailStrict(address: String?): Boolean {
        return isEmail(address) && STRICT_EMAIL.matches(address!!.trim())
    }

    /**
     * Whether the first character of [text] is a Chinese, Japanese or Korean one.
     */
    @JvmStatic
    fun isCjkChar(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        return when (Character.UnicodeScript.of(text.codePointAt(0))) {
            Character.UnicodeScript.HAN, Character.UnicodeScript.HIRAGANA,
            Character.UnicodeScript.KATAKANA, Character.UnicodeScript.HANGUL -> true
            else -> false
        }
    }
}
