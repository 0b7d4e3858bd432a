/*
 * Draws one audit row for a lazy list: invoke looks up the JSONObject at index and hands its
 * fields to VcRow along with the caller's composer.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function4
import org.json.JSONObject

/**
 * Renders the audit row at index in items.
 */
class AdminAuditItemContent(
    private val items: List<JSONObject>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // An index outside items throws. Missing keys give "" or 0, and type and id are joined
        // with no gap, so username ann, type order and id 7 give "ann · order7".
        val c =
            items[index]
        // 0x1c: action, action color and callback use their defaults
        VcRow(
            c.optString("action"),
            c.optString("username") + " · " + c.optString("target_type") + c.optLong(
                "target_id",
            ),
            null,
            Color.Unspecified,
            null,
            composer,
            0,
            0x1c,
        )
    }
}
