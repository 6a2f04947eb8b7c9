package com.android.email.compose.navigation

/**
 * Declares no members of its own, only an empty companion object.
 */
class NavigationMenuInflater {

    companion object
}
