/*
 * A closeable cursor that can also report whether it has been closed.
 */
package com.email.sdk.customUtil.sdk

import java.io.Closeable

interface AndroidCursor : Closeable {
    fun isClosed(): Boolean
}
