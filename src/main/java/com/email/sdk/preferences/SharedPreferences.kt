/*
 * Declares a key-value preference store. Typed getters return the caller's default when asked.
 * Changes go through an Editor from edit(), whose put, remove and clear calls return the Editor so
 * they can be chained, and are finished by commit or apply.
 */
package com.email.sdk.preferences

interface SharedPreferences {
    interface Factory

    fun getAll(): Map<*, *>

    fun getString(key: String, defValue: String?): String?


    fun getInt(key: String, defValue: Int): Int


    fun getLong(key: String, defValue: Long): Long


    fun getBoolean(key: String, defValue: Boolean): Boolean


    interface Editor {
        fun putString(key: String, value: String?): Editor

        fun putInt(key: String, value: Int): Editor

        fun putLong(key: String, value: Long): Editor

        fun putBoolean(key: String, value: Boolean): Editor

        fun remove(key: String): Editor

        fun clear(): Editor

        /**
         * Unlike apply, this reports a Boolean result to the caller.
         */
        fun commit(): Boolean

        fun apply()
    }

    fun edit(): Editor

}
