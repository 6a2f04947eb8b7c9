/*
 * Pad platform variant that reports the J_18 type and narrows when it allows free orientation.
 */
package com.norvavio.multiwindow.action.platform

import android.content.pm.ActivityInfo
import com.norvavio.multiwindow.j18.screenMode.isShouldShowOnePanel

class G18Platform : PadPlatform() {
    override val platformType: PlatformType
        get() = PlatformType.J_18

    override fun getRequestedOrientation(isMultiWindow: Boolean): Int {
        // Free orientation needs the L18 check to pass plus either multi-window or not showing one
        // panel. For example, L18 true with one panel and no multi-window gives portrait, and L18
        // false always gives portrait.
        return if (PlatformFactory.isL18() && (isMultiWindow || !isShouldShowOnePanel())) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
