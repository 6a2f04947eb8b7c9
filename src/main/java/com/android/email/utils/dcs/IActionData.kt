/*
 * Describes a reported action by its sync type, domain and protocol.
 */
package com.android.email.utils.dcs

interface IActionData {
    val syncType: String
    val domain: String
    val protocol: String
}
