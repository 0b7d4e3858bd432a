/*
 * On each call, launches a coroutine in scope that submits an EXPORT privacy request through Api,
 * then refreshes the list by handing the shared loading and rows states to privacyTabReload.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.minedex.nativeapp.data.Api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

private class PrivacyTabExportAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val err: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The work belongs to scope, so cancelling that scope stops a pending request or reload.
        scope.launch {
            // A failure's message goes to err; the list reloads only after the export request
            // succeeds.
            runCatching {
                Api.applyPrivacy("EXPORT")
            }.onSuccess {
                privacyTabReload(loading, rows)
            }.onFailure { err.value = it.message }
        }
    }
}
