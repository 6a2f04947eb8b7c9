package com.email.sdk.utils

/**
 * The permissions the SDK asks before it reads or writes the device's storage: the sync permission stands for
 * both the read and the write permission.
 */
object AccountSyncTypes {
    private const val SYNC_PERMISSION = "com.email.sdk.permission.STORAGE"

    fun getReadPermission(): String = android.Manifest.permission.READ_EXTERNAL_STORAGE

    fun getWritePermission(): String = android.Manifest.permission.WRITE_EXTERNAL_STORAGE

    fun getSyncPermission(): String = SYNC_PERMISSION

    /** The permissions the Exchange contact and calendar sync ask: reading first, then writing. */
    val contactsPermission: String = android.Manifest.permission.READ_CONTACTS
    val contactsSecondaryPermission: String = android.Manifest.permission.WRITE_CONTACTS
    val calendarPermission: String = android.Manifest.permission.READ_CALENDAR
    val calendarSecondaryPermission: String = android.Manifest.permission.WRITE_CALENDAR
}
