package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.json.JSONObject

private class MoneyScreenReasonRow8(
  private val items: List<JSONObject>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val o = items[index]
                // Status is shown raw, without translation, unlike the code row. The reason
                // follows the code.
                VcRow(
                  money(o.optLong("amountCents")),
                  "${o.optString("code")} · ${o.optString("reason")}",
                  o.optString("status"),
                )
  }
}
