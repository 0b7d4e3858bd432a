package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminWithdrawalsPay(
    private val scope: CoroutineScope,
    private val w: JSONObject,
    private val loadingState: MutableState<Boolean>,
    private val rowsState: MutableState<List<JSONObject>>,
) : () -> Unit {
    /**
     * Returns immediately; the pay request runs later in scope.
     */
    override fun invoke() { runAction() }
    // A failed action is ignored; the list is reloaded either way.
    fun runAction() {
            // A missing id is sent as 0, because optLong defaults to 0.
            scope.launch { runCatching { Api.withdrawalAction(w.optLong("id"), "pay") }; AdminWithdrawalsReload89(loadingState, rowsState) }
        }
}
