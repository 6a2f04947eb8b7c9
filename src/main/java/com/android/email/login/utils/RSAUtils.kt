/*
 * Provides RSA encryption and decryption in two styles. One style takes Base64 X.509 or PKCS#8 key
 * strings and uses PKCS#1 v1.5 padding. The other uses a key pair kept in AndroidKeyStore under an
 * alias, with OAEP padding. Each cipher routine slices its bytes into blocks, runs doFinal on each
 * slice and joins the outputs, converting between Base64 text and bytes at the edges. Most methods
 * log failures instead of throwing them and return either the input or an empty string, so callers
 * must compare outputs to detect success. Keystore decryption shares a plaintext cache and a
 * one-time flag that lets a specific keystore failure recreate the password key pair once.
 */
package com.android.email.login.utils

import android.content.ContentValues
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import android.util.Base64

import androidx.annotation.VisibleForTesting

import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.EmailContent

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * As a singleton object, the decrypt cache and the regeneration flag below are shared by every
 * caller in the process.
 */
object RSAUtils {

    private const val TAG = "RSAUtils"

    private val KEY_ALGORITHM_RSA: String = KeyProperties.KEY_ALGORITHM_RSA

    /**
     * 117 = 128 - 11: the PKCS#1 v1.5 padding overhead on a 1024-bit (128-byte) modulus, so it
     * also fits larger keys. For example, a 300-byte input is split into 117 + 117 + 66, giving
     * three ciphertext blocks of the modulus length (384 bytes with a 1024-bit key).
     */
    private const val MAX_ENCRYPT_BLOCK = 117

    /**
     * 256 bytes is one ciphertext block of a 2048-bit modulus, the size createKeyPair requests. A
     * 512-byte keystore ciphertext is therefore decrypted as two independent slices.
     */
    private const val MAX_DECRYPT_BLOCK = 256

    /**
     * Key size for the software pair made by generateAndStoreRsaKeys. The keystore pair sets its
     * own 2048 inside createKeyPair.
     */
    private const val KEY_SIZE = 2048

    private const val ANDROID_KEY_STORE = "AndroidKeyStore"

    /**
     * Alias of the key pair that ensureDecryptAvailable probes and that handleDecryptError
     * recreates.
     */
    private const val PASSWORD_USED_ALIAS = "EmailPasswordUsedAlias"

    /**
     * Maps each decrypted plaintext to the Base64 ciphertext it came from. Nothing here removes
     * entries, so they last as long as the process.
     */
    private val decryptCache = ConcurrentHashMap<String, String>()

    /**
     * Becomes true once handleDecryptError has forced a new key pair, so later keystore failures
     * in this process do not delete the key again.
     */
    private var generatedNewKey = false

