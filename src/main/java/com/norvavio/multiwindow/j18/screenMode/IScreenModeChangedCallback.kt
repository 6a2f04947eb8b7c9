package com.norvavio.multiwindow.j18.screenMode

import com.norvavio.multiwindow.main.ScreenMode

/**
 * Told the screen mode each time its view is created (and the mode worked out again).
 */
interface IScreenModeChangedCallback {
    fun onScreenModeChanged(screenMode: ScreenMode)
}
