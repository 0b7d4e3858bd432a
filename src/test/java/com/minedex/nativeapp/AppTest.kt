package com.minedex.nativeapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.minedex.stub.StubServer
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Base of the app tests: the stand-in server (stubs/) runs in-process on a free port with [seed],
 * Config points at it through the "api.base" setting, and MainActivity starts as the app does.
 */
@RunWith(RobolectricTestRunner::class)
// Width stays at Robolectric's 320dp: wider, a text field in a dialog never gets idle (robolectric#8460).
@Config(qualifiers = "w320dp-h1200dp")
abstract class AppTest {
    /** The seed the server starts from; a test class changes it by overriding. */
    open fun seed(): JSONObject = JSONObject(File(System.getProperty("seed") ?: "stubs/seed.json").readText())

    lateinit var server: StubServer
    // A standard dispatcher resumes the screens' coroutines on the main thread, as on a device.
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = startServer()
        override fun after() { server.stop(); System.clearProperty("api.base") }
    }).around(compose)

    /** Starts the stand-in from [seed] on a free port and points the app at it. */
    fun startServer() { server = StubServer(seed()); System.setProperty("api.base", "http://127.0.0.1:" + server.start()) }

    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { has(text, substring) }

    fun waitGone(text: String, timeout: Long = 10_000) = compose.waitUntil(timeout) { !has(text) }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitText(text, substring); return compose.onAllNodesWithText(text, substring).onFirst()
    }

    fun clickText(text: String, substring: Boolean = false) { node(text, substring).performClick(); compose.waitForIdle() }

    /** Types into the text field whose label is [label]. */
    fun type(label: String, text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(label, true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction() and hasText(label, true)).onFirst().performTextReplacement(text); compose.waitForIdle()
    }

    /** Logs in on the login screen and waits for the tab bar. */
    fun login(username: String, password: String) {
        type("账号", username); type("密码", password); clickText("登录"); waitText("我的")
    }
}
