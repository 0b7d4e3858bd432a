package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/** oCPX settings dialog: switches between manual and automatic bidding and sets the target cost. */
@Composable
private fun OcpxDialog(campaign: JSONObject, onDismiss: () -> Unit, onSaved: () -> Unit) {
    var enabled by remember { mutableStateOf(campaign.optLong("ocpx_enabled") == 1L) }
    // Starts from the saved target; with none it uses bid_price_cents, and with neither it shows
    // 0.
    var target by remember { mutableStateOf(campaign.optLong("ocpx_target_cents", campaign.optLong("bid_price_cents")).toString()) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    VcDialog(tr("自动出价（oCPX）"), onDismiss) {
        Text(tr("按目标单次转化成本每小时调价，单次 ≤10%，夹在初始价 0.5~2 倍。"), color = textSub, fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FilterChip(!enabled, { enabled = false }, label = { Text(tr("手动出价")) })
            FilterChip(enabled, { enabled = true }, label = { Text(tr("自动出价")) })
        }
        Spacer(Modifier.height(8.dp))
        // Only digits are kept, so the target can never be negative or fractional.
        VcField(tr("目标成本（分）"), target, { target = it.filter { c -> c.isDigit() } }, true)
        Spacer(Modifier.height(12.dp))
        VcButton(tr(if (busy) "保存中…" else "保存"), !busy, {
            scope.launch {
                val id = campaign.optString("campaign_id").ifEmpty { campaign.optString("id") }
                busy = true
                // Request errors land in onFailure instead of escaping, so busy is always reset
                // below.
                val r = runCatching {
                    runBlocking {
                        Api.postJson("api_v2/ocpx/campaigns/$id/update-ocpx", JSONObject()
                            .put("ocpx_enabled", if (enabled) 1 else 0)
                            .put("ocpx_target_cents", target.toLongOrNull() ?: 0))
                    }
                }
                busy = false
                r.onSuccess {
                    // Only code 1 counts as saved and calls onSaved; any other code shows
                    // Api.res(it) as the status.
                    if (it.optInt("code") == 1) { APP.status(tr("已保存 oCPX 设置")); onSaved() } else APP.status(Api.res(it))
                }.onFailure { e -> APP.status(e.message ?: tr("请求失败")) }
            }
        })
    }
}
