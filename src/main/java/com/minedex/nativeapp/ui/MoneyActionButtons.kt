/*
 * Builds a lazy-list item holding a row of small buttons spaced 8dp apart, whose clicks only set
 * the given MutableState flags to true; nothing here sets them back to false.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.minedex.nativeapp.i18n.tr

internal fun moneyActionButtons(
    isAdv: Boolean,
    showRefund: MutableState<Boolean>,
    showWithdraw: MutableState<Boolean>,
    showInvoice: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // isAdv picks one first button, refund when true and withdraw when false, and the invoice
        // button after it always shows.
        if (isAdv) SmallBtn(tr("申请退款"), { showRefund.value = true }) else SmallBtn(tr("申请提现"), { showWithdraw.value = true })
        SmallBtn(tr("申请发票"), { showInvoice.value = true })
    }
}
