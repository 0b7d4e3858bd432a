package com.minedex.nativeapp

import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AdminScratchTest : AppTest() {
    override fun seed() = AdminTest().seed()
    @Test fun probe() {
        login("adm", "pw123456"); clickText("管理"); node("发票").performScrollTo().performClick(); compose.waitForIdle()
        waitText("星河科技 · INV40")
        compose.mainClock.autoAdvance = false
        node("开具").performClick()
        repeat(6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            val q = Looper.getMainLooper().queue
            val f = MessageQueue::class.java.getDeclaredField("mMessages"); f.isAccessible = true
            var m = f.get(q) as Message?; val sb = StringBuilder()
            val nf = Message::class.java.getDeclaredField("next"); nf.isAccessible = true
            while (m != null) { sb.append(m.callback?.javaClass?.name ?: ("what=" + m.what + " " + m.target?.javaClass?.name)).append(" | "); m = nf.get(m) as Message? }
            System.err.println("PROBE " + it + ": " + sb)
        }
        compose.mainClock.autoAdvance = true
        System.err.println("PROBE idle? ")
    }
}
