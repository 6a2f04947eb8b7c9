/*
 * Holds the process-wide screen mode and answers from it whether one or two panels should show.
 * The mode starts as ScreenMode.NaN, which makes both panel checks false, until a caller stores a
 * value such as the one configScreenMode returns.
 */
package com.norvavio.multiwindow.j18.screenMode

import android.app.Activity
import com.norvavio.multiwindow.action.platform.isJ18
import com.norvavio.multiwindow.main.ScreenMode

object ScreenManager {

    private var _screenMode: ScreenMode = ScreenMode.NaN

    var screenMode: ScreenMode
        get() = _screenMode
        set(value) {
            _screenMode = value
        }
}

fun IScreenModeOwner.isShouldShowTwoPanel(): Boolean =
    getScreenMode().isShouldShowTwoPanel()

fun IScreenModeOwner.isShouldShowOnePanel(): Boolean =
    getScreenMode().isShouldShowOnePanel()

fun ScreenMode.isShouldShowTwoPanel(): Boolean {
    return this == ScreenMode.LARGE
}

fun ScreenMode.isShouldShowOnePanel(): Boolean {
    return this == ScreenMode.NORMAL
}

fun isShouldShowTwoPanel(): Boolean {
    return ScreenManager.screenMode == ScreenMode.LARGE
}

fun isShouldShowOnePanel(): Boolean {
    return ScreenManager.screenMode == ScreenMode.NORMAL
}

fun configScreenMode(activity: Activity): ScreenMode {
    // J18 devices use the dp threshold calculator and others use the width ratio. The result is
    // only returned, not stored in ScreenManager.
    return (if (isJ18()) {
        ScreenModeThresholdCalculator()
    } else {
        ScreenModeRatioCalculator()
    }).calculate(activity)
}
