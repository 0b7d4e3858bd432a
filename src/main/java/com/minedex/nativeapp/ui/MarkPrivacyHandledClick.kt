package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class MarkPrivacyHandledClick(
    private val scope: CoroutineScope,
    private val p: JSONObject,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val err: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A failure's message goes to err (a success clears it); the privacy list is reloaded either way.
            err.value = runCatching { 
                // optLong sends 0 when the request has no "id".
                Api.handlePrivacy(p.optLong("id"), "DONE", "HANDLED", tr("平台已处理")) 
            }.exceptionOrNull()?.message
            reloadAdminPrivacy(loading, rows)
        }
    }
}
