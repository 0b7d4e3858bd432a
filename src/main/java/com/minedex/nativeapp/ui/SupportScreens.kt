/*
 * Builds the Support screen, where a row of filter chips picks one tab from a list that depends on
 * the role string from Api, and the chosen tab fills the space above a logout button. Each private
 * tab keeps its rows, loading flag and error in its own remembered state and loads through
 * LaunchedEffect when it enters composition. After a successful create or reply it reloads in its
 * own coroutine scope. Dialogs are drawn conditionally from that state, so their field values live
 * only while they are shown. The internal functions at the end take the same reload steps over
 * MutableState parameters instead of local delegates.
 */
package com.minedex.nativeapp.ui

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Support — 工单 / 隐私 / 团队 / 客户. */
@Composable
fun SupportScreen(onLogout: () -> Unit = {}) {
    // Read on every recomposition, not remembered. Only the exact strings AGENT and MEDIA change
    // the tab set, and any other role gets the three common tabs.
    val role = Api.role()
    val agent = role == "AGENT"
    val media = role == "MEDIA"
    val mediaOffset = if (media) 1 else 0   // MEDIA gets 资产 as the first tab
    var tab by remember { mutableStateOf(0) }
    // Worked example: MEDIA gives assets, tickets, privacy and team with offset 1, while AGENT
    // gives tickets, privacy, team and clients with offset 0. The role is one string, so at most
    // one of the two extra tabs appears.
    val tabs = buildList {
        if (media) add(tr("资产"))
        add(tr("工单")); add(tr("隐私")); add(tr("团队"))
        if (agent) add(tr("客户"))
    }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        VcHeader(tr("服务"), tr("工单 · 隐私 · 团队") + if (agent) tr(" · 客户") else "")
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip's list index is exactly the value the when below tests, so the order of the
            // add calls above must match those branches.
            tabs.forEachIndexed { i, l -> FilterChip(selected = tab == i, onClick = { tab = i }, label = { Text(l, fontSize = 12.sp) }) }
        }
        // The tab takes the room left above the logout button, so the button stays on screen.
        Box(Modifier.weight(1f)) { when {
            // Tested first so that MEDIA's index 0 never reaches the offset tests. The else branch
            // is reached only by index 3 under AGENT, because for MEDIA index 3 matches TeamTab
            // and other roles stop at index 2.
            media && tab == 0 -> MediaAssetsScreen(embedded = true)
            // Switching chips takes the previous branch out of composition, which discards its
            // remembered state, so coming back reloads the tab from scratch.
            tab == mediaOffset -> TicketTab()
            tab == mediaOffset + 1 -> PrivacyTab()
            tab == mediaOffset + 2 -> TeamTab()
            else -> ClientsTab()
        } }
        Column(Modifier.padding(horizontal = 14.dp)) {
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = onLogout) { Text(tr("退出登录")) }
        }
    }
}

/**
 * Lists tickets and opens one ticket's thread in a dialog for replies. A second dialog creates a
 * new ticket, and both dialogs reload the list after success.
 */
