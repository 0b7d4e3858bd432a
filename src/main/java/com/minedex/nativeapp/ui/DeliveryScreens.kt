package com.minedex.nativeapp.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

// Cumulative spend, summed on the client over campaigns, ad groups and ads
// (recycle-deleted=false). Sums never filter by opt_status.
@Composable
private fun CumulizeTab() {
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var campaigns by remember { mutableStateOf(0) }
    var groups by remember { mutableStateOf(0) }
    var ads by remember { mutableStateOf(0) }
    var total by remember { mutableStateOf(0.0) }

    // Runs once when the tab enters composition; nothing here retries, so a failed load stays on
    // the error box until the tab is recreated.
    LaunchedEffect(Unit) {
        val api = Api.get()
        try {
            // Any level name other than "campaigns" or "adgroups" falls to the else branch below
            // and is summed over the ad rows.
            val levels = Cumulize.levels()
            // GET the three levels concurrently, recycle-deleted=false.
            val cDef = async { api.getList("campaigns", mapOf("page_size" to "500", "recycle-deleted" to "false")) }
            val gDef = async { api.getList("adgroups", mapOf("page_size" to "500", "recycle-deleted" to "false")) }
            val aDef = async { api.getList("ads", mapOf("page_size" to "500", "recycle-deleted" to "false")) }
            // All three lists are awaited before the loop, so the whitelists below can use parents
            // regardless of the order Cumulize.levels() returns.
            val cs = cDef.await()
            val gs = gDef.await()
            val ads2 = aDef.await()
            var sum = 0.0
            for (level in levels) {
                val list = when (level) {
                    "campaigns" -> cs
                    "adgroups" -> {
                        // campaign_id whitelist (fail-soft): drop orphaned adgroup rows.
                        val v = Cumulize.validChildRows(cs, gs)
                        // The count excludes deleted rows, but the returned list still holds them,
                        // so deleted ad groups are summed while not counted.
                        groups = Cumulize.filterNotDeleted(v).size
                        v
                    }
                    else -> {
                        // adgroup_id whitelist (fail-soft).
                        val v = Cumulize.validChildRows(gs, ads2)
                        // Same split as ad groups: deleted ads stay in the sum and drop out of the
                        // count.
                        ads = Cumulize.filterNotDeleted(v).size
                        v
                    }
                }
                // The campaign count is set only for this level; the other two counts are set
                // inside the when.
                if (level == "campaigns") campaigns = Cumulize.filterNotDeleted(list).size
                // Only whitelisted rows reach the sum, so a child whose parent id is not in the
                // parent list adds nothing.
                sum += Cumulize.levelAccSum(list, level)
            }
            // Total is published once after every level is summed, so a failure part way never
            // shows a partial figure.
            total = sum
            error = null
        } catch (e: Exception) {
            error = "❌ 加载失败：${e.message}"
        }
        // Reached on success and failure alike, so the spinner always clears.
        loading = false
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (loading) {
            CircularProgressIndicator()
        } else if (error != null) {
            // The !! is needed because a delegated state property cannot be smart-cast after the
            // null check.
            EmptyBox(error!!)
        } else {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, MinedexColors.Line),
            ) {
                Column(Modifier.padding(12.dp)) {
                    Text(
                        "${Cumulize.fmtMoney(total)} 元",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Black,
                        color = MinedexColors.Ink,
                    )
                    // The headline includes deleted rows while the line below counts without them,
                    // so the two can disagree.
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
    var rows by remember { mutableStateOf(listOf<JSONObject>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    var ocpxTarget by remember { mutableStateOf<JSONObject?>(null) }
    var editTarget by remember { mutableStateOf<JSONObject?>(null) }
    val scope = rememberCoroutineScope()

    // Setting loading swaps the list for the spinner during every reload. On failure rows keep
    // their previous contents, but the error box hides them.
    suspend fun reload() {
        loading = true
        runCatching { rows = Deliveries.fetchAll("campaigns") }
            .onSuccess { error = null }
            .onFailure { error = "❌ 加载失败：${it.message}" }
        loading = false
    }

    // Loads once on entry; afterwards only the dialog callbacks call reload.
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
        error != null -> EmptyBox(error!!)
        else -> LazyColumn(
            Modifier.padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The header is its own item so the create button stays reachable when the
                    // list is empty or has just been created into.
                    Text("计划 · 今日 · 按创建时间", Modifier.weight(1f)
                        , style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Black, color = MinedexColors.Ink)
                    Button(onClick = { showCreate = true }) { Text("＋ 新建计划") }
                }
            }
            if (rows.isEmpty()) item { EmptyBox("无数据") }
            items(rows) { c ->
                Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, MinedexColors.Line)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                            Text(c.optString("campaign_name", "—"), Modifier.weight(1f)
                                , style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = MinedexColors.Ink)
                            SmallPill(statusText(c), statusColor(c))
                        }
                        Row(Modifier.fillMaxWidth()) {
                            // JSONObject.opt returns null for a missing key, and the template
                            // prints it as the text "null".
                            Text("${c.opt("budget")} ${c.opt("budget_mode")}", Modifier.weight(1f)
                                , color = MinedexColors.Slate, style = MaterialTheme.typography.bodyMedium)
                            Text("${Fmt.fromFen(c.opt("stat_cost"))}元", color = MinedexColors.Red
                                , fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        }
                        Text("${c.optString("delivery_range")}  ΔΦ ${c.opt("total_delta_phi")}", color = MinedexColors.Muted
                            , style = MaterialTheme.typography.bodySmall)
                        Text("起 ${c.optString("start_time")}  终 ${c.optString("end_time")}", color = MinedexColors.Muted
                            , style = MaterialTheme.typography.bodySmall)
                        Text("campaign_id ${c.opt("campaign_id")} ·  建 ${c.optString("campaign_created_time")}", color = MinedexColors.Subtle
                            , style = MaterialTheme.typography.bodySmall)
                        // The OCPX and edit links depend only on the status text containing 投放;
                        // other statuses show no actions.
                        if (statusText(c).contains("投放")) {
                            Row {
                                Text("改OCPX", modifier = Modifier.clickable { ocpxTarget = c }, color = MinedexColors.Cyan
                                    , fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                Text(" · ", color = MinedexColors.Cyan, style = MaterialTheme.typography.bodyMedium)
                                Text("修改", modifier = Modifier.clickable { editTarget = c }, color = MinedexColors.Cyan
                                    , fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                        Row(Modifier.fillMaxWidth()) {
                            // toString(2) can throw JSONException, so fall back to compact output
                            // rather than lose the raw view.
                            val json = try { c.toString(2) } catch (t: Throwable) { c.toString() }
                            Text("展开原始 JSON", Modifier.weight(1f), color = MinedexColors.Ink, fontWeight = FontWeight.SemiBold)
                            RawPeek(json)
                        }
                    }
                }
            }
            item { Text("注：各层独立分页（接口单页上限50），逐页全取", color = MinedexColors.Muted2
                , style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold) }
        }
    }

    if (showCreate) {
        CreateCampaignDialog(
            onDismiss = { showCreate = false },
            onCreated = { showCreate = false; scope.launch { reload() } },
        )
    }
    // The dialog gets the row as loaded; after onDone the target is cleared and the list is
    // refetched, so that snapshot is not reused.
    ocpxTarget?.let { c ->
        OcpxDialog(
            target = c,
            onDismiss = { ocpxTarget = null },
            onDone = { ocpxTarget = null; scope.launch { reload() } },
        )
    }
    editTarget?.let { c ->
        EditCampaignDialog(
            target = c,
            onDismiss = { editTarget = null },
            onDone = { editTarget = null; scope.launch { reload() } },
        )
    }
}
