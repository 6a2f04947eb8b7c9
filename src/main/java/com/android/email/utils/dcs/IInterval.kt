/*
 * Exposes an integer sync interval and a long current interval value.
 */
package com.android.email.utils.dcs

interface IInterval {
    val syncInterval: Int
    val currentInterval: Long
}
