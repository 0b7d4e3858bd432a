package com.minedex.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import org.json.JSONObject

/** Back office (staff): one chip per tab; "c360" is the customer 360 view that a customer's 查看 opens. */
@Composable
fun AdminScreen() {
    val tab = remember { mutableStateOf("review") }
    val sub = remember { mutableStateOf(0) }   // customers: 0 = advertisers, else media
    val customer = remember { mutableStateOf<JSONObject?>(null) }
    val tabs = listOf("review" to "审核", "customers" to "客户", "withdrawals" to "提现", "invoices" to "发票", "risk" to "风控",
        "users" to "用户", "configs" to "配置", "integrations" to "集成", "audit" to "审计", "privacy" to "隐私", "tickets" to "工单")
    Column(Modifier.fillMaxSize().background(bgGray)) {
        VcHeader(tr("后台管理"), tr("审核 · 客户 · 财务 · 风控 · 系统 · 服务"))
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            tabs.forEach { (k, l) ->
                FilterChip(selected = tab.value == k || k == "customers" && tab.value == "c360", onClick = { tab.value = k }, label = { Text(tr(l), fontSize = 12.sp) })
            }
        }
        when (tab.value) {
            "review" -> AdminReviewTab()
            "customers" -> AdminCustomersTab(tab, sub, customer)
            "c360" -> AdminCustomer360Tab(sub, customer)
            "withdrawals" -> AdminWithdrawalsTab()
            "invoices" -> AdminInvoicesTab()
            "risk" -> AdminRiskTab()
            "users" -> AdminUsersTab()
            "configs" -> AdminConfigsTab()
            "integrations" -> AdminIntegrationsTab()
            "audit" -> AdminAuditTab()
            "privacy" -> AdminPrivacyTab()
            else -> AdminTicketsTab()
        }
    }
}

/** An action's error above; spinner while loading, 暂无数据 when empty, else the rows. */
@Composable
private fun AdminList(loading: Boolean, rows: List<JSONObject>, err: String? = null, content: LazyListScope.(List<JSONObject>) -> Unit) {
    err?.let { Text(it, Modifier.padding(horizontal = 14.dp, vertical = 4.dp), color = DangerColor, fontSize = 12.sp) }
    if (loading) Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Spacer(Modifier.height(24.dp)); CircularProgressIndicator() }
    else if (rows.isEmpty()) EmptyBox(tr("暂无数据"))
    else LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content(rows) }
}

@Composable
private fun rowsState() = remember { mutableStateOf<List<JSONObject>>(emptyList()) }

@Composable
private fun loadingState() = remember { mutableStateOf(true) }

@Composable
private fun AdminReviewTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val rejectTarget = remember { mutableStateOf<JSONObject?>(null) }
    val reason = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { adminReviewCreativesReload(loading, rows) }
    AdminList(loading.value, rows.value) { l -> items(l.size) { i -> ItemsItemContent(l, scope, loading, rows, rejectTarget)(this, i) } }
    rejectTarget.value?.let { c ->
        VcDialog(tr("驳回原因"), onDismiss = { adminReviewCreativesSetRejectTarget(rejectTarget, null) }) {
            VcField(tr("原因"), adminReviewCreativesReason(reason), AdminReviewReasonChange(reason))
            Spacer(Modifier.height(8.dp))
            VcButton(tr("确认驳回"), onClick = AdminReviewConfirmAction(scope, c, reason, rejectTarget, loading, rows))
        }
    }
}

@Composable
private fun AdminCustomersTab(tab: MutableState<String>, sub: MutableState<Int>, customer: MutableState<JSONObject?>) {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    LaunchedEffect(sub.value) {
        loading.value = true
        rows.value = runCatching { if (sub.value == 0) Api.advertisers() else Api.medias() }.getOrDefault(emptyList()); loading.value = false
    }
    Row(Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("广告主", "媒体").forEachIndexed { i, l -> FilterChip(selected = sub.value == i, onClick = { sub.value = i }, label = { Text(tr(l), fontSize = 12.sp) }) }
    }
    AdminList(loading.value, rows.value) { l ->
        items(l.size, erased(AdminCustomersItemsKey(AdminCustomersItemsNullKey, l)), AdminCustomersItemsContentType(AdminCustomersItemsNullKey, l)) { i ->
            AdminCustomersItemContent(l, scope, tab, customer)(this, i, currentComposer, 0)
        }
    }
}

