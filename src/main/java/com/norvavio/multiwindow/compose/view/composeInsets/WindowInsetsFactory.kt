/*
 * Hands out the keyboard strategy; every call builds a new AdjustResizeAction.
 */
package com.norvavio.multiwindow.compose.view.composeInsets

import androidx.fragment.app.Fragment

object WindowInsetsFactory {

    fun getInsetsAction(fragment: Fragment): AbstractWindowInsetsAction {
        return AdjustResizeAction(fragment)
    }
}
