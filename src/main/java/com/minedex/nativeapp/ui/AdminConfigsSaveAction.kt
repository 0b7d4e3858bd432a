package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminConfigsSaveAction(
    private val scope: CoroutineScope,
    private val c: JSONObject,
    private val valueState: MutableState<String>,
    private val targetState: MutableState<JSONObject?>,
    private val loadingState: MutableState<Boolean>,
    private val rowsState: MutableState<List<JSONObject>>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            val key = c.optString("key")
            // The value is read when the coroutine runs, not when this action was built.
            val value = valueState.value
            // Save errors are ignored; the dialog closes and the list reloads either way.
            runCatching {
                Api.saveConfig(
                    key,
                    value,
                )
            }
            // Runs even when the save throws. The target is cleared before the list reloads.
            targetState.value = null
            reloadAdminConfigs(loadingState, rowsState)
        }
    }
}
