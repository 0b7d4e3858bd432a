package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.json.JSONObject

private class MoneyScreenRefundRow(
  private val items: List<JSONObject>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val o = items[index]
                // Status is shown raw, without translation, unlike the recharge row. The reason
                // follows the code.
                VcRow(
                  money(o.optLong("amountCents")),
                  "${o.optString("code")} · ${o.optString("reason")}",
                  o.optString("status"),
                )
  }
}
