package com.email.sdk.customUtil.io

/**
 * Runs a blocking file-system call on the caller's thread and hands back its result (this platform's file
 * calls block; the caller picks the thread).
 */
object BlockingRunner {
    fun <T> run(block: () -> T): T = block()
}
