/*
 * Callback interface that receives a shown flag and a height whenever that state changes.
 */
package com.norvavio.mail.utils

interface OnKeyBoardShownListener {
    fun onShownChanged(isShow: Boolean, height: Int)
}
