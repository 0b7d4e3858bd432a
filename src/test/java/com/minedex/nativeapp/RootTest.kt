/*
 * Checks that the login screen shows no tabs and that each of the four roles gets exactly its own
 * tab set after logging in. Each role then logs out through 我的, so the next role starts again from
 * the login screen.
 */
package com.minedex.nativeapp

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class RootTest : AppTest() {
    override fun seed() = JSONObject().put("parties", JSONArray("""[{"id":1,"type":"ADVERTISER","name":"甲"},{"id":2,"type":"MEDIA","name":"乙"},{"id":3,"type":"AGENT","name":"丙"}]"""))
        .put("accounts", JSONArray("""[{"id":1,"username":"adv","password":"adv12345","name":"广告主甲","role":"ADVERTISER","partyId":1},
            {"id":2,"username":"med","password":"med12345","name":"媒体乙","role":"MEDIA","partyId":2},
            {"id":3,"username":"agt","password":"agt12345","name":"代理丙","role":"AGENT","partyId":3},
            {"id":4,"username":"ops","password":"ops12345","name":"运营","role":"ADMIN","partyId":0}]"""))

    /**
     * These are the labels looked for in order. 管理 is expected only for the ADMIN account `ops`.
     */
    private val tabs = listOf("首页", "投放", "财务", "报表", "服务", "我的", "管理")
    private fun shownTabs() = tabs.filter { has(it) }

    @Test fun startsOnLoginAndEachRoleGetsItsTabs() {
        waitText("登录")
        assertEquals(emptyList<String>(), shownTabs())
        mapOf("adv" to listOf("首页", "投放", "财务", "报表", "服务", "我的"), "med" to listOf("首页", "财务", "报表", "服务", "我的"),
            "agt" to listOf("首页", "财务", "服务", "我的"), "ops" to listOf("首页", "我的", "管理")).forEach { (u, expected) ->
            login(u, u + "12345")
            assertEquals(u, expected, shownTabs())
            // Waiting for 账号 confirms the login form is back before the next role logs in.
            clickText("我的"); clickText("退出登录"); waitText("账号")
        }
    }
}
