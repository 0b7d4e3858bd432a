/*
 * Exercises the 服务 tab's chips (tickets, privacy, team and API keys, agent clients) and MEDIA's 资产
 * chip through the UI against seeded rows. `open()` logs in by the username-plus-12345 password
 * rule, taps 服务 and optionally a chip. Create dialogs are checked the same way throughout: a
 * refused submit leaves the dialog open with its text and the server's message, and a good one
 * closes it and reloads the list. The last two tests pin which chips each role gets and the
 * field-length limits that enable the submit buttons.
 */
package com.minedex.nativeapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** 服务 (tickets, privacy, team, API keys, agent clients) and 资产 (media apps and slots). */
class SupportTest : AppTest() {
    override fun seed(): JSONObject = JSONObject()
        .put("parties", JSONArray("""[{"id":1,"type":"ADVERTISER","name":"甲","code":"ADV1","agentId":3},{"id":2,"type":"MEDIA","name":"乙"},
            {"id":3,"type":"AGENT","name":"丙","commissionBps":1000}]"""))
        .put("accounts", JSONArray("""[{"id":1,"username":"adv","password":"adv12345","name":"广告主甲","role":"ADVERTISER","partyId":1},
            {"id":2,"username":"med","password":"med12345","name":"媒体乙","role":"MEDIA","partyId":2},
            {"id":3,"username":"agt","password":"agt12345","name":"代理丙","role":"AGENT","partyId":3}]"""))
        .put("tickets", JSONArray("""[{"id":10,"code":"TK10","subject":"发票抬头错误","category":"FINANCE","status":"REPLIED","partyType":"ADVERTISER","partyId":1,"daysAgo":3}]"""))
        .put("messages", JSONArray("""[{"id":11,"ticketId":10,"author_type":"USER","body":"抬头写错了"},{"id":12,"ticketId":10,"author_type":"STAFF","body":"已为您重开发票"}]"""))
        .put("privacy", JSONArray("""[{"id":20,"code":"PR20","kind":"DELETE","status":"REJECTED","note":"不符合删除条件","partyId":1}]"""))
        .put("apikeys", JSONArray("""[{"id":30,"name":"旧","prefix":"sk_old1234","status":"ACTIVE","partyId":1,"lastUsedAt":"2026-01-02T03:04:05+08:00"}]"""))
        .put("recharges", JSONArray("""[{"partyId":1,"amountCents":500000,"status":"APPROVED"}]"""))
        .put("campaigns", JSONArray("""[{"id":50,"name":"春季","advertiser_id":1,"status":"ACTIVE"}]"""))
        .put("apps", JSONArray("""[{"id":40,"media_id":2,"name":"天气通","platform":"ANDROID","code":"APP40"}]"""))
        .put("slots", JSONArray("""[{"id":41,"app_id":40,"media_id":2,"name":"首页横幅","ad_type":"BANNER","width":320,"height":50,"floor_price_cents":200}]"""))
        .put("stats", JSONArray("""[{"daysAgo":1,"campaignId":50,"mediaId":2,"slotId":41,"requests":1200,"impressions":800,"clicks":40,"costCents":10000,"revenueCents":1600}]"""))

    /**
     * When `chip` is null the role's default first chip stays open: 工单 for ADVERTISER and AGENT,
     * 资产 for MEDIA.
     */
    private fun open(user: String, chip: String? = null) {
        login(user, user + "12345"); clickText("服务")
        if (chip != null) clickText(chip)
    }

    // ---- 服务 ----

    @Test fun ticketThreadAndReply() {
        open("adv")
        // The `true` argument matches substrings, since category and age share one line with other
        // text.
        waitText("发票抬头错误"); assertTrue(has("REPLIED")); assertTrue(has("FINANCE · ", true) && has(" 天前", true))
        clickText("发票抬头错误")
        waitText("抬头写错了"); assertTrue(has("已为您重开发票"))
        // An empty reply is refused: the thread stays open with the server's message.
        clickText("发送"); waitText("回复内容不能为空"); assertTrue(has("抬头写错了"))
        type("回复", "请尽快处理"); clickText("发送")
        // A sent reply closes the thread, so its first message disappearing marks success.
        waitGone("抬头写错了")
        // Reopening the thread shows that the reply was stored alongside the earlier messages.
        clickText("发票抬头错误")
        waitText("请尽快处理"); assertTrue(has("已为您重开发票"))
    }

