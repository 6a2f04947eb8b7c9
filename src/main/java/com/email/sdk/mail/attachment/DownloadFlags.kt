package com.email.sdk.mail.attachment

import java.util.concurrent.ConcurrentHashMap

/**
 * The attachment ids the download pool marks: those being downloaded now and those deleted while
 * queued or downloading.
 */
object DownloadFlags {
    val activeIds: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    val deletedIds: MutableSet<Long> = ConcurrentHashMap.newKeySet()
}
