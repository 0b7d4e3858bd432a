/*
 * Draws one media row with its name, its impression and invalid counts, and its invalid ratio as a
 * percentage.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

class AdminRiskMediaItem(
    private val items: List<JSONObject>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // A missing invalidRatio reads as 0.0, so the row shows 0.00%.
        val ratio = item.optDouble("invalidRatio", 0.0)
        VcRow(
            item.optString("mediaName"),
            tr("曝光 ") + fmt(item.optLong("impressions")) + tr(" · 无效 ") + fmt(item.optLong("invalid")),
            String.format("%.2f%%", ratio),
            if (ratio > 10.0) DangerColor else textSub,
        )
    }
}
