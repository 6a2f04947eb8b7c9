/*
 * Receives the navigation menu item the user tapped.
 */
package com.android.email.compose.navigation

interface NavigationItemClickListener {

    fun onNavigationItemClick(item: NavigationMenuState)
}
