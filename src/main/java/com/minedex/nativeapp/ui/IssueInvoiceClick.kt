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
    private val rows: MutableState<List<JSONObject>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Any failure is discarded, so the target is cleared and the invoice list reloaded
            // whether or not issuing succeeded.
            runCatching {
                Api.issueInvoice(v.optLong("id"), no.value.trim())
            }
            target.value = null
            reloadAdminInvoices(loading, rows)
        }
    }
}
