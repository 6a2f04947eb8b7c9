@file:JvmName("CollectionUtils")

package com.android.email.utils

import androidx.collection.LruCache
import org.json.JSONArray

/**
 * Check whether the collection is empty or not.
 * @param c the collection
 * @return boolean
 */
fun <T> isCollectionEmpty(c: Collection<T>?): Boolean {
    // Null counts as empty.
    return c?.isEmpty() ?: true
}

/**
 * A simple function for Judging which cache is empty or not
 * @param cache The cache to be judged
 * @returns boolean
 */
fun <K, V> isLruCacheEmpty(cache: LruCache<K, V>?): Boolean {
    // Null counts as empty.
    return cache == null || cache.size() < 1
}

/**
 * The entries of a JSON array as strings, in order.
 */
fun JSONArray.toStringArray(): Array<String> = Array(length()) { optString(it) }
