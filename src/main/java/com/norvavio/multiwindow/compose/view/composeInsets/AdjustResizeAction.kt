/*
 * Keyboard strategy that resizes the window for the keyboard while editing, pans it otherwise, and
 * restores the mode saved before either switch. On Android R and later it also attaches an insets
 * animation callback to the compose body.
 */
package com.norvavio.multiwindow.compose.view.composeInsets

import android.os.Build
import android.view.WindowInsets
import android.view.WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.fragment.app.Fragment
import com.android.email.databinding.ComposeBinding
import com.android.email.databinding.ComposeEditToolsBinding
import com.norvavio.multiwindow.compose.ComposeViewHolder

class AdjustResizeAction(fragment: Fragment) : AbstractWindowInsetsAction(fragment) {
    /**
     * Soft input mode saved by the last init call; -1 means nothing was saved, so resetInputMode
     * does nothing.
     */
    private var originSoftInputMode = -1

    override fun initInputMode() {
        val inputMode =
            SOFT_INPUT_ADJUST_RESIZE
        window.apply {
            originSoftInputMode = attributes.softInputMode
            setSoftInputMode(inputMode)
        }
    }

    override fun initNonChangeMode() {
        val inputMode =
            SOFT_INPUT_ADJUST_PAN
        window.apply {
            // Overwrites the mode saved by initInputMode, so if both run before a reset, the reset
            // restores the resize mode rather than the window's first one.
            originSoftInputMode = attributes.softInputMode
            setSoftInputMode(inputMode)
        }
    }

    override fun resetInputMode() {
        if (originSoftInputMode != -1) {
            window.setSoftInputMode(originSoftInputMode)
        }
    }

    @Suppress("UnstableApiUsage")
    override fun setKeyBoard(
        toolsBinding: ComposeEditToolsBinding,
        binding: ComposeBinding,
        viewHolder: ComposeViewHolder
    ) {
        // WindowInsetsAnimation callbacks need API 30, so older devices get no body callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            binding.compose.setWindowInsetsAnimationCallback(
                BodyInsetsAnimationCallbackWithScroller(
                    DISPATCH_MODE_STOP,
                    WindowInsets.Type.systemBars(),
                    WindowInsets.Type.ime(),
                    viewHolder
                )
            )
        }
    }

}
