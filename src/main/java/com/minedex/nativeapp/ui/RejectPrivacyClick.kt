package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RejectPrivacyClick(
    private val scope: CoroutineScope,
    private val p: JSONObject,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val err: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A failure's message goes to err (a success clears it); the list is reloaded regardless of the outcome.
            err.value = runCatching { 
                // Both status arguments are "REJECTED", unlike the handled action, which sends two
                // different values.
                Api.handlePrivacy(p.optLong("id"), "REJECTED", "REJECTED", tr("不符合删除条件")) 
            }.exceptionOrNull()?.message
            reloadAdminPrivacy(loading, rows)
        }
    }
}
