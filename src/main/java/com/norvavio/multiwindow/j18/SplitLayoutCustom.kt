/*
 * Split layout that remembers the last panel and ratio passed to n and skips calls that repeat
 * them. Its show and hide helpers pass ratio 0, ratio 1, or a split percent chosen once at
 * construction.
 */
package com.norvavio.multiwindow.j18

import android.content.Context
import android.util.AttributeSet
import com.android.email.R
import com.android.email.utils.ScreenUtils
import com.velberia.log.utils.LogUtils
import miuix.navigation.SplitLayout

class SplitLayoutCustom : SplitLayout {
    private var splitPercent = 0.32f
    private var currentRatio = 0.32f
    /**
     * Starts at -1, so the first call to n with any other panel passes the check below even if the
     * ratio still equals 0.32.
     */
    private var currentPanel = -1

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        splitPercent = resolveSplitPercent(context)
    }

    private fun resolveSplitPercent(context: Context?): Float {
        val windowWidthType = if (ScreenUtils.isLargeScreen(context)) 2 else if (ScreenUtils.isMediumScreen(context)) 1 else 0
        // With base 1 the fraction comes back unscaled, and a null context gives 0. On a
        // non-tablet in folding mode, a large window then becomes 0.32 and a medium one 0.384.
        var percent = context?.resources?.getFraction(R.fraction.split_percent, 1, 1) ?: 0f
        if (ScreenUtils.isTabletDevice()) {
            // Fall back to a fixed ratio when no split fraction was resolved
            if (percent == 0f) {
                percent = 0.419f
            }
        } else if (ScreenUtils.isFoldingModeOn() && windowWidthType == 2) {
            percent = 0.32f
        } else if (ScreenUtils.isFoldingModeOn() && windowWidthType == 1) {
            percent = 0.384f
        }
        return percent
    }

    override fun n(panel: Int, ratio: Float) {
        // The comparison is an exact float comparison. Only a changed panel or ratio reaches the
        // superclass, so repeated show or hide calls do nothing.
        if (currentRatio != ratio || currentPanel != panel) {
            currentRatio = ratio
            currentPanel = panel
            super.n(panel, ratio)
        }
    }

    fun hideLeftPanel() {
        LogUtils.d("screenMode", "hideLeft")
        n(1, 0f)
    }

    fun hideRightPanel() {
        LogUtils.d("screenMode", "hideRight")
        n(1, 1f)
    }

    fun isLeftHidden(): Boolean = currentRatio == 0f

    fun isPartiallyOpen(): Boolean = currentRatio > 0f && currentRatio < 1f

    fun showTwoPanel() {
        LogUtils.d("screenMode", "showTwoPanel")
        n(1, splitPercent)
    }

    companion object
}
