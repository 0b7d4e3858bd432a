/*
 * Renders two Compose screens backed by Api: a finance screen whose content depends on the
 * signed-in role, and a report screen with four tabs and CSV export. MoneyScreen loads the balance
 * and the role's record lists in one suspend reload and shows them in a lazy list. It can open one
 * of three submit dialogs; each dialog checks the typed amount, posts it in cents, and on success
 * calls back so the screen closes it and reloads. ReportScreen refetches only the selected tab's
 * data whenever the tab changes, and writes CSV through the system save-document picker.
 */
package com.minedex.nativeapp.ui

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import org.json.JSONObject

// Money (余额/充值/退款/提现/发票) + Report (素材/归因/质量/收益) screens, data read/written via Api.

@Composable
fun MoneyScreen() {
    // Any role other than ADVERTISER gets the withdrawal layout. isAgent only picks the party type
    // sent by the withdraw and invoice dialogs, so every other non-advertiser role is sent as
    // MEDIA.
    val role = Api.role(); val isAdv = role == "ADVERTISER"; val isAgent = role == "AGENT"
    val scope = rememberCoroutineScope()
    var loading by remember { mutableStateOf(true) }
    var err by remember { mutableStateOf<String?>(null) }
    var balance by remember { mutableStateOf(0L) }
    var rechargeList by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var refundList by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var withdrawalList by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var invoiceList by remember { mutableStateOf<List<JSONObject>>(emptyList()) }

    // Each flag shows one dialog. The dialogs are composed after the Column, outside the lazy
    // list.
    var showRefund by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }
    var showInvoice by remember { mutableStateOf(false) }

    // The calls run one after another: balance, then the role's lists, then invoices. If one
    // throws, the later calls are skipped and values already fetched stay. The message goes to
    // err, and finally always clears loading.
    suspend fun reload() {
        loading = true; err = null
        try {
            balance = Api.balanceCents()
            if (isAdv) {
                rechargeList = Api.recharges()
                refundList = Api.refunds()
            } else {
                withdrawalList = Api.withdrawals()
            }
            invoiceList = Api.invoices()
        } catch (e: Exception) { err = e.message } finally { loading = false }
    }
    // Keyed on Unit, so the first load runs once when the screen enters composition. Later reloads
    // come only from the dialog callbacks.
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize().background(bgGray)) {
        VcHeader(tr("财务"), tr(if (isAdv) "余额 · 充值 · 退款 · 发票" else "余额 · 提现 · 发票"))
        // While loading, the whole list, including any error, is replaced by a spinner, so err
        // only becomes visible after reload finishes.
        if (loading) { Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Spacer(Modifier.height(30.dp)); CircularProgressIndicator() } }
        else {
            LazyColumn(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    // 余额卡
                    VcCard(Modifier.fillMaxWidth()) {
                        Text(tr(if (isAdv) "账户余额" else "可提现"), color = TextSub, fontSize = 12.sp)
                        Spacer(Modifier.height(4.dp))
                        Text(money(balance), fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        if (isAdv) {
                            Btn(tr("申请退款"), Modifier.weight(1f), outlined = true) { showRefund = true }
                        } else {
                            Btn(tr("申请提现"), Modifier.weight(1f)) { showWithdraw = true }
                        }
                        Btn(tr("申请发票"), Modifier.weight(1f), outlined = true) { showInvoice = true }
                    }
                }
                // A failed reload still shows the balance card and whatever lists were last
                // loaded, with the message between the buttons and the records. A null exception
                // message shows nothing.
                err?.let { msg -> item { EmptyBox(msg) } }

                if (isAdv) {
                    item { SectionTitle(tr("充值记录")) }
                    items(rechargeList) { r ->
                        VcCard(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // optString yields an empty string for a missing createdAt, and
                                // take(10) keeps at most the first ten characters. optLong gives 0
                                // for a missing amount.
                                Text(r.optString("createdAt").take(10), fontSize = 12.sp, color = TextSub); Spacer(Modifier.weight(1f))
                                Text(money(r.optLong("amountCents")), fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                                // Only APPROVED and REJECTED get their own labels; any other
                                // status, including a missing one, falls to the pending label. The
                                // refund, withdrawal and invoice rows below use the same mapping
                                // with their own wording.
                                Spacer(Modifier.width(8.dp)); Text(tr(when (r.optString("status")) { "APPROVED" -> "已充值"; "REJECTED" -> "已拒绝"; else -> "审核中" }), fontSize = 12.sp, color = TextSub)
                            }
                        }
                    }
                    item { SectionTitle(tr("退款记录")) }
                    items(refundList) { r ->
                        VcCard(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(r.optString("createdAt").take(10), fontSize = 12.sp, color = TextSub); Spacer(Modifier.weight(1f))
                                Text(money(r.optLong("amountCents")), fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                                Spacer(Modifier.width(8.dp)); Text(tr(when (r.optString("status")) { "APPROVED" -> "已退款"; "REJECTED" -> "已拒绝"; else -> "审核中" }), fontSize = 12.sp, color = TextSub)
                            }
                        }
                    }
                } else {
                    item { SectionTitle(tr("提现记录")) }
                    items(withdrawalList) { r ->
                        VcCard(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(r.optString("createdAt").take(10), fontSize = 12.sp, color = TextSub); Spacer(Modifier.weight(1f))
                                Text(money(r.optLong("amountCents")), fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                                Spacer(Modifier.width(8.dp)); Text(tr(when (r.optString("status")) { "APPROVED" -> "已打款"; "REJECTED" -> "已拒绝"; else -> "审核中" }), fontSize = 12.sp, color = TextSub)
                            }
                        }
                    }
                }
                item { SectionTitle(tr("发票记录")) }
                items(invoiceList) { r ->
                    VcCard(Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(r.optString("createdAt").take(10), fontSize = 12.sp, color = TextSub); Spacer(Modifier.weight(1f))
                            Text(money(r.optLong("amountCents")), fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
                            Spacer(Modifier.width(8.dp)); Text(tr(when (r.optString("status")) { "APPROVED" -> "已开票"; "REJECTED" -> "已拒绝"; else -> "开票中" }), fontSize = 12.sp, color = TextSub)
                        }
                    }
                }
                item { Spacer(Modifier.height(20.dp)) }
            }
        }
    }

    // onDone hides the dialog before launching reload in the screen's scope. The refresh is
    // therefore not cancelled when the dialog, and the scope it remembered, leave composition.
    if (showRefund) RefundDialog(onDismiss = { showRefund = false }, onDone = { showRefund = false; scope.launch { reload() } })
    if (showWithdraw) WithdrawDialog(partyType = if (isAgent) "AGENT" else "MEDIA", onDismiss = { showWithdraw = false }, onDone = { showWithdraw = false; scope.launch { reload() } })
    // Invoices are open to every role, so the party type takes three values: ADVERTISER, AGENT, or
    // MEDIA for any other role.
    if (showInvoice) InvoiceDialog(partyType = if (isAdv) "ADVERTISER" else if (isAgent) "AGENT" else "MEDIA", onDismiss = { showInvoice = false }, onDone = { showInvoice = false; scope.launch { reload() } })
}