// The figures of the 360 view (customer360: top-level counts and sums, "last7" the last 7 days' KPIs), each shown when present.
private val C360 = listOf("余额" to "balanceCents", "充值" to "rechargeCents", "近7天曝光" to "last7.impressions", "近7天点击" to "last7.clicks",
    "近7天消耗" to "last7.spendCents", "近7天收入" to "last7.revenueCents", "账号" to "users", "计划" to "campaigns", "素材" to "creatives",
    "应用" to "apps", "广告位" to "slots", "未结工单" to "openTickets")

@Composable
private fun AdminCustomer360Tab(sub: MutableState<Int>, customer: MutableState<JSONObject?>) {
    val scope = rememberCoroutineScope()
    val c360 = remember { mutableStateOf<JSONObject?>(null) }
    val c = customer.value ?: return EmptyBox(tr("暂无数据"))
    LaunchedEffect(c) { AdminCustomersDetailAction(scope, c, sub, c360)() }
    Column(Modifier.padding(horizontal = 14.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        VcRow(c.optString("name"), c.optString("code") + " · " + c.optString("status"), tr("刷新"), brandAccent, AdminCustomersDetailAction(scope, c, sub, c360))
        val d = c360.value
        if (d == null) EmptyBox(tr("暂无数据"))
        else C360.mapNotNull { (l, k) -> (if ('.' in k) d.optJSONObject(k.substringBefore('.')) else d)?.takeIf { it.has(k.substringAfter('.')) }
            ?.optLong(k.substringAfter('.'))?.let { v -> tr(l) to if (k.endsWith("Cents")) money(v) else fmt(v) } }.chunked(2).forEach { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { pair.forEach { (l, v) -> StatCard(l, v, Modifier.weight(1f)) } }
        }
    }
}

@Composable
private fun AdminWithdrawalsTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val err = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { reloadAdminWithdrawals(loading, rows) }
    AdminList(loading.value, rows.value, err.value) { l ->
        items(l.size, erased(AdminWithdrawalsKeyLambda(AdminWithdrawalsDefaultKey, l)), AdminWithdrawalsContentTypeLambda(AdminWithdrawalsDefaultKey, l)) { i ->
            AdminWithdrawalsItemContent(l, scope, loading, rows, err)(this, i)
        }
    }
}

@Composable
private fun AdminInvoicesTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val target = remember { mutableStateOf<JSONObject?>(null) }
    LaunchedEffect(Unit) { reloadAdminInvoices(loading, rows) }
    AdminList(loading.value, rows.value) { l ->
        items(l.size, erased(AdminInvoicesItemsKey(AdminInvoicesItemsNoKey, l)), AdminInvoicesItemsContentType(AdminInvoicesItemsNoKey, l)) { i ->
            AdminInvoicesItemContent(l, target)(this, i, currentComposer, 0)
        }
    }
    target.value?.let { v ->
        // The number starts empty each time the dialog opens.
        val no = remember(v) { mutableStateOf("") }
        val err = remember(v) { mutableStateOf<String?>(null) }
        VcDialog(tr("开具发票"), onDismiss = { target.value = null }) {
            Text(v.optString("title") + " · " + money(v.optLong("amountCents")), color = textSub, fontSize = 12.sp)
            VcField(tr("发票号"), no.value, AdminInvoicesNoChange(no))
            err.value?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
            Spacer(Modifier.height(8.dp))
            VcButton(tr("确认开具"), enabled = no.value.isNotBlank(), onClick = IssueInvoiceClick(scope, v, no, target, loading, rows, err))
        }
    }
}

