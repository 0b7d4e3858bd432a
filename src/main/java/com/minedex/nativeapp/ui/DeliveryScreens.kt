/*
 * Builds the delivery screen with Jetpack Compose, made of three tabs: a campaign list with
 * create, edit and oCPX dialogs, a creative list with an upload-and-submit dialog, and a spend
 * total summed on the client. Each tab keeps its state in remembered MutableState values, loads
 * through Api in a LaunchedEffect when it enters composition, and then shows a spinner, an error
 * box or its content. A dialog opens when a flag or target row is set. It reports back through
 * onCreated or onSaved, and the tab then clears that flag or target and reloads its list. Small
 * accessor functions read and write MutableState holders, so helpers outside the composables can
 * share the same state.
 */
package com.minedex.nativeapp.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.data.ApiError
import com.minedex.nativeapp.data.Cumulize
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// The advertiser's 投放 tab: campaigns, creatives and cumulative spend under three chips.
@Composable
fun DeliveryScreen() {
    // Index of the selected chip: 0 shows campaigns, 1 shows creatives, and any other value shows
    // the spend total. Only the selected tab is composed, so leaving a tab drops its remembered
    // state. Coming back runs its LaunchedEffect again and fetches everything anew.
    var tab by remember { mutableStateOf(0) }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        VcHeader(tr("投放"), tr("计划 · 素材 · 累计"))
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(tr("计划"), tr("素材"), tr("累计")).forEachIndexed { i, l -> FilterChip(selected = tab == i, onClick = { tab = i }, label = { Text(l, fontSize = 12.sp) }) }
        }
        when (tab) { 0 -> CampaignsTab(); 1 -> CreativesTab(); else -> CumulizeTab() }
    }
}

// Cumulative spend, summed on the client over campaigns, ad groups and ads
// (recycle-deleted=false). Sums never filter by opt_status.
@Composable
private fun CumulizeTab() {
    // Loading starts true, so the spinner shows until the effect ends. If the load fails, the
    // three counters and the total stay at 0.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var campaigns by remember { mutableStateOf(0) }
    var groups by remember { mutableStateOf(0) }
    var ads by remember { mutableStateOf(0) }
    var total by remember { mutableStateOf(0.0) }

    // Keyed on Unit, this runs once each time the tab enters composition. Loading is set false
    // after both success and failure, because that line sits outside the try.
    LaunchedEffect(Unit) {
        val api = Api.get()
        // coroutineScope rethrows a failed level to the catch below instead of cancelling the effect.
        try { coroutineScope {
            val levels = Cumulize.levels()
            // GET the three levels concurrently, recycle-deleted=false.
            val cDef = async { api.getList("campaigns", mapOf("page_size" to "500", "recycle-deleted" to "false")) }
            val gDef = async { api.getList("adgroups", mapOf("page_size" to "500", "recycle-deleted" to "false")) }
            val aDef = async { api.getList("ads", mapOf("page_size" to "500", "recycle-deleted" to "false")) }
            // The three requests already run side by side, so awaiting them in a fixed order costs
            // nothing. The first failure that surfaces ends the scope, and the other requests are
            // cancelled.
            val cs = cDef.await()
            val gs = gDef.await()
            val adRows = aDef.await()
            var sum = 0.0
            // Cumulize.levels decides which levels are summed and in what order. Any name other
            // than "campaigns" or "adgroups" falls to the else branch and is treated as the ad
            // rows. A level missing from the list leaves its counter at 0.
            for (level in levels) {
                val list = when (level) {
                    "campaigns" -> cs
                    "adgroups" -> {
                        // campaign_id whitelist (fail-soft): drop orphaned adgroup rows.
                        val v = Cumulize.validChildRows(cs, gs)
                        // The count skips deleted rows, but the validated list v is still what
                        // gets summed below.
                        groups = Cumulize.filterNotDeleted(v).size
                        v
                    }
                    else -> {
                        // adgroup_id whitelist (fail-soft).
                        val v = Cumulize.validChildRows(gs, adRows)
                        ads = Cumulize.filterNotDeleted(v).size
                        v
                    }
                }
                if (level == "campaigns") campaigns = Cumulize.filterNotDeleted(list).size
                // Each level adds its own sum from the unfiltered list. For example, level sums of
                // 120.5, 30.0 and 9.5 give a total of 160.0.
                sum += Cumulize.levelAccSum(list, level)
            }
            // The total is written only after every level has been added. A failure part way
            // through leaves the earlier value, which is 0 on the first load.
            total = sum
            error = null
        } } catch (e: Exception) {
            // The message replaces the whole card. The counters keep whatever values were set
            // before the failure.
            error = "❌ 加载失败：${e.message}"
        }
        loading = false
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The spinner comes first, then the error box, and the card only after a load with no
        // error.
        if (loading) {
            CircularProgressIndicator()
        } else if (error != null) {
            EmptyBox(error!!)
        } else {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, MinedexColors.Line),
            ) {
                Column(Modifier.padding(12.dp)) {
                    // Cumulize.fmtMoney formats the double total, and the 元 unit is added here.
                    Text(
                        "${Cumulize.fmtMoney(total)} 元",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Black,
                        color = MinedexColors.Ink,
                    )
                    // This caption says the total includes deleted rows, and the line below says
                    // the counts exclude them. Both match the code above: sums use the unfiltered
                    // lists, while counts go through filterNotDeleted.
                    Text("累计投放（广告账户口径，含DELETED）", style = MaterialTheme.typography.bodySmall, color = MinedexColors.Muted)
                    Text(
                        "含 计划$campaigns · 组$groups · 广告$ads（不含已删除）",
                        style = MaterialTheme.typography.bodySmall,
                        color = MinedexColors.Muted2,
                    )
                }
            }
        }
    }
}

