/*
 * Drives the admin tab end to end against a server seeded by seed(). Each test logs in as the
 * admin, opens one sub-tab chip, acts through the UI and then checks both the screen and the
 * server's rows. Several tests log out and back in as a portal user to see the change from the
 * other side. downThenUp stops the server during an action and restarts it on the same port, so
 * the app's base URL keeps working. color reads a text's drawn colour from its layout result, so
 * colour thresholds can be checked.
 */
package com.minedex.nativeapp

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.data.ApiError
import com.minedex.nativeapp.ui.DangerColor
import com.minedex.nativeapp.ui.textSub
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** 管理 (AdminScreen): review, customers + 360, withdrawals, invoices, then risk … tickets. */
class AdminTest : AppTest() {
    /**
     * All seeded accounts share one password, which admin and relogin rely on. The two stats rows
     * give the risk screen 150 invalid of 1,000 and 200 invalid of 2,000 impressions. The one
     * recharge and the two costs give the 360 view its balance.
     */
    override fun seed(): JSONObject = JSONObject()
        .put("parties", JSONArray("""[{"id":1,"type":"ADVERTISER","name":"星河广告","code":"ADV1"},{"id":2,"type":"MEDIA","name":"趣读","code":"MED2"},
            {"id":3,"type":"MEDIA","name":"天气通","code":"MED3"}]"""))
        .put("accounts", JSONArray("""[{"id":1,"username":"adm","password":"pw123456","name":"管理员","role":"ADMIN","partyId":0},
            {"id":2,"username":"adv","password":"pw123456","name":"广告主甲","role":"ADVERTISER","partyId":1},
            {"id":3,"username":"med","password":"pw123456","name":"媒体乙","role":"MEDIA","partyId":2},
            {"id":4,"username":"old","password":"pw123456","name":"停用户","role":"ADVERTISER","partyId":1,"status":"DISABLED"}]"""))
        .put("campaigns", JSONArray("""[{"id":10,"name":"春季","advertiser_id":1,"status":"ACTIVE"}]"""))
        .put("creatives", JSONArray("""[{"id":20,"code":"CR20","campaign_id":10,"advertiser_id":1,"name":"开屏图","type":"IMAGE","status":"PENDING","daysAgo":1},
            {"id":21,"code":"CR21","campaign_id":10,"advertiser_id":1,"name":"预告片","type":"VIDEO","duration_ms":2500,"status":"PENDING","daysAgo":2}]"""))
        .put("stats", JSONArray("""[{"daysAgo":0,"campaignId":10,"mediaId":2,"impressions":1000,"clicks":40,"costCents":20000,"revenueCents":12000,"invalid":150},
            {"daysAgo":0,"campaignId":10,"mediaId":3,"impressions":2000,"clicks":10,"costCents":10000,"revenueCents":6000,"invalid":200}]"""))
        .put("recharges", JSONArray("""[{"partyId":1,"amountCents":100000,"status":"APPROVED"}]"""))
        .put("withdrawals", JSONArray("""[{"id":30,"code":"WD30","partyType":"MEDIA","partyId":2,"amountCents":5000,"status":"PENDING"}]"""))
        .put("invoices", JSONArray("""[{"id":40,"code":"INV40","partyType":"ADVERTISER","partyId":1,"title":"星河科技","amountCents":100000,"status":"REQUESTED"}]"""))
        .put("privacy", JSONArray("""[{"id":50,"code":"PR50","kind":"DELETE","status":"PENDING","partyId":1,"daysAgo":1},
            {"id":51,"code":"PR51","kind":"EXPORT","status":"PENDING","partyId":1,"daysAgo":2}]"""))
        .put("tickets", JSONArray("""[{"id":60,"code":"TK60","subject":"发票抬头错误","status":"OPEN","partyType":"ADVERTISER","partyId":1}]"""))
        .put("messages", JSONArray("""[{"id":61,"ticketId":60,"author_type":"USER","body":"抬头写错了"}]"""))
        // A non-object entry still gives a row (empty value).
        .put("configs", JSONObject("""{"risk.ivt.threshold":{"value":"10","desc":"阈值"},"legacy.flag":"on"}"""))
        .put("connectors", JSONArray("""[{"key":"crm","name":"CRM 同步","role":"客户资料","enabled":true,"url":"https://crm.example.com/api"},
            {"key":"erp","name":"ERP 对账","role":"财务凭证","enabled":true,"url":"erp.example.com:8080"},
            {"key":"sms","name":"短信网关","role":"通知","enabled":false,"url":""}]"""))
        .put("blacklist", JSONArray("""[{"id":81,"ip":"203.0.113.7","reason":"点击集中异常"},{"id":82,"ip":"198.51.100.23","reason":"模拟器流量"}]"""))

