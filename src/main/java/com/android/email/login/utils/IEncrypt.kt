/*
 * Supplies text in encrypted form through a single getter.
 */
package com.android.email.login.utils

/**
 * 加密接口
 */
interface IEncrypt {
    fun getEncryptedText(): String
}
