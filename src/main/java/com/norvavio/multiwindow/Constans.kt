/*
 * Holds a single package-name constant for the multiwindow code.
 */
package com.norvavio.multiwindow

const val PACKAGE_NAME: String = "com.android.email"
