/*
 * Supplies a 169 dp large bottom margin in pixels, converted on each call.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementLargeBottomMargin : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(169)
}
