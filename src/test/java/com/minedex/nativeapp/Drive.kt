package com.minedex.nativeapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command's session: the app under Robolectric against the stand-in server, driven from
 * stdin (see README). Not a test: surefire does not run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DriveSession : AppTest() {
    @Test fun drive() {
        println("stand-in server at " + System.getProperty("api.base") + "; commands: tree | click TEXT | type LABEL TEXT | shot FILE.png | answer FILE | wait SECONDS | restart | server | quit")
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val (cmd, rest) = line.substringBefore(' ') to line.substringAfter(' ', "")
            runCatching {
                when (cmd) {
                    "tree" -> show()
                    "click" -> { click(rest); settle(); show() }
                    "type" -> { type(rest.substringBefore(' '), rest.substringAfter(' ', "")); settle(); show() }
                    "shot" -> { shot(File(rest)); println("saved $rest") }
                    "answer" -> { answer(File(rest)); settle(); show() }
                    "wait" -> { Thread.sleep((rest.toDoubleOrNull() ?: 1.0).times(1000).toLong()); settle(); show() }
                    "restart" -> { compose.activityRule.scenario.recreate(); settle(); show() }
                    "server" -> { server.stop(); startServer(); println("stand-in restarted at " + System.getProperty("api.base")) }
                    "quit" -> return
                    "" -> Unit
                    else -> println("unknown command: $cmd")
                }
            }.onFailure { println("failed: ${it.message?.lineSequence()?.firstOrNull()}") }
        }
    }

    /**
     * Clicks the first node with [text], in an open dialog when one has it, as a finger does; a node
     * scrolled out of the window (a chip of a long row) gets its click action.
     */
    private fun click(text: String) {
        waitText(text)
        val inDialog = compose.onAllNodes(hasText(text) and hasAnyAncestor(isDialog()))
        val n = if (inDialog.fetchSemanticsNodes().isNotEmpty()) inDialog.onFirst() else node(text)
        if (runCatching { n.assertIsDisplayed() }.isSuccess) n.performClick() else n.performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Lets the app work for a while, frame by frame, as the tests' waitUntil does. */
    private fun settle() = repeat(5) {
        Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); compose.mainClock.advanceTimeByFrame(); compose.waitForIdle()
    }

    private var lastToast: Toast? = null

    /** Prints every root's texts and fields (a clickable node is marked with *), and a new Toast. */
    private fun show() {
        compose.waitForIdle()
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { lastToast = it; println("toast: " + ShadowToast.getTextOfLatestToast()) }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { println("--"); print(it, 0) }
    }

    private fun print(n: SemanticsNode, depth: Int) {
        val text = (n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") ?: "") +
            (n.config.getOrNull(SemanticsProperties.EditableText)?.let { " [$it]" } ?: "")
        val click = n.config.contains(SemanticsActions.OnClick)
        if (text.isNotBlank() || click) println("  ".repeat(depth) + (if (click) "* " else "") + text.trim())
        n.children.forEach { print(it, if (text.isNotBlank() || click) depth + 1 else depth) }
    }

    private fun shot(f: File) {
        settle()
        val v = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: compose.activity.window.decorView
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b)); f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Answers the app's pending picker, camera or save-file request with [f]. */
    private fun answer(f: File) {
        val a = shadowOf(compose.activity)
        val req = a.nextStartedActivityForResult ?: return println("no pending request")
        val data = if (req.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) Intent().putExtra("data", BitmapFactory.decodeFile(f.path))
            else Intent().setData(Uri.fromFile(f.absoluteFile))
        a.receiveResult(req.intent, Activity.RESULT_OK, data)
    }
}

/** Entry of the start command (README): runs [DriveSession]. */
object Drive {
    @JvmStatic fun main(args: Array<String>) {
        val r = JUnitCore.runClasses(DriveSession::class.java)
        r.failures.forEach { println(it.trace) }
        System.exit(if (r.wasSuccessful()) 0 else 1)
    }
}