@Composable
private fun TicketTab() {
    var rows by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var open by remember { mutableStateOf<JSONObject?>(null) }
    var loading by remember { mutableStateOf(true) }
    var showNew by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Clears any earlier error before fetching, and the finally block always drops the spinner. A
    // failed fetch keeps the previous rows, but the error branch below hides them.
    suspend fun reload() {
        loading = true; err = null
        try { rows = Api.tickets() } catch (e: Exception) { err = e.message } finally { loading = false }
    }
    // The Unit key runs the load once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = 14.dp)) {
            VcButton(tr("+ 提交新工单"), onClick = { showNew = true }); Spacer(Modifier.height(8.dp))
        }
        // The branches are exclusive: spinner, then error, then empty box, then list, so a load
        // error hides rows that are already loaded.
        if (loading) Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Spacer(Modifier.height(24.dp)); CircularProgressIndicator() }
        else if (err != null) EmptyBox(err!!)
        else if (rows.isEmpty()) EmptyBox(tr("暂无工单"))
        else LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(rows) { t ->
                VcCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.clickable {
                        // Loads the full detail on each tap. A failed fetch is swallowed by
                        // runCatching and leaves the dialog state unchanged, so the tap simply
                        // does nothing.
                        scope.launch { runCatching { open = Api.ticketDetail(t.optLong("id")) } }
                    }) {
                        Row {
                            Text(t.optString("subject"), Modifier.weight(1f), fontWeight = FontWeight.Medium, maxLines = 1)
                            Tag(t.optString("status"), SuccessColor)
                        }
                        Text(t.optString("category") + " · " + Fmt.relative(t.optString("updatedAt")), color = textSub, fontSize = 11.sp)
                    }
                }
            }
        }
    }
    // open thread + reply
    open?.let { d ->
        val ticket = d.optJSONObject("ticket")
        // Remembered inside the let, so the draft and its error exist only while a thread is open
        // and start empty each time one is opened.
        var reply by remember { mutableStateOf("") }
        var sendErr by remember { mutableStateOf<String?>(null) }
        // Falls back to the generic title when the detail has no "ticket" object. Dismissing
        // clears the open detail, which removes this whole block.
        VcDialog(ticket?.optString("subject") ?: tr("工单"), onDismiss = { open = null }) {
            // May be null when the detail lacks a "messages" array, and it is passed on as is.
            val msgs = d.optJSONArray("messages")
            Column(Modifier.fillMaxWidth().height(220.dp)) {
                LazyColumn {
                    ticketMessageList(msgs)
                }
            }
            VcField(tr("回复"), reply, { reply = it })
            sendErr?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
            Spacer(Modifier.height(8.dp))
            VcButton(tr("发送"), onClick = {
                scope.launch {
                    // Any failure here, including a dialog with no "ticket" object, keeps the
                    // dialog and the draft and shows the error; a sent reply closes it and the
                    // list reloads.
                    runCatching { Api.replyTicket(ticket!!.optLong("id"), reply) }
                        .onSuccess { open = null; reply = ""; reload() }.onFailure { sendErr = it.message }
                }
            })
        }
    }
    if (showNew) {
        // Remembered inside the if, so closing the dialog discards the typed subject, body and
        // error.
        var sub by remember { mutableStateOf("") }; var body by remember { mutableStateOf("") }
        var newErr by remember { mutableStateOf<String?>(null) }
        VcDialog(tr("提交工单"), onDismiss = { showNew = false }) {
            VcField(tr("标题（≥4 字）"), sub, { sub = it }); Spacer(Modifier.height(8.dp))
            VcField(tr("描述（≥5 字）"), body, { body = it })
            newErr?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
            Spacer(Modifier.height(12.dp))
            // The limits count String.length, so a four-character Chinese subject and a
            // five-character body are enough to enable the button.
            VcButton(tr("提交"), enabled = sub.length >= 4 && body.length >= 5, onClick = {
                // The tab's scope, so closing the dialog doesn't cancel the reload that follows. A
                // failed create keeps the dialog with the error.
                scope.launch { runCatching { Api.createTicket(sub, body) }.onSuccess { showNew = false; reload() }.onFailure { newErr = it.message } }
            })
        }
    }
}

/**
 * Shows the user's privacy requests and lets them file an export request. The list is reloaded
 * after every attempt, whether it succeeded or not.
 */
@Composable
private fun PrivacyTab() {
    var rows by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // A failed load shows as an empty list with no error message.
    suspend fun reload() { loading = true; rows = runCatching { Api.privacyRequests() }.getOrDefault(emptyList()); loading = false }
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        VcCard(Modifier.fillMaxWidth()) {
            Text(tr("导出我的数据"), fontWeight = FontWeight.Medium, fontSize = 15.sp)
            Spacer(Modifier.height(4.dp))
            Text(tr("导出流水、计划、素材、工单等业务数据；删除请求需人工评估（投放数据为财务凭证）。"),
                color = textSub, fontSize = 12.sp)
            Spacer(Modifier.height(10.dp))
            VcButton(tr("申请导出"), onClick = {
                scope.launch { err = runCatching { Api.applyPrivacy("EXPORT") }.exceptionOrNull()?.message; reload() }
            })
            err?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
        }
        Spacer(Modifier.height(10.dp))
        // Drawn above the list rather than instead of it, so old rows stay visible during a
        // reload.
        if (loading) CircularProgressIndicator()
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(rows) { r ->
                VcCard(Modifier.fillMaxWidth()) {
                    Row {
                        val kind = r.optString("kind")
                        // Any kind not starting with EXPORT is labelled as an account deletion.
                        Text(if (kind.startsWith("EXPORT")) tr("数据导出") else tr("账号删除"), Modifier.weight(1f))
                        // Only REJECTED is drawn in the danger colour. Every other status uses
                        // SuccessColor.
                        Tag(r.optString("status"), if (r.optString("status") == "REJECTED") DangerColor else SuccessColor)
                    }
                    Text(Fmt.datetime(r.optString("createdAt")), color = textSub, fontSize = 11.sp)
                    // Shown only when the note is non-empty, so a missing note adds no line.
                    if (r.optString("note").isNotEmpty()) Text(tr("说明：") + r.optString("note"), color = DangerColor, fontSize = 11.sp)
                }
            }
        }
    }
}