    @Test fun newTicket() {
        login("adv", "adv12345")
        // The port is kept so the server can be started again at the same `api.base` the app
        // already uses.
        val port = java.net.URI(System.getProperty("api.base")).port
        // The tab's load fails, then a create: the dialog stays with its text and its own error.
        server.stop(); clickText("服务"); waitText("Connection refused", substring = true)
        clickText("+ 提交新工单"); type("标题", "退款进度"); type("描述", "请问退款何时到账"); clickText("提交")
        // Two matching nodes means the tab's error and the dialog's own error are both showing.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Connection refused", true).fetchSemanticsNodes().size == 2 }
        assertTrue(has("提交工单") && has("退款进度"))
        // The next good create closes it, and its reload clears the tab's error.
        server.start(port); clickText("提交"); waitGone("提交工单")
        waitText("退款进度"); assertTrue(has("发票抬头错误")); assertFalse(has("Connection refused", substring = true))
    }

    @Test fun privacyRequestsAndExport() {
        open("adv", "隐私")
        // A rejected request shows its note behind 说明：.
        waitText("账号删除"); assertTrue(has("REJECTED") && has("说明：不符合删除条件"))
        clickText("申请导出")
        // The new export request appears in the list as PENDING.
        waitText("数据导出"); assertTrue(has("PENDING"))
    }

    @Test fun teamMembersKeysAndAddMember() {
        open("adv", "团队")
        waitText("sk_old1234"); assertTrue(has("广告主甲") && has("ADVERTISER") && has("adv") && has("启用"))
        // The last-used time is shown to the minute, with seconds dropped.
        assertTrue(has("ACTIVE") && has("上次使用：2026-01-02 03:04"))
        clickText("+ 成员")
        // A taken account is refused: the dialog stays with the server's message.
        type("登录账号", "adv"); type("姓名", "财务小王"); type("初始口令", "pass12345")
        // `adv` is an existing username, so creation is refused.
        clickText("创建"); waitText("账号已存在"); assertTrue(has("添加成员"))
        // Only the username is changed; the name and password typed earlier are still in the
        // dialog.
        type("登录账号", "finance1"); clickText("创建"); waitGone("添加成员")
        waitText("财务小王"); assertTrue(has("finance1"))
    }

    @Test fun apiKeyShownOnceThenOnlyItsPrefix() {
        open("adv", "团队")
        waitText("sk_old1234")
        clickText("生成 API Key")
        waitText("API Key（只显示一次）")
        // The full key is the `sk_` text longer than 20 characters. This tells it apart from the
        // 10-character prefix `sk_old1234` of the seeded key.
        val raw = compose.onAllNodesWithText("sk_", true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }.single { it.length > 20 }
        clickText("关闭")
        // After closing, the new key is listed only by its first 10 characters.
        waitText(raw.take(10))
        assertFalse(has(raw)); assertFalse(has("API Key（只显示一次）"))
        // Switching chips reloads the list, and the full key must still not be shown.
        clickText("隐私"); clickText("团队"); waitText(raw.take(10)); assertFalse(has(raw))
    }

    @Test fun agentClients() {
        open("agt", "客户")
        // ¥10.00 is 10% (`commissionBps` 1000) of the client's 10000 cents of spend.
        waitText("累计返佣"); assertTrue(has("¥10.00") && has("名下客户 1 位"))
        // The client's balance is 5000.00 recharged minus 100.00 spent. 计 1 is its one campaign.
        assertTrue(has("甲") && has("ACTIVE") && has("余额 ¥4,900.00 · 消耗 ¥100.00 · 计 1"))
    }

    // ---- 资产 (MEDIA: 资产 is the first chip and opens by default) ----

