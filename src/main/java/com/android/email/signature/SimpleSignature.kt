/*
 * Holds one signature row as read through Room, with every field nullable; three properties map to
 * differently named database columns via ColumnInfo.
 */
package com.android.email.signature

import androidx.room.ColumnInfo

data class SimpleSignature(
    @ColumnInfo(name = "_id")
    val id: Int?,
    @ColumnInfo(name = "account_id")
    val accountId: Int?,
    val name: String?,
    val avatar: String?,
    val email: String?,
    val phone: String?,
    val company: String?,
    val office: String?,
    val address: String?,
    val style: Int?,
    val background: Int?,
    val signature: String?,
    @ColumnInfo(name = "information_security")
    val informationSecurity: Boolean?
)
