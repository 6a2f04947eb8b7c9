/*
 * Derives a ScreenMode from a given activity; implementations decide how.
 */
package com.norvavio.multiwindow.j18.screenMode

import android.app.Activity
import com.norvavio.multiwindow.main.ScreenMode

interface ScreenModeCalculator {

    fun calculate(activity: Activity): ScreenMode
}
