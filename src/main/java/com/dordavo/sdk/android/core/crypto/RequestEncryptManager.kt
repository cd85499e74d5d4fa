/*
 * Builds, caches and persists, per short path, the three random segments that address an encrypted
 * request and key its body. encrypted reuses the parts from getCacheParts when all three are
 * present. Otherwise it makes part1 as one random character, part2 as two to four lowercase
 * letters and part3 from md5(part2) and the path, then saves them in memory and through Utils.
 * Either way, part2 and part3 go to RequestBodyEncrypt, and the result is "/part1/part2/part3"
 * plus the encrypted body.
 */
package com.dordavo.sdk.android.core.crypto

import com.dordavo.sdk.android.core.Utils
import java.security.MessageDigest
import java.security.SecureRandom
import java.nio.charset.StandardCharsets
import java.util.HashMap
import java.util.Random
import org.json.JSONException
import org.json.JSONObject

/**
 * 生成 random + 路径的加密请求的 part1、part2、part3。
 *
 * - part1 = 1 位随机字符
 * - part2 = 较短随机小写字母串 → 与 part3 组合派生 key 与 iv
 * - part3 = md5(part2) 前 AA 位 + shortPath 前两位 + md5(part2) 第 AA 位/或 'z'
 * - part1/part2/part3/AA 按 shortPath 缓存并通过 Utils 持久化，重启后可复用
 */
object RequestEncryptManager {

    const val KEY_PART2 = "part2"
    const val KEY_PART3 = "part3"
    private const val KEY_PART1 = "part1"
    private const val KEY_AA = "AA"
    private const val SIZE = 8
    private val random = Random()

    /**
     * In-memory layer over Utils storage, keyed by shortPath; getCacheParts reads it before
     * falling back to storage.
     */
    private val pathCache = HashMap<String, JSONObject>()

    /**
     * 拼 part3：md5(part2) 前 AA 位 + shortPath 前两位（不足两位以 'x' 补齐）+ md5(part2) 第 AA 位或 'z'
     */
    private fun buildPart3(md5Part2: String, shortPath: String, AA: Int): String {
        val sb = StringBuilder()
        // AA is 0–3, so 0 to 3 leading digest characters are copied, and part3 ends up 3 to 6
        // characters long.
        sb.append(md5Part2, 0, AA)

        // Paths shorter than two characters are right-padded with 'x', so "a" becomes "ax" and ""
        // becomes "xx".
        val aa = if (shortPath.length < 2) String.format("%-2s", shortPath).replace(' ', 'x') else shortPath
        sb.append(aa, 0, 2)

        // md5 output has 32 characters, so with AA at most 3 the 'z' fallback is reached only for
        // shorter input.
        val last = if (md5Part2.length > AA) md5Part2[AA] else 'z'
        sb.append(last)
        return sb.toString()
    }

    /**
     * 生成 part2：2–4 位小写字母（60% 为 2 位，30% 为 3 位，10% 为 4 位）
     */
    private fun generatePart2(): String {
        val i = random.nextInt(100)
        val len = if (i < 60) 2 else if (i < 90) 3 else 4
        val chars = CharArray(len) { ('a' + random.nextInt(26)) }
        return String(chars)
    }

    /** 自定义字符集（字母+数字）生成随机串 */
    @JvmStatic
    fun generateRandomString(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val secureRandom = SecureRandom()
        val sb = StringBuilder(length)
        for (i in 0 until length) {
            sb.append(chars[secureRandom.nextInt(chars.length)])
        }
        return sb.toString()
    }

    @JvmStatic
    fun md5(input: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val bytes = md.digest(input.toByteArray(StandardCharsets.UTF_8))
            val hexString = StringBuilder()
            for (b in bytes) {
                // %02x prints each byte as two lowercase hex digits and treats negative bytes as
                // unsigned, so the digest is always 32 characters.
                hexString.append(String.format("%02x", b))
            }
            hexString.toString()
        } catch (e: Exception) {
            throw RuntimeException("MD5 failed", e)
        }
    }

    /** DES key/IV 需 8 字节，不足则空格补齐 */
    @JvmStatic
    fun padTo8(str: String): String {
        var out = str
        while (out.length < SIZE) out += ' '
        return out
    }

    /** hex 单字符转 0–15 */
    @JvmStatic
    fun hexCharToInt(c: Char): Int {
        return if (Character.isDigit(c)) c - '0' else 10 + (Character.toLowerCase(c) - 'a')
    }

    /**
     * 按 shortPath 取缓存的 part1/part2/part3，无有效缓存时重新生成并保存；
     * 返回 ["/part1/part2/part3", 加密后的请求体]。
     */
    fun encrypted(shortPath: String, bodyJson: String): Array<String> {
        val obj = getCacheParts(shortPath)

        if (obj != null && obj.length() > 0) {
            val part1 = obj.optString(KEY_PART1)
            val part2 = obj.optString(KEY_PART2)
            val part3 = obj.optString(KEY_PART3)
            // Cached parts are reused only when all three are non-empty; putting obj back keeps
            // parts loaded from storage in memory.
            if (part1.isNotEmpty() && part2.isNotEmpty() && part3.isNotEmpty()) {
                pathCache[shortPath] = obj
                val key = RequestBodyEncrypt.encryptBody(bodyJson, part2, part3)
                val tryMd5 = "/$part1/$part2/$part3"
                return arrayOf(tryMd5, key)
            }
        }

        val resultPart1 = generateRandomString(1)
        val resultPart2 = generatePart2()
        val md5Part2 = md5(resultPart2)
        // AA = (md5(part2) 末位十六进制值 + 7) % 4
        val AA = (Character.digit(md5Part2[md5Part2.length - 1], 16) + 7) % 4
        val resultPart3 = buildPart3(md5Part2, shortPath, AA)
        saveParts(resultPart1, resultPart2, resultPart3, AA, shortPath)
        val key = RequestBodyEncrypt.encryptBody(bodyJson, resultPart2, resultPart3)
        val tryMd5 = "/$resultPart1/$resultPart2/$resultPart3"
        return arrayOf(tryMd5, key)
    }

    fun getCacheParts(shortPath: String): JSONObject? {
        val parts = pathCache[shortPath]
        if (parts != null && parts.length() > 0) return parts
        return try {
            // A JSONException while parsing the stored string yields null, which makes encrypted
            // generate new parts.
            val json = Utils.getRequestParts(shortPath)
            JSONObject(json)
        } catch (e: JSONException) {
            null
        }
    }

    private fun saveParts(part1: String, part2: String, part3: String, AA: Int, shortPath: String) {
        // With an empty shortPath nothing is cached or persisted, so every call for it generates
        // fresh parts.
        if (shortPath.isEmpty()) return
        try {
            val json = JSONObject().apply {
                put(KEY_PART1, part1)
                put(KEY_PART2, part2)
                put(KEY_PART3, part3)
                put(KEY_AA, AA)
            }
            pathCache[shortPath] = json
            Utils.saveRequestParts(json.toString(), shortPath)
        } catch (e: JSONException) {
            // 保存失败时忽略
        }
    }
}
