/*
 * Saves one edited config value in a coroutine on the given scope. On success it clears the edit
 * target and reloads the rows through the loading and rows states. On failure it stores the
 * exception message in errState.
 */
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
    private val errState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // The key comes from the row captured at construction.
            val key = c.optString("key")
            // The value is read when the coroutine runs, so it is the latest text in valueState at
            // that point.
            val value = valueState.value
            // A failed save keeps the dialog open with the error.
            runCatching {
                Api.saveConfig(
                    key,
                    value,
                )
            }.onSuccess {
                // The target is cleared before the list reloads.
                targetState.value = null
                // errState is left untouched here, so an earlier error message stays set after a
                // later success.
                reloadAdminConfigs(loadingState, rowsState)
            }.onFailure { errState.value = it.message }
        }
    }
}
