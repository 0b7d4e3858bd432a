/*
 * Draws the client at index i through VcRow, passing the name, then the code joined with the
 * balance, then the spend amount.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.minedex.nativeapp.i18n.tr

import org.json.JSONObject

private class ClientsTabRowContent(
    private val items: List<JSONObject>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val rowData = items[i]
        VcRow(
            rowData.optString("name"),
            rowData.optString("code") + tr(" · 余额 ") + money(rowData.optLong("balanceCents")),
            money(rowData.optLong("spendCents")),
        )
    }
}
