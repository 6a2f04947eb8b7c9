/*
 * Holds the parts of one SQLite query, which DatabaseUtils.createQuery passes to the query
 * builder. Only tableName is required, and every other part defaults to null or false, so that
 * part is left out of the query. The generated equals and hashCode would compare the two array
 * fields by reference. Overriding them makes two instances built from equal column and argument
 * arrays equal, with matching hashes.
 */
package com.android.email.provider

/**
 * limit is text handed straight to the builder, for example "10".
 */
data class QueryData @JvmOverloads constructor(
    val tableName: String,
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val bindArgs: Array<Any?>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class before any field is compared.
        if (javaClass != other?.javaClass) return false

        other as QueryData

        if (tableName != other.tableName) return false
        if (distinct != other.distinct) return false
        // Arrays are compared element by element: two nulls are equal, and null against non-null
        // is not.
        if (columns != null) {
            if (other.columns == null) return false
            if (!columns.contentEquals(other.columns)) return false
        } else if (other.columns != null) return false
        if (selection != other.selection) return false
        if (bindArgs != null) {
            if (other.bindArgs == null) return false
            // contentEquals compares the arguments with equals, so an Int 1 and a Long 1L differ.
            if (!bindArgs.contentEquals(other.bindArgs)) return false
        } else if (other.bindArgs != null) return false
        if (groupBy != other.groupBy) return false
        if (having != other.having) return false
        if (orderBy != other.orderBy) return false
        if (limit != other.limit) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 scheme, where each null field adds 0. The arrays use
        // contentHashCode, so whenever equals is true the hashes also match.
        var result = tableName.hashCode()
        result = 31 * result + distinct.hashCode()
        result = 31 * result + (columns?.contentHashCode() ?: 0)
        result = 31 * result + (selection?.hashCode() ?: 0)
        result = 31 * result + (bindArgs?.contentHashCode() ?: 0)
        result = 31 * result + (groupBy?.hashCode() ?: 0)
        result = 31 * result + (having?.hashCode() ?: 0)
        result = 31 * result + (orderBy?.hashCode() ?: 0)
        result = 31 * result + (limit?.hashCode() ?: 0)
        return result
    }
}
