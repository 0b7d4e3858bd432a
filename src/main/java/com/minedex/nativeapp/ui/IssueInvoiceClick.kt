/*
 * Issues an invoice for the record v with the number typed into no. It works as a click callback
 * that runs the API call in the given coroutine scope and then updates shared Compose state.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class IssueInvoiceClick(
    private val scope: CoroutineScope,
    private val v: JSONObject,
    private val no: MutableState<String>,
    private val target: MutableState<JSONObject?>,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val err: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Only an issued invoice clears the target and reloads the list; a failure stays in the dialog.
            runCatching {
                // optLong gives 0 when v has no usable id. The number is trimmed so surrounding
                // spaces are not sent.
                Api.issueInvoice(v.optLong("id"), no.value.trim())
            }.onSuccess {
                target.value = null
                reloadAdminInvoices(loading, rows)
            }.onFailure { err.value = it.message }
        }
    }
}
