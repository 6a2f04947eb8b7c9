/*
 * Exposes the screen mode currently held by whatever implements it.
 */
package com.norvavio.multiwindow.j18.screenMode

import com.norvavio.multiwindow.main.ScreenMode

interface IScreenModeOwner {
    fun getScreenMode(): ScreenMode
}