// Campaign list; the create, OCPX and edit dialogs reload it when done.
@Composable
private fun CampaignsTab() {
    // The MutableState object and a delegated var are both kept. The var is for reading and
    // writing inside this function. The object is passed to CampaignsTabItem, so code there works
    // on the very same value.
    val rowsState = remember { mutableStateOf(listOf<JSONObject>()) }; var rows by rowsState
    val loadingState = remember { mutableStateOf(true) }; var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    var showCreate by remember { mutableStateOf(false) }
    val ocpxState = remember { mutableStateOf<JSONObject?>(null) }; var ocpxTarget by ocpxState
    val editState = remember { mutableStateOf<JSONObject?>(null) }; var editTarget by editState
    val scope = rememberCoroutineScope()

    // Shared by the first load and by every dialog callback. Setting loading to true swaps the
    // whole list for the spinner until the call returns. A success clears any earlier error. A
    // failure keeps the old rows, but the error branch hides them.
    suspend fun reload() {
        loading = true
        runCatching { rows = Api.campaigns() }
            .onSuccess { error = null }
            .onFailure { error = "❌ 加载失败：${it.message}" }
        loading = false
    }

    // Runs once each time the tab enters composition. Later loads come only from the dialog
    // callbacks.
    LaunchedEffect(Unit) { reload() }

    when {
        loading -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(40.dp))
            CircularProgressIndicator()
        }
        // The error is checked only once loading is false, and it replaces the header and the
        // create button as well.
        error != null -> EmptyBox(error!!)
        else -> LazyColumn(
            Modifier.padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("计划 · 今日 · 按创建时间", Modifier.weight(1f)
                        , style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Black, color = MinedexColors.Ink)
                    // This only sets the flag. The dialog itself is composed after the when block
                    // below.
                    Button(onClick = { showCreate = true }) { Text("＋ 新建计划") }
                }
            }
            // With no rows, the header, the create button and the footer note still show around
            // the placeholder.
            if (rows.isEmpty()) item { EmptyBox("无数据") }
            // Each row is a CampaignCard with pause/start, edit and oCPX.
            items(rows.size) { i -> CampaignsTabItem(rows, i, scope, loadingState, rowsState, errorState, ocpxState, editState) }
            item { Text("注：各层独立分页（接口单页上限50），逐页全取", color = MinedexColors.Muted2
                , style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold) }
        }
    }

    // The dialog is composed after the list, so it appears over it. onCreated closes the dialog
    // first and then starts the reload in the tab's scope.
    if (showCreate) {
        CreateCampaignDialog(
            onDismiss = { showCreate = false },
            onCreated = { showCreate = false; scope.launch { reload() } },
        )
    }
    // The dialog gets the row as loaded; after onSaved the target is cleared and the list is
    // refetched, so that snapshot is not reused.
    ocpxTarget?.let { c ->
        OcpxDialog(
            campaign = c,
            onDismiss = { ocpxTarget = null },
            onSaved = { ocpxTarget = null; scope.launch { reload() } },
        )
    }
    // Same pattern as the oCPX target: a non-null editTarget shows the dialog, and both callbacks
    // set it back to null.
    editTarget?.let { c ->
        EditCampaignDialog(
            c = c,
            onDismiss = { editTarget = null },
            onSaved = { editTarget = null; scope.launch { reload() } },
        )
    }
}

