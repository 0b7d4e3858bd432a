package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class TicketReplySubmit(
    private val scope: CoroutineScope,
    private val tk: JSONObject?,
    private val replyState: MutableState<String>,
    private val detailState: MutableState<JSONObject?>,
    private val loadingState: MutableState<Boolean>,
    private val rowsState: MutableState<List<JSONObject>>,
    private val errState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A null tk makes tk!! throw inside runCatching. Like any failed send, this keeps the
            // draft and sets only errState. The text is sent trimmed.
            runCatching { Api.replyTicket(tk!!.optLong("id"), replyState.value.trim()) }
                .onSuccess {
                    replyState.value = ""
                    // If this refresh fails, detail becomes null instead of keeping the old value.
                    val detail = runCatching { Api.ticketDetail(tk!!.optLong("id")) }.getOrNull()
                    detailState.value = detail
                    reloadTicketTab(loadingState, rowsState, errState)
                }.onFailure { errState.value = it.message ?: "" }
        }
    }
}
