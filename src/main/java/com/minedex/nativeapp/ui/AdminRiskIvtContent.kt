/*
 * Lazy-list item showing the translated title for today's invalid traffic, passing the IVT
 * object's "day" field, or null when there is none.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.minedex.nativeapp.i18n.tr

import org.json.JSONObject

internal class AdminRiskIvtContent(
    private val ivt: MutableState<JSONObject?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SectionTitle(tr("今日无效流量"), adminRiskIvt(ivt)?.optString("day"))
    }
}
