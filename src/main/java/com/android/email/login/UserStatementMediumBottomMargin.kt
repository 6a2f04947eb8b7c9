/*
 * Supplies a 64 dp medium bottom margin in pixels, converted on each call.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementMediumBottomMargin : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(64)
}
