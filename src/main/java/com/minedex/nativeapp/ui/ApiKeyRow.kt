/*
 * Renders the API key at index as a row of name, prefix followed by an ellipsis, and status.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
private fun LazyItemScope.ApiKeyRow(items: List<JSONObject>, index: Int) {
    val item = items[index]
    VcRow(item.optString("name"), item.optString("prefix") + "…", item.optString("status"))
}
