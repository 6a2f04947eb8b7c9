/*
 * Supplies 110 dp in pixels, the logo's top margin in multi-window mode.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementLargeTopMargin : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(110)
}
