/*
 * Index-based row from items[index]: amountCents (0 if absent) goes through money, code and the
 * first ten createdAt characters are joined by " · ", and status follows.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.json.JSONObject

internal fun recordItem(items: List<JSONObject>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    VcRow(money(item.optLong("amountCents")), listOf(item.optString("code"), item.optString("createdAt").take(10)).joinToString(" · "), item.optString("status"))
}
