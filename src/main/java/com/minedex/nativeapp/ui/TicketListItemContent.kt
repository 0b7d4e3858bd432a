/*
 * Renders one ticket row of a lazy list by index. It reads subject, code and status from the item
 * and wires the row's action to load that ticket's detail.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// One row of the ticket list; clicking it loads the ticket's detail.
class TicketListItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val detail: MutableState<JSONObject?>
) {
    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // Every item must be a JSONObject; any other type throws here.
        val t: JSONObject = items[index] as JSONObject
        VcRow(
            title = t.optString("subject"),
            subtitle = "${t.optString("code")} · ${t.optString("status")}",
            onAction = LoadTicketDetailClick(scope, t, detail)
        )
    }
}
