/*
 * Renders one creative as a row: the status string picks the color, and type, duration, size and
 * transcoding state form the description passed to VcRow with the name and status.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

internal class CreativesTabItem(
    private val items: List<JSONObject>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val c = items[index]
        val status = c.optString("status")
        val statusColor = when (status) {
            "APPROVED" -> Success
            "PENDING" -> Warn
            "REJECTED" -> Danger
            else -> textSub
        }
        val desc = buildString {
            append(c.optString("type"))
            val durMs = c.optLong("duration_ms")
            // Duration shows in seconds with one decimal, e.g. 1500 ms gives "1.5s"; a zero or
            // missing duration is left out.
            if (durMs > 0) append(" · ${"%.1f".format(durMs / 1000.0)}s")
            val w = c.optInt("width"); val h = c.optInt("height")
            if (w > 0 && h > 0) append(" · ${w}×${h}")
            val url = c.optString("file_url")
            // A file URL containing "transcoded" gets the transcoded note; otherwise only VIDEO
            // items get the pending note.
            if (url.contains("transcoded")) append(tr(" · 已转码"))
            else if (c.optString("type") == "VIDEO") append(tr(" · 待转码"))
        }
        VcRow(c.optString("name"), desc, status, statusColor)
    }
}
