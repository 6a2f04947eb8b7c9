package com.android.email.signature

import androidx.room.ColumnInfo

/**
 * All fields are nullable, so callers must handle null in any column, including id.
 */
data class SimpleSignature(
    @ColumnInfo
    val id: Int?,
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
    @ColumnInfo
    val informationSecurity: Boolean?
)
