/*
 * Lists the system settings the app reads, binding each to its Settings table and name. getInt
 * reads through that table with a default of 0. resolveUri returns a fixed URI when an entry
 * supplies one, and otherwise the table's URI for the name.
 */
package com.android.email.feature

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings
import kotlin.jvm.JvmOverloads

// 使用到的系统 settings 项：所在表、名称，以及可选的固定 uri
enum class SystemSettingsUsage(
    private val settingsTable: SystemSettingsAccessor.SettingsTable,
    val settingName: String,
    val defaultUri: Uri? = null,
) {
    NAVIGATION_MODE(SystemSettingsAccessor.SettingsTable.SECURE, "navigation_mode"),
    HIDE_NAVIGATION_BAR_ENABLE(
        SystemSettingsAccessor.SettingsTable.SECURE,
        "hide_navigationbar_enable"
    ),
    NAVIGATION_GESTURE(SystemSettingsAccessor.SettingsTable.SECURE, "navigation_gesture"),
    MANUAL_HIDE_NAVIAGTION_BAR(
        SystemSettingsAccessor.SettingsTable.SECURE,
        "manual_hide_navigationbar"
    ),
    SYSTEM_LOG_DEBUG_LEVEL(SystemSettingsAccessor.SettingsTable.GLOBAL, "systemui_debug"),
    /**
     * The only entry with a fixed URI, so resolveUri returns
     * Settings.System.DEFAULT_NOTIFICATION_URI for it without asking the table.
     */
    NOTIFICATION_SOUND(
        SystemSettingsAccessor.SettingsTable.SYSTEM,
        "notification_sound",
        Settings.System.DEFAULT_NOTIFICATION_URI
    ),
    SYSTEM_FOLDING_MODE(
        SystemSettingsAccessor.SettingsTable.GLOBAL,
        "oplus_system_folding_mode"
    ),
    DARKMODE_STYLE(SystemSettingsAccessor.SettingsTable.SYSTEM, "DarkMode_style_key");

    /**
     * Exposes the enum constant through the ITableAccessor interface; reads go through the
     * delegation set up in SettingsTable.
     */
    val table: SystemSettingsAccessor.ITableAccessor
        get() = settingsTable

    @JvmOverloads
    fun getInt(cr: ContentResolver, def: Int = 0): Int {
        return table.getInt(cr, settingName, def)
    }

    fun resolveUri(): Uri {
        return defaultUri ?: table.getUri(settingName)
    }
}
