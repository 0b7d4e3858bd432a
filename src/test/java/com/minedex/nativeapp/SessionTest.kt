/*
 * Covers the login form, a session that persists across an activity restart, logout from two
 * places, and the session-expired message. It also checks the home and 我的 screens' figures for
 * party 7. `restart()` recreates the activity, so each check after it shows only what the app
 * keeps in stored state. Party 8's recharge and notification are seeded so that any figure leaking
 * across parties would show.
 */
package com.minedex.nativeapp

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import com.minedex.nativeapp.data.Api
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test

class SessionTest : AppTest() {
    override fun seed() = JSONObject()
        .put("parties", JSONArray("""[{"id":7,"type":"ADVERTISER","name":"甲公司"},{"id":8,"type":"ADVERTISER","name":"乙公司"}]"""))
        .put("accounts", JSONArray("""[{"id":1,"username":"adv","password":"adv12345","name":"张三","role":"ADVERTISER","partyId":7}]"""))
        .put("recharges", JSONArray("""[{"partyId":7,"amountCents":100000,"status":"APPROVED"},{"partyId":8,"amountCents":500000,"status":"APPROVED"}]"""))
        .put("stats", JSONArray("""[{"daysAgo":1,"campaignId":1,"impressions":1000,"clicks":50,"conversions":5,"costCents":2000},
            {"daysAgo":10,"campaignId":1,"impressions":999,"clicks":9,"conversions":9,"costCents":1000}]"""))
        .put("campaigns", JSONArray("""[{"id":1,"name":"计划一","advertiser_id":7,"bid_type":"CPC","bid_price_cents":50,"status":"ACTIVE"}]"""))
        .put("notifications", JSONArray("""[{"partyId":7,"title":"a","read":false},{"partyId":7,"title":"b","read":false},
            {"partyId":7,"title":"c","read":true},{"partyId":8,"title":"d","read":false}]"""))

    /**
     * Recreating the activity throws away in-memory UI state, so what survives has to come from
     * storage.
     */
    private fun restart() { compose.activityRule.scenario.recreate(); compose.waitForIdle() }

    @Test fun loginNeedsBothFieldsAndTheRightPassword() {
        // 登录 stays disabled until both fields are filled.
        node("登录").assertIsNotEnabled()
        type("账号", "adv"); node("登录").assertIsNotEnabled()
        // The button's enabled state can lag behind the typing, so the test polls for it instead
        // of asserting once.
        type("密码", "wrong-pass"); compose.waitUntil(5_000) { runCatching { node("登录").assertIsEnabled() }.isSuccess }
        clickText("登录"); waitText("用户名或密码错误")
        assertFalse(has("我的"))
        login("adv", "adv12345")
    }

    @Test fun sessionSurvivesARestart() {
        login("adv", "adv12345")
        // The token is stored under `token` in the `vc_native` preferences, which is what lets
        // `sessionSurvivesARestart` skip the login form.
        assertNotNull(compose.activity.getSharedPreferences("vc_native", Context.MODE_PRIVATE).getString("token", null))
        restart(); waitText("投放"); assertFalse(has("账号"))
    }

    @Test fun logoutFromMeAndFromSupport() {
        login("adv", "adv12345"); clickText("我的"); clickText("退出登录"); waitText("账号")
        login("adv", "adv12345"); clickText("服务"); clickText("退出登录"); waitText("账号")
        restart(); waitText("账号"); assertFalse(has("我的"))
    }

    @Test fun expiredSessionShowsItsMessageAndNextStartIsLogin() {
        login("adv", "adv12345")
        // Restarting the server while logged in is how this test brings about the expired session.
        server.stop(); startServer()
        // Leaving 首页 and coming back triggers a new load, and that load must show the expired
        // message.
        clickText("我的"); clickText("首页"); waitText("登录已过期，请重新登录")
        // Expiry must also clear the login, so the restart below lands on the login form.
        assertFalse(Api.isLoggedIn)
        restart(); waitText("账号")
    }

    @Test fun homeShowsFiguresOfTheCallersPartyForSevenDays() {
        login("adv", "adv12345")
        waitText("¥970.00")                     // 1000.00 recharged - 20.00 - 10.00 spent
        waitText("2 条未读消息")
        // The 7-day figures come only from the day-1 row. The day-10 row (999 impressions) is
        // outside the window, yet its 10.00 spend still counts in the balance.
        listOf("张三", "ADVERTISER · 近 7 天", "1,000", "50", "5", "¥20.00").forEach { waitText(it) }
    }

    @Test fun meShowsNameRolePartyAndVersion() {
        login("adv", "adv12345"); clickText("我的")
        listOf("张三", "ADVERTISER · 主体 #7", "版本 0.2.0 · Kotlin + Compose 原生").forEach { waitText(it) }
    }
}
