/*
 * Draws one config row for a lazy list: invoke shows the entry's key and a shortened value, and
 * attaches an edit action bound to that row and the shared target state.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.i18n.tr
import kotlin.jvm.functions.Function4
import org.json.JSONObject

class AdminConfigsItemContent(
    private val items: List<JSONObject>,
    private val targetState: MutableState<JSONObject?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val c =
            items[index]
        // A missing value shows as "", and a JSON null shows as "null". Longer values are cut to
        // 40 characters, so a 100-character value shows only its first 40.
        VcRow(
            c.optString("key"),
            (c.opt("value")?.toString() ?: "").take(40),
            tr("\u6539"),
            brandAccent,
            AdminConfigsEditAction(c, targetState),
            composer,
            0,
            0,
        )
    }
}