/**
 * Shows team members and API key summaries, creates members through a dialog, and creates a key
 * whose raw value is shown once in a second dialog.
 */
@Composable
private fun TeamTab() {
    var members by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var keys by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var newKey by remember { mutableStateOf<String?>(null) }
    var showAdd by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    suspend fun reload() {
        loading = true; err = null
        // Only a failure of Api.team sets the error, and the keys are then not refreshed. A
        // failure of Api.apiKeys alone just empties the key list.
        try { members = Api.team(); keys = runCatching { Api.apiKeys() }.getOrDefault(emptyList()) }
        catch (e: Exception) { err = e.message } finally { loading = false }
    }
    LaunchedEffect(Unit) { reload() }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallBtn(tr("+ 成员")) { showAdd = true }
            // A null result or a missing rawKey leaves newKey null, so no key dialog opens, yet
            // the reload still runs. The reload clears err, so the error from a failed create is
            // the one that stays visible.
            SmallBtn(tr("生成 API Key")) { scope.launch { runCatching { newKey = Api.createApiKey(tr("原生端创建"))?.optString("rawKey") }.onSuccess { reload() }.onFailure { err = it.message } } }
        }
        Spacer(Modifier.height(10.dp))
        if (loading) CircularProgressIndicator()
        err?.let { Text(it, Modifier.padding(14.dp), color = DangerColor, fontSize = 12.sp) }

        LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The header gets a State wrapping the current list rather than the list itself.
            item { MembersSectionHeader(rememberUpdatedState(members)) }
            items(members) { m ->
                VcCard(Modifier.fillMaxWidth()) {
                    Row {
                        // Falls back to the username when the name is empty or missing.
                        Text(m.optString("name").ifEmpty { m.optString("username") }, Modifier.weight(1f), maxLines = 1)
                        Tag(m.optString("role"), brandBlue)
                    }
                    Row {
                        Text(m.optString("username"), color = textSub, fontSize = 12.sp, modifier = Modifier.weight(1f))
                        // Only DISABLED and SUSPENDED count as disabled, and every other status,
                        // including an empty one, shows as enabled.
                        val disabled = m.optString("status") == "DISABLED" || m.optString("status") == "SUSPENDED"
                        Text(if (disabled) tr("禁用") else tr("启用"), color = if (disabled) DangerColor else SuccessColor,
                            fontSize = 11.sp)
                    }
                }
            }
            item { KeysSectionHeader(rememberUpdatedState(keys)) }
            items(keys) { k ->
                VcCard(Modifier.fillMaxWidth()) {
                    Row { Text(k.optString("prefix"), Modifier.weight(1f)); Tag(k.optString("status"), SuccessColor) }
                    Text(tr("上次使用：") + Fmt.datetime(k.optString("lastUsedAt")), color = textSub, fontSize = 11.sp)
                }
            }
        }
    }

    // 添加成员 dialog
    if (showAdd) {
        // These fields are remembered inside the if, so reopening the dialog starts blank.
        var username by remember { mutableStateOf("") }
        var name by remember { mutableStateOf("") }
        var pwd by remember { mutableStateOf("") }
        var addErr by remember { mutableStateOf<String?>(null) }
        VcDialog(tr("添加成员"), onDismiss = { showAdd = false }) {
            VcField(tr("登录账号"), username, { username = it })
            Spacer(Modifier.height(8.dp))
            VcField(tr("姓名"), name, { name = it })
            Spacer(Modifier.height(8.dp))
            VcField(tr("初始口令（≥8 位）"), pwd, { pwd = it }, isPassword = true)
            addErr?.let { Text(it, color = DangerColor, fontSize = 12.sp) }
            Spacer(Modifier.height(12.dp))
            // The name may stay empty. Only the username of at least 3 characters and the password
            // of at least 8 gate the button.
            VcButton(tr("创建"), enabled = username.length >= 3 && pwd.length >= 8, onClick = {
                scope.launch {
                    // A refused create (e.g. a taken account) keeps the dialog with the error.
                    runCatching { Api.createMember(username, name, pwd) }.onSuccess { showAdd = false; reload() }.onFailure { addErr = it.message }
                }
            })
        }
    }
    // raw key shown once
    newKey?.let { key ->
        VcDialog(tr("API Key（只显示一次）"), onDismiss = { newKey = null }) {
            // This is the only place the raw key is drawn. Dismissing sets newKey to null, and the
            // key list shows prefixes only.
            Text(key, color = textSub, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            Text(tr("请立即复制保存，关闭后无法再次查看"), color = DangerColor, fontSize = 12.sp)
        }
    }
}