// MoneyScreen's reload for callers that hold the screen's states (MoneyScreenLoad*).
internal suspend fun reload(
    isAdv: Boolean, loading: MutableState<Boolean>, balance: MutableState<Long>, recharges: MutableState<List<JSONObject>>,
    refunds: MutableState<List<JSONObject>>, invoices: MutableState<List<JSONObject>>, withdrawals: MutableState<List<JSONObject>>, err: MutableState<String?>,
) {
    // Runs the same sequence as MoneyScreen's local reload, writing through the passed
    // MutableState holders. withdrawals is written only when isAdv is false, and recharges and
    // refunds only when it is true.
    loading.value = true; err.value = null
    try {
        balance.value = Api.balanceCents()
        if (isAdv) { recharges.value = Api.recharges(); refunds.value = Api.refunds() } else withdrawals.value = Api.withdrawals()
        invoices.value = Api.invoices()
    } catch (e: Exception) { err.value = e.message } finally { loading.value = false }
}

/**
 * All of this state is remembered inside the dialog, so the typed text starts empty each time the
 * dialog is shown again.
 */
@Composable private fun RefundDialog(onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var amt by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }; var err by remember { mutableStateOf<String?>(null) }
    VcDialog(tr("申请退款"), onDismiss) {
        VcField(tr("金额（元）"), amt, { amt = it }, number = true)
        Spacer(Modifier.height(8.dp)); VcField(tr("原因（≥4 字）"), reason, { reason = it })
        err?.let { Spacer(Modifier.height(6.dp)); Text(it, color = DangerColor, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(tr(if (busy) "提交中…" else "提交"), enabled = !busy) {
            // Empty or unparseable text becomes 0.0, so it fails the minimum check below instead
            // of throwing.
            val yuan = amt.toDoubleOrNull() ?: 0.0
            // The check is on the typed yuan value before cent conversion: 99.99 is rejected,
            // while 100 passes and is sent as 10000 cents.
            if (yuan < 100) { err = tr("最低退款 100 元"); return@VcButton }
            // The reason is measured after trimming, so four spaces fail while "ab cd" passes with
            // length 5.
            if (reason.trim().length < 4) { err = tr("原因至少 4 字"); return@VcButton }
            busy = true; err = null
            // The typed decimal is moved two places and truncated, so 150.5 becomes 15050 cents and
            // anything past the second decimal is dropped. onDone runs only if the request
            // returns, and busy is cleared either way so a failed submit can be retried.
            scope.launch { try { Api.applyRefund(yuan.toBigDecimal().movePointRight(2).toLong(), reason.trim()); onDone() } catch (e: Exception) { err = e.message } finally { busy = false } }
        }
    }
}

@Composable private fun WithdrawDialog(partyType: String, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var amt by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }; var err by remember { mutableStateOf<String?>(null) }
    VcDialog(tr("申请提现"), onDismiss) {
        Text(tr("最低 100 元；提交后由财务审核打款。"), color = TextSub, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp)); VcField(tr("金额（元）"), amt, { amt = it }, number = true)
        err?.let { Spacer(Modifier.height(6.dp)); Text(it, color = DangerColor, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(tr(if (busy) "提交中…" else "提交"), enabled = !busy) {
            // Uses the same parsing and 100 minimum as the refund dialog. There is no reason
            // field, only the party type chosen by MoneyScreen.
            val yuan = amt.toDoubleOrNull() ?: 0.0
            if (yuan < 100) { err = tr("最低提现 100 元"); return@VcButton }
            busy = true; err = null
            // Uses the same yuan-to-cents truncation as the refund dialog.
            scope.launch { try { Api.applyWithdraw(partyType, yuan.toBigDecimal().movePointRight(2).toLong()); onDone() } catch (e: Exception) { err = e.message } finally { busy = false } }
        }
    }
}

@Composable private fun InvoiceDialog(partyType: String, onDismiss: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var amt by remember { mutableStateOf("") }; var title by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }; var err by remember { mutableStateOf<String?>(null) }
    VcDialog(tr("申请发票"), onDismiss) {
        VcField(tr("发票抬头"), title, { title = it })
        Spacer(Modifier.height(8.dp)); VcField(tr("金额（元）"), amt, { amt = it }, number = true)
        err?.let { Spacer(Modifier.height(6.dp)); Text(it, color = DangerColor, fontSize = 12.sp) }
        Spacer(Modifier.height(12.dp))
        VcButton(tr(if (busy) "提交中…" else "提交"), enabled = !busy) {
            val yuan = amt.toDoubleOrNull() ?: 0.0
            if (yuan < 100) { err = tr("最低开票 100 元"); return@VcButton }
            busy = true; err = null
            // The title is sent trimmed, so a blank or all-space title is sent as an empty string.
            scope.launch { try { Api.applyInvoice(partyType, title.trim(), yuan.toBigDecimal().movePointRight(2).toLong()); onDone() } catch (e: Exception) { err = e.message } finally { busy = false } }
        }
    }
}

