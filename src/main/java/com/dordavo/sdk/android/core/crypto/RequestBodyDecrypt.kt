package com.dordavo.sdk.android.core.crypto

import android.util.Log
import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

/**
 * 请求体解密。
 * 算法：MD5(part3) → 首位数值作为前缀长度、末位数值作为后缀长度，去掉前后密文后 DES-CBC 解密。
 */
object RequestBodyDecrypt {

    /**
     * 从服务端返回的密文 + shortPath 解密得到明文 JSON。
     * 与 RequestBodyEncrypt.encryptBody 使用相同的 part2、part3 与 key/IV 派生逻辑。
     *
     * @param encryptedBody 服务端返回的密文
     * @param shortPath 短路径（用于从 RequestEncryptManager 取 part2/part3）
     * @return 解密后的明文字符串，失败返回空串
     */
    @JvmStatic
    fun decryptBody(encryptedBody: String, shortPath: String): String {
        val parts = RequestEncryptManager.getCacheParts(shortPath)
        if (parts == null || parts.length() <= 0) return ""
        val part2 = parts.optString(RequestEncryptManager.KEY_PART2)
        val part3 = parts.optString(RequestEncryptManager.KEY_PART3)
        return decryptBody(encryptedBody, part2, part3)
    }

    /**
     * 从服务端返回的密文 + part2 + part3 解密（与 RequestBodyEncrypt.encryptBody 逆过程）。
     *
     * @param encryptedBody 服务端返回的密文（形如 前缀 + Base64(DES(JSON)) + 后缀）
     * @param part2 随机短串（与 part3 组合派生 key 与 IV）
     * @param part3 MD5 用于计算前后缀长度，并与 part2 组合派生 key 与 IV
     * @return 解密后的明文 JSON 字符串，失败返回空串
     */
    @JvmStatic
    fun decryptBody(encryptedBody: String?, part2: String?, part3: String?): String {
        if (encryptedBody == null || encryptedBody.isEmpty() || part2.isNullOrEmpty() || part3.isNullOrEmpty()) {
            return ""
        }
        // 与 encrypt 一致：MD5(part3) 的首位=前缀长度，末位=后缀长度
        val part3Flag = RequestEncryptManager.md5(part3)
        val first = RequestEncryptManager.hexCharToInt(part3Flag[0])
        val last = RequestEncryptManager.hexCharToInt(part3Flag[part3Flag.length - 1])
        if (encryptedBody.length < first + last + 1) return ""
        // 去掉前 first 与后 last 字符，得到 Base64 密文
        val base64Part = encryptedBody.substring(first, encryptedBody.length - last)
        // 与 encrypt 一致：key = MD5(part2+part3) 前8位, iv = MD5(part2+part3) 后8位
        val fullKey = part2 + part3
        val md5Key = RequestEncryptManager.md5(fullKey)
        val keyEncrypt = md5Key.substring(0, minOf(8, md5Key.length))
        val key = RequestEncryptManager.padTo8(keyEncrypt)
        val ivEncrypt = md5Key.substring(maxOf(0, md5Key.length - 8))
        val iv = RequestEncryptManager.padTo8(ivEncrypt)
        return decryptDesCbc(base64Part, key, iv)
    }

    private fun decryptDesCbc(base64Data: String, keyStr: String, ivStr: String): String {
        return try {
            val keyBytes = keyStr.toByteArray(StandardCharsets.UTF_8)
            val ivBytes = ivStr.toByteArray(StandardCharsets.UTF_8)
            if (keyBytes.size != 8 || ivBytes.size != 8) return ""
            val desKeySpec = DESKeySpec(keyBytes)
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val sSpec = keyFactory.generateSecret(desKeySpec)
            val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, sSpec, IvParameterSpec(ivBytes))
            try {
                val decoded = Base64.getDecoder().decode(base64Data)
                if (decoded.isEmpty()) return ""
                val plaintext = cipher.doFinal(decoded)
                String(plaintext, StandardCharsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                Log.w("MaxxSdk", "Decode failed: " + e.message)
                ""
            }
        } catch (e: Exception) {
            Log.w("MaxxSdk", "DES-CBC decryption failed: " + e.message)
            ""
        }
    }
}
