/*
 * Checks how Api turns HTTP answers into results and errors. It uses a JDK HttpServer on a free
 * local port whose every path answers with the current status and body fields. Each test sets
 * those fields before calling Api. start points api.base at the server and stores an advertiser
 * session, and stop clears both.
 */
package com.minedex.nativeapp

import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.data.ApiError
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Api's request rules, against a server that answers [status] with [body]. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private var status = 200; private var body = ""
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // An empty body is sent with length -1, so the response carries no body at all.
        createContext("/") { ex -> val b = body.toByteArray(); ex.sendResponseHeaders(status, if (b.isEmpty()) -1 else b.size.toLong()); ex.responseBody.use { it.write(b) } }
    }

    @Before fun start() { http.start(); System.setProperty("api.base", "http://127.0.0.1:" + http.address.port); Api.saveSession("t1", JSONObject().put("role", "ADVERTISER")) }
    @After fun stop() { http.stop(0); System.clearProperty("api.base") }

    /**
     * Runs a suspend call and returns what it threw, or null if it returned.
     */
    private fun error(call: suspend () -> Unit) = runCatching { runBlocking { call() } }.exceptionOrNull()

    @Test fun unauthorizedClearsTheSession() {
        status = 401; body = """{"msg":"no"}"""
        val e = error { Api.balanceCents() }
        assertTrue(e is ApiError); assertEquals("登录已过期，请重新登录", e!!.message)
        assertNull(Api.token); assertNull(Api.user()); assertEquals("", Api.role())
    }

    /**
     * With the default status 200 and an empty body, notifications gives null, campaigns gives an
     * empty list and the balance gives 0.
     */
    @Test fun blankBodyGivesNullAndEmptyList() = runBlocking {
        assertNull(Api.notifications()); assertEquals(emptyList<JSONObject>(), Api.campaigns()); assertEquals(0L, Api.balanceCents())
    }

    @Test fun nonJsonAnswerGivesAPlainError() {
        status = 502; body = "<html>Bad Gateway</html>"
        assertEquals("服务器错误（HTTP 502）", error { Api.tickets() }?.message)
        // The same HTML under status 200 gives a different message from the one for 502.
        status = 200
        assertEquals("服务器返回异常响应", error { Api.tickets() }?.message)
    }
}
