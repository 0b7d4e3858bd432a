/*
 * Renders entry i of a lazy list as a VcRow from its JSONObject: a name, the conversions to two
 * decimals, and money from centsByDay.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

private class MediaReportItem(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val r = items[i] as JSONObject
        // A missing or blank mediaName falls back to the tr label followed by mediaId.
        val name = r.optString("mediaName").ifBlank { "${tr("媒体 #")}${r.optLong("mediaId")}" }
        VcRow(name, "${tr("归因转化 ")}${"%.2f".format(r.optDouble("conversions", 0.0))}", money(r.optLong("centsByDay")))
    }
}
