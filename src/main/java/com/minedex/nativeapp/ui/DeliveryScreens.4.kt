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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch

// Colour used for error text.
private val Danger = Color(0xFFD93A3A)
@Composable
private fun CreateCampaignDialog(onDismiss: () -> Unit, onCreated: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var bidType by remember { mutableStateOf("CPM") }
    // Amounts are held as text in cents: "1000" becomes bidCents 1000.
    var bid by remember { mutableStateOf("1000") }
    var daily by remember { mutableStateOf("20000") }
    var total by remember { mutableStateOf("200000") }
    // While busy is true the button is disabled, so one tap starts at most one request.
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    VcDialog(tr("新建计划"), onDismiss) {
        VcField(tr("计划名称"), name, onChange = { name = it })
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // bidType holds one value, so exactly one chip is selected.
            listOf("CPM", "CPC", "CPA", "CPI").forEach { b ->
                FilterChip(
                    selected = bidType == b,
                    onClick = { bidType = b },
                    label = { Text(b) },
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        VcField(tr("出价（分）"), bid, numeric = true, onChange = { bid = it })
        Spacer(Modifier.height(8.dp))
        VcField(tr("日预算（分）"), daily, numeric = true, onChange = { daily = it })
        Spacer(Modifier.height(8.dp))
        VcField(tr("总预算（分）"), total, numeric = true, onChange = { total = it })
        err?.let { Spacer(Modifier.height(6.dp)); Text(it, color = Danger, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(
            title = if (busy) tr("提交中…") else tr("创建"),
            enabled = !busy && name.length >= 2,
            onClick = {
                busy = true; err = null
                scope.launch {
                    // A bid that does not parse as an Int, including an empty or too-large value,
                    // is sent as 0. Unparsable budgets are sent as null. For example, "12.5" gives
                    // bidCents 0.
                    try {
                        CampaignsApi.create(
                            CreateCampaignBody(
                                name = name, bidType = bidType,
                                bidCents = bid.toIntOrNull() ?: 0,
                                dailyBudgetCents = daily.toIntOrNull(),
                                totalBudgetCents = total.toIntOrNull(),
                            )
                        )
                        // Reached only if create does not throw. Any failure sets err from the
                        // caught error instead, and finally clears busy either way.
                        onCreated()
                    } catch (e: Throwable) { err = e.dartMessage(tr("创建失败")) } finally { busy = false }
                }
            },
        )
    }
}
