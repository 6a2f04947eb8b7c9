/*
 * Carries a query's row count as text and its joined content or "/".
 */
package com.android.email.collection

data class QueryCollectionResult(val times: String, val content: String)
