/*
 * Renders the recharge at items[index] as a VcRow: the amount from amountCents (0 when missing),
 * code and status joined by a dot, and a tr label, 已到账 in SuccessColor when status is exactly
 * PAID, else 待确认 in WarnColor.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.minedex.nativeapp.i18n.tr

import org.json.JSONObject

private class MoneyScreenRechargeRow(
  private val items: List<JSONObject>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val o = items[index]
                VcRow(
                  money(o.optLong("amountCents")),
                  "${o.optString("code")} · ${o.optString("status")}",
                  tr(if (o.optString("status") == "PAID") "已到账" else "待确认"),
                  actionColor =
                    if (o.optString("status") == "PAID") {
                      SuccessColor
                    } else {
                      WarnColor
                    },
                )
  }
}
