package com.email.sdk.customUtil.sdk

/**
 * The SDK's extras: named values that a sync request, an action or a provider call carries (the platform's
 * Bundle in the SDK's own type). A value read under another type than it was put answers the default.
 */
class Bundle2(capacity: Int = 0) {
    private val values: LinkedHashMap<String, Any?> = LinkedHashMap(if (capacity > 0) capacity else 16)

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    fun putString(key: String, value: String?) = put(key, value)
    fun putInt(key: String, value: Int) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun putSerializable(key: String, value: Any?) = put(key, value)
    fun putParcelable(key: String, value: Any?) = put(key, value)

    fun putAll(other: Bundle2) {
        values.putAll(other.values)
    }

    operator fun get(key: String): Any? = values[key]

    fun getString(key: String): String? = values[key] as? String

    fun getString(key: String, defaultValue: String): String = getString(key) ?: defaultValue

    fun getInt(key: String, defaultValue: Int = 0): Int = (values[key] as? Number)?.toInt() ?: defaultValue

    fun getLong(key: String, defaultValue: Long = 0L): Long = (values[key] as? Number)?.toLong() ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = values[key] as? Boolean ?: defaultValue

    fun getSerializable(key: String): Any? = values[key]

    @Suppress("UNCHECKED_CAST")
    fun <T> getParcelable(key: String): T? = values[key] as? T

    fun containsKey(key: String): Boolean = values.containsKey(key)

    fun remove(key: String) {
        values.remove(key)
    }

    fun keySet(): Set<String> = values.keys

    fun size(): Int = values.size

    fun isEmpty(): Boolean = values.isEmpty()

    override fun toString(): String = "Bundle2$values"

    companion object {
        /** A new bundle with nothing in it, for calls that need extras but carry none. */
        @JvmStatic
        fun empty(): Bundle2 = Bundle2()
    }
}
