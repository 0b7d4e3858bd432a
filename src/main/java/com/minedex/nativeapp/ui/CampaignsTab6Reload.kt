/*
 * Same delegation as tab 5: all three states go unchanged to campaignsTabReload for a reload.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal suspend fun campaignsTab6Reload(
    loading: MutableState<Boolean>,
    rows: MutableState<List<JSONObject>>,
    error: MutableState<String?>
) {
    campaignsTabReload(
        loading,
        rows,
        error
    )
}
