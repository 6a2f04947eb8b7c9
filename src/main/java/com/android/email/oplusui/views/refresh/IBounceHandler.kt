/*
 * Declares two Boolean checks on a given view, one for start and one for end.
 */
package com.android.email.oplusui.views.refresh

import android.view.View

interface IBounceHandler {
    fun canBounceStart(recyclerView: View) : Boolean

    fun canBounceEnd(recyclerView: View) : Boolean
}
