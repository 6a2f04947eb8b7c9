package com.android.email.utils

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * Classifies the width of a window:
 * * 0: narrower than 600 dp.
 * * 1: narrower than 840 dp.
 * * 2: otherwise.
 */
object WindowState {
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.CLASS,
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.CONSTRUCTOR
    )
    /**
     * Source retention only; nothing checks values at runtime.
     */
    annotation class State

    /**
     * @param width       width of the window
     * @param densityUnit true if [width] is in px and has to be converted to dp by the screen density
     *
     * @return the class of the size
     */
    @JvmStatic
    @JvmOverloads
    fun sizeClass(width: Number, densityUnit: Boolean = true): Int {
        val widthDp = if (densityUnit) {
            // px divided by density, rounded to nearest. For example, 1080 px at density 2.75
            // gives 392.7, which rounds to 393 dp, so the result is 0.
            width.toFloat().div(ResourcesUtils.getDensity()).roundToInt()
        } else {
            // Truncates, so 599.9 becomes 599 and is class 0.
            width.toInt()
        }

        return when {
            // Boundaries are exclusive below: exactly 600 dp is 1 and exactly 840 dp is 2.
            widthDp < 600 -> 0
            widthDp < 840 -> 1
            else -> 2
        }
    }
}
