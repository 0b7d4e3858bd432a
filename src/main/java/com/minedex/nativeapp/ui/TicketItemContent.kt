/*
 * Shows one ticket from items as a VcRow with its subject and a "code · partyType#partyId" line,
 * e.g. "T1 · USER#7". The row's lambda runs AdminTicketsDetailClick with the shared scope and
 * state.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class TicketItemContent(
    private val items: List<Any>,
    private val scope: CoroutineScope,
    private val detailDelegate: MutableState<JSONObject?>,
    private val err: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if the entry at index is not a JSONObject, so items must hold only
        // ticket objects.
        val t = items[index] as JSONObject
        // Missing fields show as empty text, and a missing partyId shows as 0.
        VcRow(t.optString("subject"), t.optString("code") + " · " + t.optString("partyType") + "#" + t.optLong("partyId")) {
            AdminTicketsDetailClick(scope, t, detailDelegate, err).invoke()
        }
    }
}
