package com.minedex.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

private val Danger = Color(0xFFD93A3A)
private val Success = Color(0xFF12A150)
private val Warn = Color(0xFFD98216)

private fun campaignsTabCampaigns(campaigns: MutableState<List<JSONObject>>): List<JSONObject> = campaigns.value

private fun campaignsTabLoading(loading: MutableState<Boolean>): Boolean = loading.value

private fun campaignsTabSetLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }

private fun campaignsTabError(error: MutableState<String?>): String? = error.value

private fun campaignsTabDialogShown(shown: MutableState<Boolean>): Boolean = shown.value

private fun campaignsTabSetDialogShown(shown: MutableState<Boolean>, value: Boolean) { shown.value = value }

private fun campaignsTabEditTarget(target: MutableState<JSONObject?>): JSONObject? = target.value

private fun campaignsTabOcpxTarget(target: MutableState<JSONObject?>): JSONObject? = target.value

// Loads the campaign list; a failure is recorded as the error message.
private suspend fun campaignsTabReload(loading: MutableState<Boolean>, campaigns: MutableState<List<JSONObject>>, error: MutableState<String?>) {
    campaignsTabSetLoading(loading, true)
    // On failure the previous list stays in place and the exception message, which may be null,
    // becomes the error.
    try { campaignsTabSetCampaigns(campaigns, Api.campaigns()) } catch (e: Exception) { campaignsTabSetError(error, e.message) }
    // This runs after both success and a caught failure, so loading always ends false.
    campaignsTabSetLoading(loading, false)
}

@Composable
private fun CampaignCard(
    c: JSONObject,
    onToggle: () -> Unit,
    onOcpx: () -> Unit,
    onEdit: () -> Unit
) {
    val status = c.optString("status")
    // An unrecognised status is shown as its raw text in the secondary colour.
    val (color, label) = when (status) {
        "PAUSED" -> Warn to tr("已暂停")
        "PENDING" -> brandAccent to tr("待审核")
        "REJECTED" -> Danger to tr("已驳回")
        "ACTIVE" -> Success to tr("投放中")
        else -> textSub to status
    }
    VcCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            // The weight lets the name take the leftover width, keeping the status label at the
            // row's end.
            Text(c.optString("name"), fontWeight = FontWeight.Medium, fontSize = 15.sp, modifier = Modifier.weight(1f))
            Text(label, color = color, fontSize = 12.sp)
        }
        Spacer(Modifier.height(6.dp))
        // Amounts are stored in cents and formatted by money; missing fields read as 0.
        Text("${c.optString("bid_type")} · ${money(c.optLong("bid_price_cents"))} ${tr("· 日预算 ")}${money(c.optLong("daily_budget_cents"))}", color = textSub, fontSize = 12.sp)
        // The flag must read as the number 1; any other value hides the oCPX target line.
        if (c.optLong("ocpx_enabled") == 1L) Text("${tr("oCPX 目标 ")}${money(c.optLong("ocpx_target_cents"))}", color = brandAccent, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only ACTIVE offers pause; every other status, including PENDING and REJECTED, offers
            // start.
            SmallBtn(tr(if (status == "ACTIVE") "暂停" else "启动"), onToggle)
            SmallBtn(tr("改价/预算"), onEdit)
            // oCPX is only offered for conversion-based bid types
            if (listOf("CPA", "CPI", "CPV").contains(c.optString("bid_type"))) {
                SmallBtn("oCPX", onOcpx)
            }
        }
    }
}
