package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class TicketCreateSubmit(
    private val scope: CoroutineScope,
    private val subjectState: MutableState<String>,
    private val bodyState: MutableState<String>,
    private val showCreateState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val rowsState: MutableState<List<JSONObject>>,
    private val errState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Subject and body are sent trimmed. On failure the form stays open with its text and
            // the error goes to errState.
            runCatching { Api.createTicket(subjectState.value.trim(), bodyState.value.trim()) }
                .onSuccess {
                    // The form closes only after success. Subject and body are not cleared here.
                    showCreateState.value = false
                    reloadTicketTab(loadingState, rowsState, errState)
                }.onFailure { errState.value = it.message ?: "" }
        }
    }
}
