/*
 * Supplies 32 dp in pixels, the logo margin on short large screens.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementSmallTopMargin : Function0<Int> {
    override fun invoke(): Int {
        return ScreenUtils.dpToPx(32)
    }
}
