/*
 * Copies a file byte by byte into another file, XORing each byte with a repeating key byte and the
 * low eight bits of its position. Running it again on the output restores the input.
 */
package com.android.email.debug

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object EncryptUtils {

    private val key = "E_M_A_I_L_K_E_Y".toByteArray()

    @Throws(IOException::class)
    fun encryptFile(file: File, outFile: File) {
        FileInputStream(file).use { encPart1 ->
        BufferedOutputStream(FileOutputStream(outFile)).use { encPartNew ->
        var index = 0
        while (true) {
            val input = encPart1.read()
            if (input != -1) {
                val keyInt = key[index % key.size].toInt()
                // Example: at index 300 the key byte comes from position 300 mod key size, and the
                // position mask is 300 and 0xFF = 44.
                val process = input.xor(keyInt).xor(index and 0xFF)
                encPartNew.write(process)
                index++
            } else {
                break
            }
        }
        }
        }
    }
}