/**
 * Loads the agent's clients once, with the argument 30 passed to Api.myClients, and lists them
 * under a header.
 */
@Composable
private fun ClientsTab() {
    var data by remember { mutableStateOf<JSONObject?>(null) }
    var loading by remember { mutableStateOf(true) }
    // A failure yields null data, so the list below shows only the header item.
    LaunchedEffect(Unit) { data = runCatching { Api.myClients(30) }.getOrNull(); loading = false }
    // Returns early, so the LazyColumn is not built until the first load finishes.
    if (loading) { Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { Spacer(Modifier.height(24.dp)); CircularProgressIndicator() }; return }
    val arr: JSONArray? = data?.optJSONArray("clients")
    LazyColumn(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // This calls a two-parameter overload of ClientsTab that takes the array and a State, not
        // this composable.
        item { ClientsTab(arr, rememberUpdatedState(data)) }
        // mapNotNull drops entries that are not JSON objects. Missing numeric fields read as 0
        // through optLong.
        if (arr != null) items((0 until arr.length()).mapNotNull { arr.optJSONObject(it) }) { c ->
            VcCard(Modifier.fillMaxWidth()) {
                Row {
                    Text(c.optString("name"), Modifier.weight(1f), maxLines = 1)
                    Tag(c.optString("status"), SuccessColor)
                }
                Text(tr("余额 ¥") + Fmt.fen(c.optLong("balanceFen")) + tr(" · 消耗 ¥") + Fmt.fen(c.optLong("spendFen")) +
                    tr(" · 计 ") + fmt(c.optLong("tagCount")), color = textSub, fontSize = 12.sp)
            }
        }
    }
}


// Shared reloads of the Support pieces (TicketCreateSubmit, TicketReplySubmit, TicketReplySend,
// PrivacyTabExportAction, CreateTeamApiKey, CreateTeamMemberAction); the tabs above keep their own.
internal suspend fun reloadTicketTab(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>, err: MutableState<String>) {
    loading.value = true; err.value = ""
    try { rows.value = Api.tickets() } catch (e: Exception) { err.value = e.message ?: "" } finally { loading.value = false }
}

/**
 * Hands the ticket fetch to load together with the two states, and it has no error state to fill.
 */
internal suspend fun reloadTickets(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) =
    load(loading, rows) { Api.tickets() }

/**
 * Like PrivacyTab's reload, it turns a failure into an empty list and never reports it.
 */
internal suspend fun privacyTabReload(loading: MutableState<Boolean>, rows: MutableState<List<JSONObject>>) {
    loading.value = true; rows.value = runCatching { Api.privacyRequests() }.getOrDefault(emptyList()); loading.value = false
}

/**
 * The in-projected error parameter accepts a MutableState of String, of String? or of Any, since
 * this function only writes strings to it.
 */
internal suspend fun reloadTeam(loading: MutableState<Boolean>, members: MutableState<List<JSONObject>>,
                                keys: MutableState<List<JSONObject>>, err: MutableState<in String>) {
    loading.value = true; err.value = ""
    // As in TeamTab, a members failure leaves the keys untouched, and a keys failure alone just
    // empties the key list.
    try { members.value = Api.team(); keys.value = runCatching { Api.apiKeys() }.getOrDefault(emptyList()) }
    catch (e: Exception) { err.value = e.message ?: "" } finally { loading.value = false }
}
