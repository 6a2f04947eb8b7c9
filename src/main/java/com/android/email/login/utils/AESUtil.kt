/*
 * Encrypts and decrypts UTF-8 text with AES in CFB mode, passing ciphertext and keys around as
 * Base64 strings without line wraps. Both directions build the cipher key and the IV from the same
 * Base64 secret, so text can only be read back with the secret that encrypted it. generateKey
 * produces a secret in that form. Every public method catches any exception, logs it and returns
 * an empty string instead of throwing.
 */
package com.android.email.login.utils

import android.util.Base64
import android.util.Pair

import com.android.email.utils.LogUtils

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * An AES encryption utility class
 */
object AESUtil {
    private const val TAG = "AESUtil"
    private val charsetUtf8 = Charset.forName("UTF-8")
    private fun keySizeBits(keySizeBytes: Int): Int {
        // A non-positive size falls back to 16 bytes, so 16 gives 128 bits, and 0 or -4 also give
        // 128.
        return if (keySizeBytes > 0) keySizeBytes * 8 else keySizeBits(16)
    }

    private fun deriveKeySpecs(secret: String): Pair<SecretKeySpec, IvParameterSpec> {
        val keyBytes = Base64.decode(secret, Base64.NO_WRAP)
        // The key is always 16 bytes: a longer decoded secret is cut to its first 16 bytes, and a
        // shorter one leaves the remaining bytes zero.
        val aesKey = ByteArray(16)
        run {
            var i = 0
            while (i < keyBytes.size && i < aesKey.size) {
                aesKey[i] = keyBytes[i]
                i++
            }
        }
        val aesKeySpec = SecretKeySpec(aesKey, "AES")
        // The whole decoded secret is used as the IV, and AES needs a 16-byte IV, so init succeeds
        // only when the secret decodes to exactly 16 bytes. Any other length throws, and the
        // callers return an empty string.
        val ivKeySpec = IvParameterSpec(keyBytes)
        return Pair(aesKeySpec, ivKeySpec)
    }

    fun decrypt(content: String, secret: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/CFB/PKCS5Padding")
            val keySpecs = deriveKeySpecs(secret)
            cipher.init(Cipher.DECRYPT_MODE, keySpecs.first, keySpecs.second)
            // The content must be the Base64 output of encrypt, made with the same secret.
            val decodeBytes = Base64.decode(content, Base64.NO_WRAP)
            val decrypted = cipher.doFinal(decodeBytes)
            String(decrypted, charsetUtf8)
        } catch (e: Exception) {
            LogUtils.error(TAG, "Exception when decrypt " + e.message)
            ""
        }
    }

    fun encrypt(content: String, secret: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/CFB/PKCS5Padding")
            val contentBytes = content.toByteArray(charsetUtf8)
            val keySpecs = deriveKeySpecs(secret)
            cipher.init(Cipher.ENCRYPT_MODE, keySpecs.first, keySpecs.second)
            val encrypted = cipher.doFinal(contentBytes)
            Base64.encodeToString(encrypted, Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtils.error(TAG, "Exception when encrypt. " + e.message)
            ""
        }
    }

    /**
     * Generate AES key
     */
    fun generateKey(): String {
        return try {
            val generator = KeyGenerator.getInstance("AES")
            // This makes a 128-bit key, whose 16 encoded bytes fit both the 16-byte key and the IV
            // that deriveKeySpecs builds.
            generator.init(keySizeBits(16))
            val key = generator.generateKey()
            Base64.encodeToString(key.encoded, Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtils.error(TAG, "Exception when generate key " + e.message)
            ""
        }
    }
}
