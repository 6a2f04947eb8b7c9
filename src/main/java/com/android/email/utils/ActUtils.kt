/*
 * Window extension, exposed as a static member, that lets layout always extend into the display
 * cutout area; a null window is ignored.
 */
package com.android.email.utils

import android.view.Window
import android.view.WindowManager

object ActUtils {

    /**
     * 允许窗口内容始终延伸到刘海区域
     */
    @JvmStatic
    fun Window?.enableCutoutMode() {
        val window = this ?: return
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}
