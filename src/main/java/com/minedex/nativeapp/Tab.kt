/*
 * AppRoot switches between the login screen and a tab shell chosen by the user's role. A
 * remembered loggedIn flag starts from Api.isLoggedIn. Login sets the flag to true. The shared
 * logout lambda clears the Api session and sets it to false, which recomposes back to login. The
 * role string picks the tab list, and the selected Tab decides which screen fills the scaffold
 * body.
 */
package com.minedex.nativeapp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr
import com.minedex.nativeapp.ui.AdminScreen
import com.minedex.nativeapp.ui.DeliveryScreen
import com.minedex.nativeapp.ui.HomeScreen
import com.minedex.nativeapp.ui.LoginScreen
import com.minedex.nativeapp.ui.MeScreen
import com.minedex.nativeapp.ui.MoneyScreen
import com.minedex.nativeapp.ui.ReportScreen
import com.minedex.nativeapp.ui.SupportScreen

/**
 * As a data class, Tabs compare by label and icon, and both the selection highlight and the screen
 * dispatch rely on that equality.
 */
private data class Tab(val label: String, val icon: String)

/** Login until a session exists; then the bottom bar of the tabs that the user's role gets. */
@Composable
fun AppRoot() {
    var loggedIn by remember { mutableStateOf(Api.isLoggedIn) }
    if (!loggedIn) { LoginScreen(onDone = { loggedIn = true }); return }
    val logout = { Api.clearSession(); loggedIn = false }
    val user = Api.user()
    val home = Tab(tr("首页"), "⌂"); val delivery = Tab(tr("投放"), "▶"); val money = Tab(tr("财务"), "¥")
    val report = Tab(tr("报表"), "▤"); val support = Tab(tr("服务"), "☎"); val me = Tab(tr("我的"), "☺"); val admin = Tab(tr("管理"), "⚙")
    /**
     * Any role other than the three named ones gets home, admin and me; for example, "MEDIA" gets
     * five tabs, with no delivery or admin tab.
     */
    val tabs = when (Api.role()) {
        "ADVERTISER" -> listOf(home, delivery, money, report, support, me)
        "MEDIA" -> listOf(home, money, report, support, me)
        "AGENT" -> listOf(home, money, support, me)
        else -> listOf(home, admin, me)
    }
    /**
     * Selection starts on home for every role, because home is in each list.
     */
    var current by remember { mutableStateOf(home) }
    Scaffold(bottomBar = {
        NavigationBar { tabs.forEach { t -> NavigationBarItem(selected = t == current, onClick = { current = t }, icon = { Text(t.icon) }, label = { Text(t.label) }) } }
    }) { pad ->
        Box(Modifier.padding(pad)) {
            // Home has no branch of its own; the else arm renders it.
            when (current) {
                delivery -> DeliveryScreen()
                money -> MoneyScreen()
                report -> ReportScreen()
                support -> SupportScreen(logout)
                me -> MeScreen(user, logout)
                admin -> AdminScreen()
                else -> HomeScreen(user)
            }
        }
    }
}
