/*
 * Supplies a 40 dp small bottom margin in pixels, converted on each call.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementSmallBottomMargin : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(40)
}
