package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import org.json.JSONObject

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
