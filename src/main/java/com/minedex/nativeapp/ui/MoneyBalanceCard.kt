/*
 * Renders a balance card as a lazy list item: a small translated label above the balance formatted
 * by money. Reading balance.value inside composition makes the card recompose whenever that state
 * changes.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr

private class MoneyBalanceCard(
    private val isAdv: Boolean,
    private val balance: MutableState<Long>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        VcCard(Modifier.fillMaxWidth()) {
            // When isAdv is true the label says available balance; otherwise it says withdrawable
            // balance.
            Text(if (isAdv) tr("可用余额") else tr("可提现余额"), color = TextSub, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // The large semibold line keeps the amount more prominent than the label.
            Text(money(balance.value), fontSize = 26.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
