/*
 * Task that produces a value, possibly null, from a suspending call.
 */
package com.email.sdk.coroutines

import java.io.IOException

interface Callable<V> {

    @Throws(IOException::class)
    suspend fun call():V?

}
