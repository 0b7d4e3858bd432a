/*
 * Draws one privacy request from a lazy list as a card with its kind, code and note, plus approve
 * and reject buttons. Both buttons get the same coroutine scope and the shared loading, rows and
 * error states, so their click handlers act on the state of the surrounding screen.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.minedex.nativeapp.i18n.tr

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

internal class AdminPrivacyItemContent(
    private val items: List<Any>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val err: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a JSONObject, even though the list is
        // typed as Any.
        val item = items[index] as JSONObject
        VcCard(Modifier.fillMaxWidth()) {
            // Only a kind of exactly "EXPORT" gets the export label; any other or missing kind
            // shows the deletion label.
            Text(tr(if (item.optString("kind") == "EXPORT") "数据导出" else "数据删除"), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // optString is used, so a missing code or note does not throw.
            Text("${item.optString("code")} · ${item.optString("note")}", color = textSub, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // A new handler object is built on each recomposition, and each one captures this
                // card's item.
                OutlinedButton(onClick = MarkPrivacyHandledClick(scope, item, loading, rows, err)) { Text(tr("通过")) }
                OutlinedButton(onClick = RejectPrivacyClick(scope, item, loading, rows, err)) { Text(tr("驳回")) }
            }
        }
    }
}
