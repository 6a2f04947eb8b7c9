package com.email.sdk.customUtil.sdk

/**
 * Converts Chinese characters (Hanzi) to Pinyin.
 */
interface HanZiToPinYinDelegate {
    /**
     * Both members are abstract; every implementation must supply the conversion itself.
     */
    open fun toPinyin(source: String): String
    open fun toPinyinInitials(source: String): String
}
