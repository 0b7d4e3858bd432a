/*
 * Downloads an insights CSV export as raw bytes on the IO dispatcher, sending the bearer token
 * when one is present.
 */
package com.minedex.nativeapp.data

import com.minedex.nativeapp.i18n.tr
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 下载导出 CSV（GET /api/insights/export.csv?type=&from=&to=），返回原始字节；非 2xx 抛 ApiError。 */
internal suspend fun downloadCsv(type: String, from: String, to: String): ByteArray = withContext(Dispatchers.IO) {
    val url = URL("https://m.service.example/api/insights/export.csv?type=$type&from=$from&to=$to")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        connectTimeout = 15000
        // The read timeout is 60 seconds, double that of the JSON requests.
        readTimeout = 60000
        Api.token?.let { setRequestProperty("authorization", "Bearer $it") }
    }
    try {
        val code = conn.responseCode
        // The status is checked before the body is read, so a 404, for example, becomes an
        // ApiError with 404 in its message.
        if (code !in 200..299) throw ApiError(tr("导出失败（HTTP ") + conn.responseCode + "）")
        conn.inputStream.use { it.readBytes() }
    } finally {
        conn.disconnect()
    }
}
