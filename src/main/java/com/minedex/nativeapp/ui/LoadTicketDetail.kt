/*
 * Fetches the detail of ticket t by its id into detail; on failure, detail keeps its old value.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import org.json.JSONObject

internal class LoadTicketDetail(
    private val t: JSONObject,
    private val detail: MutableState<JSONObject?>
) {
    suspend fun invoke() {
        runCatching { Api.ticketDetail(t.optLong("id")) }.onSuccess { detail.value = it }
    }
}
