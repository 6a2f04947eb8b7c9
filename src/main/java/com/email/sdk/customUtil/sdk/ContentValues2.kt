package com.email.sdk.customUtil.sdk

/**
 * The SDK's platform-free ContentValues: column names to values, in the order they were put.
 * Numbers read back converted as ContentValues does (a Long read as Integer, a String parsed).
 */
class ContentValues2() {
    private val values = LinkedHashMap<String, Any?>()

    constructor(from: ContentValues2) : this() {
        values.putAll(from.values)
    }

    /** Empty values; the size is only the expected count of columns. */
    constructor(initialCapacity: Int) : this()

    fun put(key: String, value: Any?) {
        values[key] = if (value is Unit) null else value
    }

    fun putString(key: String, value: String?) = put(key, value)
    fun putInt(key: String, value: Int?) = put(key, value)
    fun putLong(key: String, value: Long?) = put(key, value)
    fun putBoolean(key: String, value: Boolean?) = put(key, value)
    fun putNull(key: String) = put(key, null)

    fun putAll(other: ContentValues2) {
        values.putAll(other.values)
    }

    fun get(key: String): Any? = values[key]
    fun containsKey(key: String): Boolean = values.containsKey(key)
    fun remove(key: String) { values.remove(key) }
    fun keySet(): Set<String> = values.keys
    fun valueSet(): Set<Map.Entry<String, Any?>> = values.entries
    fun size(): Int = values.size
    fun isEmpty(): Boolean = values.isEmpty()
    fun clear() = values.clear()

    fun getAsString(key: String): String? = values[key]?.toString()

    fun getAsNumber(key: String): Number? = when (val v = values[key]) {
        is Number -> v
        is Boolean -> if (v) 1 else 0
        is CharSequence -> v.toString().trim().let { it.toLongOrNull() ?: it.toDoubleOrNull() }
        else -> null
    }

    fun getAsLong(key: String): Long? = getAsNumber(key)?.toLong()
    fun getAsInteger(key: String): Int? = getAsNumber(key)?.toInt()

    fun getAsBoolean(key: String): Boolean? = when (val v = values[key]) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        is CharSequence -> v.toString().let { it.equals("true", true) || it == "1" }
        else -> null
    }

    override fun equals(other: Any?): Boolean = other is ContentValues2 && other.values == values
    override fun hashCode(): Int = values.hashCode()
    override fun toString(): String = values.entries.joinToString(" ") { "${it.key}=${it.value}" }
}
