package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminWithdrawalsApprove(
    private val scope: CoroutineScope,
    private val w: JSONObject,
    private val loadingState: MutableState<Boolean>,
    private val rowsState: MutableState<List<JSONObject>>,
    private val errState: MutableState<String?>,
) : () -> Unit {
    /**
     * Returns immediately; the approve request runs later in scope.
     */
    override fun invoke() { runAction() }
    // A failed action leaves its message in errState (a good one clears it); the list is reloaded either way.
    fun runAction() {
            // A missing or non-numeric id is sent as 0, since optLong defaults to 0.
            scope.launch { errState.value = runCatching { Api.withdrawalAction(w.optLong("id"), "approve") }.exceptionOrNull()?.message; reloadAdminWithdrawals(loadingState, rowsState) }
        }
}
