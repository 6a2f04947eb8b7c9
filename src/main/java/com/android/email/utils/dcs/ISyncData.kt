/*
 * Adds a data type to the sync type, domain and protocol of IActionData.
 */
package com.android.email.utils.dcs

interface ISyncData : IActionData {
    val dataType: String
}
