/*
 * Draws the privacy request at index i through VcRow: a title chosen by kind, then its code with
 * the creation date, then its status.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.minedex.nativeapp.i18n.tr

import org.json.JSONObject

private class PrivacyTabRowContent(
    private val items: List<JSONObject>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val row = items[i]
        VcRow(
            tr(if (row.optString("kind") == "EXPORT") "数据导出" else "数据删除"),
            row.optString("code") + " · " + row.optString("created_at").take(10),
            row.optString("status"),
        )
    }
}
