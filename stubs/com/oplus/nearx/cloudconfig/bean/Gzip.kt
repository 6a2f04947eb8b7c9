// Stand-in for the NearX cloud-config SDK's gzip helpers (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.bean

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

fun ByteArray.gzip(): ByteArray {
    val out = ByteArrayOutputStream()
    GZIPOutputStream(out).use { it.write(this) }
    return out.toByteArray()
}

fun ByteArray.ungzip(): ByteArray = GZIPInputStream(inputStream()).use { it.readBytes() }
