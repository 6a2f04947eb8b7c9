/*
 * Kotlin extensions that show or hide the soft keyboard through the window insets controller, and
 * report keyboard visibility and height. The Fragment and Activity variants delegate to the
 * activity's content view. They do nothing when there is no activity, view or controller.
 */
package com.norvavio.mail.utils

import android.app.Activity
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

fun View.setOnKeyBoardShownListener(onKeyBoardShownListener: OnKeyBoardShownListener?) {
    // This replaces any insets listener already set on the view. A null listener still installs
    // one, which just passes the insets through. The height is the bottom IME inset, which is 0
    // while the keyboard is hidden.
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        onKeyBoardShownListener?.onShownChanged(insets.isVisible(WindowInsetsCompat.Type.ime()), insets.getInsets(WindowInsetsCompat.Type.ime()).bottom)
        // The insets are returned as received, so the listener only observes them.
        return@setOnApplyWindowInsetsListener insets
    }
}

/**
 * 显示键盘
 */
fun Fragment.showKeyBoard() {
    activity?.showKeyBoard()
}

/**
 * 隐藏键盘
 */
fun Fragment.hideKeyBoard() {
    activity?.hideKeyBoard()
}

/**
 * 显示键盘
 */
fun Activity.showKeyBoard() {
    val content = this.findViewById<View>(android.R.id.content)
    content?.showKeyBoard()
}

/**
 * 隐藏键盘
 */
fun Activity.hideKeyBoard() {
    val content = this.findViewById<View>(android.R.id.content)
    content?.hideKeyBoard()
}

/**
 * 显示键盘
 */
fun View.showKeyBoard(){
    ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())
}

/**
 * 隐藏键盘
 */
fun View.hideKeyBoard(){
    ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
}
