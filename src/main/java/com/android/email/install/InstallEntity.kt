/*
 * Holds the texts, icon resource and package name used by the install dialogs.
 */
package com.android.email.install

data class InstallEntity(
    val packageName: String,
    val installTitle: String,
    val installMessage: String,
    val installIcon: Int,
    val successMessage: String,
)
