package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.json.JSONObject

private class MoneyScreenInvoiceRow(
  private val items: List<JSONObject>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val o = items[index]
                // A missing amountCents reads as 0 through optLong, so the row shows a zero
                // amount.
                VcRow(
                  money(o.optLong("amountCents")),
                  o.optString("title"),
                  o.optString("status"),
                )
  }
}
