package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class CreativesTabRefresh(
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val error: MutableState<String?>,
) {
    /**
     * Delegates to creativesTabReload with the loading, rows and error states.
     */
    suspend operator fun invoke() {
        creativesTabReload(loading, rows, error)
    }
}
