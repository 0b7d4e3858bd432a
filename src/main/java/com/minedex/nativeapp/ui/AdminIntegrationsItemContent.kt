/*
 * Renders one integration row in a lazy list. For enabled entries, the row's action tests the
 * connection through Api and posts the outcome to a shared message state. The enabled flag picks
 * the action label, its color and whether a press does anything at all. The test runs on
 * coroutineScope, and msg, owned by the caller, gets one line per finished test.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.minedex.nativeapp.data.Api
import com.minedex.nativeapp.i18n.tr

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class AdminIntegrationsItemContent(
    private val items: List<*>,
    private val coroutineScope: CoroutineScope,
    private val msg: MutableState<String>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var isDirty: Int
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Skip the row when neither the item scope nor the index changed
        if (changed and 0xe == 0) {
            isDirty = changed or if (composer.changed(
                    itemScope
                )
            ) 4 else 2
        } else {
            isDirty = changed
        }
        if (changed and 0x70 == 0) {
            isDirty = isDirty or if (composer.changed(index)) 0x20 else 0x10
        }
        if (isDirty and 0x2db == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    isDirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // The element at index must be a JSONObject, otherwise this cast throws.
            val item = items[index] as JSONObject
            // A missing enabled key reads as false. That gives the muted textSub color and an
            // action that does nothing when pressed.
            VcRow(
                title = item.optString("name"),
                subtitle = item.optString("role"),
                action = tr(if (item.optBoolean("enabled")) "测试" else "未启用"),
                actionColor = if (item.optBoolean("enabled")) brandAccent else textSub,
                onAction = {
                    if (item.optBoolean("enabled")) {
                        // Only reached when enabled, which is read again at press time from the
                        // same JSONObject, reads true.
                        coroutineScope.launch {
                            val key: String = item.optString("key")
                            // runCatching turns any exception from the call into null, which the
                            // message below treats as a failure.
                            val r: JSONObject? =
                                runCatching { Api.testIntegration(key) }.getOrNull()
                            // There are three outcomes. If ok is true, the message is the success
                            // prefix plus detail. If a result has ok false, it is the failure
                            // prefix plus its detail, empty when absent. If the result is null, it
                            // is the failure prefix plus the fallback label.
                            msg.value =
                                if (r?.optBoolean("ok") == true) tr("连通：") + r.optString(
                                    "detail"
                                ) else tr("不通：") + (r?.optString("detail") ?: tr(
                                    "失败"
                                ))
                        }
                    }
                },
                composer,
                0,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
