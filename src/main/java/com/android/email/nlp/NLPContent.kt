/*
 * Holds a query string together with its list of Entity results.
 */
package com.android.email.nlp

data class NLPContent(val query: String, val entities: List<Entity>)
