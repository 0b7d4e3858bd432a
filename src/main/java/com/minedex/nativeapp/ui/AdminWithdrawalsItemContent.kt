/*
 * Renders one withdrawal entry of a lazy list as a card showing the amount, an identifier line and
 * two action buttons. The constructor captures the row list, a coroutine scope and three shared
 * states (loading, rows, err). These are passed unchanged into each button's click handler along
 * with the row's JSONObject. invoke ignores its LazyItemScope argument and uses only the index.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.minedex.nativeapp.i18n.tr

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

class AdminWithdrawalsItemContent(
  private val items: List<JSONObject>,
  private val scope: CoroutineScope,
  private val loading: MutableState<Boolean>,
  private val rows: MutableState<List<JSONObject>>,
  private val err: MutableState<String?>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope, index: Int) {
    // index must lie within items, or the lookup throws.
    val w: JSONObject = items[index]
    VcCard(Modifier.fillMaxWidth()) {
      // optLong yields 0 when amountCents is absent, so such rows show money(0).
      Text(
        text = money(w.optLong("amountCents")),
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
      )
      // Absent fields show as empty text or 0; for example, code "W1", partyType "user" and
      // partyId 7 give "W1 · user#7".
      Text(
        text = w.optString("code") + " · " + w.optString("partyType") + "#" + w.optLong("partyId"),
        color = textSub,
        fontSize = 12.sp,
      )
      Spacer(modifier = Modifier.height(8.dp))
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A fresh handler holding this row's object and the shared states is built on every
        // recomposition.
        OutlinedButton(
          onClick = AdminWithdrawalsApprove(scope, w, loading, rows, err),
        ) { Text(tr("通过")) }
        OutlinedButton(
          onClick = AdminWithdrawalsPay(scope, w, loading, rows, err),
        ) { Text(tr("打款")) }
      }
    }
  }
}
