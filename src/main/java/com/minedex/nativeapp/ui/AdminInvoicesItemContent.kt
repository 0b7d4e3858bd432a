/*
 * Renders one invoice row in a lazy list. The amount is the title, and the item's title and code
 * joined by " · " are the subtitle. Pressing the action stores the item as the target in
 * caller-owned state, written directly in the click handler with no coroutine launched.
 */
package com.minedex.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.minedex.nativeapp.i18n.tr

import org.json.JSONObject

/**
 * targetDelegate is shared with the caller, and each press replaces its value with the pressed
 * item's JSONObject.
 */
class AdminInvoicesItemContent(
    private val items: List<*>,
    private val targetDelegate: MutableState<JSONObject?>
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
            // The element at index must be a JSONObject, or this cast throws. Its title and code,
            // say Setup and INV1, become the subtitle "Setup · INV1".
            val item = items[index] as JSONObject
            // The title is built from amountCents. A missing amount reads as 0, because optLong
            // does not throw.
            VcRow(
                money(item.optLong("amountCents")),
                item.optString("title") + " · " + item.optString("code"),
                tr("开具"),
                brandAccent,
                {
                    targetDelegate.value = item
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
