/*
 * Defines the contract for strategies that decide how the compose screen's window reacts to the
 * soft keyboard: setting and restoring the window's soft input mode, and attaching keyboard
 * handling to the compose views.
 */
package com.norvavio.multiwindow.compose.view.composeInsets

import android.app.Activity
import android.view.Window
import androidx.fragment.app.Fragment
import com.android.email.databinding.ComposeBinding
import com.android.email.databinding.ComposeEditToolsBinding
import com.norvavio.multiwindow.compose.ComposeViewHolder

abstract class AbstractWindowInsetsAction(val fragment: Fragment) {

    /**
     * Resolved on each access through requireActivity, which throws while the fragment is
     * detached.
     */
    val activity: Activity
        get() = fragment.requireActivity()

    val window: Window
        get() = activity.window

    /**
     * 初始化编辑状态
     */
    abstract fun initInputMode()

    /**
     * 初始化非编辑状态
     */
    abstract fun initNonChangeMode()

    /**
     * 重置输入状态
     */
    abstract fun resetInputMode()

    /**
     * 处理输入框键盘
     */
    abstract fun setKeyBoard(
        toolsBinding: ComposeEditToolsBinding,
        binding: ComposeBinding,
        viewHolder: ComposeViewHolder
    )

}
