/*
 * Declares an empty singleton object with no members of its own.
 */
package com.android.email.provider

object DatabaseUpgradeFactory
