/*
 * Encrypts a request body with DES-CBC, using a key and IV derived from MD5(part2 + part3). The
 * result is Base64-encoded and wrapped in random alphanumeric padding whose lengths come from
 * MD5(part3). RequestEncryptManager supplies the parts and the hashing helpers, and
 * RequestBodyDecrypt repeats the same derivation to strip the padding and decrypt.
 */
package com.dordavo.sdk.android.core.crypto

import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

/**
 * 请求体加密。
 * 输入：part2、part3（组合派生 key 与 IV）；输出：前缀 + Base64(DES-CBC(body)) + 后缀。
 */
object RequestBodyEncrypt {

    /**
     * @param bodyJson 请求体 JSON 字符串
     * @param part2 随机短串（与 part3 组合派生 key 与 IV）
     * @param part3 MD5 用于计算前后缀长度，并与 part2 组合派生 key 与 IV
     * @return 前缀 + Base64(加密) + 后缀
     */
    @JvmStatic
    fun encryptBody(bodyJson: String, part2: String?, part3: String?): String {
        // Null or empty parts give an empty string instead of ciphertext.
        if (part2.isNullOrEmpty() || part3.isNullOrEmpty()) return ""
        val fullKey = part2 + part3
        val md5Key = RequestEncryptManager.md5(fullKey)
        // The 32-character hex digest gives its first 8 characters as the key and its last 8 as
        // the IV.
        val keyEncrypt = md5Key.substring(0, minOf(8, md5Key.length))
        val key = RequestEncryptManager.padTo8(keyEncrypt)
        val ivEncrypt = md5Key.substring(maxOf(0, md5Key.length - 8))
        val iv = RequestEncryptManager.padTo8(ivEncrypt)
        val part3Flag = RequestEncryptManager.md5(part3)
        val first = RequestEncryptManager.hexCharToInt(part3Flag[0])
        // Each flag is one hex digit, 0–15: a digest that starts with 'a' and ends with '3' gives
        // a 10-character prefix and a 3-character suffix.
        val last = RequestEncryptManager.hexCharToInt(part3Flag[part3Flag.length - 1])
        val prefix = RequestEncryptManager.generateRandomString(first)
        val suffix = RequestEncryptManager.generateRandomString(last)
        val encrypt = encryptDesCbc(bodyJson, key, iv)
        return prefix + encrypt + suffix
    }

    private fun encryptDesCbc(data: String, keyStr: String, ivStr: String): String {
        return try {
            val keyBytes = keyStr.toByteArray(StandardCharsets.UTF_8)
            val ivBytes = ivStr.toByteArray(StandardCharsets.UTF_8)
            if (keyBytes.size != 8 || ivBytes.size != 8) return ""
            val desKeySpec = DESKeySpec(keyBytes)
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val sSpec = keyFactory.generateSecret(desKeySpec)
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, sSpec, IvParameterSpec(ivBytes))
            val encrypted = cipher.doFinal(data.toByteArray(StandardCharsets.UTF_8))
            Base64.getEncoder().encodeToString(encrypted)
        } catch (e: Exception) {
            // Decryption returns an empty string on failure, but a failure here throws.
            throw RuntimeException("DES-CBC encryption failed", e)
        }
    }
}
