package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class TicketReplySend(
    private val scope: CoroutineScope,
    private val tk: JSONObject,
    private val replyDelegate: MutableState<String>,
    private val detailDelegate: MutableState<JSONObject?>,
    private val loadingDelegate: MutableState<Boolean>,
    private val rowsDelegate: MutableState<List<JSONObject>>,
    private val errDelegate: MutableState<String?>,
) : () -> Unit {
    /**
     * Sends the trimmed reply for the ticket's id; a missing id is sent as 0.
     */
    override fun invoke() {
        scope.launch {
            // A failed reply keeps the dialog and its text, with the error.
            runCatching { Api.replyTicket(tk.optLong("id"), replyDelegate.value.trim()) }.onSuccess {
                replyDelegate.value = ""; detailDelegate.value = null
                // Runs in the same coroutine, so the reload starts only after the send succeeds.
                reloadTickets(loadingDelegate, rowsDelegate)
            }.onFailure { errDelegate.value = it.message }
        }
    }
}
