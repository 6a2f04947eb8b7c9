/*
 * Holds the four animation resource IDs for one navigation transition: entering, exiting, and the
 * reverse pair used when popping back.
 */
package com.norvavio.multiwindow.action.platform

import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes

data class Anim(
    @AnimRes @AnimatorRes val enterAnim: Int,
    @AnimRes @AnimatorRes val exitAnim: Int,
    @AnimRes @AnimatorRes val popEnterAnim: Int,
    @AnimRes @AnimatorRes val popExitAnim: Int
)
