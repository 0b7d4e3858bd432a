package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function4
import org.json.JSONObject

/**
 * Renders one audit row, and p2 is the item's index in items.
 */
class AdminAuditItemContent(
    private val items: List<JSONObject>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int,
    ) {
        // Missing fields read as "" or 0. Type and id join with no separator, e.g. "admin ·
        // ORDER42".
        val c =
            items[p2]
        // 0x1c: action, action color and callback use their defaults
        VcRow(
            c.optString("action"),
            c.optString("username") + " · " + c.optString("target_type") + c.optLong(
                "target_id",
            ),
            null,
            Color.Unspecified,
            null,
            p3,
            0,
            0x1c,
        )
    }
}