@Composable
private fun AdminRiskTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState()
    val ivt = remember { mutableStateOf<JSONObject?>(null) }
    val blacklist = rowsState()
    LaunchedEffect(Unit) { adminRiskReload(loading, ivt, blacklist) }
    if (loading.value) return AdminList(true, emptyList()) {}
    val media = ivt.value?.optJSONArray("byMedia").let { a -> (0 until (a?.length() ?: 0)).mapNotNull { a!!.optJSONObject(it) } }
    val bl = blacklist.value
    LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { AdminRiskIvtContent(ivt)(this) }
        items(media.size, erased(AdminRiskMediaKey(erased(AdminRiskNullKey), media)), AdminRiskMediaContentType(erased(AdminRiskNullContentType), media)) { i ->
            AdminRiskMediaItem(media)(this, i)
        }
        item { AdminRiskBlacklistHeader(blacklist)(this) }
        items(bl.size, erased(AdminRiskBlacklistKey(erased(AdminRiskNullKey), bl)), AdminRiskBlacklistContentType(erased(AdminRiskNullContentType), bl)) { i ->
            AdminRiskBlacklistItem(bl, scope, loading, ivt, blacklist)(this, i)
        }
    }
}

@Composable
private fun AdminUsersTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    LaunchedEffect(Unit) { reloadUsers(loading, rows) }
    AdminList(loading.value, rows.value) { l ->
        items(l.size, erased(AdminUsersKeyAt(AdminUsersDefaultKey, l)), AdminUsersContentTypeAt(AdminUsersDefaultKey, l)) { i ->
            with(AdminUsersItemContent(l, scope, loading, rows)) { invoke(i) }
        }
    }
}

@Composable
private fun AdminConfigsTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val target = remember { mutableStateOf<JSONObject?>(null) }
    val err = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { reloadAdminConfigs(loading, rows, err) }
    if (err.value != null) return EmptyBox(tr(err.value!!))
    AdminList(loading.value, rows.value) { l ->
        items(l.size, erased(AdminConfigsItemKey(AdminConfigsItemsNullKey, l)), AdminConfigsItemContentType(AdminConfigsItemsNullKey, l)) { i ->
            AdminConfigsItemContent(l, target)(this, i, currentComposer, 0)
        }
    }
    target.value?.let { c ->
        val value = remember(c) { mutableStateOf(c.optString("value")) }
        val saveErr = remember(c) { mutableStateOf<String?>(null) }
        VcDialog(c.optString("key"), onDismiss = { target.value = null }) {
            if (c.optString("desc").isNotEmpty()) Text(c.optString("desc"), color = textSub, fontSize = 12.sp)
            VcField(tr("值"), value.value, AdminConfigsValueChanged(value))
            saveErr.value?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
            Spacer(Modifier.height(8.dp))
            VcButton(tr("保存"), onClick = AdminConfigsSaveAction(scope, c, value, target, loading, rows, saveErr))
        }
    }
}

@Composable
private fun AdminIntegrationsTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val msg = remember { mutableStateOf("") }
    LaunchedEffect(Unit) { rows.value = runCatching { Api.integrations() }.getOrDefault(emptyList()); loading.value = false }
    if (msg.value.isNotEmpty()) Text(msg.value, Modifier.padding(horizontal = 14.dp, vertical = 4.dp), fontSize = 13.sp)
    AdminList(loading.value, rows.value) { l ->
        items(l.size, erased(AdminIntegrationsItemsKey(AdminIntegrationsItemsNoKey, l)), AdminIntegrationsItemsContentType(AdminIntegrationsItemsNoKey, l)) { i ->
            AdminIntegrationsItemContent(l, scope, msg)(this, i, currentComposer, 0)
        }
    }
}

