/*
 * Supplies a 30 dp navigation-bar height in pixels, converted on each call.
 */
package com.android.email.login

import com.android.email.utils.ScreenUtils

internal object UserStatementDefaultNaviBarHeight : Function0<Int> {

    override fun invoke(): Int = ScreenUtils.dpToPx(30)
}