/**
 * Short aliases for colour values defined elsewhere, used by the card and the dialogs in this
 * file.
 */
internal val Danger = DangerColor
internal val Success = SuccessColor
internal val Warn = WarnColor

/**
 * Each accessor reads or writes a MutableState passed in, so code outside CampaignsTab can work on
 * the same state objects.
 */
private fun campaignsTabCampaigns(campaigns: MutableState<List<JSONObject>>): List<JSONObject> = campaigns.value

private fun campaignsTabLoading(loading: MutableState<Boolean>): Boolean = loading.value

private fun campaignsTabSetLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }

private fun campaignsTabError(error: MutableState<String?>): String? = error.value

private fun campaignsTabDialogShown(shown: MutableState<Boolean>): Boolean = shown.value

private fun campaignsTabSetDialogShown(shown: MutableState<Boolean>, value: Boolean) { shown.value = value }

private fun campaignsTabEditTarget(target: MutableState<JSONObject?>): JSONObject? = target.value

private fun campaignsTabOcpxTarget(target: MutableState<JSONObject?>): JSONObject? = target.value

private fun campaignsTabSetCampaigns(campaigns: MutableState<List<JSONObject>>, value: List<JSONObject>) { campaigns.value = value }

private fun campaignsTabSetError(error: MutableState<String?>, value: String?) { error.value = value }

// Loads the campaign list; a failure is recorded as the error message.
internal suspend fun campaignsTabReload(loading: MutableState<Boolean>, campaigns: MutableState<List<JSONObject>>, error: MutableState<String?>) {
    // Unlike the local reload in CampaignsTab, a success here leaves any earlier error value in
    // place. A failure stores e.message with no prefix, and that message may be null.
    campaignsTabSetLoading(loading, true)
    try { campaignsTabSetCampaigns(campaigns, Api.campaigns()) } catch (e: Exception) { campaignsTabSetError(error, e.message) }
    campaignsTabSetLoading(loading, false)
}

@Composable
internal fun CampaignCard(
    c: JSONObject,
    onToggle: () -> Unit,
    onOcpx: () -> Unit,
    onEdit: () -> Unit
) {
    // The status drives both the coloured badge and the label on the toggle button below.
    val status = c.optString("status")
    // Known statuses map to a colour and a translated label. Any other value is shown raw in
    // textSub colour; for example, "ARCHIVED" appears as "ARCHIVED".
    val (color, label) = when (status) {
        "PAUSED" -> Warn to tr("已暂停")
        "PENDING" -> brandAccent to tr("待审核")
        "REJECTED" -> Danger to tr("已驳回")
        "ACTIVE" -> Success to tr("投放中")
        else -> textSub to status
    }
    VcCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text(c.optString("name"), fontWeight = FontWeight.Medium, fontSize = 15.sp, modifier = Modifier.weight(1f))
            Text(label, color = color, fontSize = 12.sp)
        }
        Spacer(Modifier.height(6.dp))
        // optLong gives 0 for a missing field, so a row with no bid_price_cents still shows
        // money(0) rather than failing.
        Text("${c.optString("bid_type")} · ${money(c.optLong("bid_price_cents"))} ${tr("· 日预算 ")}${money(c.optLong("daily_budget_cents"))}", color = textSub, fontSize = 12.sp)
        // The target line appears only when ocpx_enabled reads as 1. A missing field or any other
        // number hides it.
        if (c.optLong("ocpx_enabled") == 1L) Text("${tr("oCPX 目标 ")}${money(c.optLong("ocpx_target_cents"))}", color = brandAccent, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Any status other than ACTIVE, including PAUSED, PENDING and REJECTED, shows the
            // start label. The card only calls onToggle and leaves the request to the caller.
            SmallBtn(tr(if (status == "ACTIVE") "暂停" else "启动"), onToggle)
            SmallBtn(tr("改价/预算"), onEdit)
            // oCPX is only offered for conversion-based bid types
            if (listOf("CPA", "CPI", "CPV").contains(c.optString("bid_type"))) {
                SmallBtn("oCPX", onOcpx)
            }
        }
    }
}


