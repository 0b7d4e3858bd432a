package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import org.json.JSONObject

private val Danger = Color(0xFFD93A3A)

/** Edit a campaign's bid (分) and budgets (分) — 调整出价与预算. */
@Composable
private fun EditCampaignDialog(c: JSONObject, onDismiss: () -> Unit, onSaved: () -> Unit) {
    // A missing key reads as 0, so an absent value shows as "0" rather than an empty field.
    val bid = remember { mutableStateOf(c.optLong("bid_price_cents").toString()) }
    val daily = remember { mutableStateOf(c.optLong("daily_budget_cents").toString()) }
    val total = remember { mutableStateOf(c.optLong("total_budget_cents").toString()) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    VcDialog(tr("调整出价与预算"), onDismiss) {
        Text(c.optString("name"), color = textSub, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        VcField(tr("出价（分）"), bid.value, { bid.value = it }, number = true)
        Spacer(Modifier.height(8.dp))
        VcField(tr("日预算（分）"), daily.value, { daily.value = it }, number = true)
        Spacer(Modifier.height(8.dp))
        VcField(tr("总预算（分）"), total.value, { total.value = it }, number = true)
        err.value?.let { Spacer(Modifier.height(6.dp)); Text(it, color = Danger, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        // The busy flag disables the button while a save is in flight. It is cleared only on
        // failure, so after a success the button stays disabled and cannot send a second save.
        VcButton(tr(if (busy.value) "保存中…" else "保存"), enabled = !busy.value, onClick = {
            busy.value = true; err.value = null
            scope.launch {
                // Blank or non-numeric input becomes null here rather than raising an error.
                ApiClient.editCampaign(c.optString("id"),
                    bid.value.trim().toLongOrNull(),
                    daily.value.trim().toLongOrNull(),
                    total.value.trim().toLongOrNull(),
                ).fold(
                    onSuccess = { onSaved() },
                    onFailure = { err.value = it.message ?: tr("保存失败"); busy.value = false },
                )
            }
        })
    }
}
