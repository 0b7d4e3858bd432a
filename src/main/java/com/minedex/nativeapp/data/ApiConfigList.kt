/*
 * Fetches the config list on the IO dispatcher, adding the bearer token when one is set. It then
 * unwraps the code/data envelope and returns only the object entries of data.
 */
package com.minedex.nativeapp.data

import com.minedex.nativeapp.i18n.tr
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** 读取配置列表（GET /api/system/configs），返回 data 数组中的对象。 */
internal suspend fun configList(): List<JSONObject> = withContext(Dispatchers.IO) {
    val url = URL("https://m.service.example/api/system/configs")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        connectTimeout = 15000
        readTimeout = 30000
        setRequestProperty("accept", "application/json")
        Api.token?.let { setRequestProperty("authorization", "Bearer $it") }
    }
    try {
        val body = BufferedReader(InputStreamReader(conn.inputStream, "UTF-8")).use { it.readText() }
        val env = JSONObject(body)
        // A nonzero envelope code raises ApiError with the server message or a fallback. A missing
        // code counts as success.
        if (env.optInt("code", 0) != 0) throw ApiError(msgOf(env, tr("读取失败")))
        val arr = env.optJSONArray("data") ?: JSONArray()
        val out = mutableListOf<JSONObject>()
        // Non-object entries are skipped, so [1, {…}] yields one element, and a missing data array
        // yields an empty list.
        for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { out.add(it) }
        out
    } finally {
        conn.disconnect()
    }
}
