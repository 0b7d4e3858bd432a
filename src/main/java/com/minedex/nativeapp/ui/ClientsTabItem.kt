/*
 * Shows the clients-tab summary card: a total commission amount read from the data state and a
 * count of entries in the clients array.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.minedex.nativeapp.i18n.tr

import org.json.JSONArray
import org.json.JSONObject

/** 代理 TAB：战绩汇总（总返佣 + 名下客户数）。 */
@Composable
internal fun LazyItemScope.ClientsTab(clients: JSONArray?, data: State<JSONObject?>) {
    VcCard(Modifier.fillMaxWidth()) {
        Text(tr("累计返佣"), color = textSub, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        // Reading data.value here ties this text to that state; a null object gives 0 cents, and
        // optLong also gives 0 for a missing key.
        Text(
            money(data.value?.optLong("totalCommissionCents") ?: 0L),
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        // A null clients array shows a count of 0 between the two translated pieces.
        Text(tr("名下客户 ") + (clients?.length() ?: 0) + tr(" 位"), color = textSub, fontSize = 12.sp)
    }
}