    /**
     * 使用公钥解密
     *
     * @param source   Base64编码的密文
     *
     * @param publicKeyString 公钥
     * @return 返回字符串
     */
    @JvmStatic
    fun publicKeyDecryptByRSA(source: String, publicKeyString: String?): String {
        // An empty source yields an empty string before any key parsing.
        if (TextUtils.isEmpty(source)) return ""
        // With no key, the ciphertext comes back unchanged, the same result as any failure below.
        if (TextUtils.isEmpty(publicKeyString)) return source
        var out: ByteArrayOutputStream? = null
        try {
            val encryptedData = Base64.decode(source, Base64.NO_WRAP)
            // The key string must be Base64 of an X.509 SubjectPublicKeyInfo, the form
            // generateAndStoreRsaKeys stores for the public half.
            val keySpec = X509EncodedKeySpec(Base64.decode(publicKeyString, Base64.NO_WRAP))
            val publicKey = KeyFactory.getInstance(KEY_ALGORITHM_RSA).generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            // One ciphertext block is the modulus length: 128 bytes for a 1024-bit key, 256 for 2048.
            val maxBlock = ((publicKey as RSAPublicKey).modulus.bitLength() + 7) / 8
            val inputLen = encryptedData.size
            out = ByteArrayOutputStream()
            var offSet = 0
            var cache: ByteArray
            var i = 0

            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // With a 2048-bit key maxBlock is 256, so a 768-byte input is decrypted as three
                // 256-byte slices whose outputs are appended in order.
                cache = if (inputLen - offSet > maxBlock) {
                    cipher.doFinal(encryptedData, offSet, maxBlock)
                } else {
                    cipher.doFinal(encryptedData, offSet, inputLen - offSet)
                }
                out.write(cache, 0, cache.size)
                i++
                offSet = i * maxBlock
            }
            val resultData = out.toByteArray()
            // Bytes become text with the platform default charset, which is UTF-8 on Android.
            return String(resultData)
        } catch (e: Exception) {
            LogUtils.error(TAG, "exception happen when decrypt data By PublicKey.->${e.message}")
            // On failure the Base64 input itself is returned, so a caller cannot tell failure from
            // the return type alone.
            return source
        } finally {
            try {
                out?.close()
            } catch (e2: Exception) {
                LogUtils.error(TAG, "publicKeyDecryptByRSA.e2->${e2.message}")
            }
        }
    }

    /**
     * 使用存储在KeyStore的证书解密
     *
     * @param source 解密目标
     * @param keyAlias 存储证书的标识符
     * @return 解密结果
     */
    @JvmStatic
    fun decryptByKeyStore(source: String?, keyAlias: String): String {
        LogUtils.debug(TAG, "let's go to decrypt the source. ")

        // Null and empty input both yield an empty string.
        if (TextUtils.isEmpty(source))
            return ""

        //本地缓存中存在该密文
        if (decryptCache.isNotEmpty()) {
            // Searches the cache by value, so a ciphertext already decrypted in this process
            // returns its plaintext without touching the keystore. encryptByKeyStore never writes
            // to the cache, so only earlier decryptions can hit.
            for (entry: Map.Entry<String?, String?> in decryptCache.entries) {
                if (TextUtils.equals(entry.value, source)) {
                    LogUtils.debug(TAG, "find the source in local,no need to decrypt. ")
                    return entry.key!!
                }
            }
        }

        var out: ByteArrayOutputStream? = null
        try {
            // Decoding happens before any keystore access, so malformed Base64 goes straight to
            // the catch block and returns source.
            val encryptedData = Base64.decode(source, Base64.NO_WRAP)
            val outBuffer: ByteArrayOutputStream

            //通过KeyStore中的密钥将数据解密
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            //Before using the entry, make sure it's there.
            if (!containsKeyAlias(keyStore, keyAlias)) {
                createKeyPair(keyAlias)
            }

            // load(null) initialises the AndroidKeyStore instance, which must happen before
            // getEntry.
            keyStore.load(null)
            val entry: KeyStore.Entry = keyStore.getEntry(keyAlias, null)
            if (entry is KeyStore.PrivateKeyEntry) {
                val privateKey = entry.privateKey
                val cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA-256AndMGF1Padding")
                cipher.init(Cipher.DECRYPT_MODE, privateKey)
                val inputLen = encryptedData.size
                outBuffer = ByteArrayOutputStream()
                out = outBuffer
                var offSet = 0
                var cache: ByteArray
                var i = 0
                while (inputLen - offSet > 0) {
                    // Each slice is one full 256-byte block. For example, 512 bytes become two
                    // slices, and their plaintexts are joined.
                    cache = if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                        cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK)
                    } else {
                        cipher.doFinal(encryptedData, offSet, inputLen - offSet)
                    }
                    outBuffer.write(cache, 0, cache.size)
                    i++
                    offSet = i * MAX_DECRYPT_BLOCK
                }
                val resultData = outBuffer.toByteArray()
                val ret = String(resultData)
                LogUtils.debug(TAG, "decrypt the source success.")
                // Stores plaintext to ciphertext for the lookup above. Because the plaintext is
                // the key, a later ciphertext of the same text replaces the earlier one.
                decryptCache[ret] = source!!
                return ret
            } else {
                // An alias that holds something other than a private key entry gives an empty
                // string, not the source.
                return ""
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "decrypt error with the alias: $keyAlias, error: ${e.message}," +
                        " isGeneratedNewKey: ${getGeneratedNewKey()}")
            // 仅在首次出现Keystore错误时重新生成密钥对
            handleDecryptError(e)
            // Failure returns the ciphertext itself, after handleDecryptError may have replaced
            // the password key pair.
            return source!!
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                LogUtils.error(TAG, "decrypt:output close error->${e.message}")
            }
        }
    }

    /**
     * 使用私钥加密
     *
     * @param source     普通数据
     * @param privateKey 私钥
     * @return 经过加密的字符串
     */
    @JvmStatic
    fun privateKeyEncryptByRSA(source: String, privateKey: String): String {
        if (source.isEmpty()){
            return ""
        }
        var out: ByteArrayOutputStream? = null
        try {
            val dataBytes = source.toByteArray(Charset.forName("UTF-8"))
            // The key string must be Base64 of a PKCS#8 private key, the form
            // generateAndStoreRsaKeys stores for the private half.
            val keySpec = PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP))
            val privateK = KeyFactory.getInstance(KEY_ALGORITHM_RSA).generatePrivate(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, privateK)
            val inputLen = dataBytes.size
            out = ByteArrayOutputStream()
            var offSet = 0
            var cache: ByteArray
            var i = 0

            //对数据分段加密
            while (inputLen - offSet > 0) {
                // Slices hold at most 117 bytes. A 250-byte UTF-8 input becomes 117 + 117 + 16,
                // and with a 2048-bit key each slice turns into a 256-byte block, 768 bytes before
                // Base64.
                cache = if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK)
                } else {
                    cipher.doFinal(dataBytes, offSet, inputLen - offSet)
                }
                out.write(cache, 0, cache.size)
                i++
                offSet = i * MAX_ENCRYPT_BLOCK
            }
            val encryptedData = out.toByteArray()
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtils.error(TAG, "exception happen when encrypt data By PrivateKey.e->${e.message}")
        } finally {
            try {
                out?.close()
            } catch (e2: Exception) {
                LogUtils.error(TAG, "privateKeyEncryptByRSA.e2->${e2.message}")
            }

        }
        // Every failure path ends here with an empty string.
        return ""
    }

    /**
     * 使用公钥加密
     *
     * @param source 待加密数据
     * @param publicKey 公钥
     * @return 经过加密的字符串
     */
    @JvmStatic
    fun publicKeyEncryptByRSA(source: String, publicKey: String): String {
        // There is no empty check here. An empty source leaves the loop unrun, so no cipher block
        // is produced.
        var out: ByteArrayOutputStream? = null
        try {
            val dataBytes = source.toByteArray(Charset.forName("UTF-8"))
            val keySpec = X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))
            val rsaPublicKey = KeyFactory.getInstance(KEY_ALGORITHM_RSA).generatePublic(keySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey)
            val inputLen = dataBytes.size
            out = ByteArrayOutputStream()
            var offSet = 0
            var cache: ByteArray
            var i = 0

            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Uses the same 117-byte slicing as privateKeyEncryptByRSA, so a 2048-bit key
                // gives one 256-byte block per slice.
                cache = if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK)
                } else {
                    cipher.doFinal(dataBytes, offSet, inputLen - offSet)
                }
                out.write(cache, 0, cache.size)
                i++
                offSet = i * MAX_ENCRYPT_BLOCK
            }
            val encryptedData = out.toByteArray()
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP)
        } catch (e: Exception) {
            LogUtils.error(TAG, "publicKeyEncryptByRSA.e->${e.message}")
        } finally {
            try {
                if (out != null) {
                    out.close()
                }
            } catch (e2: Exception) {
                LogUtils.error(TAG, "publicKeyEncryptByRSA.e2->${e2.message}")
            }

        }
        // Reached only after an exception. Callers get an empty string instead of ciphertext.
        return ""
    }

    /**
     * 使用存储在KeyStore的证书加密
     *
     * @param source 待加密数据
     * @param keyAlias 证书的唯一标识符
     * @return 加密结果
     */
    @JvmStatic
    fun encryptByKeyStore(source: String, keyAlias: String): String {
        LogUtils.debug(TAG, "let's go to encrypt the source.")
        var out: ByteArrayOutputStream? = null
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            keyStore.load(null)
            // Only an existing entry is used. Unlike decryptByKeyStore, a missing alias is not
            // created here.
            val entry: KeyStore.Entry = keyStore.getEntry(keyAlias, null)
            if (entry is KeyStore.PrivateKeyEntry) {
                val publicKey = entry.certificate.publicKey
                val dataBytes = source.toByteArray(Charset.forName("UTF-8"))
                // OAEP uses SHA-256 as the main digest and SHA-1 inside MGF1. With a 2048-bit key,
                // OAEP-SHA-256 accepts up to 190 bytes per block, so 117-byte slices fit.
                val spec = OAEPParameterSpec("SHA-256", "MGF1",
                        MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
                val cipher = Cipher.getInstance("RSA/NONE/OAEPWithSHA-256AndMGF1Padding")
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, spec)
                val inputLen = dataBytes.size
                out = ByteArrayOutputStream()
                var offSet = 0
                var cache: ByteArray
                var i = 0

                //对数据分段加密
                while (inputLen - offSet > 0) {
                    cache = if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                        cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK)
                    } else {
                        cipher.doFinal(dataBytes, offSet, inputLen - offSet)
                    }
                    out.write(cache, 0, cache.size)
                    i++
                    offSet = i * MAX_ENCRYPT_BLOCK
                }
                val encryptedData = out.toByteArray()
                val result = Base64.encodeToString(encryptedData, Base64.NO_WRAP)
                // The log records only whether ciphertext equals plaintext, never either value.
                LogUtils.debug(TAG, "encrypt success. result == source is ${(source == result)}")
                return result
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "encrypt error happen->${e.message}")
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                LogUtils.error(TAG, "output close error->${e.message}")
            }

        }
        LogUtils.debug(TAG, "encrypt failed. return source string")
        // On an exception, or when the entry is not a private key entry, the plaintext comes back
        // unchanged, so callers see no error.
        return source
    }

    /**
     * 通过一次加解密测试检查KeyStore中的密钥是否可用
     */
    @JvmStatic
    fun ensureDecryptAvailable() {
        // Without the password alias there is nothing to test, so no key is created here.
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
        //Before using the entry, make sure it's there.
        if (!containsKeyAlias(keyStore, PASSWORD_USED_ALIAS)) {
            LogUtils.debug(TAG, "ensureDecryptAvailable no entry key, return")
            return
        }
        // encryptByKeyStore will not throw exception so here we need do an interface call
        //test once
        val src = "RSA"
        // The round trip matters mainly for its side effect. If decryption throws the keystore
        // InvalidKeyException, decryptByKeyStore calls handleDecryptError, which recreates the
        // pair once.
        val eEncrypt = encryptByKeyStore(src, PASSWORD_USED_ALIAS)
        val eDecrypt = decryptByKeyStore(eEncrypt, PASSWORD_USED_ALIAS)
        // Only a boolean comparison of the two strings is logged, not the data itself.
        LogUtils.debug(TAG, "ensureDecryptAvailable test encrypt ande decrypt data result = ${eEncrypt != eDecrypt}")
    }

    /**
     * 检查KeyStore是否包含特定标识符的证书
     *
     * @param alias 证书标识符
     * @return 检查结果
     */
    @JvmStatic
    @VisibleForTesting
    fun containsKeyAlias(keyStore: KeyStore, alias: String): Boolean {
        // An empty alias is reported as absent without loading the store.
        if (TextUtils.isEmpty(alias)) return false
        try {
            // The store is loaded on every call, so this method also readies the instance it was
            // given for later getEntry or deleteEntry calls.
            keyStore.load(null)
            return keyStore.containsAlias(alias)
        } catch (e: Exception) {
            LogUtils.error(TAG, "can't load keyStore or other error happen.${e.message}")
        }
        // Load or lookup errors are treated as a missing alias, which can lead callers to create a
        // new pair.
        return false
    }

    /**
     * 创建证书,传递参数表示是否强制创建
     * @param alias 证书标识符
     * @param forceCreate 采用删除之前的配置的策略，重新生成值，一般不删，但是当出错的时候，会强制删除
     */
    @JvmStatic
    @JvmOverloads
    fun createKeyPair(alias: String?, forceCreate: Boolean = false) {
        // A null or empty alias creates nothing.
        if (TextUtils.isEmpty(alias)) {
            return
        }
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)

            //Before using the entry, make sure it's there.
            if (containsKeyAlias(keyStore, alias!!)) {
                if (!forceCreate) {
                    LogUtils.debug(TAG, "KeyStore have the key with alias %s,no need to generate.", alias)
                    return
                }
                //先删除这个值
                LogUtils.debug(TAG, "force delete entry")
                keyStore.deleteEntry(alias)
            }

            LogUtils.debug(TAG, "KeyStore can't find the key with alias %s,generate it!", alias)
            val generator = KeyPairGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE)
            val termSpecCal = X500Principal("CN=exampleMail, OU=Example Mail Team, O=Example Ltd, C=CHINA")
            val startDate = Calendar.getInstance()
            val endDate = Calendar.getInstance()
            // The self-signed certificate is valid from now for ten years.
            endDate.add(Calendar.YEAR, 10)
            val builder = KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            builder.setCertificateSubject(termSpecCal)
            builder.setCertificateSerialNumber(BigInteger.ONE)
            builder.setCertificateNotBefore(startDate.time)
            builder.setCertificateNotAfter(endDate.time)
            // The key permits only these digests and OAEP padding, which the SHA-256 OAEP ciphers
            // in encryptByKeyStore and decryptByKeyStore rely on.
            builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            builder.setKeySize(2048)
            val spec = builder.build()
            generator.initialize(spec)
            generator.generateKeyPair()
        } catch (e: Exception) {
            // Generation errors are only logged. The caller gets no signal and the alias may stay
            // missing.
            LogUtils.error(TAG, "Generate error  with the alias %s,", alias)
        }
    }

    /**
     * Recreates the password key pair only when three things all hold: no regeneration has
     * happened yet in this process, the error is an InvalidKeyException, and its message contains
     * that keystore text. Other errors leave the keys untouched. It always targets
     * PASSWORD_USED_ALIAS, whatever alias actually failed.
     */
    @JvmStatic
    @VisibleForTesting
    fun handleDecryptError(e: Exception) {
        if (!getGeneratedNewKey() && e is InvalidKeyException && e.message?.contains("Keystore operation failed") == true) {
            // The flag is set before creation, so even if createKeyPair fails, no second attempt
            // follows in this process.
            setGeneratedNewKey(true)
            LogUtils.debug(TAG, "decrypt cipher init error, generate new key pair")
            createKeyPair(PASSWORD_USED_ALIAS, true)
        }
    }

    /**
     * 生成RSA公私钥并保存
     * @return 一对儿公私钥
     */
    @JvmStatic
    fun generateAndStoreRsaKeys(): Pair<String, String> {
        try {
            // This pair comes from the default provider, not AndroidKeyStore. Its 2048 bits take
            // the 117-byte slices, and publicKeyDecryptByRSA reads blocks of its modulus length.
            val kp = KeyPairGenerator.getInstance("RSA").apply {
                initialize(KEY_SIZE)
            }.generateKeyPair()

            val publicKey = kp.public as RSAPublicKey
            val privateKey = kp.private as RSAPrivateKey
            // The public half is Base64 X.509 encoding, the format publicKeyDecryptByRSA and
            // publicKeyEncryptByRSA parse.
            val publicKeyString = Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)
            val values = ContentValues()
            // Each half is inserted as its own row with a value and a type column.
            values.put("value", publicKeyString)
            values.put("type", "public")
            EmailApplication.getApplication().contentResolver
                    .insert(EmailContent.Key.CONTENT_URI, values)
            // The same ContentValues is reset and refilled for the second row.
            values.clear()
            // The private half is Base64 PKCS#8 encoding, the format privateKeyEncryptByRSA
            // parses.
            val privateKeyString = Base64.encodeToString(privateKey.encoded, Base64.NO_WRAP)
            values.put("value", privateKeyString)
            values.put("type", "private")
            EmailApplication.getApplication().contentResolver
                    .insert(EmailContent.Key.CONTENT_URI, values)
            LogUtils.debug(TAG, "generate RSAEncryptKey complete!")
            return Pair(publicKeyString, privateKeyString)
        } catch (e: Exception) {
            LogUtils.error(TAG, "exception happen when generate RSAEncryptKey.e2->${e.message}")
        }
        // Failure yields two empty strings. If the public insert had already succeeded, that row
        // stays stored.
        return Pair("","")
    }

    /**
     * Tells callers whether the one-time forced regeneration has already happened.
     */
    fun getGeneratedNewKey(): Boolean {
        return generatedNewKey
    }
    /**
     * Passing false re-arms the one-time regeneration in handleDecryptError.
     */
    fun setGeneratedNewKey(temp: Boolean) {
        generatedNewKey = temp
    }
}
