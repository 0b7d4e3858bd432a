/*
 * Shared JSON request path. It builds the URL from a path, attaches the bearer token, and
 * optionally writes raw bytes or a JSON body. It then unwraps the response envelope. Success needs
 * both a 2xx status and envelope code 0, and returns the data object. A 401 status or envelope
 * code 4010 on a non-blank reply clears the Api session before throwing.
 */
package com.minedex.nativeapp.data

import com.minedex.nativeapp.i18n.tr
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 统一请求；解包 {code,data,msg} 信封并返回 data。
 *  [bytes] 非空时以 [contentType]（缺省 application/octet-stream）作 content-type 直接写入字节。 */
internal suspend fun request(
    path: String,
    body: JSONObject? = null,
    method: String = "GET",
    bytes: ByteArray? = null,
    contentType: String? = null,
): JSONObject? = withContext(Dispatchers.IO) {
    val url = URL("https://m.service.example$path")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod = method
        connectTimeout = 15000
        readTimeout = 30000
        setRequestProperty("accept", "application/json")
        Api.token?.let { setRequestProperty("authorization", "Bearer $it") }
        when {
            // Raw bytes take precedence when both bytes and body are passed, and the body is then
            // never written.
            bytes != null -> {
                doOutput = true
                setRequestProperty("content-type", contentType ?: "application/octet-stream")
            }
            body != null -> {
                doOutput = true
                setRequestProperty("content-type", "application/json")
            }
        }
    }
    try {
        if (bytes != null) conn.outputStream.use { it.write(bytes) }
        else if (body != null) conn.outputStream.use { it.write(body.toString().toByteArray()) }
        val code = conn.responseCode
        // 仅 2xx 读 inputStream，其余读 errorStream（非 2xx 时 inputStream 会抛 FileNotFoundException）。
        val raw = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = raw?.let { BufferedReader(InputStreamReader(it, "UTF-8")).use { r -> r.readText() } }.orEmpty()
        // An empty reply is mapped by status: 401 gives a session error without clearing the
        // session, any other non-2xx gives an HTTP error, and 2xx returns null.
        if (text.isBlank()) {
            if (code == 401) throw ApiError(tr("登录已失效，请重新登录"), 401)
            if (code !in 200..299) throw ApiError(tr("服务异常（HTTP ") + code + "）", code)
            return@withContext null
        }
        val env = JSONObject(text)
        val c = env.optInt("code", 0)
        // A non-2xx status fails even when the envelope code is 0 or missing.
        if (c != 0 || code !in 200..299) {
            if (c == 4010 || code == 401) {
                Api.clearSession()
                throw ApiError(msgOf(env, tr("登录已失效")), 401)
            }
            // The thrown code prefers the envelope code. For example, status 500 with code 0
            // carries 500, and status 200 with code 3 carries 3.
            throw ApiError(msgOf(env, tr("请求失败")), if (c != 0) c else code)
        }
        // Returns null when data is absent or is not an object.
        env.optJSONObject("data")
    } finally {
        conn.disconnect()
    }
}
