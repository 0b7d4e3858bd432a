/*
 * Drives the 财务 and 报表 tabs through the UI and checks both the shown text and what the server
 * keeps: stored rows for refunds, withdrawals and invoices, and `hits` for the request paths. The
 * server is seeded with four parties, one campaign, one creative, three days of stats and one
 * approved recharge. Each test logs in with `open()`, taps a tab and waits for text before
 * asserting, because screens load asynchronously. Form tests first submit values that must be
 * refused and check that the dialog keeps its error. Export tests answer the app's save-file
 * request with a file in the cache dir and then read that file.
 */
package com.minedex.nativeapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** 财务 (MoneyScreen) and 报表 (ReportScreen). A window wider than 320dp makes a dialog with a text
 * field never idle under Robolectric (robolectric#8460). */
@Config(qualifiers = "w320dp-h1200dp")
class MoneyReportTest : AppTest() {
    /**
     * Party 4 (account `new`) has no campaigns, stats or recharges, which `emptyReportsSayNone`
     * relies on. Agent 丙 (party 3) has party 1 as its client. The day-7 stats row carries large
     * figures, so any total that wrongly includes it is plain to see.
     */
    override fun seed() = JSONObject()
        .put("parties", JSONArray("""[{"id":1,"type":"ADVERTISER","name":"甲","agentId":3},{"id":2,"type":"MEDIA","name":"乙"},
            {"id":3,"type":"AGENT","name":"丙","commissionBps":1000},{"id":4,"type":"ADVERTISER","name":"丁"}]"""))
        .put("accounts", JSONArray("""[{"id":1,"username":"adv","password":"pw123456","name":"广告主甲","role":"ADVERTISER","partyId":1},
            {"id":2,"username":"med","password":"pw123456","name":"媒体乙","role":"MEDIA","partyId":2},
            {"id":3,"username":"agt","password":"pw123456","name":"代理丙","role":"AGENT","partyId":3},
            {"id":4,"username":"new","password":"pw123456","name":"广告主丁","role":"ADVERTISER","partyId":4}]"""))
        .put("campaigns", JSONArray("""[{"id":10,"name":"春季计划","advertiser_id":1,"bid_type":"CPM","status":"ACTIVE"}]"""))
        .put("creatives", JSONArray("""[{"id":20,"campaign_id":10,"advertiser_id":1,"name":"开屏图","type":"IMAGE","status":"APPROVED"}]"""))
        // Days 0 and 6 are inside the 7-day window, day 7 is not.
        .put("stats", JSONArray("""[{"daysAgo":0,"campaignId":10,"creativeId":20,"mediaId":2,"impressions":1000,"clicks":50,"conversions":5,"costCents":20000,"revenueCents":12000,"invalid":100},
            {"daysAgo":6,"campaignId":10,"creativeId":20,"mediaId":2,"impressions":1000,"clicks":30,"conversions":0,"costCents":10000,"revenueCents":6000,"invalid":0},
            {"daysAgo":7,"campaignId":10,"creativeId":20,"mediaId":2,"impressions":5000,"clicks":500,"conversions":50,"costCents":99900,"revenueCents":50000,"invalid":2500}]"""))
        .put("recharges", JSONArray("""[{"partyId":1,"amountCents":1000000,"status":"APPROVED","daysAgo":2}]"""))

    /**
     * Every seeded account shares this password. Callers still wait for the tab's own content,
     * because the click does not wait for it.
     */
    private fun open(user: String, tab: String) { login(user, "pw123456"); clickText(tab) }
    private fun activity() = compose.activity

    // ---- 财务 ----
    @Test fun advertiserSeesBalanceRechargesRefundsAndInvoices() {
        open("adv", "财务"); waitText("账户余额")
        // 10,000.00 recharged - 1,299.00 spent (all days).
        listOf("¥8,701.00", "充值记录", "退款记录", "发票记录", "申请退款", "申请发票", "¥10,000.00", "已充值",
            LocalDate.now().minusDays(2).toString()).forEach { assertTrue(it, has(it)) }
        // Withdrawal items belong to the MEDIA and AGENT roles, so an advertiser must not see any
        // of them.
        listOf("可提现", "提现记录", "申请提现").forEach { assertFalse(it, has(it)) }
    }

    @Test fun mediaAndAgentSeeWithdrawableAndWithdrawals() {
        open("med", "财务"); waitText("可提现")
        // ¥680.00 is the media's revenue over all three seeded days, 12000 + 6000 + 50000 = 68000
        // cents, with no withdrawals taken off.
        listOf("¥680.00", "提现记录", "发票记录", "申请提现", "申请发票").forEach { assertTrue(it, has(it)) }
        // The advertiser-only balance and refund items must be absent for a media account.
        listOf("账户余额", "充值记录", "退款记录", "申请退款").forEach { assertFalse(it, has(it)) }
    }

    @Test fun refundHasMinimumsAndAppearsInRecords() {
        open("adv", "财务"); clickText("申请退款")
        // 99.99 is just under the 100 元 minimum, so the client refuses it before any request is
        // sent.
        type("金额", "99.99"); type("原因", "重复充值了"); clickText("提交"); waitText("最低退款 100 元")
        // "  重复 " is five characters with its spaces but two once trimmed, so the length rule must
        // count the trimmed reason. 150.5 clears the amount minimum, so only the reason error
        // shows.
        type("金额", "150.5"); type("原因", "  重复 "); clickText("提交"); waitText("原因至少 4 字")
        // The server's refusal stays in the dialog.
        type("金额", "9000"); type("原因", "重复充值了"); clickText("提交"); waitText("退款金额超过可用余额")
        // 128.14 × 100 is 12813.99… as a double; the cents come from the typed decimal.
        type("金额", "128.14"); clickText("提交"); waitText("¥128.14")
        // A new refund record shows 审核中 (under review).
        assertTrue(has("审核中"))
        // `single()` also proves that none of the refused submissions stored a row.
        val r = server.rows("refunds").single()
        assertEquals(12814L, r.optLong("amountCents")); assertEquals("重复充值了", r.optString("reason"))
    }

    @Test fun agentWithdrawalHasMinimumAndIsSentAsAgent() {
        open("agt", "财务"); clickText("申请提现")
        // 50 is under the 100 元 withdrawal minimum.
        type("金额", "50"); clickText("提交"); waitText("最低提现 100 元")
        // Cents are truncated: 100.019 元 is 10001 分.
        type("金额", "100.019"); clickText("提交"); waitText("¥100.01")
        val w = server.rows("withdrawals").single()
        // `partyType` comes from the logged-in role, AGENT here.
        assertEquals(10001L, w.optLong("amountCents")); assertEquals("AGENT", w.optString("partyType"))
    }

    @Test fun invoiceHasMinimumAndAppearsInRecords() {
        open("adv", "财务"); clickText("申请发票")
        // 发票抬头 is typed once and keeps its value for the second submit, because the dialog stays
        // open after the error.
        type("发票抬头", "甲公司"); type("金额", "99"); clickText("提交"); waitText("最低开票 100 元")
        type("金额", "200"); clickText("提交"); waitText("¥200.00")
        assertTrue(has("开票中"))
        val v = server.rows("invoices").single()
        assertEquals("甲公司", v.optString("title")); assertEquals("ADVERTISER", v.optString("partyType"))
    }

    // ---- 报表 (figures count days 0 and 6 only) ----
    @Test fun creativeReportCoversTheLast7Days() {
        open("adv", "报表"); waitText("开屏图")
        // Only days 0 and 6 count: 1000 + 1000 impressions, 50 + 30 clicks, 20000 + 10000 cents
        // spent. CTR is 80 / 2000 = 4.0%, shown here with one decimal.
        assertTrue(has("曝光 2,000 · 点击 80 · 消耗 ¥300.00")); assertTrue(has("4.0%"))
        val today = LocalDate.now()
        // The range starts at today minus 6, so the 7-day window includes today.
        assertTrue(server.hits.contains("GET /api/insights/creatives?from=${today.minusDays(6)}&to=$today"))
    }

    @Test fun attributionByMedia() {
        open("adv", "报表"); waitText("开屏图"); clickText("归因"); waitText("乙")
        // The attribution line shows the same 4% CTR with two decimals.
        assertTrue(has("¥300.00")); assertTrue(has("2,000 曝光 · 80 点击 · 4.00%"))
    }

    @Test fun qualityLoadsOnlyItsOwnTab() {
        open("adv", "报表"); waitText("开屏图")
        // Clearing `hits` just before the tap limits the later check to what this tab fetches.
        // 5.00% is 100 invalid out of 2,000 impressions.
        server.hits.clear(); clickText("质量"); waitText("5.00%")
        assertTrue(has("无效 100 / 总 2,000"))
        // Query strings are cut off, so only the path is compared and the dates do not matter.
        assertEquals(listOf("GET /api/insights/media-quality"), server.hits.filter { "/insights/" in it }.map { it.substringBefore('?') })
    }

    @Test fun revenueAndPendingSettlement() {
        // Pending settlement counts revenue over all days (680.00), while the ¥180.00 below is the
        // 7-day revenue, 120.00 + 60.00.
        open("med", "报表"); clickText("收益"); waitText("待结算 ¥680.00")
        assertTrue(has("¥180.00"))
    }

    @Test fun emptyReportsSayNone() {
        open("new", "报表"); waitText("暂无素材数据"); clickText("归因"); waitText("暂无归因数据")
    }

    /**
     * Deletes any earlier file so that the later length wait cannot pass on stale content. It then
     * checks the save request's suggested title and CSV MIME type, and answers it with that file's
     * URI.
     */
    private fun export(button: String, name: String): File {
        val out = File(activity().cacheDir, name).apply { delete() }
        clickText(button)
        val req = shadowOf(activity()).nextStartedActivityForResult
        assertEquals(name, req.intent.getStringExtra(Intent.EXTRA_TITLE)); assertEquals("text/csv", req.intent.type)
        shadowOf(activity()).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        return out
    }

    @Test fun exportWritesTheLast7DaysToTheChosenFile() {
        open("adv", "报表"); waitText("开屏图")
        // The file is written after the result arrives and off the test's thread, hence the wait
        // for a non-empty file.
        val c = export("导出计划 CSV", "report-campaigns.csv"); compose.waitUntil(10_000) { c.length() > 0 }
        // Conversions are 5 because only the day-0 row has any.
        assertEquals("计划ID,计划名称,曝光,点击,转化,消耗(元)\n10,春季计划,2000,80,5,300.00\n", c.readText())
        val m = export("导出媒体 CSV", "report-media.csv"); compose.waitUntil(10_000) { m.length() > 0 }
        // Invalid is 100 because only day 0 has invalid traffic. Revenue is 12000 + 6000 cents.
        assertEquals("媒体ID,媒体名称,曝光,无效曝光,点击,收益(元)\n2,乙,2000,100,80,180.00\n", m.readText())
    }

    @Test fun failedExportShowsToast() {
        open("adv", "报表"); waitText("开屏图")
        // Disabling the account on the server makes the download request fail with 401, while the
        // app's screen stays logged in.
        server.rows("accounts").first { it.optString("username") == "adv" }.put("status", "DISABLED")
        val f = export("导出计划 CSV", "report-campaigns.csv")
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
        // `exists()` is false because `export()` deleted the file and a failed download writes
        // nothing.
        assertEquals("下载失败（HTTP 401）", ShadowToast.getTextOfLatestToast()); assertFalse(f.exists())
    }
}
