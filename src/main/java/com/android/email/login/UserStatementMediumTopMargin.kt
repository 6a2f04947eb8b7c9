/*
 * Supplies 40 dp in pixels, the logo's default top margin.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementMediumTopMargin : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(40)
}
