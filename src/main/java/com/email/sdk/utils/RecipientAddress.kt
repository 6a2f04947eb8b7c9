package com.email.sdk.utils

/**
 * The projection map of the SDK provider's UI queries: for each column a screen asks for, the SQL
 * that gives it ("expression AS column"; a null expression gives NULL). A column added twice keeps
 * the last expression.
 */
class RecipientAddress private constructor(private val columns: Map<String, String>) {

    /** The select item of [column], or null when the map has no such column. */
    operator fun get(column: String): String? = columns[column]

    class Builder internal constructor() {
        private val columns = LinkedHashMap<String, String>()

        fun add(column: String, expression: String?): Builder {
            columns[column] = (expression ?: "NULL") + " AS " + column
            return this
        }

        fun build(): RecipientAddress = RecipientAddress(LinkedHashMap(columns))
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
