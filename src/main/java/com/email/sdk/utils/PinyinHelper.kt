package com.email.sdk.utils

import com.email.sdk.customUtil.sdk.HanZiToPinYinDelegate

/**
 * The pinyin of names, for the contact index: the app hands in its converter; with none, a name
 * stands for its own pinyin and its first letter for its initials.
 */
object PinyinHelper {
    @Volatile
    private var provider: HanZiToPinYinDelegate? = null

    fun setProvider(provider: HanZiToPinYinDelegate?) {
        this.provider = provider
    }

    @JvmStatic
    fun toPinyin(source: String?): String {
        if (source.isNullOrEmpty()) return ""
        return provider?.toPinyin(source) ?: source
    }

    @JvmStatic
    fun getPinyin(source: String?): String = toPinyin(source)

    /** The initials of the name's pinyin. */
    @JvmStatic
    fun getFirstPinyin(source: String?): String {
        if (source.isNullOrEmpty()) return ""
        return provider?.toPinyinInitials(source) ?: source.substring(0, 1)
    }
}
