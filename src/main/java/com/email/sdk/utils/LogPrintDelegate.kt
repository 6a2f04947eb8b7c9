/*
 * Receives log output at four severity levels, each call taking a tag and a message.
 */
package com.email.sdk.utils

interface LogPrintDelegate {
    fun verbose(tag: String, msg: String)

    fun debug(tag: String, msg: String)

    fun info(tag: String, msg: String)

    fun error(tag: String, msg: String)
}
