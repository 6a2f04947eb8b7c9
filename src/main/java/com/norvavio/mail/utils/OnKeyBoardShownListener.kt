package com.norvavio.mail.utils

/**
 * Keyboard visibility callback; isShow and height arrive together in one call.
 */
interface OnKeyBoardShownListener {
    fun onKeyBoardShown(isShow: Boolean, height: Int)
}
