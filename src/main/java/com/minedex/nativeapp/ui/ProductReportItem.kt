/*
 * Renders entry i of a lazy list as a VcRow: the product name, then impressions, clicks and spend
 * on one line, and ctr as a percent.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

internal class ProductReportItem(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val r = items[i] as JSONObject
        // ctr is printed unrounded through Double.toString, so 2.5 shows as "2.5%" and a missing
        // ctr shows as "0.0%".
        VcRow(
            r.optString("name"),
            "${tr("曝光 ")}${fmt(r.optLong("impressions"))}${tr(" · 点击 ")}${fmt(r.optLong("clicks"))}${tr(" · 消耗 ")}${money(r.optLong("spendCents"))}",
            "${r.optDouble("ctr", 0.0)}%",
        )
    }
}
