/*
 * Build environment; TEST and DEV count as debug, RELEASE does not.
 */
package com.oplus.nearx.cloudconfig

enum class Env {
    RELEASE, TEST, DEV;

    fun isDebug() = this == DEV || this == TEST
}
