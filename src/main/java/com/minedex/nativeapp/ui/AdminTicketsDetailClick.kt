/*
 * Click handler that fetches this ticket's detail in a coroutine and stores the result in detail.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminTicketsDetailClick(
    private val coroutineScope: CoroutineScope,
    private val ticket: JSONObject,
    private val detail: MutableState<JSONObject?>,
    private val err: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Any failure sets detail to null, replaces a detail shown earlier and leaves its message in
        // err (a success clears it). A ticket with no id is requested as 0.
        coroutineScope.launch { detail.value = runCatching { Api.ticketDetail(ticket.optLong("id")) }.also { err.value = it.exceptionOrNull()?.message }.getOrNull() }
    }
}
