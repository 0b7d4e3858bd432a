package com.minedex.nativeapp

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Test

class AdminScratchTest : AppTest() {
    override fun seed() = AdminTest().seed()
    @Test fun probe() {
        login("adm", "pw123456"); clickText("管理"); node("发票").performScrollTo().performClick(); compose.waitForIdle()
        waitText("星河科技 · INV40")
        val main = Thread.currentThread()
        Thread { repeat(3) { Thread.sleep(8000); System.err.println("PROBE3 STACK:\n" + main.stackTrace.take(45).joinToString("\n")) } }.apply { isDaemon = true }.start()
        node("开具").performClick()
        runCatching { compose.waitForIdle() }.onFailure { System.err.println("PROBE fail " + it) }
        System.err.println("PROBE idle? ")
    }
}
