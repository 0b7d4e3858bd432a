/*
 * Loads the customer 360 view for one row in a coroutine and publishes the result, or null, into
 * c360State.
 */
package com.minedex.nativeapp.ui

import androidx.compose.runtime.MutableState
import com.minedex.nativeapp.data.Api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class AdminCustomersDetailAction(
    private val scope: CoroutineScope,
    private val r: JSONObject,
    private val tabState: MutableState<Int>,
    private val c360State: MutableState<JSONObject?>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // Tab 0 maps to ADVERTISER. Every other tab value, such as 1 or -1, maps to MEDIA.
            val role =
                if (tabState.value ==
                    0
                ) {
                    "ADVERTISER"
                } else {
                    "MEDIA"
                }
            // A row without an id gives 0.
            val uid = r.optLong("id")
            // A failed call becomes null, which overwrites any detail shown before.
            val c360 =
                runCatching {
                    Api.customer360(role, uid)
                }.getOrNull()
            c360State.value = c360
        }
    }
}
