/*
 * Renders the login form, the home dashboard and the profile page in Compose, along with shared
 * status colours and a number formatter. LoginScreen calls Api.login in a coroutine and calls
 * onDone only when that call returns without throwing. HomeScreen fetches the balance, the 7-day
 * KPIs and the unread count once when it enters composition, and shows a spinner until all three
 * are done. MeScreen makes no network calls: it only displays the user JSON the caller passes and
 * forwards the logout click. Each screen keeps its own remembered state, and user-facing text goes
 * through tr.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Fully opaque ARGB status colours; DangerColor is used for the error text on both the login and
 * home screens.
 */
val DangerColor = Color(0xFFD93A3A)
val SuccessColor = Color(0xFF12A150)
val WarnColor = Color(0xFFD98216)

@Composable
fun LoginScreen(onDone: () -> Unit) {
    var username by remember { mutableStateOf("") }; var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }; var error by remember { mutableStateOf<String?>(null) }
    // This scope belongs to the composition, so leaving the screen cancels a login that is still
    // in progress.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(bgGray).padding(horizontal = 22.dp), verticalArrangement = Arrangement.Center) {
        Text("MineDex", color = brandNavy, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Text(tr("广告联盟 · 原生客户端"), color = textSub, fontSize = 12.sp)
        Spacer(Modifier.height(24.dp))
        VcCard(Modifier.fillMaxWidth()) {
            VcField(tr("账号"), username, { username = it }); Spacer(Modifier.height(10.dp))
            VcField(tr("密码"), password, { password = it }, isPassword = true); Spacer(Modifier.height(16.dp))
            // The button stays disabled while busy, which blocks a second submit, and until both
            // fields are non-blank. The coroutine clears the old error first, and finally resets
            // busy even when login throws. The username is trimmed but the password is sent as
            // typed. If the exception has a null message, no error text appears.
            VcButton(if (busy) tr("登录中…") else tr("登录"), enabled = !busy && username.isNotBlank() && password.isNotBlank(), onClick = {
                scope.launch { busy = true; error = null; try { Api.login(username.trim(), password); onDone() } catch (e: Exception) { error = e.message } finally { busy = false } }
            })
            // Delegated state cannot be smart-cast, so !! is used; the null check just before it
            // means it cannot throw here.
            if (error != null) { Spacer(Modifier.height(10.dp)); Text(error!!, color = DangerColor, fontSize = 13.sp) }
        }
        Spacer(Modifier.height(14.dp))
        Text(tr("广告主 / 媒体 / 代理商 / 内部员工均可登录"), color = textSub, fontSize = 12.sp)
    }
}

@Composable
fun HomeScreen(user: JSONObject?) {
    // Holds cents; it is formatted by money, not fmt.
    var balance by remember { mutableStateOf(0L) }
    var kpi by remember { mutableStateOf<JSONObject?>(null) }
    var unread by remember { mutableStateOf(0) }
    var loading by remember { mutableStateOf(true) }; var error by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so this runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        // The three calls run in sequence inside one try. If balanceCents throws, kpi and unread
        // are never fetched and keep null and 0. A null notifications result also gives 0.
        try { balance = Api.balanceCents(); kpi = Api.overview(7); unread = Api.notifications(5)?.optInt("unread", 0) ?: 0 }
        catch (e: Exception) { error = e.message } finally { loading = false }
    }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        // optString yields "" for a missing key, so ifBlank falls back from name to username.
        // "MineDex" is used only when there is no user at all.
        val name = user?.let { it.optString("name").ifBlank { it.optString("username") } } ?: "MineDex"; val role = user?.optString("role") ?: ""
        // With no user, role is empty and the subtitle is just the translated suffix.
        VcHeader(name, role + tr(" · 近 7 天"))
        Column(Modifier.padding(14.dp)) {
            VcCard(Modifier.fillMaxWidth()) {
                Text(tr("可用余额"), color = textSub, fontSize = 12.sp); Spacer(Modifier.height(6.dp))
                // While loading, an ellipsis is shown instead of the initial 0.
                Text(if (loading) "…" else money(balance), fontSize = 26.sp, fontWeight = FontWeight.SemiBold)
                if (unread > 0) { Spacer(Modifier.height(6.dp)); Text("$unread" + tr(" 条未读消息"), color = brandAccent, fontSize = 12.sp) }
            }
            SectionTitle(tr("近 7 天"))
            // A null kpi gives 0 for each field, and so does optLong for a missing key. For
            // example, fmt(12345) gives "12,345".
            Row(Modifier.fillMaxWidth()) { StatCard(tr("曝光"), fmt(kpi?.optLong("impressions") ?: 0), Modifier.weight(1f)); Spacer(Modifier.width(10.dp)); StatCard(tr("点击"), fmt(kpi?.optLong("clicks") ?: 0), Modifier.weight(1f)) }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth()) { StatCard(tr("转化"), fmt(kpi?.optLong("conversions") ?: 0), Modifier.weight(1f)); Spacer(Modifier.width(10.dp)); StatCard(tr("消耗"), money(kpi?.optLong("spendCents") ?: 0L), Modifier.weight(1f)) }
            if (error != null) { Spacer(Modifier.height(12.dp)); Text(error!!, color = DangerColor, fontSize = 13.sp) }
            // The spinner sits below the cards, and it and the error can show at the same time.
            if (loading) { Spacer(Modifier.height(16.dp)); Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        }
    }
}

@Composable
fun MeScreen(user: JSONObject?, onLogout: () -> Unit) {
    Column(Modifier.fillMaxSize().background(bgGray)) {
        VcHeader(tr("我的"))
        Column(Modifier.padding(14.dp)) {
            // Shows "-" when there is no user. partyId falls back to 0 both for a missing key and
            // for a null user.
            VcCard(Modifier.fillMaxWidth()) { Text(user?.let { it.optString("name").ifBlank { it.optString("username") } } ?: "-", fontSize = 16.sp, fontWeight = FontWeight.Medium); Spacer(Modifier.height(4.dp)); Text((user?.optString("role") ?: "") + tr(" · 主体 #") + (user?.optLong("partyId", 0L) ?: 0L), color = textSub, fontSize = 12.sp) }
            Spacer(Modifier.height(18.dp)); VcButton(tr("退出登录"), onClick = onLogout)
            Spacer(Modifier.height(12.dp)); Text(tr("版本 0.2.0 · Kotlin + Compose 原生"), color = textSub, fontSize = 12.sp)
        }
    }
}

/**
 * String.format uses the default locale, so 1234567 gives "1,234,567" in a US locale but
 * "1.234.567" in a German one.
 */
fun fmt(v: Long): String = String.format("%,d", v)
