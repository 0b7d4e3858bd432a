/*
 * Renders the member at index as a row; a blank or missing name shows the username instead, and
 * the subtitle pairs username with role.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
private fun LazyItemScope.MemberRow(items: List<JSONObject>, index: Int) {
    val item = items[index]
    VcRow(
        item.optString("name").ifBlank { item.optString("username") },
        item.optString("username") + " · " + item.optString("role"),
        item.optString("status"),
    )
}
