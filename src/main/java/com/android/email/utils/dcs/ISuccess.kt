/*
 * Carries an integer result and an optional message for a successful report.
 */
package com.android.email.utils.dcs

interface ISuccess {
    val result: Int
    val message: String?
}
