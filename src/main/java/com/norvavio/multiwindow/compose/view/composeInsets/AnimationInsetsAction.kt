/*
 * Keyboard strategy for Android R and later that stops the window from adjusting on its own and
 * instead attaches inset animation callbacks to the edit toolbar and the compose body. Below R,
 * the mode, reset and keyboard methods return without doing anything. initInputMode saves the
 * window's soft input mode before changing it, and resetInputMode puts that saved mode back.
 */
package com.norvavio.multiwindow.compose.view.composeInsets

import android.os.Build
import android.view.WindowInsets
import android.view.WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
import androidx.fragment.app.Fragment
import com.android.email.databinding.ComposeBinding
import com.android.email.databinding.ComposeEditToolsBinding
import com.norvavio.multiwindow.compose.ComposeViewHolder
import com.norvavio.multiwindow.compose.view.BodyInsetsAnimationCallback
import com.norvavio.multiwindow.compose.view.TranslateDeferringInsetsAnimationCallback

class AnimationInsetsAction(fragment: Fragment) : AbstractWindowInsetsAction(fragment) {
    /**
     * Mode captured before initInputMode changes it; it stays -1 until then, which keeps
     * resetInputMode from writing anything.
     */
    private var originSoftInputMode = -1

    override fun initInputMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        // Combines the pan, hidden-state and adjust-nothing flags into one mode value with bitwise
        // or.
        val inputMode =
            SOFT_INPUT_ADJUST_PAN or SOFT_INPUT_STATE_HIDDEN or SOFT_INPUT_ADJUST_NOTHING
        window.apply {
            originSoftInputMode = attributes.softInputMode
            setSoftInputMode(inputMode)
        }
    }

    override fun initNonChangeMode() {
        TODO("Not yet implemented")
    }

    override fun resetInputMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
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
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        // The toolbar root both receives the callback and is passed to it, along with the
        // system-bar and IME inset types.
        toolsBinding.composeEditToolsRoot.setWindowInsetsAnimationCallback(
            TranslateDeferringInsetsAnimationCallback(
                toolsBinding.composeEditToolsRoot,
                WindowInsets.Type.systemBars(),
                WindowInsets.Type.ime(),
            )
        )
        // The compose body gets its own callback, built with the view holder, in stop mode so the
        // callback is not dispatched to the body's child views.
        binding.compose.setWindowInsetsAnimationCallback(
            BodyInsetsAnimationCallback(
                DISPATCH_MODE_STOP,
                WindowInsets.Type.systemBars(),
                WindowInsets.Type.ime(),
                viewHolder
            )
        )
    }

}
