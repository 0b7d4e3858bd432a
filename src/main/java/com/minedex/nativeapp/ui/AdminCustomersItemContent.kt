/*
 * Renders one customer row in a lazy list. Pressing the row's action selects that customer and
 * switches the tab. The lazy list calls invoke once per index, and change flags decide whether the
 * row is skipped. Otherwise the JSONObject at that index feeds VcRow.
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * items must hold a JSONObject at every index the list asks for. Both delegates belong to the
 * caller and are written only from the click handler, on coroutineScope.
 */
class AdminCustomersItemContent(
    private val items: List<*>,
    private val coroutineScope: CoroutineScope,
    private val tabDelegate: MutableState<String>,
    private val c360Delegate: MutableState<JSONObject?>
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
            // When the caller leaves the scope bits at zero, the composer is asked instead, and 4
            // or 2 records changed or unchanged.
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
            // An element that is not a JSONObject makes this cast throw ClassCastException.
            val item = items[index] as JSONObject
            // Subtitle example: code C7 and status open give "C7 · open". A missing key reads as
            // an empty string, so no code gives " · open".
            VcRow(
                item.optString("name"),
                item.optString("code") + " · " + item.optString("status"),
                tr("查看"),
                brandAccent,
                {
                    coroutineScope.launch {
                        // The customer is stored before the tab becomes c360, so the selection is
                        // already in place when the tab value changes.
                        c360Delegate.value = item
                        tabDelegate.value = "c360"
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
