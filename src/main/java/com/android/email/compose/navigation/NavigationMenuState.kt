package com.android.email.compose.navigation

import androidx.annotation.DrawableRes

/**
 * As a data class, equality and hashCode compare id, icon resource and title, and title may be
 * null.
 */
data class NavigationMenuState(
    private val id: Int,
    @DrawableRes
    private val iconRes: Int,
    private val title: String?
)
