/*
 * Empty marker type that FutureTask implements as its result handle.
 */
package com.email.sdk.coroutines

interface Future<V> {
}
