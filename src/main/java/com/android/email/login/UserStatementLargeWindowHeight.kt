/*
 * Supplies the 800 dp height below which large screens use the small logo margin.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementLargeWindowHeight : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(800)
}
