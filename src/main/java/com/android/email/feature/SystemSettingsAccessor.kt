/*
 * Gives uniform typed access to the three android.provider.Settings tables. ITableAccessor defines
 * the reads, and GlobalTable, SecureTable and SystemTable forward them to Settings.Global,
 * Settings.Secure and Settings.System. SettingsTable delegates to one of those objects, so callers
 * choose a table by enum constant. Every read takes a caller-supplied default that is returned
 * when the setting is missing.
 */
package com.android.email.feature

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import androidx.annotation.VisibleForTesting

object SystemSettingsAccessor {
    /**
     * Getters return def rather than failing when the setting is absent; getUri gives the content
     * URI for a setting name, usable for registering a ContentObserver.
     */
    interface ITableAccessor {
        fun getUri(name: String): Uri

        fun getLong(cr: ContentResolver, name: String, def: Long): Long

        fun getString(cr: ContentResolver, name: String, def: String): String

        fun getFloat(cr: ContentResolver, name: String, def: Float): Float

        fun getInt(cr: ContentResolver, name: String, def: Int): Int
    }

    /**
     * Kotlin class delegation forwards every ITableAccessor call to the wrapped object, so the
     * enum adds no behaviour of its own.
     */
    enum class SettingsTable(private val accessor: ITableAccessor) :
        ITableAccessor by accessor {
        GLOBAL(GlobalTable), SECURE(SecureTable), SYSTEM(SystemTable);
    }

    @VisibleForTesting
    object GlobalTable : ITableAccessor {
        /**
         * The returned URI identifies this one setting in the global table.
         */
        override fun getUri(name: String): Uri {
            return Settings.Global.getUriFor(name)
        }

        override fun getLong(
            cr: ContentResolver,
            name: String,
            def: Long,
        ): Long {
            // Settings returns def when the name is undefined or its value does not parse as a
            // long; getFloat and getInt below follow the same rule for their types.
            return Settings.Global.getLong(cr, name, def)
        }

        override fun getString(
            cr: ContentResolver,
            name: String,
            def: String,
        ): String {
            // A null or an empty stored string both yield def, so this differs from a plain
            // Settings read that would return the empty value.
            return Settings.Global.getString(cr, name)?.takeIf { !TextUtils.isEmpty(it) }
                ?: return def
        }

        override fun getFloat(
            cr: ContentResolver,
            name: String,
            def: Float,
        ): Float {
            return Settings.Global.getFloat(cr, name, def)
        }

        override fun getInt(
            cr: ContentResolver,
            name: String,
            def: Int,
        ): Int {
            return Settings.Global.getInt(cr, name, def)
        }
    }

    @VisibleForTesting
    object SecureTable : ITableAccessor {
        override fun getUri(name: String): Uri {
            return Settings.Secure.getUriFor(name)
        }

        override fun getLong(
            cr: ContentResolver,
            name: String,
            def: Long,
        ): Long {
            // Same default rule as the global table: undefined or unparseable values give def.
            return Settings.Secure.getLong(cr, name, def)
        }

        override fun getString(
            cr: ContentResolver,
            name: String,
            def: String,
        ): String {
            // Same null-or-empty fallback to def as the global table.
            return Settings.Secure.getString(cr, name)?.takeIf { !TextUtils.isEmpty(it) } ?: return def
        }

        override fun getFloat(
            cr: ContentResolver,
            name: String,
            def: Float,
        ): Float {
            return Settings.Secure.getFloat(cr, name, def)
        }

        override fun getInt(
            cr: ContentResolver,
            name: String,
            def: Int,
        ): Int {
            return Settings.Secure.getInt(cr, name, def)
        }
    }

    @VisibleForTesting
    object SystemTable : ITableAccessor {
        override fun getUri(name: String): Uri {
            return Settings.System.getUriFor(name)
        }

        override fun getLong(
            cr: ContentResolver,
            name: String,
            def: Long,
        ): Long {
            return Settings.System.getLong(cr, name, def)
        }

        override fun getString(
            cr: ContentResolver,
            name: String,
            def: String,
        ): String {
            // Uses a plain elvis instead of an early return, but falls back to def on null or
            // empty exactly as the other two tables do.
            return Settings.System.getString(cr, name)?.takeIf { !TextUtils.isEmpty(it) }
                ?: def
        }

        override fun getFloat(
            cr: ContentResolver,
            name: String,
            def: Float,
        ): Float {
            return Settings.System.getFloat(cr, name, def)
        }

        override fun getInt(
            cr: ContentResolver,
            name: String,
            def: Int,
        ): Int {
            return Settings.System.getInt(cr, name, def)
        }
    }
}