/** Edit a campaign's bid (分) and budgets (分) — 调整出价与预算. */
@Composable
private fun EditCampaignDialog(c: JSONObject, onDismiss: () -> Unit, onSaved: () -> Unit) {
    // remember has no keys, so the fields are read from the row once, when the dialog enters
    // composition. CampaignsTab clears editTarget on close, so each opening starts from the row as
    // loaded. For example, bid_price_cents 1500 starts the field as "1500".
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
        // busy disables the button while the request runs. On success it stays true, because
        // onSaved removes the dialog. On failure it is reset, so the user can try again.
        VcButton(tr(if (busy.value) "保存中…" else "保存"), enabled = !busy.value, onClick = {
            busy.value = true; err.value = null
            scope.launch {
                // Blank or non-numeric input is sent as 0 rather than raising an error.
                runCatching { Api.updateCampaign(c.optLong("id"),
                    bid.value.trim().toLongOrNull() ?: 0,
                    daily.value.trim().toLongOrNull() ?: 0,
                    total.value.trim().toLongOrNull() ?: 0,
                ) }.fold(
                    onSuccess = { onSaved() },
                    onFailure = { err.value = it.message ?: tr("保存失败"); busy.value = false },
                )
            }
        })
    }
}

@Composable
private fun CreateCampaignDialog(onDismiss: () -> Unit, onCreated: () -> Unit) {
    // Amounts are in cents. The defaults are a bid of 1000, a daily budget of 20000 and a total
    // budget of 200000.
    var name by remember { mutableStateOf("") }
    var bidType by remember { mutableStateOf("CPM") }
    var bid by remember { mutableStateOf("1000") }
    var daily by remember { mutableStateOf("20000") }
    var total by remember { mutableStateOf("200000") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    VcDialog(tr("新建计划"), onDismiss) {
        VcField(tr("计划名称"), name, onChange = { name = it })
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Creation offers four bid types, but CampaignCard shows the oCPX button only for CPA,
            // CPI and CPV. So a campaign created as CPM or CPC gets no oCPX button, while CPA and
            // CPI campaigns do.
            listOf("CPM", "CPC", "CPA", "CPI").forEach { b ->
                FilterChip(
                    selected = bidType == b,
                    onClick = { bidType = b },
                    label = { Text(b) },
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        VcField(tr("出价（分）"), bid, number = true, onChange = { bid = it })
        Spacer(Modifier.height(8.dp))
        VcField(tr("日预算（分）"), daily, number = true, onChange = { daily = it })
        Spacer(Modifier.height(8.dp))
        VcField(tr("总预算（分）"), total, number = true, onChange = { total = it })
        err?.let { Spacer(Modifier.height(6.dp)); Text(it, color = Danger, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(
            title = if (busy) tr("提交中…") else tr("创建"),
            enabled = !busy && name.length >= 2,
            onClick = {
                busy = true; err = null
                scope.launch {
                    // An amount that does not parse as a Long, including an empty value, is sent as 0.
                    // For example, "12.5" gives bidCents 0.
                    try {
                        Api.createCampaign(
                            name = name, bidType = bidType,
                            bidCents = bid.toLongOrNull() ?: 0L,
                            dailyCents = daily.toLongOrNull() ?: 0L,
                            totalCents = total.toLongOrNull() ?: 0L,
                        )
                        // onCreated runs only after createCampaign returns without throwing. The
                        // finally resets busy on both paths, which on success happens after
                        // onCreated has already closed the dialog.
                        onCreated()
                    } catch (e: Throwable) { err = e.message ?: tr("创建失败") } finally { busy = false }
                }
            },
        )
    }
}

/** OcpxDialog's status line (also ocpxSave's), shown as a Toast on the main thread (the save may resume on another). */
internal object APP {
    /**
     * ctx is lateinit and is set only when an OcpxDialog is composed. status must therefore not
     * run before some OcpxDialog has been composed, or reading ctx throws.
     */
    lateinit var ctx: Context
    fun status(msg: String) { Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() } }
}

/** oCPX settings dialog: switches between manual and automatic bidding and sets the target cost. */
@Composable
private fun OcpxDialog(campaign: JSONObject, onDismiss: () -> Unit, onSaved: () -> Unit) {
    // The initial mode comes from the row: automatic only when ocpx_enabled reads as 1.
    var enabled by remember { mutableStateOf(campaign.optLong("ocpx_enabled") == 1L) }
    // The target starts from ocpx_target_cents and falls back to bid_price_cents only when that
    // key is absent. For example, a row with no target and a bid of 1200 starts at "1200".
    var target by remember { mutableStateOf(campaign.optLong("ocpx_target_cents", campaign.optLong("bid_price_cents")).toString()) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Set on every composition, and to the application context rather than the Activity's, so APP
    // keeps no reference to a screen.
    APP.ctx = LocalContext.current.applicationContext
    VcDialog(tr("自动出价（oCPX）"), onDismiss) {
        Text(tr("按目标单次转化成本每小时调价，单次 ≤10%，夹在初始价 0.5~2 倍。"), color = textSub, fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FilterChip(!enabled, { enabled = false }, label = { Text(tr("手动出价")) })
            FilterChip(enabled, { enabled = true }, label = { Text(tr("自动出价")) })
        }
        Spacer(Modifier.height(8.dp))
        // Non-digit characters are dropped as they are typed, so "12a3" becomes "123". An empty
        // target is sent as 0.
        VcField(tr("目标成本（分）"), target, { target = it.filter { c -> c.isDigit() } }, true)
        Spacer(Modifier.height(12.dp))
        VcButton(tr(if (busy) "保存中…" else "保存"), !busy, {
            scope.launch {
                // campaign_id is used first, and id is the fallback when campaign_id is missing or
                // empty. If neither holds a number, toLong throws inside the runCatching below,
                // and the result is a failure Toast.
                val id = campaign.optString("campaign_id").ifEmpty { campaign.optString("id") }
                // busy is set inside the coroutine, so the button turns disabled once the launched
                // block starts. It is reset before the result is handled.
                busy = true
                val r = runCatching { Api.setOcpx(id.toLong(), enabled, target.toLongOrNull() ?: 0) }
                busy = false
                // On success, a Toast shows and onSaved clears ocpxTarget and reloads the list. On
                // failure, only the message Toast shows, and the dialog stays open with its
                // values.
                r.onSuccess { APP.status(tr("已保存 oCPX 设置")); onSaved() }.onFailure { e -> APP.status(e.message ?: tr("请求失败")) }
            }
        })
    }
}

// ============================================================================
// creative
// ============================================================================
// ---------- creative ----------
@Composable
private fun CreativesTab() {
    // Plain MutableState holders without delegation, read through the small helper functions that
    // follow the tab.
    val loading = remember { mutableStateOf(true) }
    val rows = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    val err = remember { mutableStateOf<String?>(null) }
    val showCreate = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    suspend fun reload() {
        // The error is cleared before the fetch, so a retry starts with no message.
        loading.value = true; err.value = null
        // An ApiError keeps its own message, which may be null. Any other throwable falls back to
        // toString when it has no message. The finally resets loading on every path.
        try { rows.value = Api.creatives() }
        catch (e: ApiError) { err.value = e.message }
        catch (e: Throwable) { err.value = e.message ?: e.toString() }
        finally { loading.value = false }
    }
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = 14.dp)) {
            // This only sets the flag. The dialog is composed at the end of the function.
            VcButton(tr("+ 新建素材（相机 / 相册 / 视频）")) { setShowCreate(showCreate, true) }
            Spacer(Modifier.height(8.dp))
        }

        when {
            // The checks run in order: loading, then error, then an empty list, then the list
            // itself. An error therefore hides any rows left from an earlier load.
            isLoading(loading) -> Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
                Spacer(Modifier.height(30.dp)); CircularProgressIndicator()
            }
            creativesError(err) != null -> EmptyBox(creativesError(err)!!)
            creativesRows(rows).isEmpty() -> EmptyBox(tr("还没有素材"))
            else -> LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val list = creativesRows(rows)
                // Each row is a CreativesTabItem: type, duration, size, transcode state and status.
                items(list.size) { i -> with(CreativesTabItem(list)) { Item(i) } }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    }

    // onCreated closes the dialog and reloads the creative list. onDismiss only closes it.
    if (isShowingCreate(showCreate)) {
        CreateCreativeDialog(
            onDismiss = { setShowCreate(showCreate, false) },
            onCreated = { setShowCreate(showCreate, false); scope.launch { reload() } }
        )
    }
}

/**
 * Accessors over the MutableState holders of CreativesTab.
 */
private fun setShowCreate(s: MutableState<Boolean>, value: Boolean) { s.value = value }
private fun isShowingCreate(s: MutableState<Boolean>): Boolean = s.value
private fun isLoading(s: MutableState<Boolean>): Boolean = s.value
private fun creativesError(s: MutableState<String?>): String? = s.value
private fun creativesRows(s: MutableState<List<JSONObject>>): List<JSONObject> = s.value

// ── 素材 ─────────────────────────────────────────────────────────────────────

@Composable
private fun CreateCreativeDialog(onDismiss: () -> Unit, onCreated: () -> Unit) {
    // This context is handed to the picker's upload block together with the chosen uri.
    val ctx = LocalContext.current
    var campaigns by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    // The MutableState objects are kept as values so they can be passed to the upload and submit
    // blocks. Those blocks write the same state this dialog reads.
    val campaignIdS = remember { mutableStateOf<Long?>(null) }; var campaignId by campaignIdS
    val nameS = remember { mutableStateOf("") }; var name by nameS
    val fileUrlS = remember { mutableStateOf("") }; val fileUrl by fileUrlS
    // Starts as "IMAGE". uploadBytes sets it again after each upload, from that upload's result.
    val ctypeS = remember { mutableStateOf("IMAGE") }
    val wS = remember { mutableStateOf<Int?>(null) }; val w by wS
    val hS = remember { mutableStateOf<Int?>(null) }; val h by hS
    val durationS = remember { mutableStateOf<Long?>(null) }; val duration by durationS
    val uploadingS = remember { mutableStateOf(false) }; val uploading by uploadingS
    val busyS = remember { mutableStateOf(false) }; val busy by busyS
    val errS = remember { mutableStateOf<String?>(null) }; val err by errS
    val scope = rememberCoroutineScope()

    // A failed campaign fetch leaves the list empty. No chip then appears, and submit stays
    // disabled because campaignId remains null.
    LaunchedEffect(Unit) { campaigns = runCatching { Api.campaigns() }.getOrDefault(emptyList()) }

    // GetContent gives null when the user backs out of the picker, and then nothing changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch(block = PickedFileUploadBlock(ctx, uri, errS, uploadingS, fileUrlS, durationS, ctypeS, wS, hS))
    }
    // TakePicturePreview gives a Bitmap, or null when the camera is cancelled.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp: android.graphics.Bitmap? ->
        if (bmp == null) return@rememberLauncherForActivityResult
        scope.launch(block = CameraUploadBlock(bmp, uploadingS, fileUrlS, durationS, ctypeS, wS, hS, errS))
    }

    VcDialog(tr("新建素材"), onDismiss) {
        Text(tr("所属计划"), color = textSub, fontSize = 12.sp)
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Only the first three campaigns are offered as chips, and campaignId stores the
            // chosen row's id field.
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
                // The camera does not start while an upload is in progress. TakePicturePreview
                // takes no input, hence the null.
                if (!uploading) camera.launch(null)
            }
            SmallBtn(tr("相册/文件"), LaunchPickerAction(picker, uploadingS))
        }
        if (fileUrl.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            // Only the last 28 characters of the uploaded URL are shown.
            Text(tr("已上传：") + fileUrl.takeLast(28), color = Success, fontSize = 11.sp)
            // The duration is in milliseconds, so 15000 shows as "15.0s". A missing width or
            // height shows as 0, as in "15.0s · 0×0".
            if (duration != null) Text(tr("时长 ") + "%.1f".format(duration!! / 1000.0) + "s · ${w ?: 0}×${h ?: 0}", color = textSub, fontSize = 11.sp)
        }
        if (err != null) { Spacer(Modifier.height(6.dp)); Text(err!!, color = Danger, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(
            if (busy) tr("提交中…") else tr("提交审核"),
            enabled = !busy && campaignId != null && name.length >= 2 && fileUrl.isNotBlank(),
            onClick = CreateSubmitAction(scope, onCreated, busyS, errS, campaignIdS, nameS, ctypeS, fileUrlS, wS, hS, durationS),
        )
    }
}

