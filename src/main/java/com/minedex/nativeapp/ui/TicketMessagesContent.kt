/*
 * Fills a lazy list with one small text line per ticket message, each body prefixed with a
 * translated author label.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import org.json.JSONArray
import org.json.JSONObject

internal class TicketMessagesContent(
    private val msgs: JSONArray?,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // A null array adds no items.
        msgs?.let { ms ->
            val items = (0 until ms.length()).mapNotNull { ms.optJSONObject(it) }
            listScope.items(items.size) { index ->
                val m = items[index]
                // Only author_type "STAFF" gets the 平台 prefix; any other or missing value gets 客户.
                Text("${tr(if (m.optString("author_type") == "STAFF") "平台：" else "客户：")}${m.optString("body")}", modifier = Modifier.padding(vertical = 4.dp), fontSize = 13.sp)
            }
        }
    }
}
