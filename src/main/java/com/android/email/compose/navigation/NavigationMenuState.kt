/*
 * Immutable navigation bar item: id, icon resource and optional title.
 */
package com.android.email.compose.navigation

import androidx.annotation.DrawableRes

data class NavigationMenuState(
    val id: Int,
    @DrawableRes
    val iconRes: Int,
    val title: String?
)
