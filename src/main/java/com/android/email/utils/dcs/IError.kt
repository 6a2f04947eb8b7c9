/*
 * Carries an optional error type and an optional message for a failure report.
 */
package com.android.email.utils.dcs

interface IError {
    val errorType: String?
    val errorMessage: String?
}
