package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

private fun ocpxSave(
    scope: CoroutineScope,
    campaign: JSONObject,
    onSaved: () -> Unit,
    busy: MutableState<Boolean>,
    enabled: MutableState<Boolean>,
    target: MutableState<String>,
) {
    scope.launch {
        busy.value = true
        try {
            // A blank or non-numeric target is sent as 0.
            Api.setOcpx(campaign.optLong("id"), enabled.value, target.value.toLongOrNull() ?: 0L)
            onSaved()
        } catch (e: Exception) {
            // A failed save shows its message; onSaved is not called.
            APP.status(e.message ?: tr("请求失败"))
        } finally {
            // Runs on success and failure alike, so busy is cleared even when the save throws.
            busy.value = false
        }
    }
}

// Reloads the creatives list, showing the loading state while the request runs
// and keeping the error message if it fails.
suspend fun creativesTabReload(
    loading: MutableState<Boolean>,
    creatives: MutableState<List<JSONObject>>,
    errorMessage: MutableState<String?>,
) {
    loading.value = true
    try {
        creatives.value = Api.creatives()
    } catch (e: Exception) {
        // On failure the previous list stays shown; only the message is set.
        errorMessage.value = e.message
    }
    // Runs after success or a caught exception, so loading clears either way.
    loading.value = false
}