/**
 * Read and write accessors over the MutableState holders passed between the creative dialog and
 * the upload and submit code.
 */
private fun readCreatives(s: androidx.compose.runtime.MutableState<List<JSONObject>>): List<JSONObject> = s.value
private fun readSize(s: androidx.compose.runtime.MutableState<Long?>): Long? = s.value
private fun readFileName(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readUrl(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readKind(s: androidx.compose.runtime.MutableState<String>): String = s.value
private fun readWidth(s: androidx.compose.runtime.MutableState<Int?>): Int? = s.value
private fun readHeight(s: androidx.compose.runtime.MutableState<Int?>): Int? = s.value
private fun readDurationMs(s: androidx.compose.runtime.MutableState<Long?>): Long? = s.value
private fun readUploading(s: androidx.compose.runtime.MutableState<Boolean>): Boolean = s.value
private fun writeUploading(s: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { s.value = value }
private fun readUploadingFlag(s: androidx.compose.runtime.MutableState<Boolean>): Boolean = s.value
private fun writeUploadingFlag(s: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { s.value = value }
private fun readError(s: androidx.compose.runtime.MutableState<String?>): String? = s.value
private fun writeError(s: androidx.compose.runtime.MutableState<String?>, value: String?) { s.value = value }
private fun writeCreatives(s: androidx.compose.runtime.MutableState<List<JSONObject>>, value: List<JSONObject>) { s.value = value }
private fun writeSize(s: androidx.compose.runtime.MutableState<Long?>, value: Long?) { s.value = value }
private fun writeFileName(s: androidx.compose.runtime.MutableState<String>, value: String) { s.value = value }
private fun writeUrl(s: androidx.compose.runtime.MutableState<String>, value: String) { s.value = value }
private fun writeKind(s: androidx.compose.runtime.MutableState<String>, value: String) { s.value = value }
private fun writeWidth(s: androidx.compose.runtime.MutableState<Int?>, value: Int?) { s.value = value }
private fun writeHeight(s: androidx.compose.runtime.MutableState<Int?>, value: Int?) { s.value = value }
private fun writeDurationMs(s: androidx.compose.runtime.MutableState<Long?>, value: Long?) { s.value = value }

/** 上传创意字节，把结果写入状态。 */
internal suspend fun uploadBytes(uploading: androidx.compose.runtime.MutableState<Boolean>, creativeUrl: androidx.compose.runtime.MutableState<String>, creativeDurationMs: androidx.compose.runtime.MutableState<Long?>, creativeKind: androidx.compose.runtime.MutableState<String>, creativeWidth: androidx.compose.runtime.MutableState<Int?>, creativeHeight: androidx.compose.runtime.MutableState<Int?>, creativeError: androidx.compose.runtime.MutableState<String?>, bytes: ByteArray, fileName: String) {
    // The uploading flag is raised and the old error cleared before the request. The finally
    // lowers the flag again on both paths.
    writeUploading(uploading, true); writeError(creativeError, null)
    try {
        // A null response becomes an exception with its own message, so it ends in the catch just
        // like a failed request.
        val resp = Api.upload(bytes, fileName) ?: error(tr("上传失败：返回为空"))
        writeUrl(creativeUrl, resp.optString("url"))
        // The type follows the upload result: a durationMs field means video, and none means image.
        // Each answer sets all four values, so nothing is kept from an earlier upload.
        val dur = if (resp.has("durationMs")) resp.optLong("durationMs") else null
        writeDurationMs(creativeDurationMs, dur); writeKind(creativeKind, if (dur != null) "VIDEO" else "IMAGE")
        // Width and height are null when absent. For example, a response with durationMs 15000,
        // width 720 and height 1280 gives VIDEO with those three values. A response with only a
        // url gives IMAGE with all three set to null.
        writeWidth(creativeWidth, if (resp.has("width")) resp.optInt("width") else null)
        writeHeight(creativeHeight, if (resp.has("height")) resp.optInt("height") else null)
    } catch (e: Exception) {
        // A new upload clears the error first. The message may be null.
        writeError(creativeError, e.message)
    } finally {
        writeUploading(uploading, false)
    }
}