/**
 * Keeps one state slot per tab, so switching tabs refetches only that tab's data while the others
 * keep their last result.
 */
@Composable
fun ReportScreen() {
    var tab by remember { mutableStateOf(0) } // 0 素材 1 归因 2 质量 3 收益
    var loading by remember { mutableStateOf(true) }; var err by remember { mutableStateOf<String?>(null) }
    var creatives by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var attribution by remember { mutableStateOf<JSONObject?>(null) }
    var quality by remember { mutableStateOf<JSONObject?>(null) }
    var revenue by remember { mutableStateOf<JSONObject?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    var exporting by remember { mutableStateOf(false) }
    // Set just before the picker opens and read in the picker callback, which tells exportCsvTo
    // which report to write.
    var exportKind by remember { mutableStateOf("campaigns") }
    // CreateDocument asks the user for a save location, using the suggested file name passed to
    // launch. The callback gets null when the picker is cancelled, and then nothing is exported.
    val saveCsv = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        if (uri != null) scope.launch {
            // exporting turns on only after a location is chosen, so the buttons stay active while
            // the picker is open.
            exporting = true
            // Export failures are shown as a short toast rather than in err, so the current tab's
            // content stays on screen.
            try { exportCsvTo(ctx, uri, exportKind) } catch (e: Exception) { Toast.makeText(ctx, e.message, Toast.LENGTH_SHORT).show() }
            finally { exporting = false }
        }
    }
    // Restarts with each tab change, and Compose cancels the run for the previous tab. Every
    // request passes 7.
    LaunchedEffect(tab) {
        loading = true; err = null
        try {
            when (tab) {
                // Only the variable for the selected tab is assigned, so data loaded earlier for
                // other tabs is left as it was.
                0 -> creatives = Api.creativeReport(7)
                1 -> attribution = Api.attribution(7)
                2 -> quality = Api.mediaQuality(7)
                else -> revenue = Api.mediaRevenue(7)
            }
        } catch (e: Exception) { err = e.message } finally { loading = false }
    }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        VcHeader(tr("报表"), tr("素材 · 归因 · 质量 · 收益"))
        // 导出 CSV
        Row(Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons ignore taps while an export is running, but only this one changes its
            // label to show progress.
            SmallBtn(tr(if (exporting) "导出中…" else "导出计划 CSV")) { if (!exporting) { exportKind = "campaigns"; saveCsv.launch("report-campaigns.csv") } }
            SmallBtn(tr("导出媒体 CSV")) { if (!exporting) { exportKind = "media"; saveCsv.launch("report-media.csv") } }
        }
        val tabs = listOf(tr("素材"), tr("归因"), tr("质量"), tr("收益"))
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip index matches the when branches below: 0 to 3.
            tabs.forEachIndexed { i, t -> FilterChip(selected = tab == i, onClick = { tab = i }, label = { Text(t, fontSize = 12.sp) }) }
        }
        // The order is loading, then error, then content, so an error hides the tab's content
        // entirely.
        if (loading) Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Spacer(Modifier.height(30.dp)); CircularProgressIndicator() }
        else if (err != null) EmptyBox(err!!)
        else when (tab) {
            0 -> LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // With an empty list, items(0) adds no rows, so only the empty box shows.
                if (creatives.isEmpty()) item { EmptyBox(tr("暂无素材数据")) }
                // ProductReportItem is called with the whole list, and the value it returns is
                // invoked with the item scope and index.
                items(creatives.size) { i -> ProductReportItem(creatives)(this, i) }
            }
            1 -> LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null attribution, a missing byMedia array or an empty one all lead to the
                // empty box.
                val arr = attribution?.optJSONArray("byMedia")
                if (arr == null || arr.length() == 0) item { EmptyBox(tr("暂无归因数据")) }
                else {
                    // mapNotNull drops byMedia entries that are not JSON objects, so there can be
                    // fewer cards than array elements.
                    val rows = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
                    items(rows) { m ->
                        VcCard(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(m.optString("mediaName", "—"), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Spacer(Modifier.weight(1f))
                                Text(money(m.optLong("centsByDay")), fontWeight = FontWeight.Bold)
                            }
                            // ctr is printed with two decimals and a percent sign appended,
                            // without scaling, so 1.234 shows as 1.23%. String.format uses the
                            // default locale, so the decimal separator follows the device.
                            Text(fmt(m.optLong("imp")) + tr(" 曝光 · ") + fmt(m.optLong("clk")) + tr(" 点击 · ") + String.format("%.2f", m.optDouble("ctr", 0.0)) + "%", fontSize = 11.sp, color = TextSub, maxLines = 1)
                        }
                    }
                }
            }
            2 -> {
                Column(Modifier.padding(horizontal = 14.dp)) { VcCard(Modifier.fillMaxWidth()) {
                    Text(tr("无效曝光占比"), color = TextSub, fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                    // A null quality object or a missing ratio both show 0.00%.
                    Text(String.format("%.2f", quality?.optDouble("ratio", 0.0) ?: 0.0) + "%", fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    // Missing invalid or total counts fall back to 0 through optLong or the elvis.
                    Text(tr("无效 ") + fmt(quality?.optLong("invalid") ?: 0L) + tr(" / 总 ") + fmt(quality?.optLong("total") ?: 0L), color = TextSub, fontSize = 12.sp)
                } }
            }
            else -> {
                Column(Modifier.padding(horizontal = 14.dp)) { VcCard(Modifier.fillMaxWidth()) {
                    Text(tr("近 7 天收益"), color = TextSub, fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                    // Missing revenue, totals or settlement objects each fall back to 0 cents
                    // through the safe calls.
                    Text(money(revenue?.optJSONObject("totals")?.optLong("centsByDay") ?: 0L), fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(tr("待结算 ") + money(revenue?.optJSONObject("settlement")?.optLong("pendingCents") ?: 0L), color = TextSub, fontSize = 12.sp)
                } }
            }
        }
    }
}

/**
 * Wrapper used by the export row. It takes no enabled flag, so callers guard repeated taps inside
 * onClick.
 */
@Composable internal fun SmallBtn(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) { Text(text, fontSize = 12.sp) }
}