    /**
     * Fires the node's OnClick semantics action directly instead of a touch click, after node has
     * waited for the text to appear, then lets composition settle.
     */
    private fun chip(text: String) { node(text).performSemanticsAction(SemanticsActions.OnClick); compose.waitForIdle() }
    /**
     * Every admin test starts here: log in as the admin, open the admin tab, then pick the sub-tab
     * chip named by tab.
     */
    private fun admin(tab: String) { login("adm", "pw123456"); clickText("管理"); chip(tab) }
    /**
     * Logs out through the profile tab and logs in as another seeded account with the shared
     * password.
     */
    private fun relogin(user: String) { clickText("我的"); clickText("退出登录"); login(user, "pw123456") }
    /** Runs [action] with the server stopped (its dialog stays with [typed] and the error), then again with it back. */
    private fun downThenUp(typed: String, action: () -> Unit) {
        // The port comes from the api.base property set when the server started, so restarting on
        // it keeps the app's base URL valid.
        val port = java.net.URI(System.getProperty("api.base")).port
        // The first run must fail with a connection error shown on screen while the typed value is
        // still there, which shows the dialog stayed open on failure.
        server.stop(); action(); waitText("Connection refused", substring = true); assertTrue(has(typed))
        // The second run repeats the same action once the server listens again on that port.
        server.start(port); action()
    }
    /**
     * single fails the test if no row, or more than one row, carries this id.
     */
    private fun row(table: String, id: Long) = server.rows(table).single { it.optLong("id") == id }
    /**
     * Asks the text node for its layout through the GetTextLayoutResult action, which fills out.
     * single expects exactly one layout, and its style colour is the colour the text is drawn in.
     */
    private fun color(text: String): Color {
        val out = mutableListOf<TextLayoutResult>()
        node(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(out)
        return out.single().layoutInput.style.color
    }

    // ---- review, customers, withdrawals, invoices ----

    @Test fun reviewApprovesAndRejectsWithReason() {
        admin("审核"); waitText("开屏图")
        // duration_ms 2500 is shown as 2.5s, after the code and type.
        assertTrue(has("CR21 · VIDEO · 2.5s"))
        // node takes the first approve button, which belongs to the first listed creative, the
        // image one.
        node("通过").performClick(); waitGone("开屏图")
        // The reject dialog takes a reason, and the server stores it on the creative, as checked
        // below.
        clickText("驳回"); type("原因", "画面模糊"); clickText("确认驳回"); waitGone("预告片")
        assertEquals("APPROVED", row("creatives", 20).optString("status"))
        assertEquals("REJECTED", row("creatives", 21).optString("status")); assertEquals("画面模糊", row("creatives", 21).optString("reason"))
        // The advertiser sees both review results, as raw statuses, in its own creative list.
        relogin("adv"); clickText("投放"); clickText("素材"); waitText("开屏图")
        assertTrue(has("APPROVED")); assertTrue(has("REJECTED"))
    }

    @Test fun customersAndThe360View() {
        admin("客户"); waitText("星河广告")
        // The party code and its status are joined in one subtitle.
        assertTrue(has("ADV1 · ACTIVE"))
        clickText("查看"); waitText("近7天曝光")
        // 1,000.00 recharged - 300.00 spent; 3,000 impressions today; one campaign.
        listOf("¥700.00", "¥1,000.00", "3,000", "¥300.00", "计划").forEach { assertTrue(it, has(it)) }
        // Switching the type filter to media lists only the two media parties.
        chip("客户"); clickText("媒体"); waitText("趣读"); assertTrue(has("天气通")); assertFalse(has("星河广告"))
    }

    @Test fun withdrawalIsApprovedThenPaid() {
        // amountCents 5000 shows as ¥50.00. The subtitle joins the code, the party type and the
        // party id.
        admin("提现"); waitText("¥50.00"); assertTrue(has("WD30 · MEDIA#2"))
        // Waits for the server to record the approval time, so pay is clicked only after the
        // approval is saved.
        clickText("通过"); compose.waitUntil(10_000) { row("withdrawals", 30).has("approvedAt") }
        clickText("打款"); waitGone("WD30 · MEDIA#2")
        // After paying, the row leaves the list while the stored status stays APPROVED. The media
        // user's finance tab then shows it as paid.
        assertEquals("APPROVED", row("withdrawals", 30).optString("status"))
        relogin("med"); clickText("财务"); waitText("已打款")
    }

    @Test fun invoiceIsIssuedWithItsNumber() {
        // amountCents 100000 shows as ¥1,000.00, with the invoice title before the code.
        admin("发票"); waitText("星河科技 · INV40"); assertTrue(has("¥1,000.00"))
        clickText("开具"); type("发票号", "NO123")
        // With the server down the dialog stays, with the error; once it is back the invoice is issued.
        downThenUp("NO123") { clickText("确认开具") }; waitGone("星河科技 · INV40")
        // The typed number is stored as issuedNo, and the advertiser's finance tab then shows the
        // invoice as issued.
        assertEquals("NO123", row("invoices", 40).optString("issuedNo"))
        relogin("adv"); clickText("财务"); waitText("已开票")
    }

    // ---- risk, users, settings, integrations, audit, privacy, tickets ----

    @Test fun riskShowsInvalidTrafficAndRemovesFromBlacklist() {
        admin("风控"); waitText("今日无效流量")
        // Expects today's date, both media names with their impressions and invalid counts, and
        // the blacklist entries with their count of 2.
        listOf(LocalDate.now().toString(), "趣读", "曝光 1,000 · 无效 150", "天气通", "203.0.113.7", "点击集中异常", "2").forEach { assertTrue(it, has(it)) }
        // Red only over 10%.
        assertEquals(DangerColor, color("15.00%")); assertEquals(textSub, color("10.00%"))
        // Clicking a blacklist entry removes it. The count drops to 1, and the server keeps one
        // row.
        clickText("203.0.113.7"); waitGone("203.0.113.7")
        waitText("1"); assertTrue(has("198.51.100.23")); assertEquals(1, server.rows("blacklist").size)
    }

    @Test fun usersStatusFlipsAndDisabledCannotLogIn() {
        admin("用户"); waitText("广告主甲"); assertTrue(has("adv · ADVERTISER"))
        // Clicking an account's name flips its status: the active advertiser becomes DISABLED, and
        // next the disabled one becomes ACTIVE.
        clickText("广告主甲"); compose.waitUntil(10_000) { row("accounts", 2).optString("status") == "DISABLED" }
        clickText("停用户"); compose.waitUntil(10_000) { row("accounts", 4).optString("status") == "ACTIVE" }
        waitText("启用")
        clickText("我的"); clickText("退出登录"); type("账号", "adv"); type("密码", "pw123456"); clickText("登录"); waitText("账号已停用")
        // Only the account is retyped. The password field keeps the value from the refused
        // attempt, and the re-enabled account gets in.
        type("账号", "old"); clickText("登录"); waitText("我的")
    }

    @Test fun settingsListAndSave() {
        admin("配置"); waitText("risk.ivt.threshold")
        // legacy.flag is listed although its seeded value is not an object.
        assertTrue(has("10")); assertTrue(has("legacy.flag"))
        clickText("risk.ivt.threshold"); type("值", "12")
        downThenUp("12") { clickText("保存") }
        // Waits on the server's config map rather than the screen. Only then does it check that
        // the dialog closed and the new value shows.
        compose.waitUntil(10_000) { server.configs.getJSONObject("risk.ivt.threshold").getString("value") == "12" }
        waitGone("保存"); waitText("12")
    }

    @Test fun settingsAnswer403ToPortalUsersAnd401WithoutSession() = runBlocking {
        Api.login("adv", "pw123456")
        // A portal user gets the server's 403 message as the error, and the session is kept.
        assertEquals("无权访问运维配置", runCatching { Api.configList() }.exceptionOrNull()?.message)
        assertTrue(Api.isLoggedIn)
        // Swapping in a token the server does not accept makes the next call answer 401, which
        // clears the session.
        Api.saveSession("expired", Api.user()!!)
        val e = runCatching { Api.configList() }.exceptionOrNull()
        assertTrue(e is ApiError); assertEquals("登录已过期，请重新登录", e!!.message); assertFalse(Api.isLoggedIn)
    }

    @Test fun integrationsAreTestedFromTheirSettings() {
        admin("集成"); waitText("CRM 同步"); assertTrue(has("客户资料")); assertTrue(has("未启用"))
        // The CRM connector's address passes the check, and its host is reported as reachable.
        clickText("CRM 同步"); waitText("连通：crm.example.com 配置有效")
        // An address without a scheme fails with a format error that repeats it.
        clickText("ERP 对账"); waitText("不通：地址格式错误：erp.example.com:8080")
        // Clicking the disabled connector gives no new result, so the previous error text stays on
        // screen.
        clickText("短信网关"); compose.waitForIdle(); assertTrue(has("不通：地址格式错误：erp.example.com:8080"))
    }

    @Test fun auditLogShowsTheAppsWrites() {
        admin("审核"); waitText("开屏图"); node("通过").performClick(); waitGone("开屏图")
        // Approving creative 20 writes an audit entry naming the admin account and the creative.
        chip("审计"); waitText("素材审核通过"); assertTrue(has("adm · CREATIVE20"))
    }

    @Test fun privacyRequestsAreHandledOrRejected() {
        admin("隐私"); waitText("数据删除"); assertTrue(has("数据导出"))
        // The first reject button belongs to the deletion request, the first one listed. The
        // export request is then approved.
        node("驳回").performClick(); waitGone("数据删除")
        clickText("通过"); waitGone("数据导出")
        assertEquals("REJECTED", row("privacy", 50).optString("status")); assertEquals("DONE", row("privacy", 51).optString("status"))
        relogin("adv"); clickText("服务"); clickText("隐私"); waitText("REJECTED")
        // The advertiser sees the rejection with a note about deletion conditions, next to the
        // finished export.
        assertTrue(has("说明：不符合删除条件")); assertTrue(has("DONE"))
    }

    @Test fun staffReplyReachesTheUsersThread() {
        admin("工单"); waitText("发票抬头错误"); assertTrue(has("TK60 · ADVERTISER#1"))
        clickText("发票抬头错误"); waitText("客户：抬头写错了")
        // The thread text disappears once the reply is sent. The stored reply is the last message
        // and is marked STAFF.
        type("回复", "已为您重开"); clickText("发送"); waitGone("客户：抬头写错了")
        assertEquals("STAFF", server.rows("messages").last().optString("author_type"))
        // The advertiser opens the same ticket from the service tab and sees the staff reply.
        relogin("adv"); clickText("服务"); clickText("发票抬头错误"); waitText("已为您重开")
    }
}
