package com.minedex.nativeapp.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import org.json.JSONObject

private val Danger = Color(0xFFD93A3A)
private val Success = Color(0xFF12A150)

@Composable
private fun CreateCampaignDialog(onDismiss: () -> Unit, onCreated: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var adType by remember { mutableStateOf("CPM") }
    var territory by remember { mutableStateOf("GM") }
    var city by remember { mutableStateOf("") }
    var usp by remember { mutableStateOf("") }
    var cpm by remember { mutableStateOf("12") }
    var budget by remember { mutableStateOf("500") }
    var reach by remember { mutableStateOf("disabled") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    VcDialog(tr("新建计划"), onDismiss) {
        VcField(tr("计划名称"), name, { name = it }, false)
        Text(tr("广告形式"), color = textSub, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("CPM" to tr("开屏"), "CPE" to tr("灵感暂停")).forEach { (v, l) ->
                FilterChip(selected = adType == v, onClick = { adType = v }, label = { Text(l) })
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(tr("投放区域"), color = textSub, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("GM" to tr("大湾区"), "ALL" to tr("全中国")).forEach { (v, l) ->
                FilterChip(selected = territory == v, onClick = { territory = v }, label = { Text(l) })
            }
        }
        if (territory == "GM") VcField(tr("个别城市(空格/逗号分隔)"), city, { city = it }, false)
        Spacer(Modifier.height(8.dp))
        Text(tr("时区反偏移（叠加商圈画像定向）"), color = textSub, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(
                "disabled" to tr("关闭"), "traffic_peak" to tr("上班通勤"),
                "evening" to tr("下班消费"), "family" to tr("家庭周末"),
            ).forEach { (v, l) ->
                FilterChip(selected = reach == v, onClick = { reach = v }, label = { Text(l) })
            }
        }
        Text(
            tr("开启后按商圈客流画像在 06–22 点反偏移排期"),
            color = textSub, fontSize = 11.sp,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        VcField(tr("创意卖点"), usp, { usp = it }, false)
        VcField(
            if (adType == "CPE") tr("单次点击报价 (RM)") else tr("千次展示报价 CPM (RM)"),
            cpm, { cpm = it }, false,
        )
        VcField(tr("投放预算 (RM)"), budget, { budget = it }, false)
        if (err != null) {
            Text(err!!, color = Danger, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
        }
        VcButton(
            tr(if (busy) "提交中…" else "提交审核"),
            enabled = !busy && name.length >= 2 && (cpm.toDoubleOrNull() ?: 0.0) > 0 && (budget.toDoubleOrNull() ?: 0.0) > 0,
        ) {
            busy = true; err = null
            scope.launch {
                try {
                    Api.createCampaign(
                        JSONObject()
                            .put("name", name).put("advertisement_type", adType)
                            .put("target_territory", territory)
                            .put("target_cities", if (territory == "GM") city.filter { it.isLetterOrDigit() || it in "，, " } else "")
                            .put("usp", usp)
                            .put("budget_ad_rm", cpm.toDouble())
                            .put("total_budget_rm", budget.toDouble())
                            .put("reach_mode", reach),
                    )
                    // The caller is notified only when creation succeeds. On failure the dialog
                    // stays open with the error shown, and busy is cleared either way.
                    onCreated()
                } catch (e: Exception) { err = friendly(e) } finally { busy = false }
            }
        }
    }
}

// ── 素材 ─────────────────────────────────────────────────────────────────────

@Composable
private fun CreateCreativeDialog(onDismiss: () -> Unit, onCreated: () -> Unit) {
    val ctx = LocalContext.current
    var campaigns by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var campaignId by remember { mutableStateOf<Long?>(null) }
    var name by remember { mutableStateOf("") }
    var fileUrl by remember { mutableStateOf("") }
    var ctype by remember { mutableStateOf("IMAGE") }
    var w by remember { mutableStateOf<Int?>(null) }
    var h by remember { mutableStateOf<Int?>(null) }
    var duration by remember { mutableStateOf<Long?>(null) }
    var uploading by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs once per dialog. If loading fails, the list is empty, no chip can be picked, and submit
    // stays disabled because campaignId remains null.
    LaunchedEffect(Unit) { campaigns = runCatching { Api.campaigns() }.getOrDefault(emptyList()) }

    fun adopt(url: String, dur: Long?, ww: Int?, hh: Int?) {
        fileUrl = url; duration = dur; w = ww; h = hh
        // The type follows the upload result: a duration means video, and no duration means image.
        ctype = if (dur != null) "VIDEO" else "IMAGE"
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            uploading = true; err = null
            try { val u = Upload.uploadLocal(ctx, uri); adopt(u.url, u.durationMs, u.width, u.height) }
            catch (e: Exception) { err = friendly(e) } finally { uploading = false }
        }
    }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp: android.graphics.Bitmap? ->
        if (bmp == null) return@rememberLauncherForActivityResult
        scope.launch {
            uploading = true; err = null
            try {
                val bytes = java.io.ByteArrayOutputStream()
                    .also { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 88, it) }
                    .toByteArray()
                val u = Upload.uploadBytes(bytes, "image/jpeg")
                adopt(u.url, u.durationMs, u.width, u.height)
            } catch (e: Exception) { err = friendly(e) } finally { uploading = false }
        }
    }

    VcDialog(tr("新建素材"), onDismiss) {
        Text(tr("所属计划"), color = textSub, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only the first three campaigns are offered as choices.
            campaigns.take(3).forEach { cp ->
                val id = cp.optLong("id")
                FilterChip(selected = campaignId == id, onClick = { campaignId = id },
                    label = { Text(cp.optString("name")) })
            }
        }
        Spacer(Modifier.height(8.dp))
        VcField(tr("素材名称"), name, { name = it })
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallBtn(if (uploading) tr("上传中…") else tr("拍照")) {
                // Both buttons ignore taps while an upload runs, so only one upload is in flight
                // at a time.
                if (!uploading) camera.launch(null)
            }
            SmallBtn(tr("相册/文件")) {
                if (!uploading) picker.launch("image/*,video/*")
            }
        }
        if (fileUrl.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(tr("已上传：") + fileUrl.takeLast(28), color = Success, fontSize = 11.sp)
            // Duration is stored in milliseconds, so 12345 ms shows as "12.3s". Missing dimensions
            // show as 0.
            if (duration != null) Text(tr("时长 ") + "%.1f".format(duration!! / 1000.0) + "s · ${w ?: 0}×${h ?: 0}", color = textSub, fontSize = 11.sp)
        }
        if (err != null) { Spacer(Modifier.height(6.dp)); Text(err!!, color = Danger, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(
            if (busy) tr("提交中…") else tr("提交审核"),
            enabled = !busy && campaignId != null && name.length >= 2 && fileUrl.isNotBlank(),
        ) {
            busy = true; err = null
            scope.launch {
                try {
                    Api.createCreative(
                        campaignId!!,
                        JSONObject().put("name", name).put("ctype", ctype)
                            .put("file_key", fileUrl).put("file_url", fileUrl)
                            .put("width", w ?: 0).put("height", h ?: 0)
                            .put("duration_ms", duration ?: 0L),
                    )
                    onCreated()
                } catch (e: Exception) { err = friendly(e) } finally { busy = false }
            }
        }
    }
}