@Composable
private fun AdminAuditTab() {
    val loading = loadingState(); val rows = rowsState()
    LaunchedEffect(Unit) { rows.value = runCatching { Api.audit() }.getOrDefault(emptyList()); loading.value = false }
    AdminList(loading.value, rows.value) { l ->
        items(l.size, erased(AdminAuditItemKey(AdminAuditItemsNullKey, l)), AdminAuditItemContentType(AdminAuditItemsNullKey, l)) { i ->
            AdminAuditItemContent(l)(this, i, currentComposer, 0)
        }
    }
}

@Composable
private fun AdminPrivacyTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val err = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { reloadAdminPrivacy(loading, rows) }
    AdminList(loading.value, rows.value, err.value) { l ->
        items(l.size, AdminPrivacyKeyAt(erased(AdminPrivacyNoContentType), l), AdminPrivacyContentTypeAt(AdminPrivacyNoContentType, l)) { i ->
            AdminPrivacyItemContent(l, scope, loading, rows, err)(this, i)
        }
    }
}

@Composable
private fun AdminTicketsTab() {
    val scope = rememberCoroutineScope(); val loading = loadingState(); val rows = rowsState()
    val detail = remember { mutableStateOf<JSONObject?>(null) }
    val reply = remember { mutableStateOf("") }
    val err = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { reloadTickets(loading, rows) }
    AdminList(loading.value, rows.value, err.value) { l ->
        items(l.size, contentType = TicketItemContentType(AdminTicketsNullContentType, l)) { i -> TicketItemContent(l, scope, detail, err)(this, i) }
    }
    detail.value?.let { d ->
        val tk = d.optJSONObject("ticket") ?: d
        val sendErr = remember(d) { mutableStateOf<String?>(null) }
        VcDialog(tk.optString("subject").ifBlank { tr("工单") }, onDismiss = { detail.value = null }) {
            Column(Modifier.fillMaxWidth().height(220.dp)) { LazyColumn { TicketMessagesContent(d.optJSONArray("messages"))(this) } }
            VcField(tr("回复"), reply.value, { reply.value = it })
            sendErr.value?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
            Spacer(Modifier.height(8.dp))
            VcButton(tr("发送"), enabled = reply.value.isNotBlank(), onClick = TicketReplySend(scope, tk, reply, detail, loading, rows, sendErr))
        }
    }
}

// Loads of the Admin pieces (each swallows a failure and keeps what it had).
internal suspend fun adminReviewCreativesReload(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) =
    load(loading, rows) { Api.pendingCreatives() }
internal fun adminReviewCreativesReason(reason: MutableState<String>): String = reason.value
internal fun adminReviewCreativesSetReason(reason: MutableState<String>, text: String) { reason.value = text }
internal fun adminReviewCreativesSetRejectTarget(target: MutableState<JSONObject?>, c: JSONObject?) { target.value = c }
internal suspend fun reloadAdminWithdrawals(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) =
    load(loading, rows) { Api.pendingWithdrawals() }
internal suspend fun reloadAdminInvoices(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) =
    load(loading, rows) { Api.pendingInvoices() }
internal suspend fun reloadUsers(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) = load(loading, rows) { Api.users() }
internal suspend fun reloadAdminPrivacy(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) =
    load(loading, rows) { Api.privacyRequests("PENDING") }
internal suspend fun reloadAdminConfigs(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>, err: MutableState<String?>? = null) {
    loading.value = true
    try { rows.value = Api.configList() } catch (e: Exception) { err?.value = e.message } finally { loading.value = false }
}
internal suspend fun adminRiskReload(loading: MutableState<Boolean>, ivt: MutableState<JSONObject?>, blacklist: MutableState<List<JSONObject>>) {
    loading.value = true
    ivt.value = runCatching { Api.riskIvt() }.getOrDefault(ivt.value)
    load(loading, blacklist) { Api.blacklist() }
}
internal fun adminRiskIvt(ivt: MutableState<JSONObject?>): JSONObject? = ivt.value

internal suspend fun load(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>, get: suspend () -> List<JSONObject>) {
    loading.value = true
    rows.value = runCatching { get() }.getOrDefault(rows.value); loading.value = false
}