    @Test fun mediaAppsListAndCreate() {
        // MEDIA's first chip is 资产, so no chip tap is needed.
        open("med")
        waitText("天气通"); assertTrue(has("APP40 · ANDROID"))
        clickText("+ 应用")
        // IOS is picked from the platform chips before creating.
        type("应用名称", "阅读器"); clickText("IOS"); clickText("创建"); waitGone("新建应用")
        waitText("阅读器"); assertTrue(has(" · IOS", true) && has("天气通"))
    }

    @Test fun mediaSlotsListAndCreate() {
        open("med")
        // 底价 ¥2.00 comes from `floor_price_cents` 200.
        waitText("首页横幅"); assertTrue(has("BANNER") && has("天气通 · 320×50 · 底价 ¥2.00"))
        clickText("+ 广告位")
        // 底价 is typed in yuan: 5 is shown as ¥5.00.
        type("广告位名称", "开屏位"); clickText("SPLASH"); type("宽", "1080"); type("高", "1920"); type("底价", "5")
        clickText("创建"); waitGone("新建广告位")
        waitText("天气通 · 1080×1920 · 底价 ¥5.00"); assertTrue(has("开屏位") && has("SPLASH"))
    }

    @Test fun mediaSlotSnippet() {
        open("med")
        clickText("接入代码")
        // The integration snippet embeds the seeded slot's id 41 and its ad type.
        waitText("slotId: 41", true); assertTrue(has("type: \"BANNER\"", true))
    }

    @Test fun mediaSlotDiagnostics() {
        open("med")
        clickText("接入诊断")
        // Fill rate is 800 / 1200 = 66.67%, rounded to two decimals.
        waitText("近 7 天请求 1200 · 填充 800 · 填充率 66.67%")
        // ¥16.00 is the row's 1600 revenue cents.
        assertTrue(has("点击 40 · 收益 ¥16.00"))
    }

    // ---- rules ----

    /** Each role's chips and the tab each opens: MEDIA's 资产 shifts the rest by one; only AGENT has 客户. */
    @Test fun chipOffsets() {
        // Each chip maps to a text that only its own tab shows.
        val opens = mapOf("资产" to "+ 应用", "工单" to "+ 提交新工单", "隐私" to "申请导出", "团队" to "+ 成员", "客户" to "累计返佣")
        mapOf("adv" to listOf("工单", "隐私", "团队"), "med" to listOf("资产", "工单", "隐私", "团队"),
            "agt" to listOf("工单", "隐私", "团队", "客户")).forEach { (u, chips) ->
            open(u)
            // Seeing the first chip's text without any tap proves that it opens by default.
            waitText(opens.getValue(chips[0]))
            // `filter` keeps the map's key order, so each role's chip list must be written in that
            // same order.
            assertEquals(u, chips, opens.keys.filter { has(it) })
            // Clicking in reverse order leaves the default chip for last, so every tap switches to
            // a different tab.
            chips.reversed().forEach { clickText(it); waitText(opens.getValue(it)) }
            clickText("我的"); clickText("退出登录"); waitText("账号")
        }
    }

    /** 提交 needs subject ≥ 4 and body ≥ 5; 创建 needs username ≥ 3 and password ≥ 8 (name may stay empty). */
    @Test fun fieldMinimums() {
        open("adv")
        clickText("+ 提交新工单")
        // A 3-character subject with a valid 5-character body must keep 提交 disabled.
        type("标题", "退款进"); type("描述", "12345"); node("提交").assertIsNotEnabled()
        // At the boundary the other way, a 4-character subject with a 4-character body also fails.
        type("标题", "退款进度"); type("描述", "1234"); node("提交").assertIsNotEnabled()
        type("描述", "12345"); node("提交").assertIsEnabled()
        clickText("关闭"); clickText("团队"); clickText("+ 成员")
        // A 2-character username fails while the 8-character password passes. 姓名 is never typed,
        // so an empty name is accepted.
        type("登录账号", "ab"); type("初始口令", "pass1234"); node("创建").assertIsNotEnabled()
        // A 7-character password fails even with a valid 3-character username.
        type("登录账号", "abc"); type("初始口令", "pass123"); node("创建").assertIsNotEnabled()
        type("初始口令", "pass1234"); node("创建").assertIsEnabled()
    }
}
