/*
 * Draws one creative from items as a card in a lazy list: its name, a line with code, type and an
 * optional duration, then approve and reject buttons. The approve button gets the coroutine scope
 * with the loading and rows states through AdminReviewApproveAction. The reject button passes only
 * the creative and rejectTarget to AdminReviewRejectAction.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.minedex.nativeapp.i18n.tr

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

class ItemsItemContent(
    private val items: List<JSONObject>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val rejectTarget: MutableState<JSONObject?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val c = items[i]
        VcCard(Modifier.fillMaxWidth()) {
            androidx.compose.material3.Text(
                c.optString("name"),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // optLong gives 0 when duration_ms is absent or not a number, and zero or negative
            // values become null so no duration is shown.
            val durationMs = c.optLong("duration_ms").takeIf { it > 0 }
            // Milliseconds become seconds with one decimal, e.g. 1500 gives " · 1.5s"; with no
            // duration the suffix is empty.
            val durationText = durationMs?.let { " · ${"%.1f".format(it / 1000.0)}s" }.orEmpty()
            androidx.compose.material3.Text(
                "${c.optString("code")} · ${c.optString("type")}$durationText",
                color = textSub, fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each recomposition builds a new action object that captures this card's
                // creative.
                OutlinedButton(
                    onClick = AdminReviewApproveAction(scope, c, loading, rows),
                ) { androidx.compose.material3.Text(tr("通过")) }
                OutlinedButton(
                    onClick = AdminReviewRejectAction(c, rejectTarget),
                ) { androidx.compose.material3.Text(tr("驳回")) }
            }
        }
    }
}
