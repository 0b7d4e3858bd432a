/*
 * Renders one ticket message by index as a single text line: a translated author prefix, then the
 * body.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

// One message of a ticket, prefixed by who wrote it.
class TicketMessageItemContent(
    private val items: List<Any?>
) {
    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        val m: JSONObject = items[index] as JSONObject
        // Only an author_type of exactly STAFF picks the first prefix; any other value, or a
        // missing field, picks the second.
        val prefix: String =
            tr(if (m.optString("author_type") == "STAFF") "平台：" else "我：")
        Text(
            text = prefix + m.optString("body"),
            fontSize = 13.sp,
            modifier = Modifier.padding(vertical = 4.dp)
        )
    }
}
